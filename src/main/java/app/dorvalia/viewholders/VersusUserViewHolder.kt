/*
 * Binds one versus row that shows the current player beside an opponent. The constructor sets the
 * typeface on the three text views once, and bind fills both avatars, the score and both levels.
 * The current player's avatar and level come from values stored at sign-in rather than from the
 * user argument, which supplies only the id reported on click. Clicks on either avatar pass that
 * player's id to the listener.
 */
package app.dorvalia.viewholders

import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.RecyclerView
import android.view.View

import app.dorvalia.R
import app.dorvalia.interfaces.UserAvatarClickListener
import app.dorvalia.managers.DataManager
import app.dorvalia.managers.TypeFaceManager
import app.dorvalia.models.Opponent
import app.dorvalia.models.DorvaliaUser
import app.dorvalia.utils.HelperUtil

import de.hdodenhof.circleimageview.CircleImageView

class VersusUserViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    init {
        itemView.findViewById<AppCompatTextView>(R.id.textViewGameScore).apply {
            typeface = TypeFaceManager.poetsenOne
        }

        itemView.findViewById<AppCompatTextView>(R.id.textViewPlayerXp).apply {
            typeface = TypeFaceManager.poetsenOne
        }

        itemView.findViewById<AppCompatTextView>(R.id.textViewPlayer2Xp).apply {
            typeface = TypeFaceManager.poetsenOne
        }
    }

    fun bind(user: DorvaliaUser, opponent: Opponent, avatarClickListener: UserAvatarClickListener) {
        HelperUtil.loadImageViaContext(
            itemView.context,
            itemView.findViewById(R.id.imageViewPlayer),
            DataManager.getStoredData("dorvalia.user.avatar", "") as String
        )

        HelperUtil.loadImageViaContext(itemView.context, itemView.findViewById(R.id.imageViewPlayer2), opponent.avatar)

        itemView.findViewById<AppCompatTextView>(R.id.textViewGameScore).text = opponent.gameScore

        // The stored level is cast to Int; with nothing stored the default 0 shows as "0".
        itemView.findViewById<AppCompatTextView>(R.id.textViewPlayerXp).text = (DataManager.getStoredData("dorvalia.user.level", 0) as Int).toString()

        itemView.findViewById<AppCompatTextView>(R.id.textViewPlayer2Xp).text = opponent.level.toString()

        // Listeners are set again on each bind, so a recycled holder reports the ids of the row it
        // now shows.
        itemView.findViewById<CircleImageView>(R.id.imageViewPlayer).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                avatarClickListener.userAvatarClicked(user.id)
            }
        })

        itemView.findViewById<CircleImageView>(R.id.imageViewPlayer2).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                avatarClickListener.userAvatarClicked(opponent.id)
            }
        })
    }
}

/*
 * Binds one pending outgoing game invitation into a row, showing the opponent's avatar, name and
 * level and a status button. The avatar and level views sit inside the row's "opponent" container.
 * Fonts are set once in the constructor. bind then fills the per-user texts and puts the button
 * into the waiting-for-approval look on every call, whatever the user.
 */
package app.dorvalia.viewholders

import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.RecyclerView
import android.view.View
import app.dorvalia.R
import app.dorvalia.managers.TypeFaceManager
import app.dorvalia.managers.TypeFaceManager.TypeFaceType
import app.dorvalia.models.OutgoingInvitationUser
import app.dorvalia.utils.HelperUtil

import com.briridex.ui.image.GlideHelper
import de.hdodenhof.circleimageview.CircleImageView

class OutgoingInvitationsViewHolder constructor(itemView: View): RecyclerView.ViewHolder(itemView){

    init {
        itemView.findViewById<AppCompatButton>(R.id.buttonGameStatus).typeface = TypeFaceManager.getBarlowCondesed(TypeFaceType.SEMIBOLD)
        // The level view is looked up inside the opponent container rather than across the whole
        // row.
        itemView.findViewById<View>(R.id.opponent).findViewById<AppCompatTextView>(R.id.textViewPlayerXp).typeface =
                TypeFaceManager.getPoetsenOne()
        itemView.findViewById<AppCompatTextView>(R.id.textViewOpponentName).typeface = TypeFaceManager.getBarlowCondesed(TypeFaceType.REGULAR)
    }

    fun bind(user: OutgoingInvitationUser){

        HelperUtil.loadImageViaContext(itemView.context, itemView.findViewById<View>(R.id.opponent).findViewById<CircleImageView>(R.id.imageViewPlayer),user.avatar,GlideHelper.Transformation.NONE)
        itemView.findViewById<AppCompatTextView>(R.id.textViewOpponentName).text = user.username
        // The level is shown with plain toString, with no locale grouping.
        itemView.findViewById<AppCompatTextView>(R.id.textViewPlayerXp).text = user.level.toString()
        // The background, label and text color are set together on each bind. A recycled row that
        // showed another state is therefore fully switched to the waiting look.
        itemView.findViewById<AppCompatButton>(R.id.buttonGameStatus).background = ContextCompat.getDrawable(itemView.context,R.drawable.background_button_waiting_opponent)
        itemView.findViewById<AppCompatButton>(R.id.buttonGameStatus).text = itemView.context.resources.getString(R.string.txt_title_waiting_approval)
        itemView.findViewById<AppCompatButton>(R.id.buttonGameStatus).setTextColor(ContextCompat.getColor(itemView.context,R.color.color_versus_waiting_opponent))
    }
}

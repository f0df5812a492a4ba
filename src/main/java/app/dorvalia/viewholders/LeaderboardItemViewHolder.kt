/*
 * Binds one leaderboard entry into a RecyclerView row, showing its rank, circular avatar,
 * username, points and level. The constructor sets each text view's font once per holder, and bind
 * only sets texts and colors, so it can run again whenever the row is recycled for another entry.
 * The rank shown is derived from the row's position in the adapter, not read from the model.
 * Whether the row is tinted depends on comparing the entry's id with the signed-in user held by
 * UserManager.
 */
package app.dorvalia.viewholders

import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.RecyclerView
import android.view.View
import app.dorvalia.R
import app.dorvalia.managers.TypeFaceManager
import app.dorvalia.managers.TypeFaceManager.TypeFaceType
import app.dorvalia.managers.UserManager
import app.dorvalia.models.DorvaliaLeaderboardUserModel
import app.dorvalia.utils.HelperUtil

import com.briridex.ui.image.GlideHelper
import de.hdodenhof.circleimageview.CircleImageView
import java.text.NumberFormat
import java.util.Locale

class LeaderboardItemViewHolder constructor(itemView: View): RecyclerView.ViewHolder(itemView){

    init {
        itemView.findViewById<AppCompatTextView>(R.id.textViewLeaderboardRank).typeface = TypeFaceManager.getBarlowCondesed(TypeFaceType.REGULAR)
        itemView.findViewById<AppCompatTextView>(R.id.textViewLeaderBoardUserName).typeface = TypeFaceManager.getBarlowCondesed(TypeFaceType.REGULAR)
        itemView.findViewById<AppCompatTextView>(R.id.textViewLeaderboardUserPoint).typeface = TypeFaceManager.getPoetsenOne()
        itemView.findViewById<AppCompatTextView>(R.id.textViewUserLevel).typeface = TypeFaceManager.getPoetsenOne()
    }

    fun bind(leaderBoardUser: DorvaliaLeaderboardUserModel){
        // adapterPosition is zero-based, so the first row shows rank 1 and the tenth shows 10. The
        // displayed rank therefore follows the adapter's list order. If the holder has no position
        // (RecyclerView.NO_POSITION, -1), the rank shows 0.
        val userRank = adapterPosition+1

        itemView.findViewById<AppCompatTextView>(R.id.textViewLeaderboardRank).text = userRank.toString()

        // The avatar is loaded with the CIRCLE transformation into the CircleImageView.
        HelperUtil.loadImageViaContext(itemView.context, itemView.findViewById<CircleImageView>(R.id.imageViewLeaderboardAvatar),leaderBoardUser.avatar,GlideHelper.Transformation.CIRCLE)
        itemView.findViewById<AppCompatTextView>(R.id.textViewLeaderBoardUserName).text = leaderBoardUser.username
        // The Turkish locale groups thousands with a dot, so 12345 points show as "12.345".
        itemView.findViewById<AppCompatTextView>(R.id.textViewLeaderboardUserPoint).text = NumberFormat.getInstance(Locale("tr")).format(leaderBoardUser.points)
        // Level is assigned directly as text, with no number formatting.
        itemView.findViewById<AppCompatTextView>(R.id.textViewUserLevel).text = leaderBoardUser.level

        // Marks the signed-in user's own row by coloring its rank, name and points; other rows,
        // recycled holders too, get the row layout's colors back.
        if(leaderBoardUser.id == UserManager.getInstance().dorvaliaUser.id){
            itemView.findViewById<AppCompatTextView>(R.id.textViewLeaderboardRank).setTextColor(
                ContextCompat.getColor(itemView.context,R.color.leaderboard_user))
            itemView.findViewById<AppCompatTextView>(R.id.textViewLeaderBoardUserName).setTextColor(ContextCompat.getColor(itemView.context,
                R.color.leaderboard_user))
            itemView.findViewById<AppCompatTextView>(R.id.textViewLeaderboardUserPoint).setTextColor(ContextCompat.getColor(itemView.context,
                R.color.leaderboard_user))
        } else {
            itemView.findViewById<AppCompatTextView>(R.id.textViewLeaderboardRank).setTextColor(ContextCompat.getColor(itemView.context, R.color.leaderboard_text))
            itemView.findViewById<AppCompatTextView>(R.id.textViewLeaderBoardUserName).setTextColor(ContextCompat.getColor(itemView.context, R.color.leaderboard_text))
            itemView.findViewById<AppCompatTextView>(R.id.textViewLeaderboardUserPoint).setTextColor(ContextCompat.getColor(itemView.context, R.color.leaderboard_text))
        }
    }
}

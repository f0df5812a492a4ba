/*
 * Shows the user's weekly leaderboard standing for two game modes, arcade and time trial, as a
 * small table of rank and points. The constructor styles the heading, the column titles, the mode
 * labels and the four value fields once. bind then fills only the four numbers from the
 * DorvaliaUser.
 */
package app.dorvalia.viewholders

import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.RecyclerView
import android.view.View
import app.dorvalia.R
import app.dorvalia.managers.TypeFaceManager
import app.dorvalia.managers.TypeFaceManager.TypeFaceType
import app.dorvalia.models.DorvaliaUser
import java.text.NumberFormat
import java.util.Locale

class ProfileLeaderboardInfoViewHolder constructor(itemView: View): RecyclerView.ViewHolder(itemView){

    init {
        // The heading uses medium weight, the column titles bold and the mode names regular. The
        // four numeric fields use the display font.
        itemView.findViewById<AppCompatTextView>(R.id.textViewTitleLeaderboard).typeface = TypeFaceManager.getBarlowCondesed(TypeFaceType.MEDIUM)

        itemView.findViewById<AppCompatTextView>(R.id.textViewTitleGameMode).typeface = TypeFaceManager.getBarlowCondesed(TypeFaceType.BOLD)
        itemView.findViewById<AppCompatTextView>(R.id.textViewTitleRank).typeface = TypeFaceManager.getBarlowCondesed(TypeFaceType.BOLD)
        itemView.findViewById<AppCompatTextView>(R.id.textViewUserPointTitle).typeface = TypeFaceManager.getBarlowCondesed(TypeFaceType.BOLD)

        itemView.findViewById<AppCompatTextView>(R.id.textViewTitleArcade).typeface = TypeFaceManager.getBarlowCondesed(TypeFaceType.REGULAR)
        itemView.findViewById<AppCompatTextView>(R.id.textViewTitleTimeTrial).typeface = TypeFaceManager.getBarlowCondesed(TypeFaceType.REGULAR)

        itemView.findViewById<AppCompatTextView>(R.id.textViewUserRankValueArcade).typeface = TypeFaceManager.getPoetsenOne()
        itemView.findViewById<AppCompatTextView>(R.id.textViewUserRankValueTimeTrial).typeface = TypeFaceManager.getPoetsenOne()

        itemView.findViewById<AppCompatTextView>(R.id.textViewUserArcadePoint).typeface = TypeFaceManager.getPoetsenOne()
        itemView.findViewById<AppCompatTextView>(R.id.textViewUserTimeTrialPoint).typeface = TypeFaceManager.getPoetsenOne()
    }

    fun bind(user: DorvaliaUser){
        // Ranks are read as rank.weekly.<mode>, while the points below are read as
        // points.<mode>.weekly. The nesting order differs between the two. A rank of 1234 shows as
        // "1.234".
        itemView.findViewById<AppCompatTextView>(R.id.textViewUserRankValueArcade).text = NumberFormat.getInstance(Locale("tr")).format(user.rank.weekly.arcade)
        itemView.findViewById<AppCompatTextView>(R.id.textViewUserRankValueTimeTrial).text = NumberFormat.getInstance(Locale("tr")).format(user.rank.weekly.timetrial)

        // The weekly points are formatted with Turkish grouping, so 1234567 shows as "1.234.567".
        itemView.findViewById<AppCompatTextView>(R.id.textViewUserArcadePoint).text = NumberFormat.getInstance(Locale("tr")).format(user.points.arcade.weekly)
        itemView.findViewById<AppCompatTextView>(R.id.textViewUserTimeTrialPoint).text= NumberFormat.getInstance(Locale("tr")).format(user.points.timetrial.weekly)
    }
}

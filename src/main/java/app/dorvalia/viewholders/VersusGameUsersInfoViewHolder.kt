/*
 * Fills a three-part row comparing the user and the opponent on one game statistic. The two outer
 * views show the numeric values and the center view shows the statistic's title, with fonts set
 * once per holder in the constructor.
 */
package app.dorvalia.viewholders

import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.RecyclerView
import android.view.View

import app.dorvalia.R
import app.dorvalia.managers.TypeFaceManager
import app.dorvalia.models.GameInfo

class VersusGameUsersInfoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    init {
        itemView.findViewById<AppCompatTextView>(R.id.textViewStartingText).typeface =  TypeFaceManager.getPoetsenOne()
        itemView.findViewById<AppCompatTextView>(R.id.textViewCenterText).typeface =  TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.REGULAR)
        itemView.findViewById<AppCompatTextView>(R.id.textViewEndText).typeface =  TypeFaceManager.getPoetsenOne()
    }


    fun bind(gameInfo: GameInfo){
        // -1 marks a missing value and shows "N/A". Any other number, including 0 or other
        // negatives, is shown as is; for example, 7 gives "7". The opponent value below follows
        // the same rule.
        if (gameInfo.userValue != -1){
            itemView.findViewById<AppCompatTextView>(R.id.textViewStartingText).text = gameInfo.userValue.toString()
        }else {
            itemView.findViewById<AppCompatTextView>(R.id.textViewStartingText).text = "N/A"
        }

        itemView.findViewById<AppCompatTextView>(R.id.textViewCenterText).text = gameInfo.title

        if (gameInfo.opponentValue != -1){
            itemView.findViewById<AppCompatTextView>(R.id.textViewEndText).text = gameInfo.opponentValue.toString()
        }else {
            itemView.findViewById<AppCompatTextView>(R.id.textViewEndText).text = "N/A"
        }
    }

}

/*
 * Holds a header row whose three text views for rank, name and points get a bold condensed font
 * when the holder is created. It has no bind method, so nothing in this class changes their text
 * after creation.
 */
package app.dorvalia.viewholders

import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.RecyclerView
import android.view.View
import app.dorvalia.R
import app.dorvalia.managers.TypeFaceManager

class AnnouncementWinnersRankTitleViewHolder (itemView: View): RecyclerView.ViewHolder(itemView) {

    init {
        itemView.findViewById<AppCompatTextView>(R.id.textViewUserRank).typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.BOLD)
        itemView.findViewById<AppCompatTextView>(R.id.textViewUserName).typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.BOLD)
        itemView.findViewById<AppCompatTextView>(R.id.textViewUserPoint).typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.BOLD)
    }
}

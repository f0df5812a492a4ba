/*
 * Holds a title row. The constructor gives its single text view a medium condensed font, and bind
 * replaces that view's text with the given title.
 */
package app.dorvalia.viewholders

import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.RecyclerView
import android.view.View
import app.dorvalia.R
import app.dorvalia.managers.TypeFaceManager

class AnnouncementWinnersTitleViewHolder (itemView: View): RecyclerView.ViewHolder(itemView) {

    init {
        itemView.findViewById<AppCompatTextView>(R.id.textViewWinnersTitle).typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.MEDIUM)
    }

    fun bind (title:String) {
        itemView.findViewById<AppCompatTextView>(R.id.textViewWinnersTitle).text = title
    }
}

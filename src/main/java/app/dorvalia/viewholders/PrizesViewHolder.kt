/*
 * Shows one prize as a heading and a details text. Fonts are set once per holder, and bind only
 * swaps the two strings, so the fonts survive when rows are recycled.
 */
package app.dorvalia.viewholders

import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.RecyclerView
import android.view.View
import app.dorvalia.R
import app.dorvalia.managers.TypeFaceManager
import app.dorvalia.managers.TypeFaceManager.TypeFaceType
import app.dorvalia.models.Prize

class PrizesViewHolder constructor(itemView: View): RecyclerView.ViewHolder(itemView){

    init {
        itemView.findViewById<AppCompatTextView>(R.id.textViewHeading).typeface = TypeFaceManager.getBarlowCondesed(TypeFaceType.MEDIUM)
        itemView.findViewById<AppCompatTextView>(R.id.textViewDetails).typeface = TypeFaceManager.getBarlowCondesed(TypeFaceType.REGULAR)
    }

    fun bind(prize: Prize){
        // Heading and details are shown as given, with no formatting.
        itemView.findViewById<AppCompatTextView>(R.id.textViewHeading).text = prize.heading
        itemView.findViewById<AppCompatTextView>(R.id.textViewDetails).text = prize.details
    }
}

/*
 * Shows one profile "best" statistic as a label and a number. Fonts are set once in the
 * constructor. bind fills the label directly and formats the value as a number.
 */
package app.dorvalia.viewholders

import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.RecyclerView
import android.view.View
import app.dorvalia.R
import app.dorvalia.managers.TypeFaceManager
import app.dorvalia.managers.TypeFaceManager.TypeFaceType
import app.dorvalia.models.Stats
import java.text.NumberFormat
import java.util.Locale

class ProfileBestsViewHolder constructor(itemView: View): RecyclerView.ViewHolder(itemView){

    init {
        itemView.findViewById<AppCompatTextView>(R.id.textViewUserBestTitle).typeface = TypeFaceManager.getBarlowCondesed(TypeFaceType.REGULAR)
        itemView.findViewById<AppCompatTextView>(R.id.textViewUserBestValue).typeface = TypeFaceManager.getPoetsenOne()
    }

    fun bind(userBestsInfo: Stats){
        itemView.findViewById<AppCompatTextView>(R.id.textViewUserBestTitle).text = userBestsInfo.label
        // A new Turkish-locale formatter is built on each bind. It groups thousands with a dot, so
        // a value of 1500 shows as "1.500".
        itemView.findViewById<AppCompatTextView>(R.id.textViewUserBestValue).text = NumberFormat.getInstance(Locale("tr")).format(userBestsInfo.value)
    }
}

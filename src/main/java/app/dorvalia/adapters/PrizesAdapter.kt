/*
 * Shows each Prize in the list as one row, inflating the prizes header layout for every item and
 * passing the prize at that position to the holder's bind.
 */
package app.dorvalia.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import app.dorvalia.R
import app.dorvalia.models.Prize
import app.dorvalia.viewholders.PrizesViewHolder

class PrizesAdapter(private var prizesObjects: ArrayList<Prize>,
                    private val context: Context) : RecyclerView.Adapter<PrizesViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PrizesViewHolder {
        // There is a single view type, so every prize uses this header layout.
        val view = LayoutInflater.from(context).inflate(R.layout.item_layout_prizes_header, parent, false)

        return PrizesViewHolder(view)
    }

    override fun onBindViewHolder(holder: PrizesViewHolder, position: Int) {
        val prize = prizesObjects[position]

        holder.bind(prize)
    }

    override fun getItemCount(): Int = prizesObjects.size
}

/*
 * Lists leaderboard users in one row layout, asks for more entries as the end of the list nears,
 * and passes the tapped user's id to the click listener supplied at construction.
 */
package app.dorvalia.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import app.dorvalia.R
import app.dorvalia.interfaces.LeaderboardUserClickListener
import app.dorvalia.interfaces.LoadMoreInterface
import app.dorvalia.models.DorvaliaLeaderboardUserModel
import app.dorvalia.viewholders.LeaderboardItemViewHolder

class LeaderboardAdapter(private val context: Context,
                         private var leaderboardObjects: ArrayList<DorvaliaLeaderboardUserModel>,
                         private var listener: LeaderboardUserClickListener) : RecyclerView.Adapter<LeaderboardItemViewHolder>() {

    /**
     * Optional, unlike the click listener; when it is null, reaching the end loads nothing.
     */
    var loadMoreListener: LoadMoreInterface? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LeaderboardItemViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_layout_leaderboard, parent, false)

        return LeaderboardItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: LeaderboardItemViewHolder, position: Int) {
        val leaderboardUser = leaderboardObjects[position]
        holder.bind(leaderboardUser)
        // Triggers on binding the second-to-last row, e.g. position 18 of 20. Rebinding that row
        // triggers it again, and a one-item list never triggers it.
        if (position == leaderboardObjects.size - 2) {
            loadMoreListener?.loadMore()
        }
        // The id is looked up in the list at tap time using the bound position, and each bind
        // replaces the previous click listener on the recycled row.
        holder.itemView.setOnClickListener { listener.onClickUser(leaderboardObjects[position].id) }

    }

    override fun getItemCount(): Int = leaderboardObjects.size

}

/*
 * Shows a paged list of announcements with a single row layout, asks for the next page when rows
 * near the end are bound, and sends taps on items of a non-"announcement" type to a click
 * listener.
 */
package app.dorvalia.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import app.dorvalia.R
import app.dorvalia.interfaces.AnnouncementClickListener
import app.dorvalia.interfaces.LoadMoreInterface
import app.dorvalia.models.Announcement
import app.dorvalia.viewholders.AnnouncementItemViewHolder

class AnnouncementsAdapter(private val context: Context,
                           private var announcements: ArrayList<Announcement>) : RecyclerView.Adapter<AnnouncementItemViewHolder>() {
    /**
     * Optional; a null listener means taps on linked items do nothing.
     */
    var announcementClickListener: AnnouncementClickListener? = null
    var loadMoreListener: LoadMoreInterface? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AnnouncementItemViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_announcement, parent, false)
        return AnnouncementItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: AnnouncementItemViewHolder, position: Int) {
        holder.bind(announcements[position])

        // Fires whenever the second-to-last row is bound: with 10 items, binding position 8 calls
        // loadMore. It fires again if that row is rebound, and never fires for a one-item list,
        // where the target is -1.
        if (position == announcements.size - 2) {
            loadMoreListener?.loadMore()
        }

        // Items whose type is not "announcement" open their page; plain ones keep the holder's
        // expand listener set in bind.
        if (announcements[position].type != "announcement") {
            // The listener is read when the row is tapped, not when it is bound, so a listener set
            // after binding is still used.
            holder.itemView.setOnClickListener { announcementClickListener?.onAnnouncementClicked(announcements[position]) }
        }

    }

    override fun getItemCount(): Int = announcements.size
}

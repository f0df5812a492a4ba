/*
 * Displays a mixed list of announcement details in a RecyclerView, picking a layout for each
 * element from its runtime type and, for strings and winners, from its value. getItemViewType maps
 * each element to a code from 0 to 5, onCreateViewHolder inflates the layout and holder for that
 * code, and onBindViewHolder binds only when the element type and the holder type match. The list
 * is held by reference and read on every call, so the order in which the caller fills it is the
 * order shown on screen.
 */
package app.dorvalia.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import app.dorvalia.R
import app.dorvalia.models.ViewModels.AnnouncementInfoViewModel
import app.dorvalia.models.ViewModels.AnnouncementViewModel
import app.dorvalia.models.Winner
import app.dorvalia.viewholders.AnnouncementContentViewHolder
import app.dorvalia.viewholders.AnnouncementViewHolder
import app.dorvalia.viewholders.AnnouncementWinnerViewHolder
import app.dorvalia.viewholders.AnnouncementWinnersRankTitleViewHolder
import app.dorvalia.viewholders.AnnouncementWinnersTitleViewHolder
import app.dorvalia.viewholders.AnnouncementWinnersViewHolder

/**
 * Typed as Any? so content, title strings, the "rankTitle" marker, winners and announcement view
 * models can share one sequence; each element's class decides its row.
 */
class AnnouncementDetailAdapter(private var announcementDetailObjects: ArrayList<Any?>,
                                private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // These codes must match the ones getItemViewType returns; for example, a Winner with type
        // "prize-winners" gets 4 and so the item_winner layout with AnnouncementWinnerViewHolder.
        when (viewType) {
            0 -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_announcement_content, parent, false)

                return AnnouncementContentViewHolder(view)
            }
            1 -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_winners_title, parent, false)

                return AnnouncementWinnersTitleViewHolder(view)
            }
            2 -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_winners_rank_title, parent, false)

                return AnnouncementWinnersRankTitleViewHolder(view)
            }
            3 -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_winners, parent, false)
                return AnnouncementWinnersViewHolder(view)
            }
            4 -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_winner, parent, false)
                return AnnouncementWinnerViewHolder(view)
            }
            5 -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_layout_single_announcement, parent, false)
                return AnnouncementViewHolder(view)
            }

            else -> {
                return super.createViewHolder(parent, viewType)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // When no branch below pairs this element with its holder, as with the "rankTitle" string
        // and AnnouncementWinnersRankTitleViewHolder, nothing is bound and the row keeps its
        // inflated layout.
        val myObject = announcementDetailObjects[position]

        if (myObject is AnnouncementInfoViewModel && holder is AnnouncementContentViewHolder) {
            holder.bind(myObject.image, myObject.title, myObject.dateFormatted, myObject.content)
        } else if (myObject is String && holder is AnnouncementWinnersTitleViewHolder) {
            holder.bind(myObject)
        } else if (myObject is Winner && holder is AnnouncementWinnersViewHolder) {
            // Each winner carries its rank; rows are bound in scroll order, not list order
            val avatar = myObject.avatar
            // Requires a non-null level; a winner without one throws NullPointerException at this
            // point.
            val level = myObject.level!!
            val username = myObject.username
            val points = myObject.points
            holder.bind(avatar, level, username, points, myObject.rank)
        } else if (myObject is Winner && holder is AnnouncementWinnerViewHolder) {
            val avatar = myObject.avatar
            val level = myObject.level!!
            // The single-winner row gets no points and no rank, unlike the row above.
            holder.bind(avatar, level, myObject.username)
        } else if (myObject is AnnouncementViewModel && holder is AnnouncementViewHolder) {
            holder.bind(myObject)
        }
    }

    override fun getItemViewType(position: Int): Int {
        when {
            (announcementDetailObjects[position] is AnnouncementInfoViewModel) -> return 0
            (announcementDetailObjects[position] is String) -> {
                // Titles are matched by string equality against the current locale's resources, so
                // a title must be added to the list using the same resource text to be recognised.
                if (announcementDetailObjects[position] == context.resources.getString(R.string.txt_title_arcade_mode) ||
                        announcementDetailObjects[position] == context.resources.getString(R.string.txt_title_timetrial_mode) ||
                        announcementDetailObjects[position] == context.resources.getString(R.string.txt_title_winner)) {
                    return 1
                } else if (announcementDetailObjects[position] == "rankTitle") {
                    return 2
                }
            }
            (announcementDetailObjects[position] is Winner) -> {
                when {
                    (announcementDetailObjects[position] as Winner).type == "quiz-prize-winners" || (announcementDetailObjects[position] as Winner).type == "prize-winners" -> return 4
                    else -> return 3
                }
            }
            (announcementDetailObjects[position] is AnnouncementViewModel) -> return 5
        }
        // Anything unmatched above, such as a string equal to none of the titles, falls to the
        // base default of 0, which inflates the content layout; binding then skips it because it
        // is not an AnnouncementInfoViewModel.
        return super.getItemViewType(position)
    }

    override fun getItemCount(): Int = announcementDetailObjects.size
}

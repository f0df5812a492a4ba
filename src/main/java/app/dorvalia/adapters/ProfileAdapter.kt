/*
 * Shows a user profile as a mixed list, where each entry in profileObjects decides its own row.
 * Two marker strings select the level-and-coin card and the leaderboard card, any other string
 * becomes a title, and Stats entries become best-score rows. getItemViewType turns each entry into
 * a type number, and onCreateViewHolder inflates the layout for that number. onBindViewHolder then
 * repeats the same entry test to cast the holder and bind it.
 */
package app.dorvalia.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import app.dorvalia.R
import app.dorvalia.models.DorvaliaUser
import app.dorvalia.models.Stats
import app.dorvalia.viewholders.ProfileBestsViewHolder
import app.dorvalia.viewholders.ProfileLeaderboardInfoViewHolder
import app.dorvalia.viewholders.ProfileLevelCoinInfoViewHolder
import app.dorvalia.viewholders.TitleViewHolder

class ProfileAdapter(private var profileObjects: ArrayList<Any>,
                     private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Must be assigned before a level-coin or leaderboard marker row is bound, because both bind
     * it and reading an unset lateinit property throws.
     */
    lateinit var user: DorvaliaUser

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Each number matches what getItemViewType returns: 0 is level-coin, 1 is leaderboard, 2
        // is title and 3 is a best-score row.
        return when(viewType) {
            0 -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_layout_profile_level_coin_info, parent, false)
                return ProfileLevelCoinInfoViewHolder(view)
            }
            1 -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_layout_profile_leaderboard_info, parent, false)
                return ProfileLeaderboardInfoViewHolder(view)
            }
            2 -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_layout_title, parent, false)
                return TitleViewHolder(view)
            }
            3 -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_layout_profile_best, parent, false)
                return ProfileBestsViewHolder(view)
            }

            else -> {
                super.createViewHolder(parent, viewType)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val obj = profileObjects[position]
        // The casts below rely on getItemViewType having given this position the matching holder.
        // Entries that are neither String nor Stats bind nothing.
        when (obj) {
            is String -> {
                when (obj) {
                    "ProfileLevelCoinInfoViewHolder" -> {
                        val viewHolder = holder as ProfileLevelCoinInfoViewHolder
                        viewHolder.bind(user)
                    }
                    "ProfileLeaderboardInfoViewHolder" -> {
                        val viewHolder = holder as ProfileLeaderboardInfoViewHolder
                        viewHolder.bind(user)
                    }
                    else -> {
                        // Any string other than the two markers is used as the title text itself.
                        val viewHolder = holder as TitleViewHolder
                        viewHolder.bind(obj)
                    }
                }
            }
            is Stats -> {
                val viewHolder: ProfileBestsViewHolder = holder as ProfileBestsViewHolder
                viewHolder.bind(obj)
            }
        }
    }

    override fun getItemCount(): Int {
        return profileObjects.size
    }

    override fun getItemViewType(position: Int): Int {
        // Strings are compared by content, so marker entries must match these class names exactly.
        // For example, "Weekly" yields 2, which is a title row.
        return if(profileObjects[position] is String) {
            when(profileObjects[position]) {
                "ProfileLevelCoinInfoViewHolder" -> {
                    0
                }
                "ProfileLeaderboardInfoViewHolder" -> {
                    1
                }
                else -> {
                    2
                }
            }
        } else if(profileObjects[position] is Stats) {
            3
        } else {
            // Entries that are neither String nor Stats fall back to the level-coin type.
            0
        }
    }
}

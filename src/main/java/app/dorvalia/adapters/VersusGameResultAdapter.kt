/*
 * Shows a game result as a scrolling list built from one mixed list of Opponent, GameStatus and
 * GameInfo objects. getItemViewType maps each element's class to a view-type key,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder casts the element at that
 * position to the type its holder expects. Binding near the end of the list asks loadMoreListener
 * for more data.
 */
package app.dorvalia.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import app.dorvalia.R
import app.dorvalia.interfaces.LoadMoreInterface
import app.dorvalia.interfaces.UserAvatarClickListener
import app.dorvalia.managers.UserManager
import app.dorvalia.models.GameInfo
import app.dorvalia.models.GameStatus
import app.dorvalia.models.Opponent
import app.dorvalia.viewholders.GameStatsViewHolder
import app.dorvalia.viewholders.VersusGameUsersInfoViewHolder
import app.dorvalia.viewholders.VersusUserViewHolder

class VersusGameResultAdapter(private val gameResultObjects: ArrayList<Any>,
                              private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Must be set before any Opponent row is bound, because the bind call dereferences it with !!
     * and throws if it is null.
     */
    var avatarClickListener: UserAvatarClickListener? = null
    var loadMoreListener: LoadMoreInterface? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            USER_INFO_VIEW -> return VersusUserViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.item_layout_versus_end_game_user, parent, false))
            GAME_STATISTICS_VIEW -> return GameStatsViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.item_layout_versus_game_status_info, parent, false))
            GAME_INFO_VIEW -> return VersusGameUsersInfoViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.item_layout_versus_users_game_results, parent, false))
        }

        return super.createViewHolder(parent, viewType)

    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is VersusUserViewHolder) {
            // Each opponent row pairs the signed-in user from the UserManager singleton with that
            // opponent.
            val dorvaliaUser = UserManager.getInstance().dorvaliaUser
            val opponent = gameResultObjects[position] as Opponent
            holder.bind(dorvaliaUser, opponent, avatarClickListener!!)
        } else if (holder is GameStatsViewHolder) {
            holder.bind(gameResultObjects[position] as GameStatus)
        } else if (holder is VersusGameUsersInfoViewHolder) {
            holder.bind(gameResultObjects[position] as GameInfo)
        }

        // Request the next page when the second-to-last item is bound
        if (position == gameResultObjects.size - 2) {
            // With 10 items, binding index 8 fires this. A one-item list never does, since the
            // target index is -1, and rebinding that row after scrolling fires it again.
            loadMoreListener?.loadMore()
        }
    }

    override fun getItemCount() = gameResultObjects.size

    override fun getItemViewType(position: Int): Int {
        val obj = gameResultObjects[position]
        if (obj is Opponent) {
            return USER_INFO_VIEW
        } else if (obj is GameStatus) {
            return GAME_STATISTICS_VIEW
        } else if (obj is GameInfo) {
            return GAME_INFO_VIEW
        }

        return super.getItemViewType(position)
    }

    companion object {
        /**
         * These keys link getItemViewType to onCreateViewHolder, so both must use the same values.
         */
        private val USER_INFO_VIEW = 0
        private val GAME_STATISTICS_VIEW = 1
        private val GAME_INFO_VIEW = 2
    }
}

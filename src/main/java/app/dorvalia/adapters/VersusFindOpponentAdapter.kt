/*
 * Builds the versus screen list from mixed entries: active games, a string standing for the
 * invitations title, incoming invitations and outgoing invitations. getItemViewType maps each
 * entry's class to a number, and onCreateViewHolder inflates the layout for that number.
 * onBindViewHolder dispatches on the holder class and casts the entry at the same position. Three
 * optional listeners serve the game, title and incoming-invitation rows.
 */
package app.dorvalia.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import app.dorvalia.R
import app.dorvalia.interfaces.ActiveGamesClickListener
import app.dorvalia.interfaces.InvitationApprovalClickListener
import app.dorvalia.interfaces.InvitationsTitleClickListener
import app.dorvalia.models.FinishedGame
import app.dorvalia.models.Game
import app.dorvalia.models.IncomingInvitationUser
import app.dorvalia.models.OutgoingInvitationUser
import app.dorvalia.viewholders.FinishedGameViewHolder
import app.dorvalia.viewholders.GamesViewHolder
import app.dorvalia.viewholders.IncomingInvitationsViewHolder
import app.dorvalia.viewholders.OutgoingInvitationsViewHolder
import app.dorvalia.viewholders.TitleViewHolder

class VersusFindOpponentAdapter(private val objects: ArrayList<Any>,
                                private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Each listener must be set before a row that uses it is bound, because bind forces it
     * non-null and throws otherwise.
     */
    var invitationsTitleClickListener: InvitationsTitleClickListener? = null
    var invitationApprovalClickListener: InvitationApprovalClickListener? = null
    var activeGamesClickListener: ActiveGamesClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Numbers follow getItemViewType: 0 is an active game, 1 the invitations title, 2 an
        // incoming invitation and 3 an outgoing one.
        return when(viewType) {
            0 -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_layout_active_games, parent, false)
                GamesViewHolder(view)
            }
            1 -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_layout_versus_invitations_title, parent, false)
                TitleViewHolder(view)
            }
            2 -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_layout_incoming_invitation, parent, false)
                IncomingInvitationsViewHolder(view)
            }
            3 -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_layout_outgoing_invitation, parent, false)
                OutgoingInvitationsViewHolder(view)
            }
            else -> {
                super.createViewHolder(parent, viewType)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast in each branch assumes the holder was created from the type of the entry now at
        // this position.
        when(holder) {
            is GamesViewHolder -> {
                holder.bind(objects[position] as Game, activeGamesClickListener!!)
            }
            is FinishedGameViewHolder -> {
                holder.bind(objects[position] as FinishedGame)
            }
            is TitleViewHolder -> {
                // The title row takes only the listener; the string entry's text is not passed to
                // it.
                holder.bind(invitationsTitleClickListener!!)
            }
            is IncomingInvitationsViewHolder -> {
                holder.bind(objects[position] as IncomingInvitationUser, invitationApprovalClickListener!!)
            }
            is OutgoingInvitationsViewHolder -> {
                holder.bind(objects[position] as OutgoingInvitationUser)
            }
        }
    }

    override fun getItemCount(): Int {
        return  objects.size
    }

    override fun getItemViewType(position: Int): Int {
        // Checks the entry's runtime class, so any String, whatever its text, becomes the title
        // type.
        return when(objects[position]) {
            is Game -> {
                0
            }
            is String -> {
                1
            }
            is IncomingInvitationUser -> {
                2
            }
            is OutgoingInvitationUser -> {
                3
            }
            else -> {
                // Any other entry type falls back to 0 and so gets the active-game layout.
                0
            }
        }
    }

    /**
     * Mutates the caller's list and notifies only the removed position, so rows after it move up
     * one place.
     */
    fun removeInvitation(position: Int) {
        objects.removeAt(position)
        notifyItemRemoved(position)
    }



}

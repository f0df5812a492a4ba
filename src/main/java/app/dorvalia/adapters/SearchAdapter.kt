/*
 * Shows user search results in two kinds of row. Users whose status is 2 appear as incoming
 * invitations with approve controls, and all other users appear as plain search rows. The view
 * type worked out from the user picks the layout, and binding hands each row the listener for its
 * kind.
 */
package app.dorvalia.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import app.dorvalia.R
import app.dorvalia.interfaces.InvitationApprovalClickListener
import app.dorvalia.interfaces.SearchClickListener
import app.dorvalia.models.DorvaliaUser
import app.dorvalia.viewholders.IncomingInvitationsViewHolder
import app.dorvalia.viewholders.SearchViewHolder

class SearchAdapter(private val objects: ArrayList<Any>,
                    private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Both listeners must be set before rows of their kind are bound, because bind forces them
     * non-null with !! and throws otherwise.
     */
    var listener: SearchClickListener? = null
    var incomingInvitationsClickListener: InvitationApprovalClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if(viewType == 2) {
            val view = LayoutInflater.from(context).inflate(R.layout.item_layout_incoming_invitation, parent, false)
            IncomingInvitationsViewHolder(view)
        } else {
            val view = LayoutInflater.from(context).inflate(R.layout.item_layout_search, parent, false)
            SearchViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Dispatches on the holder class created for this position and casts the entry to
        // DorvaliaUser for either kind.
        if(holder is SearchViewHolder) {
            holder.bind(objects[position] as DorvaliaUser, listener!!)
        } else if(holder is IncomingInvitationsViewHolder) {
            holder.bind(objects[position] as DorvaliaUser, incomingInvitationsClickListener!!)
        }
    }

    override fun getItemCount(): Int {
        return objects.size
    }

    override fun getItemViewType(position: Int): Int {
        return if (objects[position] is DorvaliaUser) {
            val user = objects[position] as DorvaliaUser
            // Example: a user with status 2 gets type 2 and the invitation layout, while status 0
            // or 1 gets type 1.
            if (user.status == 2) {
                2
            } else {
                1
            }
        } else {
            super.getItemViewType(position)
        }
    }

    /**
     * Removes the entry from the list passed to the constructor and notifies only that position.
     * Later rows shift up by one without a full rebind.
     */
    fun removeInvitation(position: Int) {
        objects.removeAt(position)
        notifyItemRemoved(position)
    }

}

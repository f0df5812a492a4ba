/*
 * Binds header rows in a RecyclerView in one of two forms: a single styled title, or a pair of
 * incoming and outgoing invitation tabs. In the tab form, each tab gets a click handler. The
 * handler first reports the chosen side to the listener as a fixed string, then restyles both tabs
 * so the clicked one takes the active color and background and the other takes the inactive ones.
 * The caller chooses the form by picking a bind overload, and each overload looks up its own view
 * ids in the item layout.
 */
package app.dorvalia.viewholders

import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.RecyclerView
import android.view.View

import app.dorvalia.R
import app.dorvalia.interfaces.InvitationsTitleClickListener
import app.dorvalia.managers.TypeFaceManager

class TitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {


    /**
     * Title form: sets a medium-weight typeface and the given text on the title view, and touches
     * none of the tab views.
     */
    fun bind(
            title: String
    ) {
        itemView.findViewById<AppCompatTextView>(R.id.textViewTitle).typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.MEDIUM)
        itemView.findViewById<AppCompatTextView>(R.id.textViewTitle).text = title
    }

    /**
     * Tab form: sets the typeface, fixed string-resource labels and click handlers, but applies no
     * active or inactive styling itself, so the tabs' look changes only after one is clicked.
     */
    fun bind(
            listener: InvitationsTitleClickListener
    ) {
        itemView.findViewById<AppCompatTextView>(R.id.textViewIncomingInvitations).typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.SEMIBOLD)
        itemView.findViewById<AppCompatTextView>(R.id.textViewOutgoingInvitations).typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.SEMIBOLD)


        itemView.findViewById<AppCompatTextView>(R.id.textViewIncomingInvitations).text = itemView.resources.getString(R.string.txt_title_incoming_invitations)
        itemView.findViewById<AppCompatTextView>(R.id.textViewOutgoingInvitations).text = itemView.resources.getString(R.string.txt_title_outgoing_invitations)


        itemView.findViewById<AppCompatTextView>(R.id.textViewIncomingInvitations).setOnClickListener(object : View.OnClickListener {
            // The listener is told "incoming" before the tabs are restyled, and this string is the
            // only value that tells the listener which tab was chosen.
            override fun onClick(view: View?) {
                listener.invitationTitleClicked("incoming")
                activateIncomingInvitationsTab()
            }

        })

        itemView.findViewById<AppCompatTextView>(R.id.textViewOutgoingInvitations).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                listener.invitationTitleClicked("outgoing")
                activateOutgoingInvitationsTab()
            }

        })


    }

    /**
     * Mirror image of activateOutgoingInvitationsTab. Both views are set on every call so that
     * exactly one tab looks active, and a change to one method needs the matching change in the
     * other.
     */
    private fun activateIncomingInvitationsTab() {
        itemView.findViewById<AppCompatTextView>(R.id.textViewIncomingInvitations).setTextColor(ContextCompat.getColor(itemView.context, R.color.color_incoming_invitation_active))
        itemView.findViewById<AppCompatTextView>(R.id.textViewOutgoingInvitations).setTextColor(ContextCompat.getColor(itemView.context, R.color.color_incoming_invitation_deactive))
        itemView.findViewById<AppCompatTextView>(R.id.textViewIncomingInvitations).background = ContextCompat.getDrawable(itemView.context, R.drawable.background_invitations_title_active)
        itemView.findViewById<AppCompatTextView>(R.id.textViewOutgoingInvitations).background = ContextCompat.getDrawable(itemView.context, R.drawable.background_invitations_title_deactive)
    }

    private fun activateOutgoingInvitationsTab() {
        itemView.findViewById<AppCompatTextView>(R.id.textViewIncomingInvitations).setTextColor(ContextCompat.getColor(itemView.context, R.color.color_incoming_invitation_deactive))
        itemView.findViewById<AppCompatTextView>(R.id.textViewOutgoingInvitations).setTextColor(ContextCompat.getColor(itemView.context, R.color.color_incoming_invitation_active))
        itemView.findViewById<AppCompatTextView>(R.id.textViewIncomingInvitations).background = ContextCompat.getDrawable(itemView.context, R.drawable.background_invitations_title_deactive)
        itemView.findViewById<AppCompatTextView>(R.id.textViewOutgoingInvitations).background = ContextCompat.getDrawable(itemView.context, R.drawable.background_invitations_title_active)
    }

}

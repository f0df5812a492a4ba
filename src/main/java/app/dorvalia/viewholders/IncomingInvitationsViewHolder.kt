/*
 * Fills one incoming-invitation row with the sender's avatar, name and level and wires the approve
 * and deny buttons to the InvitationApprovalClickListener. Both buttons report the row's current
 * adapter position plus user.id and user.requestId; they differ only in the first argument, 0 for
 * approve and 1 for deny. Fonts are set once in init because the holder is reused across rows.
 */
package app.dorvalia.viewholders

import android.support.v7.widget.RecyclerView
import android.view.View

import app.dorvalia.interfaces.InvitationApprovalClickListener
import app.dorvalia.managers.TypeFaceManager
import app.dorvalia.models.DorvaliaUser
import app.dorvalia.utils.HelperUtil

import com.briridex.ui.image.GlideHelper

import kotlinx.android.synthetic.main.item_incoming_invitation.view.*
import kotlinx.android.synthetic.main.layout_player.view.*

class IncomingInvitationsViewHolder  (itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bind(user : DorvaliaUser, listener: InvitationApprovalClickListener) {
        val ctx =  itemView.context
        HelperUtil.loadImageViaContext(ctx,itemView.opponent.imageViewPlayer,user.avatar, GlideHelper.Transformation.NONE)
        itemView.textViewOpponentName.text = user.username
        itemView.textViewPlayerXp.text = "${user.level}"
        // adapterPosition is read at click time, so it matches the row's place even after earlier
        // rows have been removed.
        itemView.buttonApproveInvitation.setOnClickListener {

            listener.invitationApprovalStatusChanged(0,adapterPosition,user.id,user.requestId)
        }
        itemView.buttonDenyInvitation.setOnClickListener {
            listener.invitationApprovalStatusChanged(1,adapterPosition,user.id,user.requestId)

        }

    }

    init {
        itemView.opponent.textViewPlayerXp.typeface = (TypeFaceManager.getPoetsenOne())
        itemView.textViewOpponentName.typeface = (TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.REGULAR))

    }
}

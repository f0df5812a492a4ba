/*
 * Callback reporting an invitation's new status with its position and ids.
 */
package app.dorvalia.interfaces

interface InvitationApprovalClickListener {
    fun invitationApprovalStatusChanged(status: Int, position: Int, userId: String, requestId: String)
}

/*
 * Callback passing the text of a clicked invitations title.
 */
package app.dorvalia.interfaces

interface InvitationsTitleClickListener {
    fun invitationTitleClicked(title: String)
}

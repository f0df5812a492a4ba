/*
 * Callback passing the id of a user whose avatar was clicked.
 */
package app.dorvalia.interfaces

interface UserAvatarClickListener {
    fun userAvatarClicked(userId: String)
}

/*
 * Callback reporting a status button press with its position and user.
 */
package app.dorvalia.interfaces

import app.dorvalia.models.DorvaliaUser

interface SearchClickListener {

    fun searchStatusButtonClicked(status: Int, position: Int, user: DorvaliaUser)

}

/*
 * Handles instance-ID token refreshes. A non-null token is stored under "user.refreshed.token"
 * before UserManager re-registers the user, and a null token does nothing.
 */
package app.dorvalia.utils.fcm

import app.dorvalia.managers.DataManager
import app.dorvalia.managers.UserManager

import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.FirebaseInstanceIdService

class FCMIDService : FirebaseInstanceIdService() {

    override fun onTokenRefresh() {
        super.onTokenRefresh()

        FirebaseInstanceId.getInstance().token?.let {
            DataManager.storeData("user.refreshed.token", it)
            UserManager.instance.registerUser(this.contentResolver, true)
        }
    }
}

/*
 * Holds the current user's profile and access token in one shared instance, restoring the stored
 * id and token from shared preferences when that instance is built. signInUser replaces the
 * profile and writes id, token, avatar and level back to storage. registerUser sends a
 * registration request, and its outcome arrives through handleAPIRequest or apiRequestFailed,
 * which set the "user.registered" flag that gates later registerUser calls unless force is passed.
 */
package app.dorvalia.managers

import android.content.ContentResolver
import android.provider.Settings

import app.dorvalia.interfaces.APIInterface
import app.dorvalia.models.DorvaliaUser

class UserManager private constructor() : APIInterface {
    companion object {
        // Derived from the current user's id, token and anonymity.
        fun isLoggedIn(): Boolean {
                // All three checks must pass, so a restored id with an empty token, or an
                // anonymous user with both set, counts as logged out.
                return ( instance.dorvaliaUser.id != "" && instance.accessToken != ""  && !instance.dorvaliaUser.anonymous )
            }

        /**
         * A var, so getInstance returns whatever instance currently holds.
         */
        @JvmField var instance = UserManager()
        fun getInstance(): UserManager = instance
    }
    @JvmField var dorvaliaUser = DorvaliaUser()
    fun getDorvaliaUser() = dorvaliaUser

    var accessToken = ""

    var pendingInvitationCount = 0

    var toolTipAvailable = false

    var pendingVersusGameCount = 0

    /**
     * Absent keys fall back to "", which leaves isLoggedIn false until signInUser runs.
     */
    init {
        dorvaliaUser.id = DataManager.instance.sharedPreferencesStorage.getString("user.id", "")

        accessToken = DataManager.instance.sharedPreferencesStorage.getString("user.access.token", "")
    }


    /**
     * Has no backing field, so every read and write goes straight to preferences.
     */
    var idToken: String
        get() {
            return DataManager.instance.sharedPreferencesStorage.getString("user.id.token", "")
        }

        set(idToken) {
            DataManager.instance.sharedPreferencesStorage.save("user.id.token", idToken)
        }


    fun signInUser(data: DorvaliaUser) {
        dorvaliaUser = data

        DataManager.instance.sharedPreferencesStorage.save("user.id", dorvaliaUser.id)

        // An empty token in the new data keeps the previous token in memory and in storage.
        if (dorvaliaUser.accessToken != "") {
            accessToken = dorvaliaUser.accessToken
            DataManager.instance.sharedPreferencesStorage
                    .save("user.access.token", dorvaliaUser.accessToken)
        }

        // VersusUserViewHolder reads these two values back under the same keys.
        DataManager.storeData("dorvalia.user.avatar", dorvaliaUser.avatar)
        DataManager.storeData("dorvalia.user.level", dorvaliaUser.level)
    }

    fun registerUser(contentResolver: ContentResolver, force: Boolean = false) {
        if (!DataManager.instance.sharedPreferencesStorage
                        .getBoolean("user.registered", false) || force) {
            // Clearing the flag first means it stays false unless the new request succeeds.
            if (force) {
                DataManager.storeData("user.registered", false)
            }

            val versionCode = 23
            val platform = "android"
            val androidId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)

            val refreshedToken = DataManager.instance.sharedPreferencesStorage.getString("user.refreshed.token", "")

            val userId = UserManager.instance.dorvaliaUser.id

            APIManager.instance.sendRequest(this, APIManager.instance.getDorvaliaEndpoint()
                    .registerUser(androidId, refreshedToken, versionCode, platform, userId),
                    "registerUser")
        }
    }


    /**
     * The id matches the one passed to sendRequest in registerUser; any other id is ignored here
     * and in apiRequestFailed.
     */
    override fun handleAPIRequest(data: Any, requestId: String) {
        when (requestId) {
            "registerUser" -> {
                DataManager.instance.sharedPreferencesStorage.save("user.registered", true)
            }
        }
    }

    override fun apiRequestFailed(error: Throwable, requestId: String) {
        when (requestId) {
            "registerUser" -> {
                DataManager.instance.sharedPreferencesStorage.save("user.registered", false)
            }
        }
    }
}

/*
 * Signs the user in through Google, Facebook or Twitter, turns the provider's token into a
 * Firebase credential, links the result to the app's own user record, and then registers the
 * device. A tap in onClick starts one provider flow and locks the buttons. The provider's answer
 * comes back through onActivityResult, which routes it by request code to that provider's
 * callback, and the callback calls one of the firebaseAuthWith methods. Firebase reports to
 * onComplete, which fetches a fresh ID token and sends createUser or deanonymizeUser.
 * handleAPIRequest then chains registerUser and finishes the activity, and every failure path
 * calls enableLoginActions to undo the lock taken in onClick.
 */
package app.dorvalia.activities

import android.app.Activity
import android.app.AlertDialog
import android.content.ContentResolver
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.support.design.widget.Snackbar
import android.support.v7.widget.AppCompatImageButton
import android.support.v7.widget.AppCompatTextView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout

import app.dorvalia.R
import app.dorvalia.interfaces.APIInterface
import app.dorvalia.managers.APIManager
import app.dorvalia.managers.AnalyticsManager
import app.dorvalia.managers.DataManager
import app.dorvalia.managers.TypeFaceManager
import app.dorvalia.managers.UserManager
import app.dorvalia.models.DorvaliaUser

import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginResult
import com.facebook.login.widget.LoginButton
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FacebookAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GetTokenResult
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.auth.TwitterAuthProvider
import com.twitter.sdk.android.core.Callback
import com.twitter.sdk.android.core.DefaultLogger
import com.twitter.sdk.android.core.Result
import com.twitter.sdk.android.core.Twitter
import com.twitter.sdk.android.core.TwitterAuthConfig
import com.twitter.sdk.android.core.TwitterConfig
import com.twitter.sdk.android.core.TwitterException
import com.twitter.sdk.android.core.TwitterSession
import com.twitter.sdk.android.core.identity.TwitterLoginButton

class LoginActivity : BaseActivity(), View.OnClickListener, OnCompleteListener<AuthResult>, APIInterface {

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult. They must
     * stay distinct, or a result would reach the wrong provider's handler.
     */
    private val GOOGLE_LOGIN = 1
    private val FACEBOOK_LOGIN = 64206
    private val TWITTER_LOGIN = 140
    /**
     * Created in onCreate and given Facebook results from onActivityResult; without that
     * forwarding the Facebook callback never fires.
     */
    private lateinit var callbackManager: CallbackManager
    private lateinit var googleSignInClient: GoogleSignInClient
    /**
     * True from a login tap until enableLoginActions runs. While it is true, onBackPressed ignores
     * Back so a sign-in in progress is not abandoned.
     */
    private var isUserClickLogin = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        findViewById<AppCompatTextView>(R.id.textViewTitleLogin).typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.MEDIUM)
        // Inflated once and reused: onClick adds it to rootView, and enableLoginActions or the
        // registerUser response removes it. Passing false keeps inflate from attaching it now.
        loadingView = LayoutInflater.from(this).inflate(R.layout.item_loading, findViewById(R.id.rootView), false)
        findViewById<AppCompatImageButton>(R.id.imageButtonLoginWithFacebook).setOnClickListener(this)
        findViewById<AppCompatImageButton>(R.id.imageButtonGoogleLogin).setOnClickListener(this)
        findViewById<AppCompatImageButton>(R.id.buttonLoginWithTwitter).setOnClickListener(this)
        callbackManager = CallbackManager.Factory.create()
        // Asks Facebook for the email permission along with the default profile.
        findViewById<LoginButton>(R.id.buttonLoginWithFacebook).setReadPermissions("email")
        // This callback runs only after callbackManager receives the result forwarded in
        // onActivityResult. Success moves on to Firebase, while cancel or error unlocks the
        // buttons.
        findViewById<LoginButton>(R.id.buttonLoginWithFacebook).registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(result: LoginResult) = firebaseAuthWithFacebook(result.accessToken)

            override fun onCancel() {
                enableLoginActions()
            }

            override fun onError(error: FacebookException?) {
                android.util.Log.d("FacebookLogin", error?.message)
                enableLoginActions()
            }
        })
        //Google Sign In
        googleSignInClient = GoogleSignIn.getClient(this, GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(resources.getString(R.string.server_client_id))
                .requestEmail()
                .build())

        //Twitter Sign In
        Twitter.initialize(TwitterConfig.Builder(this)
                .logger(DefaultLogger(Log.DEBUG))
                .twitterAuthConfig(TwitterAuthConfig(getString(R.string.twitter_consumer_key), getString(R.string.twitter_consumer_secret)))
                .debug(true)
                .build())


        // Success hands the session's token and secret to Firebase. Failure always unlocks the
        // buttons and shows a dialog only when the message equals this exact request-token text.
        findViewById<TwitterLoginButton>(R.id.twitterLoginButton).callback = object : Callback<TwitterSession>() {
            override fun success(result: Result<TwitterSession>) = firebaseAuthWithTwitter(result.data)

            override fun failure(exception: TwitterException?) {
                enableLoginActions()
                if (exception?.localizedMessage == "Failed to get request token") {
                    AlertDialog.Builder(this@LoginActivity)
                            .setTitle(R.string.txt_title_dorvalia)
                            .setMessage(resources.getString(R.string.txt_title_failed_to_login_with_twitter))
                            .setPositiveButton(resources.getString(R.string.txt_positive)) { _, _ -> }
                            .show()
                }
            }
        }
    }

    /**
     * Skips super, so Back finishes the activity when no login is running and does nothing during
     * one.
     */
    override fun onBackPressed() {
        if (!isUserClickLogin)
            finish()
    }

    /**
     * Undoes everything onClick set up, so the user can pick a provider again.
     */
    private fun enableLoginActions() {
        isUserClickLogin = false
        findViewById<RelativeLayout>(R.id.rootView).removeView(loadingView)
        findViewById<AppCompatImageButton>(R.id.imageButtonLoginWithFacebook).isClickable = true
        findViewById<AppCompatImageButton>(R.id.imageButtonGoogleLogin).isClickable = true
        findViewById<AppCompatImageButton>(R.id.buttonLoginWithTwitter).isClickable = true
    }

    private fun firebaseAuthWithFacebook(accessToken: AccessToken) {
        val credential = FacebookAuthProvider.getCredential(accessToken.token)
        // Passing the activity as the first argument scopes the listener to it. The activity, as
        // OnCompleteListener, gets the outcome in onComplete, and the other two providers share
        // this same route.
        FirebaseAuth.getInstance().signInWithCredential(credential).addOnCompleteListener(this, this)
    }

    private fun firebaseAuthWithGoogle(account: GoogleSignInAccount) {
        // Only the ID token is used, and it is present because the client built in onCreate
        // requested it with the server client id. The access token argument is null.
        val credential = GoogleAuthProvider.getCredential(account.idToken, null)
        FirebaseAuth.getInstance().signInWithCredential(credential).addOnCompleteListener(this, this)
    }

    private fun firebaseAuthWithTwitter(session: TwitterSession) {
        // Twitter credentials need both the OAuth token and its secret.
        val credential = TwitterAuthProvider.getCredential(session.authToken.token, session.authToken.secret)
        FirebaseAuth.getInstance().signInWithCredential(credential).addOnCompleteListener(this, this)
    }

    private fun handleGoogleSignInResult(completedTask: Task<GoogleSignInAccount>) {

        try {
            // getResult throws ApiException on a failed or cancelled Google sign-in, which sends
            // control to the catch block that logs the error and unlocks the buttons.
            val account = completedTask.getResult(ApiException::class.java)
            firebaseAuthWithGoogle(account!!)
        } catch (e: ApiException) {
            android.util.Log.d("GoogleLogin", e.message)
            enableLoginActions()
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Any other request code is ignored here after super has seen it.
        when (requestCode) {
            GOOGLE_LOGIN -> handleGoogleSignInResult(GoogleSignIn.getSignedInAccountFromIntent(data))
            FACEBOOK_LOGIN -> callbackManager.onActivityResult(requestCode, resultCode, data)
            TWITTER_LOGIN -> findViewById<TwitterLoginButton>(R.id.twitterLoginButton).onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onComplete(task: Task<AuthResult>) {

        if (task.isSuccessful) {
            // Passing true forces a refresh, so the token sent to the API is current rather than
            // cached.
            FirebaseAuth.getInstance().currentUser!!.getIdToken(true).addOnCompleteListener(object : OnCompleteListener<GetTokenResult> {
                override fun onComplete(task: Task<GetTokenResult>) {
                    if (task.isSuccessful) {
                        val idToken = task.getResult()?.getToken()
                        UserManager.getInstance().idToken = idToken!!
                        // An anonymous current user is upgraded in place through deanonymizeUser,
                        // using its id and stored access token. Any other user is created from the
                        // Firebase token, and both responses arrive in handleAPIRequest under the
                        // request id given here.
                        if (UserManager.getInstance().dorvaliaUser.anonymous)
                            APIManager.getInstance().sendRequest(this@LoginActivity, APIManager.getInstance().dorvaliaEndpoint.deanonymizeUser(UserManager.getInstance().dorvaliaUser.id, UserManager.getInstance().accessToken, idToken, ""), "deanonymizeUser")
                        else
                            APIManager.getInstance().sendRequest(this@LoginActivity, APIManager.getInstance().dorvaliaEndpoint.createUser("firebase", UserManager.getInstance().idToken, ""), "createUser")
                    } else {
                        Snackbar.make(findViewById(R.id.rootView), resources.getString(R.string.txt_message_failed_login), Snackbar.LENGTH_LONG).show()
                        enableLoginActions()
                    }
                }

            })
        } else {

            // Only an exact match of this message gets the dialog, and any other failure gets the
            // snackbar. Both paths then unlock the buttons.
            if (task.exception?.localizedMessage == "An account already exists with the same email address but different sign-in credentials. Sign in using a provider associated with this email address.") {
                AlertDialog.Builder(this)
                        .setTitle(R.string.txt_title_dorvalia)
                        .setMessage(resources.getString(R.string.txt_title_login_failed))
                        .setPositiveButton(resources.getString(R.string.txt_positive)) { _, _ -> }
                        .show()
            } else {
                Snackbar.make(findViewById(R.id.rootView), resources.getString(R.string.txt_message_failed_login), Snackbar.LENGTH_LONG).show()
            }
            enableLoginActions()
        }
    }

    /**
     * Each branch logs the provider name to analytics and then starts that provider's flow. The
     * custom image buttons delegate to the SDK buttons so that the SDKs' registered callbacks
     * handle the result.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.imageButtonGoogleLogin -> {
                AnalyticsManager.getInstance().loginEvent("google")
                AnalyticsManager.getInstance().logFacebookEventRegistration("google")
                startActivityForResult(googleSignInClient.signInIntent, GOOGLE_LOGIN)
            }

            R.id.imageButtonLoginWithFacebook -> {
                AnalyticsManager.getInstance().loginEvent("facebook")
                AnalyticsManager.getInstance().logFacebookEventRegistration("facebook")
                findViewById<LoginButton>(R.id.buttonLoginWithFacebook).performClick()
            }

            R.id.buttonLoginWithTwitter -> {
                AnalyticsManager.getInstance().loginEvent("twitter")
                AnalyticsManager.getInstance().logFacebookEventRegistration("twitter")
                findViewById<TwitterLoginButton>(R.id.twitterLoginButton).performClick()
            }
        }
        // Runs after any branch: it locks all three buttons and shows the loading view until a
        // failure path or the final registerUser response clears them.
        isUserClickLogin = true
        findViewById<AppCompatImageButton>(R.id.imageButtonLoginWithFacebook).isClickable = false
        findViewById<AppCompatImageButton>(R.id.imageButtonGoogleLogin).isClickable = false
        findViewById<AppCompatImageButton>(R.id.buttonLoginWithTwitter).isClickable = false
        findViewById<RelativeLayout>(R.id.rootView).addView(loadingView)

    }

    /**
     * Registers the device with the API unless a stored flag says it is already registered, and
     * force bypasses that flag. Resetting the flag first means a failed forced registration leaves
     * it false, so a later unforced call still tries again.
     */
    fun registerUser(contentResolver: ContentResolver, force: Boolean = false) {

        //send to register a device
        if (!DataManager.getInstance().sharedPreferencesStorage.getBoolean("user.registered", false) || force) {
            if (force)
                DataManager.storeData("user.registered", false)
            val deviceId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID);
            // Reads the stored refresh token, which is an empty string if none was saved.
            val refreshToken = DataManager.getInstance().sharedPreferencesStorage.getString("user.refreshed.token", "")
            APIManager.getInstance().sendRequest(this, APIManager.getInstance().dorvaliaEndpoint.registerUser(deviceId, refreshToken, 23, "android", UserManager.getInstance().dorvaliaUser.id), "registerUser")
        }
    }

    override fun handleAPIRequest(data: Any, requestId: String) {
        when (requestId) {

            "createUser", "deanonymizeUser" -> {
                // Both request ids yield a DorvaliaUser. With force set, the device is registered
                // again under this user's id even if it was registered before.
                UserManager.getInstance().signInUser(data as DorvaliaUser)
                registerUser(contentResolver, true)
            }

            "registerUser" -> {
                DataManager.storeData("user.registered", true)
                // Removes the loading view but leaves the buttons locked, since the activity
                // finishes straight after.
                findViewById<RelativeLayout>(R.id.rootView).removeView(loadingView)
                setResult(Activity.RESULT_CANCELED)
                finish()
            }
        }
    }

    /**
     * A failure of any of the three requests is handled the same way: a snackbar, then the buttons
     * are unlocked.
     */
    override fun apiRequestFailed(error: Throwable, requestId: String) {
        Snackbar.make(findViewById(R.id.rootView), resources.getString(R.string.txt_message_failed_login), Snackbar.LENGTH_LONG).show()
        enableLoginActions()
    }
}

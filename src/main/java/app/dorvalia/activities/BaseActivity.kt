/*
 * Serves as a base class that styles the window and shows in-app notifications while an activity
 * is in the foreground. onCreate colours the status bar, sets immersive layout flags and inflates
 * a pop-up view whose fonts it sets. Between onResume and onPause the activity is subscribed to
 * the default EventBus. Each Notification event shows a short-lived dialog at the top of the
 * screen. Tapping the dialog goes through handleInAppNotification to a versus screen chosen by the
 * notification type, unless the session manager reports that the user is already on that kind of
 * page.
 */
package app.dorvalia.activities

import android.app.Dialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatTextView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import app.dorvalia.R
import app.dorvalia.activities.Versus.VersusFindOpponentActivity
import app.dorvalia.activities.Versus.VersusShowResultsActivity
import app.dorvalia.managers.DorvaliaSessionManager
import app.dorvalia.managers.TypeFaceManager
import app.dorvalia.models.Notification

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Open so other activities can extend it and inherit the notification handling.
 */
open class BaseActivity : AppCompatActivity() {
    lateinit var loadingView: View
    /**
     * Inflated with no parent, so it is not attached to any window until code adds it to one.
     */
    lateinit var popUpView: View
    // In-app notification popups, closed with the activity so none outlives its window.
    private val notificationDialogs = ArrayList<Dialog>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //This is used to change the colour of status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = ContextCompat.getColor(this, R.color.colorPrimary)
        }
        // Lets layout run behind the hidden navigation bar, and sticky immersive mode brings the
        // bars back only briefly after a swipe.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY

        popUpView = LayoutInflater.from(applicationContext).inflate(R.layout.layout_pop_up_view, null)
        val itemAbove: AppCompatTextView = popUpView.findViewById(R.id.textViewAbove)
        itemAbove.typeface =TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.REGULAR)

        val itemSecond: AppCompatTextView = popUpView.findViewById(R.id.textViewSecond)
        itemSecond.typeface =TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.MEDIUM)

        val gameType: AppCompatTextView = popUpView.findViewById(R.id.textViewCenter)
        gameType.typeface =TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.REGULAR)

        val buttonAccept: AppCompatButton = popUpView.findViewById(R.id.actionButtonFirst)
        buttonAccept.typeface =TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.REGULAR)

        val rejectButton: AppCompatButton = popUpView.findViewById(R.id.actionButtonSecond)
        rejectButton.typeface =TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.REGULAR)
    }

    // Registered while resumed, the same span onPause ends, so an activity that was only paused
    // (a translucent screen on top) gets in-app notifications again when it resumes.
    override fun onResume() {
        super.onResume()
        // EventBus throws if a subscriber registers twice, so onResume skips registering when it is
        // still registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onPause() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        // Unregistering before super.onPause means no notification is handled once the activity
        // starts pausing.
        super.onPause()
    }

    override fun onDestroy() {
        notificationDialogs.forEach { it.dismiss() }
        super.onDestroy()
    }

    private fun directUserToFindOpponentActivity() {
        val intentToFindOpponentPage = Intent(this, VersusFindOpponentActivity::class.java)
        startActivity(intentToFindOpponentPage)
    }

    private fun directUserToVersusResultActivity(opponentId: String?) {
        val intentToShowResults = Intent(this, VersusShowResultsActivity::class.java)
        intentToShowResults.putExtra("opponentId", opponentId)
        startActivity(intentToShowResults)
    }

    private fun directUserToIncomingInvitations() {
        val intent = Intent(this, VersusFindOpponentActivity::class.java)
        // The flag is a string extra holding "true", not a boolean, so it must be read back with
        // getStringExtra.
        intent.putExtra("isIncomingChallangeRequest", "true")
        startActivity(intent)
    }

    /**
     * EventBus calls this on the posting thread by default, so the work moves to the UI thread
     * before any view is touched.
     */
    @Subscribe
    fun onNotificationReceived(notification: Notification) {
        runOnUiThread {
            val inflatedView = LayoutInflater.from(this@BaseActivity).inflate(R.layout.item_layout_in_app_notification, null)
            val message = inflatedView.findViewById<AppCompatTextView>(R.id.textViewNotificationMessage)
            message.text = notification.message
            val dialog = Dialog(this@BaseActivity, android.R.style.Theme_Translucent_NoTitleBar)
            notificationDialogs.add(dialog)
            val window = dialog.window
            window!!.setGravity(Gravity.TOP)
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            dialog.setTitle(resources.getString(R.string.app_name))
            dialog.setContentView(inflatedView)
            dialog.setCanceledOnTouchOutside(true)
            dialog.window!!.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
            // show throws BadTokenException when the activity's window is already gone. The popup
            // is then dropped instead of crashing the app.
            try {
                dialog.show()
            }catch (e: WindowManager.BadTokenException) {
                // ignored
            }
            inflatedView.setOnClickListener { handleInAppNotification(notification) }

            // This Handler binds to the main looper because it runs inside runOnUiThread. The
            // dialog closes after 4000 ms whether or not it was tapped, since tapping navigates
            // but does not dismiss it.
            Handler().postDelayed({ dialog.dismiss() }, 4000) // 4 seconds
        }
    }

    /**
     * Notification types other than the three strings below are ignored. Each branch first checks
     * a session flag, so the user is not sent to the kind of page they are already on, then sets
     * isInAppNotification to true before starting the activity. For example, a gameStats
     * notification while isUserInResultPage is true does nothing.
     */
    fun handleInAppNotification(notification: Notification) {
        when (notification.notificationType) {
            "incomingChallangeRequests" -> {
                if (!DorvaliaSessionManager.getInstance().isUserInGamePage) {
                    DorvaliaSessionManager.getInstance().isInAppNotification = true
                    directUserToIncomingInvitations()
                }
            }
            "allGames" -> {
                // Uses the same page check as incoming challenges, but opens the find-opponent
                // screen without the incoming-request extra.
                if (!DorvaliaSessionManager.getInstance().isUserInGamePage) {
                    DorvaliaSessionManager.getInstance().isInAppNotification = true
                    directUserToFindOpponentActivity()
                }
            }
            "gameStats" -> {
                if (!DorvaliaSessionManager.getInstance().isUserInResultPage) {
                    DorvaliaSessionManager.getInstance().isInAppNotification = true
                    directUserToVersusResultActivity(notification.opponentId)
                }
            }
        }
    }
}

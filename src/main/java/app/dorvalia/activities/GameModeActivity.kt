/*
 * Shows the game-mode menu and starts the arcade, time trial or versus mode the player picks.
 * onCreate styles the screen and fills it from UserManager, and onResume refreshes the
 * pending-versus badge. onClick routes taps to the start methods. Arcade and time trial record the
 * mode in DorvaliaSessionManager and send a "newGame" request. handleAPIRequest then reads that
 * recorded mode back to choose which game screen to open, so the mode must be set before the
 * request goes out. Versus opens the opponent search directly.
 */
package app.dorvalia.activities

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.AppCompatTextView
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar

import app.dorvalia.R
import app.dorvalia.activities.Arcade.ArcadeGameActivity
import app.dorvalia.activities.TimeTrial.TimeTrialGameActivity
import app.dorvalia.activities.Versus.VersusFindOpponentActivity
import app.dorvalia.interfaces.APIInterface
import app.dorvalia.managers.APIManager
import app.dorvalia.managers.AnalyticsManager
import app.dorvalia.managers.GameMode
import app.dorvalia.managers.DorvaliaEventManager
import app.dorvalia.managers.DorvaliaSessionManager
import app.dorvalia.managers.TypeFaceManager
import app.dorvalia.managers.UserManager
import app.dorvalia.models.Response
import app.dorvalia.utils.views.XPView

import java.text.NumberFormat
import java.util.Locale

/**
 * Acts as the click listener for its own views and as the callback for its API requests. Every
 * request it sends passes itself as the receiver.
 */
class GameModeActivity: BaseActivity(), View.OnClickListener, APIInterface {

    /**
     * Time trial modunun ücreti
     */
    private val timeTrialTax = 100

    /**
     * Builds the screen once from the current user: fonts, XP widgets, coin balance, click targets
     * and the versus badge.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_game_mode)

        AnalyticsManager.instance.logScreen(this, "game_modes")

        (findViewById<AppCompatTextView>(R.id.textViewChooseGameMode))
                .typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.BOLD)

        (findViewById<AppCompatTextView>(R.id.textViewTimeTrialModeTitle))
                .typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.BOLD)

        (findViewById<AppCompatTextView>(R.id.textViewArcadeModeTrial))
                .typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.BOLD)

        (findViewById<AppCompatTextView>(R.id.textViewVersusTitle))
                .typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.BOLD)

        (findViewById<AppCompatTextView>(R.id.textViewTimeTrialTax))
                .typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.REGULAR)

        (findViewById<AppCompatTextView>(R.id.textViewArcadeFreeTitle))
                .typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.REGULAR)

        (findViewById<AppCompatTextView>(R.id.textViewVersusFree))
                .typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.REGULAR)

        (findViewById<AppCompatTextView>(R.id.textViewUserCoin))
                .typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.BOLD)

        (findViewById<AppCompatTextView>(R.id.versusPendingNotificationCount))
                .typeface = TypeFaceManager.poetsenOne

        (findViewById<AppCompatTextView>(R.id.textViewXPLevel))
                .typeface = TypeFaceManager.poetsenOne

        (findViewById<AppCompatTextView>(R.id.textViewXP))
                .typeface = TypeFaceManager.poetsenOne

        // Anonymous users have no XP progress to show, so the XP bar, level and XP text are
        // removed from the layout instead of being left empty.
        if(UserManager.instance.dorvaliaUser.anonymous) {
            (findViewById<ProgressBar>(R.id.progressBarUserXP))
                    .visibility = View.GONE

            (findViewById<AppCompatTextView>(R.id.textViewXPLevel))
                    .visibility = View.GONE

            (findViewById<AppCompatTextView>(R.id.textViewXP))
                    .visibility = View.GONE
        }

        (findViewById<XPView>(R.id.relativeLayoutProgressXp))
                .setData(UserManager.instance.dorvaliaUser)

        (findViewById<AppCompatTextView>(R.id.textViewUserCoin)).text =
                NumberFormat.getInstance(Locale("tr")).format(UserManager.instance.dorvaliaUser.coins)

        // All four targets share this activity as listener. onClick tells them apart by view id,
        // so a new target needs both a registration here and a branch there.
        findViewById<ImageView>(R.id.imageViewGameModeBack).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.arcadeConstraintLayout).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.timeTrialConstraintLayout).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.versusConstraintLayout).setOnClickListener(this)

        // The badge shows the sum of both counters, so 2 pending games and 1 invitation show "3".
        // This branch never sets visibility, so the badge appears only if the layout shows it by
        // default. onResume sets it explicitly.
        if(UserManager.instance.pendingVersusGameCount > 0 ||
                UserManager.instance.pendingInvitationCount > 0) {
            findViewById<AppCompatTextView>(R.id.versusPendingNotificationCount).text =
                    (UserManager.instance.pendingVersusGameCount
                            + UserManager.instance.pendingInvitationCount).toString()
        } else {
            findViewById<AppCompatTextView>(R.id.versusPendingNotificationCount).visibility = View.GONE
        }
    }

    /**
     * Kullanıcının oynanmasını beklediği maçları göstermek için badge'i güncelliyoruz.
     */
    override fun onResume() {
        // onResume also runs right after onCreate and again when the user returns from the versus
        // screens. The badge is recomputed here so that games or invitations handled elsewhere are
        // reflected.
        super.onResume()

        if(UserManager.instance.pendingVersusGameCount > 0 ||
                UserManager.instance.pendingInvitationCount > 0) {
            findViewById<AppCompatTextView>(R.id.versusPendingNotificationCount).text =
                    (UserManager.instance.pendingVersusGameCount
                            + UserManager.instance.pendingInvitationCount).toString()
            // Visibility is restored explicitly because an earlier pass with zero pending items
            // may have set the badge to GONE.
            findViewById<AppCompatTextView>(R.id.versusPendingNotificationCount).visibility = View.VISIBLE
        } else {
            findViewById<AppCompatTextView>(R.id.versusPendingNotificationCount).visibility = View.GONE
        }
    }

    /**
     * Failures of both "newGame" and "setCoins" end up here and are handled only by APIInterface's
     * default implementation.
     */
    override fun apiRequestFailed(error: Throwable, requestId: String) {
        super<APIInterface>.apiRequestFailed(error, requestId)
    }

    /**
     * The mode is stored before the request because the "newGame" response carries only a game id.
     * handleAPIRequest uses the stored mode to decide which activity to launch.
     */
    private fun startArcadeMode() {
        DorvaliaSessionManager.instance.gameMode = GameMode.ARCADE

        APIManager.instance.sendRequest(this,
                APIManager.instance.dorvaliaEndpoint.newGame(
                        UserManager.instance.dorvaliaUser.id,
                        UserManager.instance.accessToken,
                        DorvaliaSessionManager.instance.gameMode.value),
                "newGame")
    }

    /**
     * Same flow as arcade. The coin charge has already been applied by onClick before this is
     * called.
     */
    private fun startTimeTrialMode() {
        DorvaliaSessionManager.instance.gameMode = GameMode.TIME_TRIAL

        APIManager.instance.sendRequest(this,
                APIManager.instance.dorvaliaEndpoint.newGame(
                        UserManager.instance.dorvaliaUser.id,
                        UserManager.instance.accessToken,
                        DorvaliaSessionManager.instance.gameMode.value),
                "newGame")
    }

    /**
     * Versus needs no "newGame" request here. This activity is not finished, so back from the
     * opponent search returns to the menu.
     */
    private fun startVersusMode() {
        DorvaliaSessionManager.instance.gameMode = GameMode.VERSUS

        startActivity(Intent(this, VersusFindOpponentActivity::class.java))
    }

    /**
     * Arcade starts unconditionally. Time trial is gated on coins, and versus is gated on a
     * non-anonymous user.
     */
    override fun onClick(v: View) {
        when(v.id) {
            R.id.imageViewGameModeBack -> finish()
            R.id.arcadeConstraintLayout -> {
                AnalyticsManager.instance.logSelectContent("game_modes", "arcade")
                startArcadeMode()
            }
            R.id.timeTrialConstraintLayout -> {
                // The check is strict, so with a fee of 100 a balance of 99 shows the dialog and a
                // balance of 100 is allowed through and drops to 0.
                if (UserManager.instance.dorvaliaUser.coins < timeTrialTax) {
                    val alertDialog = AlertDialog.Builder(this)
                    alertDialog
                            .setTitle(R.string.txt_title_dorvalia)
                            .setMessage(resources.getString(R.string.txt_title_no_coin_time_trial))
                            .setPositiveButton(resources.getString(R.string.txt_positive)) { _: DialogInterface, _: Int -> }
                            .show()
                } else {
                    // The local balance is lowered at once, without waiting for the "setCoins"
                    // response. handleAPIRequest ignores "setCoins" results, so the local value
                    // stays lowered whatever the server replies.
                    val currentCoin = UserManager.instance.dorvaliaUser.coins
                    UserManager.instance.dorvaliaUser.coins = currentCoin - timeTrialTax

                    AnalyticsManager.instance.logSelectContent("game_modes", "tt")
                    AnalyticsManager.instance.logSpendCoin("spend_virtual_currency", timeTrialTax)

                    // The server is sent the change as a negative delta (-100), not the new
                    // balance.
                    APIManager.instance.sendRequest(this,
                            APIManager.instance.dorvaliaEndpoint.setCoins(
                                    UserManager.instance.dorvaliaUser.id,
                                    -timeTrialTax,
                                    UserManager.instance.accessToken),
                            "setCoins")

                    // The "newGame" request is sent right after "setCoins" without waiting for it.
                    // Each request has its own id, so their responses are told apart in
                    // handleAPIRequest.
                    startTimeTrialMode()
                }
            }
            R.id.versusConstraintLayout -> {
                AnalyticsManager.instance.logSelectContent("game_modes", "versus")

                // Versus is open only to signed-in users. Anonymous users get an explanatory
                // dialog with a single button that only closes it.
                if(!UserManager.instance.dorvaliaUser.anonymous) {
                    startVersusMode()
                } else {
                    val alertDialog = AlertDialog.Builder(this)
                    alertDialog
                            .setTitle(R.string.txt_title_dorvalia)
                            .setMessage(resources.getString(R.string.txt_title_versus_need_login))
                            .setPositiveButton(resources.getString(R.string.txt_positive)) { _: DialogInterface, _: Int -> }
                            .show()
                }
            }
        }
    }

    /**
     * Only "newGame" responses are acted on, and their data is assumed to be a Response. Any other
     * request id, including "setCoins", falls through with no effect.
     */
    override fun handleAPIRequest(data: Any, requestId: String) {
        if(requestId == "newGame") {
            val response = data as Response

            // The game id is saved before the game screen starts, so that screen can read it from
            // the session.
            DorvaliaSessionManager.instance.gameId = response.gameId

            // Versus never reaches this branch, because startVersusMode sends no "newGame" request
            // from this activity.
            if(DorvaliaSessionManager.instance.gameMode == GameMode.ARCADE) {
                // The start event and the session timer come before the launch, so timing begins
                // when the game screen opens. finish() removes the menu, so back from the game
                // does not return here.
                DorvaliaEventManager.sendStartGame()

                DorvaliaSessionManager.instance.startTimer()

                startActivity(Intent(this, ArcadeGameActivity::class.java))
                finish()
            } else if(DorvaliaSessionManager.instance.gameMode == GameMode.TIME_TRIAL) {
                DorvaliaEventManager.sendStartGame()

                DorvaliaSessionManager.instance.startTimer()

                startActivity(Intent(this, TimeTrialGameActivity::class.java))
                finish()
            }
        }
    }
}

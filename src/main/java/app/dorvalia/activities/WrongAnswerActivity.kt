/*
 * Shows the screen after a wrong answer, where the player can keep the game going by spending
 * coins or by watching a rewarded video, or can end it or report the question. Spending coins
 * sends a negative coin change to the server, and only its success reply lowers the local balance
 * and continues. Watching a video runs through the shared rewarded manager: this activity
 * registers as its listener, and the callbacks clear the loading overlay, restore the buttons and
 * continue only once the reward has come in. Either way of continuing ends with
 * REWARD_USER_RESULT_CODE, and ending ends with FINISH_RESULT_CODE. A connectivity subscription
 * kept between onStart and onStop decides whether ending also opens the end game screen.
 */
package app.dorvalia.activities

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.NetworkInfo
import android.os.Bundle
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatTextView
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout

import app.dorvalia.R
import app.dorvalia.interfaces.APIInterface
import app.dorvalia.interfaces.RewardedManagerListener
import app.dorvalia.managers.APIManager
import app.dorvalia.managers.AnalyticsManager
import app.dorvalia.managers.AudioManager
import app.dorvalia.managers.GameMode
import app.dorvalia.managers.DorvaliaSessionManager
import app.dorvalia.managers.TypeFaceManager
import app.dorvalia.managers.UserManager
import app.dorvalia.models.DorvaliaUser
import app.dorvalia.rewarded.RewardedVideoManager

import com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.text.NumberFormat
import java.util.Locale

class WrongAnswerActivity : BaseActivity(), View.OnClickListener, APIInterface, RewardedManagerListener {

    /**
     * Set by onRewarded and read in onRewardedVideoAdClosed, so the game continues only after the
     * ad has closed with a reward earned; closing the ad early leaves it false and the player
     * stays here.
     */
    private var isUserRewarded = false
    /**
     * Result handed to the caller when the player continues, whether they paid with coins or with
     * a video.
     */
    private val REWARD_USER_RESULT_CODE = 10
    /**
     * Result handed to the caller when the player chooses to end the game from the exit dialog.
     */
    private val FINISH_RESULT_CODE = 15
    /**
     * Created in onStart and disposed in onStop, so the subscription only lives while the activity
     * is visible.
     */
    private lateinit var network: Disposable
    /**
     * Starts false and is reset to false in onStop, so ending the game before the first
     * connectivity event counts as having no network.
     */
    private var isNetworkAvailable = false

    /**
     * Success callback for requests sent with this activity as the handler; only the "setCoins"
     * tag is acted on.
     */
    override fun handleAPIRequest(data: Any, requestId: String) {
        if (requestId == "setCoins") {
            // The local balance is lowered only here, after the server has accepted the change;
            // for example 500 coins with a skip price of 100 leave 400.
            val user: DorvaliaUser = UserManager.getInstance().dorvaliaUser
            user.coins = user.coins - DorvaliaSessionManager.skipPrice
            continueGame()
        }
    }

    override fun apiRequestFailed(error: Throwable, requestId: String) {
        // The qualified call runs the interface's default failure handling before the buy buttons
        // are unblocked.
        super<APIInterface>.apiRequestFailed(error, requestId)
        // Nothing was spent, so the coins can be offered again.
        if (requestId == "setCoins") {
            findViewById<AppCompatButton>(R.id.buttonBuyCoin).isClickable = true
            findViewById<AppCompatButton>(R.id.textViewBuyCoinValue).isClickable = true
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wrong_answer)

        // Registering early means a load already under way can report to this screen; showAd
        // registers again before it shows or loads.
        RewardedVideoManager.getInstance().setRewardedAdListener(this)

        // Inflated with the root as parent so its layout params fit, but not attached; it is added
        // while an ad is shown and removed by the ad callbacks.
        loadingView = LayoutInflater.from(this).inflate(R.layout.item_loading, findViewById<RelativeLayout>(R.id.relativeLayoutWrongAnswerRoot), false)

        findViewById<AppCompatTextView>(R.id.textViewInfoGold).typeface = TypeFaceManager.getAmericanTypeWriter(TypeFaceManager.TypeFaceType.REGULAR)
        findViewById<AppCompatTextView>(R.id.textViewInfoGoldValue).typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.BOLD)
        findViewById<AppCompatTextView>(R.id.textViewInfoBestScore).typeface = TypeFaceManager.getAmericanTypeWriter(TypeFaceManager.TypeFaceType.REGULAR)
        findViewById<AppCompatTextView>(R.id.textViewInfoBestScoreValue).typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.BOLD)
        findViewById<AppCompatTextView>(R.id.textViewInfoPoint).typeface = TypeFaceManager.getAmericanTypeWriter(TypeFaceManager.TypeFaceType.REGULAR)
        findViewById<AppCompatTextView>(R.id.textViewInfoPointValue).typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.BOLD)

        findViewById<AppCompatTextView>(R.id.textViewEndGame).typeface = TypeFaceManager.getAmericanTypeWriter(TypeFaceManager.TypeFaceType.CONDENSEDBOLD)
        findViewById<AppCompatTextView>(R.id.textViewContinueGame).typeface = TypeFaceManager.getAmericanTypeWriter(TypeFaceManager.TypeFaceType.CONDENSEDBOLD)
        findViewById<AppCompatTextView>(R.id.textViewInadequateCoins).typeface = TypeFaceManager.getAmericanTypeWriter(TypeFaceManager.TypeFaceType.CONDENSEDBOLD)

        findViewById<AppCompatTextView>(R.id.textViewContinueWithRewarded).typeface = TypeFaceManager.getAmericanTypeWriter(TypeFaceManager.TypeFaceType.REGULAR)

        findViewById<AppCompatTextView>(R.id.textViewReportError).typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.REGULAR)

        findViewById<AppCompatButton>(R.id.buttonWatchRewarded).typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.BOLD)
        findViewById<AppCompatButton>(R.id.buttonWatchRewarded2).typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.BOLD)
        findViewById<AppCompatButton>(R.id.buttonBuyCoin).typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.BOLD)

        // The coin count is formatted with a fixed locale rather than the device default, so digit
        // grouping does not change from one device to another.
        findViewById<AppCompatTextView>(R.id.textViewInfoGoldValue).text = NumberFormat.getInstance(Locale("tr")).format(UserManager.getInstance().dorvaliaUser.coins)
        findViewById<AppCompatTextView>(R.id.textViewInfoPointValue).text =  DorvaliaSessionManager.getInstance().points.toString()
        findViewById<AppCompatButton>(R.id.textViewBuyCoinValue).text = DorvaliaSessionManager.skipPrice.toString()

        findViewById<AppCompatButton>(R.id.buttonBuyCoin).setOnClickListener(this)
        findViewById<android.widget.Button>(R.id.buttonWatchRewarded2).setOnClickListener(this)
        findViewById<android.widget.Button>(R.id.buttonWatchRewarded).setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.textViewEndGame).setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.textViewReportError).setOnClickListener(this)
        findViewById<AppCompatButton>(R.id.textViewWatchRewarded).setOnClickListener(this)
        findViewById<AppCompatButton>(R.id.textViewWatchRewarded2).setOnClickListener(this)
        findViewById<AppCompatButton>(R.id.textViewBuyCoinValue).setOnClickListener(this)


        // Arcade and time trial show the weekly best for their mode; a daily quiz hides the gold,
        // best score and point rows instead; any other mode leaves the best score field as the
        // layout sets it.
        if(DorvaliaSessionManager.getInstance().gameMode == GameMode.ARCADE) {
            findViewById<AppCompatTextView>(R.id.textViewInfoBestScoreValue).text = UserManager.getInstance().dorvaliaUser.points.arcade.weekly.toString()
        } else if(DorvaliaSessionManager.getInstance().gameMode == GameMode.TIME_TRIAL) {
            findViewById<AppCompatTextView>(R.id.textViewInfoBestScoreValue).text = UserManager.getInstance().dorvaliaUser.points.timetrial.weekly.toString()
        } else if(DorvaliaSessionManager.getInstance().gameMode == GameMode.DAILY_QUIZ) {
            findViewById<AppCompatTextView>(R.id.textViewInfoBestScoreValue).visibility = View.INVISIBLE
            findViewById<AppCompatTextView>(R.id.textViewInfoBestScore).visibility = View.INVISIBLE
            findViewById<AppCompatTextView>(R.id.textViewInfoGoldValue).visibility = View.INVISIBLE
            findViewById<AppCompatTextView>(R.id.textViewInfoGold).visibility = View.INVISIBLE
            findViewById<AppCompatTextView>(R.id.textViewInfoPointValue).visibility  = View.INVISIBLE
            findViewById<AppCompatTextView>(R.id.textViewInfoPoint).visibility = View.INVISIBLE
        }

        // Coins equal to the price are enough: with a price of 100, a balance of 100 shows the end
        // game buttons, while 99 shows the no coins panel.
        if(UserManager.getInstance().dorvaliaUser.coins >= DorvaliaSessionManager.skipPrice) {
            findViewById<RelativeLayout>(R.id.relativeLayoutNoCoins).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.relativeLayoutEndGameButtons).visibility = View.VISIBLE
        } else {
            findViewById<RelativeLayout>(R.id.relativeLayoutNoCoins).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.relativeLayoutEndGameButtons).visibility = View.GONE
        }

    }

    override fun onStart() {
        super.onStart()
        network = ReactiveNetwork
                .observeNetworkConnectivity(applicationContext)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ connectivity ->
                    if(connectivity.state() == NetworkInfo.State.CONNECTED) {
                        isNetworkAvailable = true
                    } else if(connectivity.state() == NetworkInfo.State.DISCONNECTED) {
                        isNetworkAvailable = false
                    }
                })
    }

    override fun onStop() {
        // Disposing here stops the subscription from updating this activity while it is not
        // visible.
        network.dispose()
        isNetworkAvailable = false
        super.onStop()
    }

    /**
     * Shared by all four ad triggers; they are blocked and the loading overlay is shown before
     * showAd, and onRewardedVideoAdClosed or onRewardedVideoAdFailedToLoad undo both.
     */
    private fun watchAdButtonClicked() {
        AnalyticsManager.getInstance().logSelectContent("false_options","ad")

        AnalyticsManager.getInstance().logFacebookEventPurchase()

        findViewById<android.widget.Button>(R.id.buttonWatchRewarded).isClickable = false
        findViewById<android.widget.Button>(R.id.buttonWatchRewarded2).isClickable = false
        findViewById<android.widget.Button>(R.id.textViewWatchRewarded).isClickable = false
        findViewById<android.widget.Button>(R.id.textViewWatchRewarded2).isClickable = false
        findViewById<RelativeLayout>(R.id.relativeLayoutWrongAnswerRoot).addView(loadingView)
        showAd()
    }

    private fun continueWithCoins() {
        // Block both buy triggers until the server answers, so that one purchase is asked for.
        findViewById<AppCompatButton>(R.id.buttonBuyCoin).isClickable = false
        findViewById<AppCompatButton>(R.id.textViewBuyCoinValue).isClickable = false
        AnalyticsManager.getInstance().logSelectContent("false_options","coins")
        AnalyticsManager.getInstance().logSpendCoin("spend_virtual_currency", DorvaliaSessionManager.skipPrice)
        AnalyticsManager.getInstance().logFacebookEventSpend(DorvaliaSessionManager.skipPrice)


        AudioManager.getInstance().playSound(applicationContext, R.raw.earn_points)
        // The change is sent as a negative amount, so a price of 100 becomes -100; the "setCoins"
        // tag routes the answer to handleAPIRequest or apiRequestFailed.
        val setCoinsRequestBody = APIManager.getInstance().dorvaliaEndpoint.setCoins(UserManager.getInstance().dorvaliaUser.id,
                DorvaliaSessionManager.skipPrice * -1, UserManager.getInstance().accessToken)

        APIManager.getInstance().sendRequest(this, setCoinsRequestBody, "setCoins")
    }

    private fun continueGame() {
        // Clearing the completed flag and detaching the listener means the shared manager starts
        // fresh and holds no reference to this finishing activity.
        RewardedVideoManager.getInstance().isVideoCompleted = false
        RewardedVideoManager.getInstance().setRewardedAdListener(null)
        setResult(REWARD_USER_RESULT_CODE)
        // Passing zero for both animations removes the transition when this screen closes.
        overridePendingTransition(0,0)
        finish()
    }

    override fun onClick(view: View) {
        when (view.id) {
            // The listener is detached before the exit dialog opens; showAd registers it again if
            // the player then asks for an ad.
            R.id.textViewEndGame -> {
                RewardedVideoManager.getInstance().setRewardedAdListener(null)
                showAskExitPopup()
            }

            R.id.buttonWatchRewarded -> {
                watchAdButtonClicked()
            }
            R.id.buttonWatchRewarded2 -> {
                watchAdButtonClicked()
            }
            R.id.textViewWatchRewarded -> {
                watchAdButtonClicked()
            }
            R.id.textViewWatchRewarded2 -> {
                watchAdButtonClicked()
            }

            R.id.textViewBuyCoinValue -> {
                continueWithCoins()
            }
            R.id.buttonBuyCoin -> {
                continueWithCoins()
            }

            // The listener is detached before leaving for the report screen; onActivityResult
            // handles the reply.
            R.id.textViewReportError -> {
                RewardedVideoManager.getInstance().setRewardedAdListener(null)
                directUserToReportErrorPage()
            }
        }
    }

    private fun directUserToReportErrorPage() {
        val reportErrorIntent = Intent(applicationContext, ReportErrorActivity::class.java)
        // Passes on the question id that came in the intent that started this activity, so the
        // report refers to the question that was just answered.
        reportErrorIntent.putExtra("questionId", intent.getStringExtra("questionId"))
        // Request code 1 is the value onActivityResult checks for.
        startActivityForResult(reportErrorIntent, 1)
    }

    @SuppressLint("InflateParams")
    private fun showAskExitPopup() {
        val askDialogView = LayoutInflater.from(applicationContext).inflate(R.layout.activity_ask_exit_game, findViewById<RelativeLayout>(R.id.gameBackground), false)
        askDialogView.findViewById<AppCompatTextView>(R.id.textViewTitleAskExit).typeface = TypeFaceManager.getAmericanTypeWriter(TypeFaceManager.TypeFaceType.CONDENSEDBOLD)
        askDialogView.findViewById<AppCompatTextView>(R.id.textViewTitleAskContinueGame).typeface = TypeFaceManager.getAmericanTypeWriter(TypeFaceManager.TypeFaceType.REGULAR)
        askDialogView.findViewById<AppCompatTextView>(R.id.textViewTitleContinueGame).typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.MEDIUM)
        askDialogView.findViewById<AppCompatTextView>(R.id.textViewTitleEndGame).typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.MEDIUM)
        val infoDialog = AlertDialog.Builder(this, R.style.CustomAlertDialog).create()
        infoDialog.setView(askDialogView)
        infoDialog.show()

        // Continuing from the dialog only closes it; the player stays on this screen with all
        // choices still open.
        askDialogView.findViewById<RelativeLayout>(R.id.relativeLayoutContinueGame).setOnClickListener { _ ->
            infoDialog.dismiss()
        }

        askDialogView.findViewById<RelativeLayout>(R.id.relativeLayoutEndGame).setOnClickListener { _ ->
            infoDialog.dismiss()

            // the end game screen is only opened when the network is available; a daily quiz opens
            // its own on FINISH_RESULT_CODE
            if (isNetworkAvailable && DorvaliaSessionManager.getInstance().gameMode != GameMode.DAILY_QUIZ) {
                // Both branches hand FINISH_RESULT_CODE to the caller and close without animation;
                // the only difference is whether the end game screen is opened as well.
                setResult(FINISH_RESULT_CODE)
                finish()
                overridePendingTransition(0, 0)
                val endGameIntent = Intent(this, EndGameActivity::class.java)
                startActivity(endGameIntent)

            } else {
                setResult(FINISH_RESULT_CODE)
                finish()
                overridePendingTransition(0, 0)
            }
        }
    }

    private fun showAd() {
        // If an ad is ready, register as listener and show it (an ad whose configuration lacks
        // this category is refused, which is a failure too). If the last load failed, report the
        // failure at once without retrying. Otherwise register as listener and load;
        // onRewardedVideoAdLoaded then shows it.
        if(RewardedVideoManager.getInstance().isRewardedReadyToShow) {
            RewardedVideoManager.getInstance().setRewardedAdListener(this)
            if (!RewardedVideoManager.getInstance().show("dorvalia_android_dorvalia")) onRewardedVideoAdFailedToLoad()
        }
        // ELSE IF REWARDED FAILED TO LOAD
        else if(RewardedVideoManager.getInstance().isRewardedFailedToLoad) {
            onRewardedVideoAdFailedToLoad()
        } else {
            RewardedVideoManager.getInstance().setRewardedAdListener(this)
            RewardedVideoManager.getInstance().load(applicationContext)
        }
    }

    /**
     * Reached after the load started by showAd; the manager is asked again whether an ad is ready,
     * and a refused show is handled the same as a failed load.
     */
    override fun onRewardedVideoAdLoaded() {
        if(RewardedVideoManager.getInstance().isRewardedReadyToShow) {
            if (!RewardedVideoManager.getInstance().show("dorvalia_android_dorvalia")) onRewardedVideoAdFailedToLoad()
        }
    }

    override fun onRewarded() {
        // Only records the reward; continuing waits for onRewardedVideoAdClosed so the ad is gone
        // before this screen finishes.
        isUserRewarded = true
    }

    override fun onRewardedVideoStarted() {
        // do nothing
    }

    override fun onRewardedVideoCompleted() {
        // The overlay is removed when playback ends, before the ad is closed.
        findViewById<RelativeLayout>(R.id.relativeLayoutWrongAnswerRoot).removeView(loadingView)
    }

    override fun onRewardedVideoAdOpened() {
        // do nothing
    }

    override fun onRewardedVideoAdClosed() {
        // Unblocks the four ad triggers blocked in watchAdButtonClicked, so a player who closed
        // early can try again.
        findViewById<RelativeLayout>(R.id.relativeLayoutWrongAnswerRoot).removeView(loadingView)
        findViewById<android.widget.Button>(R.id.buttonWatchRewarded).isClickable = true
        findViewById<android.widget.Button>(R.id.buttonWatchRewarded2).isClickable = true
        findViewById<android.widget.Button>(R.id.textViewWatchRewarded).isClickable = true
        findViewById<android.widget.Button>(R.id.textViewWatchRewarded2).isClickable = true
        // Marks the shown ad as used, so the next tap goes to showAd's load branch unless a failed
        // load is on record.
        RewardedVideoManager.getInstance().isRewardedReadyToShow = false
        if (isUserRewarded) {
            continueGame()
        }
    }

    override fun onRewardedVideoAdLeftApplication() {
        // do nothing
    }

    override fun onRewardedVideoAdFailedToLoad() {
        // show alert
        findViewById<RelativeLayout>(R.id.relativeLayoutWrongAnswerRoot).removeView(loadingView)
        findViewById<android.widget.Button>(R.id.buttonWatchRewarded).isClickable = true
        findViewById<android.widget.Button>(R.id.buttonWatchRewarded2).isClickable = true
        findViewById<android.widget.Button>(R.id.textViewWatchRewarded).isClickable = true
        findViewById<AppCompatButton>(R.id.textViewWatchRewarded2).isClickable = true

        // The failed-load flag is cleared only by the positive button; if the dialog goes away in
        // any other way the flag stays set, and the next ad tap reports failure again without
        // loading.
        AlertDialog.Builder(this)
                .setTitle(R.string.txt_title_dorvalia)
                .setMessage(resources.getString(R.string.txt_failed_to_load_rewarded))
                .setPositiveButton(resources.getString(R.string.txt_positive))
                { _, _ ->
                    RewardedVideoManager.getInstance().isRewardedFailedToLoad = false
                }
                .show()
    }

    /**
     * Back is ignored, so the player can leave only through continuing, the exit dialog or the
     * report screen.
     */
    override fun onBackPressed() {
        // do not allow onBackPressed
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only a RESULT_OK reply from the report screen changes the label to the success text; any
        // other result leaves it unchanged.
        if(requestCode == 1) {
            if(resultCode == Activity.RESULT_OK) {
                findViewById<AppCompatTextView>(R.id.textViewReportError).text = resources.getString(R.string.report_question_success)
            }
        }
    }

}

/*
 * Shows the outcome of a finished versus game and lets the player rechallenge, open the results or
 * leave. onCreate closes the game session: it stops the timer, reports the end-game event, submits
 * the score through finishGame, clears the session and asks getDorvaliaUser for a fresh user. The
 * finishGame answer reaches handleAPIRequest, which stores the result, derives the coin and XP
 * gains and calls updateUI. updateUI sets the status texts and starts animateViews once, which
 * reveals the score counters and then the level, gold and button on timers. onClick acts on the
 * stored status.
 */
package app.dorvalia.activities.Versus

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatTextView
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils

import app.dorvalia.R
import app.dorvalia.activities.BaseActivity
import app.dorvalia.interfaces.APIInterface
import app.dorvalia.managers.APIManager
import app.dorvalia.managers.AnalyticsManager
import app.dorvalia.managers.DorvaliaEventManager
import app.dorvalia.managers.DorvaliaSessionManager
import app.dorvalia.managers.TypeFaceManager
import app.dorvalia.managers.UserManager
import app.dorvalia.models.FinishGameResponse
import app.dorvalia.models.DorvaliaUser
import app.dorvalia.utils.views.XPView

import com.daasuu.cat.CountAnimationTextView

import nl.dionsegijn.konfetti.KonfettiView
import nl.dionsegijn.konfetti.models.Shape
import nl.dionsegijn.konfetti.models.Size

/**
 * Receives its own API responses through APIInterface, since every request it sends passes this
 * activity as the callback target.
 */
class VersusEndActivity : BaseActivity(), View.OnClickListener,APIInterface {



    /**
     * Server result for this game; it holds status, points, remainingTimeBonus, coins and xp.
     */
    private lateinit var gameResultData: FinishGameResponse
    /**
     * Read from the launching intent and reused both for a rechallenge and for the results screen.
     */
    private var opponentId = ""
    /**
     * Shown in the gold label; handleAPIRequest sets it from the coin difference, and updateUI
     * then sets it to 100 on a win.
     */
    private var gainedCoin = 0
    private var gainedXP = 0
    // The user as cached before the getDorvaliaUser refresh replaces it, whichever answers first.
    private val userBefore = UserManager.getInstance().dorvaliaUser
    /**
     * Keeps animateViews to a single run even if updateUI is called again.
     */
    private var isViewsAnimated = false

    /**
     * Failures are handled only by BaseActivity. After a failed finishGame, updateUI never runs,
     * so the result views stay unfilled and unanimated.
     */
    override fun apiRequestFailed(error: Throwable, requestId: String) {
        super.apiRequestFailed(error, requestId)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_versus_end)

        // Register analytics screen.
        AnalyticsManager.getInstance().logScreen(this, "game_results_versus")
        AnalyticsManager.getInstance().logSelectContent("versus_end_screen", "check_stats")

        // Records on the shared session that this end screen has been shown.
        DorvaliaSessionManager.getInstance().isVersusEndGameShown = true

        // Fonts are set in code for each label. The point and bonus counters use PoetsenOne, while
        // the gold counter uses bold Barlow.
        findViewById<AppCompatTextView>(R.id.textViewTitleGameStatus).typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.SEMIBOLD)
        findViewById<AppCompatTextView>(R.id.textViewTitlePoint).typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.REGULAR)
        findViewById<CountAnimationTextView>(R.id.textViewPointValue).typeface = TypeFaceManager.getPoetsenOne()
        findViewById<AppCompatTextView>(R.id.textViewTitleTimeBonus).typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.REGULAR)
        findViewById<CountAnimationTextView>(R.id.textViewTimeBonusValue).typeface = TypeFaceManager.getPoetsenOne()
        findViewById<AppCompatTextView>(R.id.textViewTitleGold).typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.REGULAR)
        findViewById<CountAnimationTextView>(R.id.textViewGoldValue).typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.BOLD)
        findViewById<AppCompatTextView>(R.id.textViewLevel).typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.REGULAR)
        findViewById<AppCompatButton>(R.id.buttonStatus).typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.BOLD)
        findViewById<AppCompatTextView>(R.id.textViewReturnBackToInitialScreen).typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.REGULAR)

        // The opponent id must come in the launching intent under "opponentId"; intent itself is
        // asserted non-null.
        opponentId = intent!!.getStringExtra("opponentId")

        // Finish points timer.
        DorvaliaSessionManager.getInstance().cancelTimer()

        // Send end game event.
        DorvaliaEventManager.sendEndGame(DorvaliaSessionManager.timerValue, DorvaliaSessionManager.questionNumber, DorvaliaSessionManager.getInstance().points)

        // The points and gameId sent here are read from the session before resetSession runs
        // below. Moving this call after the reset would send cleared values.
        APIManager.getInstance().sendRequest(
                this,
                APIManager.getInstance().dorvaliaEndpoint.finishVersusGame(
                        UserManager.getInstance().dorvaliaUser.id,
                        UserManager.getInstance().accessToken,
                        DorvaliaSessionManager.getInstance().points,
                        DorvaliaSessionManager.getInstance().gameId
                ),
                "finishGame"
        )

        // Clear memory caused by the game.
        DorvaliaSessionManager.getInstance().resetSession()

        // Get coin balance
        APIManager.getInstance().sendRequest(
                this,
                APIManager.getInstance().dorvaliaEndpoint.getDorvaliaUser(
                        UserManager.getInstance().dorvaliaUser.id
                ),
                "getDorvaliaUser"
        )

        findViewById<AppCompatTextView>(R.id.textViewReturnBackToInitialScreen).setOnClickListener(this)
        findViewById<AppCompatButton>(R.id.buttonStatus).setOnClickListener(this)

    }

    private fun animateViews() {

        // Set before any animation starts so the guard in updateUI blocks a second run.
        isViewsAnimated = true
        // Animate views.
        val animation = AnimationUtils.loadAnimation(this, R.anim.animation_end_game_fade_in)

        // One Animation instance drives these five views, so a single end callback starts both
        // counters.
        findViewById<AppCompatTextView>(R.id.textViewTitleGameStatus).startAnimation(animation)
        findViewById<AppCompatTextView>(R.id.textViewTitlePoint).startAnimation(animation)
        findViewById<CountAnimationTextView>(R.id.textViewPointValue).startAnimation(animation)
        findViewById<AppCompatTextView>(R.id.textViewTitleTimeBonus).startAnimation(animation)
        findViewById<CountAnimationTextView>(R.id.textViewTimeBonusValue).startAnimation(animation)

        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {

            }

            override fun onAnimationRepeat(animation: Animation?) {

            }

            override fun onAnimationEnd(animation: Animation?) {
                // Large scores get a smaller font so the counted number fits. For example, 1200
                // points sets both counters to 20, even if the time bonus itself is small.
                if (gameResultData.points > 1000) {
                    findViewById<CountAnimationTextView>(R.id.textViewPointValue).textSize = 20f
                    findViewById<CountAnimationTextView>(R.id.textViewTimeBonusValue).textSize = 20f
                }

                findViewById<CountAnimationTextView>(R.id.textViewPointValue).countAnimation(0, gameResultData.points)
                findViewById<CountAnimationTextView>(R.id.textViewTimeBonusValue).countAnimation(0, gameResultData.remainingTimeBonus)
            }

        })

        // The three delays are counted from this call and stagger the reveals at 2.5, 3.5 and 4.5
        // seconds.
        Handler().postDelayed({
            animateView(findViewById(R.id.textViewLevel))
            animateView(findViewById(R.id.endGameUserXp))
            // The level gain shown is points plus time bonus, e.g. 800 points and a 150 bonus read
            // "(+950)".
            findViewById<AppCompatTextView>(R.id.textViewLevel).text = resources.getString(R.string.txt_title_profile_level) + "  (+" + (gameResultData.remainingTimeBonus + gameResultData.points) + ")"
            // XPView gets whatever user UserManager holds at that moment, which may or may not be
            // the refreshed one.
            findViewById<XPView>(R.id.endGameUserXp).setData(UserManager.getInstance().dorvaliaUser)
        }, 2500)

        Handler().postDelayed({
            animateView(findViewById(R.id.textViewTitleGold))
            animateView(findViewById(R.id.textViewGoldValue))
            findViewById<AppCompatTextView>(R.id.textViewTitleGold).text = resources.getString(R.string.txt_title_profile_gold) + "  (+" + gainedCoin + ")"
            // The counter runs up to the cached user's coins, which are the refreshed total only
            // if getDorvaliaUser has already answered.
            findViewById<CountAnimationTextView>(R.id.textViewGoldValue).countAnimation(0, UserManager.getInstance().dorvaliaUser.coins)
        }, 3500)

        Handler().postDelayed({
            animateView(findViewById(R.id.buttonStatus))
        }, 4500)


    }

    /**
     * Loads a fresh Animation on every call, so each view animates on its own, unlike the shared
     * instance in animateViews.
     */
    private fun animateView(animatedView: View) {
        animatedView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.animation_end_game_fade_in))
    }


    private fun updateUI() {

        // Status 1 is a win, 2 a loss, 3 a draw and 4 waiting for the opponent. Any other value
        // leaves the layout's default texts but still animates.
        when (gameResultData.status) {
            1 -> {
                findViewById<AppCompatTextView>(R.id.textViewTitleGameStatus).text = resources.getString(R.string.txt_title_win)
                // This overrides the coin difference computed in handleAPIRequest, because
                // updateUI runs after it. So a win always shows +100.
                gainedCoin = 100
                findViewById<AppCompatButton>(R.id.buttonStatus).text = resources.getString(R.string.txt_title_rechallenge)

                // Streams confetti from above the top edge for one second. Each particle lives up
                // to ten seconds and fades out.
                findViewById<KonfettiView>(R.id.viewKonfetti).build()
                        .addColors(android.graphics.Color.RED,android.graphics.Color.YELLOW,android.graphics.Color.BLUE)
                        .setDirection(0.0,180.0)
                        .setSpeed(0.2f, 5f)
                        .setFadeOutEnabled(true)
                        .setTimeToLive(10000L)
                        .addShapes(Shape.RECT, Shape.RECT)
                        .addSizes(Size(4))
                        .setPosition(500f,-500f)
                        .streamFor(150,1000L)
            }
            2 -> {
                findViewById<AppCompatTextView>(R.id.textViewTitleGameStatus).text = resources.getString(R.string.txt_title_lose)
                findViewById<AppCompatButton>(R.id.buttonStatus).text = resources.getString(R.string.txt_title_rechallenge)
            }
            3 -> {
                findViewById<AppCompatTextView>(R.id.textViewTitleGameStatus).text = resources.getString(R.string.txt_title_deuce)
                findViewById<AppCompatButton>(R.id.buttonStatus).text = resources.getString(R.string.txt_title_rechallenge)
            }
            4 -> {
                findViewById<AppCompatTextView>(R.id.textViewTitleGameStatus).text = resources.getString(R.string.txt_title_waiting_opponent)
                findViewById<AppCompatButton>(R.id.buttonStatus).text = resources.getString(R.string.txt_title_see_results)
            }
        }

        if (!isViewsAnimated) animateViews()


    }

    override fun onClick(v: View) {
        when (v.id) {

            R.id.buttonStatus -> {

                // Before the finishGame response arrives, or when it failed, there is no status
                // to act on and the click does nothing.
                if (!::gameResultData.isInitialized) return
                // For any status other than 4 the button acts as rechallenge. Status 4 means the
                // opponent has not finished, so the button opens the results screen.
                if (gameResultData.status != 4) {
                    // Edit button content.
                    findViewById<AppCompatButton>(R.id.buttonStatus).text = resources.getString(R.string.txt_title_waiting_opponent)
                    // The label and background switch at once. The button is disabled only later,
                    // in handleAPIRequest, when challengeUser succeeds.
                    findViewById<AppCompatButton>(R.id.buttonStatus).background = ContextCompat.getDrawable(applicationContext, R.drawable.background_image_button_waiting_opponent)

                    // Rechallenge request
                    APIManager.getInstance().sendRequest(
                            this@VersusEndActivity,
                            APIManager.getInstance().dorvaliaEndpoint.challengeUser(
                                    UserManager.getInstance().dorvaliaUser.id,
                                    UserManager.getInstance().accessToken,
                                    "versus",
                                    opponentId
                            ),
                            "challengeUser"
                    )
                } else {
                    val intent = Intent(this, VersusShowResultsActivity::class.java)
                    intent.putExtra("gameStatus", gameResultData.status)
                    intent.putExtra("opponentId", opponentId)
                    // Forwards the notification flag so the results screen knows how this flow was
                    // entered.
                    if (this.getIntent().getBooleanExtra("isNotification", false)) {
                        intent.putExtra("isNotification", true)
                    }
                    startActivity(intent)
                    setResult(Activity.RESULT_OK)
                    finish()
                }

            }

            R.id.textViewReturnBackToInitialScreen -> {
                AnalyticsManager.getInstance().logSelectContent("versus_end_screen", "back_to_games")

                // When the screen was opened from a notification, the opponent search opens on
                // top. In every case the activity then closes with RESULT_OK.
                if (this.getIntent().getBooleanExtra("isNotification", false)) {
                    val intent = Intent(this, VersusFindOpponentActivity::class.java)
                    intent.putExtra("isNotification", true)
                    startActivity(intent)
                    setResult(Activity.RESULT_OK)
                    finish()
                }
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }

    override fun handleAPIRequest(data: Any, requestId: String) {
        if (requestId == "finishGame") {
            // gameResultData is assigned only here. updateUI and animateViews read it, so they
            // must not run before the finishGame response arrives, and a buttonStatus click does
            // nothing until then.
            gameResultData = data as FinishGameResponse

            // Gains are the server's new totals minus the values cached before the getDorvaliaUser
            // refresh replaces them, e.g. 450 coins returned against 350 cached gives 100. They
            // stay 0 when the total did not rise.
            if (gameResultData.coins > userBefore.coins)
                gainedCoin = gameResultData.coins - userBefore.coins

            if (gameResultData.xp > userBefore.xp)
                gainedXP = gameResultData.xp - userBefore.xp

            updateUI()

        } else if (requestId == "getDorvaliaUser") {
            // Replaces the cached user with the refreshed one. The gold counter and XPView use it
            // only if this answer arrives before their delayed reveals.
            UserManager.getInstance().signInUser(data as DorvaliaUser)
        } else if (requestId == "challengeUser") {
            // Disabling the button after the challenge is accepted stops a second tap from sending
            // another challenge.
            findViewById<AppCompatButton>(R.id.buttonStatus).isEnabled = false
        }
    }

    /**
     * Because super is not called, system back does not close this activity. The screen is left
     * through the two onClick paths.
     */
    override fun onBackPressed() {
        // Back press is ignored on this screen.
    }


}

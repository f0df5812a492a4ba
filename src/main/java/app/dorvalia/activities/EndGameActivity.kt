/*
 * Shows the results screen after a game and lets the player start another one. On creation it
 * stops the session timer, records the end-game event and sends finishGame. The reply to that
 * request leads to a user refresh, and only then does updateUI reveal the score, best score, level
 * and coins in timed stages. Starting a new game sends newGame in the session's current mode, then
 * opens the matching game activity and closes this screen. All shared state lives in the
 * DorvaliaSessionManager and UserManager singletons, plus gainedCoins, which must be set before
 * updateUI reads it.
 */
package app.dorvalia.activities

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatTextView
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils

import app.dorvalia.R
import app.dorvalia.activities.Arcade.ArcadeGameActivity
import app.dorvalia.activities.TimeTrial.TimeTrialGameActivity
import app.dorvalia.interfaces.APIEndpointInterface
import app.dorvalia.interfaces.APIInterface
import app.dorvalia.managers.APIManager
import app.dorvalia.managers.AnalyticsManager
import app.dorvalia.managers.AudioManager
import app.dorvalia.managers.GameMode
import app.dorvalia.managers.DorvaliaEventManager
import app.dorvalia.managers.DorvaliaSessionManager
import app.dorvalia.managers.TypeFaceManager
import app.dorvalia.managers.UserManager
import app.dorvalia.models.Response
import app.dorvalia.models.DorvaliaUser

import com.daasuu.cat.CountAnimationTextView

import java.text.NumberFormat
import java.util.Locale

import kotlinx.android.synthetic.main.activity_end_game.*

import nl.dionsegijn.konfetti.KonfettiView
import nl.dionsegijn.konfetti.models.Shape
import nl.dionsegijn.konfetti.models.Size

/**
 * Receives API replies through handleAPIRequest, where the request id string chooses the branch,
 * and handles clicks from both the new-game button and the return link.
 */
class EndGameActivity : BaseActivity(), APIInterface, View.OnClickListener {
    /**
     * Coins earned in this game: the refreshed total minus the stored total. For example, 150
     * minus 120 gives 30. It stays 0 unless the coin total rose.
     */
    private var gainedCoins: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_end_game)

        AnalyticsManager.getInstance().logScreen(this,"game_results")
        AudioManager.getInstance().playSound(applicationContext, R.raw.magic_prize)
        DorvaliaSessionManager.getInstance().cancelTimer()
        DorvaliaSessionManager.getInstance().isUserActive = true

        DorvaliaSessionManager.getInstance().isSessionEnd = true

        // Sends the session's timer value, question number and points as they stand at this
        // moment, before anything resets them.
        DorvaliaEventManager.sendEndGame(DorvaliaSessionManager.timerValue, DorvaliaSessionManager.questionNumber, DorvaliaSessionManager.getInstance().points)

        // Closes the game identified by the current gameId. Its reply starts the request chain
        // that ends in updateUI.
        APIManager.getInstance().sendRequest(this, APIManager.getInstance().dorvaliaEndpoint.finishGame(UserManager.getInstance().dorvaliaUser.id, UserManager.getInstance().accessToken, DorvaliaSessionManager.getInstance().gameId), "finishGame")

        textViewTitleGameSummary.typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.SEMIBOLD)
        textViewCorrectCountTitle.typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.REGULAR)
        textViewBestScoreTitle.typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.REGULAR)
        textViewPointValue.typeface = TypeFaceManager.getPoetsenOne()
        textViewBestScoreValue.typeface = TypeFaceManager.getPoetsenOne()
        textViewLevel.typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.REGULAR)
        textViewTitleGold.typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.REGULAR)
        textViewGoldValue.typeface = TypeFaceManager.getPoetsenOne()
        buttonStartNewGame.typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.BOLD)
        textViewReturnBackToInitialScreen.typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.REGULAR)

        // Both clickable views share this activity's onClick, which tells them apart by view id.
        buttonStartNewGame.setOnClickListener(this)
        textViewReturnBackToInitialScreen.setOnClickListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // currentPoints is read by updateUI and by the fade listener, so it is cleared only once
        // the screen is being destroyed.
        DorvaliaSessionManager.getInstance().currentPoints = 0
    }

    /**
     * Loads a new animation instance on each call, so the views revealed in later stages do not
     * share state with the animation created in updateUI.
     */
    private fun animateView(animatedView: View) {
        val animation = AnimationUtils.loadAnimation(this, R.anim.animation_end_game_fade_in)
        animatedView.startAnimation(animation)
    }

    private fun updateUI() {
        endGameUserXp.setData(UserManager.getInstance().dorvaliaUser)

        // Formats the coin total with Turkish digit grouping, so 12500 is shown as "12.500".
        textViewGoldValue.text = NumberFormat.getInstance(Locale("tr")).format(UserManager.getInstance().dorvaliaUser.coins)
        // Appends the points from this game to the level title, for example "(+ 340)".
        textViewLevel.text = resources.getString(R.string.txt_title_profile_level) + " (+ " + DorvaliaSessionManager.getInstance().currentPoints + ")"
        textViewTitleGold.text = resources.getString(R.string.txt_title_profile_gold) + " (+ " + gainedCoins + ")"

        // One animation instance is shared by the four score views. The listener attached below
        // therefore starts both counters when this single fade ends.
        val animation = AnimationUtils.loadAnimation(this, R.anim.animation_end_game_fade_in)

        // Confetti plays only when this game scored at least one point.
        if (DorvaliaSessionManager.getInstance().currentPoints > 0) {
            viewKonfetti.build()
                    .addColors(Color.RED, Color.YELLOW, Color.BLUE)
                    .setDirection(0.0, 180.0)
                    .setSpeed(0.2f, 5f)
                    .setFadeOutEnabled(true)
                    .setTimeToLive(10000L)
                    .addShapes(Shape.RECT, Shape.RECT)
                    .addSizes(Size(4))
                    .setPosition(500f, -500f)
                    .streamFor(150, 1000L)
        }

        textViewCorrectCountTitle.startAnimation(animation)
        textViewPointValue.startAnimation(animation)

        textViewBestScoreTitle.startAnimation(animation)
        textViewBestScoreValue.startAnimation(animation)

        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationEnd(animation: Animation?) {
                // Each size check sets both score fields to 20, so the pair ends up the same size
                // whenever either value is over 1000.
                if (DorvaliaSessionManager.getInstance().currentPoints > 1000) {
                    textViewBestScoreValue.setTextSize(20f)
                    textViewPointValue.setTextSize(20f)
                }
                textViewPointValue.countAnimation(0, DorvaliaSessionManager.getInstance().currentPoints)

                // The best score is the weekly total for the current mode. A mode other than
                // ARCADE or TIME_TRIAL leaves that field without a counter.
                if (DorvaliaSessionManager.getInstance().gameMode == GameMode.ARCADE) {
                    if (UserManager.getInstance().dorvaliaUser.points.arcade.weekly > 1000) {
                        textViewPointValue.setTextSize(20f)
                        textViewBestScoreValue.setTextSize(20f)
                    }
                    textViewBestScoreValue.countAnimation(0, UserManager.getInstance().dorvaliaUser.points.arcade.weekly)
                } else if (DorvaliaSessionManager.getInstance().gameMode == GameMode.TIME_TRIAL) {
                    if (UserManager.getInstance().dorvaliaUser.points.timetrial.weekly > 1000) {
                        textViewPointValue.setTextSize(20f)
                        textViewBestScoreValue.setTextSize(20f)
                    }
                    textViewBestScoreValue.countAnimation(0, UserManager.getInstance().dorvaliaUser.points.timetrial.weekly)
                }
            }

            override fun onAnimationStart(animation: Animation?) {}

            override fun onAnimationRepeat(animation: Animation?) {}
        })

        // Reveals the rest in stages: level and XP after 2500 ms, gold after 3500 ms and the
        // new-game button after 4500 ms, all timed from the moment updateUI runs.
        Handler().postDelayed({
            animateView(textViewLevel)
            animateView(endGameUserXp)
        }, 2500)

        Handler().postDelayed({
            animateView(textViewTitleGold)
            animateView(textViewGoldValue)

            // Counts from 0 up to the full refreshed coin total, not just gainedCoins.
            textViewGoldValue.countAnimation(0, UserManager.getInstance().dorvaliaUser.coins)
        }, 3500)

        Handler().postDelayed({
            animateView(buttonStartNewGame)
        }, 4500)
    }

    /**
     * Back does nothing, so the player can leave this screen only through the two on-screen
     * controls.
     */
    override fun onBackPressed() {}

    override fun onClick(v: View) {
        when (v.id) {
            R.id.buttonStartNewGame -> {
                // gameMode is read after resetSession, so the new game uses whatever mode the
                // session holds once the reset is done.
                DorvaliaSessionManager.getInstance().resetSession()

                APIManager.getInstance().sendRequest(this, APIManager.getInstance().dorvaliaEndpoint.newGame(UserManager.getInstance().dorvaliaUser.id, UserManager.getInstance().accessToken, DorvaliaSessionManager.getInstance().gameMode.value), "newGame")
            }
            // Closes only this activity and goes back to whichever screen is underneath it.
            R.id.textViewReturnBackToInitialScreen -> finish()
        }
    }

    /**
     * Requests are chained by id: finishGame triggers getDorvaliaUser, whose reply is the only path
     * to updateUI, so the summary is drawn only after both calls succeed.
     */
    override fun handleAPIRequest(data: Any, requestId: String) {
        // The payload of the finishGame reply is not used. Its arrival only triggers the user
        // fetch.
        if (requestId == "finishGame") {
            APIManager.getInstance().sendRequest(this, APIManager.getInstance().dorvaliaEndpoint.getDorvaliaUser(UserManager.getInstance().dorvaliaUser.id), "getDorvaliaUser")
        } else if (requestId == "getDorvaliaUser") {
            val dorvaliaUser = data as DorvaliaUser

            // The old coin and level values are captured before signInUser replaces the stored
            // user, so the comparisons below set new values against old ones.
            val previousCoins = UserManager.getInstance().dorvaliaUser.coins
            val previousLevel = UserManager.getInstance().dorvaliaUser.level

            UserManager.getInstance().signInUser(dorvaliaUser)

            // The weekly arcade and time-trial scores are copied onto the stored user explicitly
            // after sign-in, so the best-score counters show the refreshed values.
            UserManager.getInstance().dorvaliaUser.points.arcade.weekly = dorvaliaUser.points.arcade.weekly
            UserManager.getInstance().dorvaliaUser.points.timetrial.weekly = dorvaliaUser.points.timetrial.weekly

            // When the coin total did not rise, gainedCoins keeps its earlier value, which is 0
            // for a fresh activity.
            if (dorvaliaUser.coins > previousCoins) {
                gainedCoins = dorvaliaUser.coins - previousCoins
                AnalyticsManager.getInstance().logEarnCoin("earn_virtual_currency", dorvaliaUser.coins - previousCoins)
            }

            if (dorvaliaUser.level > previousLevel) {
                // The level label is built by concatenation, so level 7 is logged as "level7".
                AnalyticsManager.getInstance().logLevelUp("level_up", UserManager.getInstance().dorvaliaUser.id, "level" + dorvaliaUser.level)
            }

            updateUI()
        } else if (requestId == "newGame") {
            val response = data as Response
            // The new gameId is stored before the game activity opens, so the next finishGame call
            // closes this new game.
            DorvaliaSessionManager.getInstance().gameId = response.gameId

            // Both modes send the start event, start the timer, open their game activity and
            // finish this one. Any other mode does nothing, and the results screen stays open.
            if (DorvaliaSessionManager.getInstance().gameMode == GameMode.ARCADE) {
                DorvaliaEventManager.sendStartGame()
                DorvaliaSessionManager.getInstance().startTimer()
                startActivity(Intent(this, ArcadeGameActivity::class.java))
                finish()
            } else if (DorvaliaSessionManager.getInstance().gameMode == GameMode.TIME_TRIAL) {
                DorvaliaEventManager.sendStartGame()

                DorvaliaSessionManager.getInstance().startTimer()

                startActivity(Intent(this, TimeTrialGameActivity::class.java))
                finish()
            }
        }
    }

    /**
     * Defers to the APIInterface default. If finishGame or getDorvaliaUser fails, no later request
     * in the chain is sent and updateUI is never reached.
     */
    override fun apiRequestFailed(error: Throwable, requestId: String) {
        super<APIInterface>.apiRequestFailed(error, requestId)
    }
}

/*
 * Shows the end-of-game summary for a daily quiz session and closes that session both locally and
 * on the server. On creation it stops the session timer, reports the end of the game, sends a
 * finish request and adds one to the quiz completion count. It then fills the correct and wrong
 * counters, the XP progress bar and the three popcorn icons from the shared DailyQuizManager
 * state. The sections fade in at 0, 1 and 2 seconds. The session data is reset only after the
 * counters have read their final values.
 */
package app.dorvalia.activities.DailyQuiz

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.ProgressBar

import app.dorvalia.R
import app.dorvalia.activities.BaseActivity
import app.dorvalia.activities.InitialActivity
import app.dorvalia.interfaces.APIInterface
import app.dorvalia.managers.APIManager
import app.dorvalia.managers.DailyQuizManager
import app.dorvalia.managers.DorvaliaEventManager
import app.dorvalia.managers.DorvaliaSessionManager
import app.dorvalia.managers.TypeFaceManager
import app.dorvalia.managers.UserManager
import app.dorvalia.utils.views.ProgressBarAnimation

import com.daasuu.cat.CountAnimationTextView

/**
 * Receives the finishGame reply through APIInterface, and its return button decides where
 * navigation goes based on the "caller" extra in the launch intent.
 */
class DailyQuizEndGameActivity : BaseActivity(), APIInterface {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_daily_quiz_end_game)

        // These steps run before any view is touched, so the timer stops and the session is marked
        // ended even if layout setup below fails.
        DorvaliaSessionManager.getInstance().cancelTimer()
        DorvaliaSessionManager.getInstance().isUserActive = true
        DailyQuizManager.getInstance().isSessionEnd = true
        // The time and question number come from the static DorvaliaSessionManager fields, which
        // are read here before anything below can change them.
        DorvaliaEventManager.sendEndGame(DorvaliaSessionManager.timerValue, DorvaliaSessionManager.questionNumber, 0)
        // The request ID "finishGame" is the key that handleAPIRequest and apiRequestFailed
        // receive for this call.
        APIManager.getInstance().sendRequest(this, APIManager.getInstance().dorvaliaEndpoint.finishGame(UserManager.getInstance().dorvaliaUser.id,
                UserManager.getInstance().accessToken, DorvaliaSessionManager.getInstance().gameId), "finishGame")

        val titleGameSummary = findViewById<AppCompatTextView>(R.id.textViewTitleGameSummary)
        titleGameSummary.typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.SEMIBOLD)
        val returnBack = findViewById<AppCompatTextView>(R.id.textViewReturnBackToInitialScreen)
        returnBack.typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.CONDENSEDBOLD)
        val trueCountTitle = findViewById<AppCompatTextView>(R.id.textViewTrueCountTitle)
        trueCountTitle.typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.CONDENSED)
        val trueCount = findViewById<CountAnimationTextView>(R.id.textViewTrueCount)
        trueCount.typeface = TypeFaceManager.getPoetsenOne()
        val wrongCountTitle = findViewById<AppCompatTextView>(R.id.textViewWrongCountTitle)
        wrongCountTitle.typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.CONDENSED)
        val wrongCount = findViewById<CountAnimationTextView>(R.id.textViewWrongCount)
        wrongCount.typeface = TypeFaceManager.getPoetsenOne()
        val titleSymbols = findViewById<AppCompatTextView>(R.id.textViewTitleSymbols)
        titleSymbols.typeface = TypeFaceManager.getAmericanTypeWriter(TypeFaceManager.TypeFaceType.CONDENSED)
        val titleStarChest = findViewById<AppCompatTextView>(R.id.textViewTitleStarChest)
        titleStarChest.typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.REGULAR)
        // This later Barlow regular typeface replaces the one set on titleSymbols above.
        titleSymbols.typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.REGULAR)
        val layoutProgress = findViewById<View>(R.id.layoutProgressWeeklyTrueCount)
        val xpText = layoutProgress.findViewById<AppCompatTextView>(R.id.textViewXP)
        xpText.typeface = TypeFaceManager.getPoetsenOne()

        // The count goes up before the popcorn icons are chosen, so the game just finished is
        // already included when they are drawn.
        DailyQuizManager.getInstance().completed = DailyQuizManager.getInstance().completed + 1

        // Shows the localized title with the correct answers from this session, for example
        // "<title> (+4)" when trueCount is 4.
        titleStarChest.text = resources.getString(R.string.txt_title_daily_quiz_xp) + " (+" +
                DailyQuizManager.getInstance().trueCount + ")"

        // Each completion fills one more popcorn icon from left to right, and any count above 3
        // shows all three filled. For example, a count of 2 fills icons 1 and 2 and leaves icon 3
        // unfilled.
        when (DailyQuizManager.getInstance().completed) {
            0 -> {
                findViewById<AppCompatImageView>(R.id.imageViewPopcorn1).setImageResource(R.drawable.ic_popcorn_unfilled_end_game)
                findViewById<AppCompatImageView>(R.id.imageViewPopcorn2).setImageResource(R.drawable.ic_popcorn_unfilled_end_game)
                findViewById<AppCompatImageView>(R.id.imageViewPopcorn3).setImageResource(R.drawable.ic_popcorn_unfilled_end_game)
            }
            1 -> {
                findViewById<AppCompatImageView>(R.id.imageViewPopcorn1).setImageResource(R.drawable.ic_popcorn_filled)
                findViewById<AppCompatImageView>(R.id.imageViewPopcorn2).setImageResource(R.drawable.ic_popcorn_unfilled_end_game)
                findViewById<AppCompatImageView>(R.id.imageViewPopcorn3).setImageResource(R.drawable.ic_popcorn_unfilled_end_game)
            }
            2 -> {
                findViewById<AppCompatImageView>(R.id.imageViewPopcorn1).setImageResource(R.drawable.ic_popcorn_filled)
                findViewById<AppCompatImageView>(R.id.imageViewPopcorn2).setImageResource(R.drawable.ic_popcorn_filled)
                findViewById<AppCompatImageView>(R.id.imageViewPopcorn3).setImageResource(R.drawable.ic_popcorn_unfilled_end_game)
            }
            3 -> {
                findViewById<AppCompatImageView>(R.id.imageViewPopcorn1).setImageResource(R.drawable.ic_popcorn_filled)
                findViewById<AppCompatImageView>(R.id.imageViewPopcorn2).setImageResource(R.drawable.ic_popcorn_filled)
                findViewById<AppCompatImageView>(R.id.imageViewPopcorn3).setImageResource(R.drawable.ic_popcorn_filled)
            }
            else -> {
                findViewById<AppCompatImageView>(R.id.imageViewPopcorn1).setImageResource(R.drawable.ic_popcorn_filled)
                findViewById<AppCompatImageView>(R.id.imageViewPopcorn2).setImageResource(R.drawable.ic_popcorn_filled)
                findViewById<AppCompatImageView>(R.id.imageViewPopcorn3).setImageResource(R.drawable.ic_popcorn_filled)
            }
        }

        // The XP total adds this session's trueCount to correctAnswer. With trueCount 4,
        // correctAnswer 10 and a threshold of 30, the text reads "14/30".
        xpText.text = (DailyQuizManager.getInstance().trueCount + DailyQuizManager.getInstance().correctAnswer).toString() + "/" + DailyQuizManager.getInstance().prizeCorrectAnswerThreshold

        val progressBarUserXP = layoutProgress.findViewById<ProgressBar>(R.id.progressBarUserXP)
        // The bar's maximum is set before the animation starts, so the animated value is measured
        // against the threshold. In the example above, the bar fills from 0 to 14 out of 30 over
        // 1000 ms.
        progressBarUserXP.max = DailyQuizManager.getInstance().prizeCorrectAnswerThreshold
        val anim = ProgressBarAnimation(progressBarUserXP, 0f, (DailyQuizManager.getInstance().trueCount + DailyQuizManager.getInstance().correctAnswer).toFloat())
        anim.duration = 1000
        progressBarUserXP.startAnimation(anim)

        // One Animation instance is shared by all four counter views, so the listener below fires
        // on the shared animation and not once per view.
        val animation = AnimationUtils.loadAnimation(this, R.anim.animation_end_game_fade_in)
        trueCountTitle.startAnimation(animation)
        wrongCountTitle.startAnimation(animation)
        trueCount.startAnimation(animation)
        wrongCount.startAnimation(animation)
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {

            }

            // Each counter starts its count animation with the current trueCount and wrongCount
            // before resetSession runs. This order matters because resetting first would make the
            // counters use the cleared values.
            override fun onAnimationEnd(animation: Animation?) {
                trueCount.countAnimation(0, DailyQuizManager.getInstance().trueCount)
                wrongCount.countAnimation(0, DailyQuizManager.getInstance().wrongCount)
                DailyQuizManager.getInstance().resetSession()
            }

            override fun onAnimationRepeat(animation: Animation?) {

            }
        })

        // The Handler is created in onCreate on the main thread, so both delayed runnables run
        // there too. Each one loads a new animation instance so the later groups fade in on their
        // own schedule.
        val handler = Handler()
        // At 1 second, the XP title and progress bar fade in after the counters.
        handler.postDelayed(object : Runnable {
            override fun run() {
                val animation = AnimationUtils.loadAnimation(this@DailyQuizEndGameActivity, R.anim.animation_end_game_fade_in)
                titleStarChest.startAnimation(animation)
                layoutProgress.startAnimation(animation)
            }
        }, 1000L)
        // At 2 seconds, the symbols title and the popcorn row fade in last.
        handler.postDelayed(object : Runnable {
            override fun run() {
                val animation = AnimationUtils.loadAnimation(this@DailyQuizEndGameActivity, R.anim.animation_end_game_fade_in)
                titleSymbols.startAnimation(animation)
                findViewById<LinearLayout>(R.id.linearLayoutPopcorns).startAnimation(animation)
            }
        }, 2000L)

        // Both paths set isSessionEnd again before leaving the screen.
        returnBack.setOnClickListener {
            // When the caller is "askExitGameActivity", InitialActivity starts with CLEAR_TASK and
            // NEW_TASK, which removes every earlier activity from the task.
            // overridePendingTransition(0, 0) turns off the switch animation. In every other case,
            // finish() simply returns to the previous screen.
            if (this@DailyQuizEndGameActivity.intent.getStringExtra("caller") == "askExitGameActivity") {
                DailyQuizManager.getInstance().isSessionEnd = true
                val intent = Intent(this@DailyQuizEndGameActivity, InitialActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
                overridePendingTransition(0, 0)
            } else {
                DailyQuizManager.getInstance().isSessionEnd = true
                finish()
            }
        }
    }

    /**
     * No action is taken on a successful "finishGame" reply, because the summary is built entirely
     * from local state before the reply arrives.
     */
    override fun handleAPIRequest(data: Any, requestId: String) {
        when (requestId) {
            "finishGame" -> {

            }
        }
    }

    /**
     * Failures are handled only by BaseActivity, and this screen stays as it is.
     */
    override fun apiRequestFailed(error: Throwable, requestId: String) {
        super.apiRequestFailed(error, requestId)
    }

    // Back navigation is disabled on this screen
    override fun onBackPressed() {

    }
}

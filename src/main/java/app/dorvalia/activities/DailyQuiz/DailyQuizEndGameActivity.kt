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
 * Summary screen shown after a daily quiz session. It displays the true and wrong counts, weekly
 * XP progress toward the prize threshold, and completed popcorns, then returns to the caller or to
 * InitialActivity.
 */
class DailyQuizEndGameActivity : BaseActivity(), APIInterface {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_daily_quiz_end_game)

        // End-of-game bookkeeping runs once the screen is created: the timer stops, the session is
        // flagged as ended, and the end-game event and the finishGame request go out.
        DorvaliaSessionManager.getInstance().cancelTimer()
        DorvaliaSessionManager.getInstance().isUserActive = true
        DailyQuizManager.getInstance().isSessionEnd = true
        DorvaliaEventManager.sendEndGame(DorvaliaSessionManager.timerValue, DorvaliaSessionManager.questionNumber, 0)
        // The request id "finishGame" is the key matched in handleAPIRequest.
        APIManager.getInstance().sendRequest(this, APIManager.getInstance().dorvaliaEndpoint.finishGame(UserManager.getInstance().dorvaliaUser.id,
                UserManager.getInstance().accessToken, DorvaliaSessionManager.getInstance().gameId), "finishGame")

        val titleGameSummary = findViewById<View>(R.id.textViewTitleGameSummary) as AppCompatTextView
        titleGameSummary.typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.SEMIBOLD)
        val returnBack = findViewById<View>(R.id.textViewReturnBackToInitialScreen) as AppCompatTextView
        returnBack.typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.CONDENSEDBOLD)
        val trueCountTitle = findViewById<View>(R.id.textViewTrueCountTitle) as AppCompatTextView
        trueCountTitle.typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.CONDENSED)
        val trueCount = findViewById<View>(R.id.textViewTrueCount) as CountAnimationTextView
        trueCount.typeface = TypeFaceManager.getPoetsenOne()
        val wrongCountTitle = findViewById<View>(R.id.textViewWrongCountTitle) as AppCompatTextView
        wrongCountTitle.typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.CONDENSED)
        val wrongCount = findViewById<View>(R.id.textViewWrongCount) as CountAnimationTextView
        wrongCount.typeface = TypeFaceManager.getPoetsenOne()
        val titleSymbols = findViewById<View>(R.id.textViewTitleSymbols) as AppCompatTextView
        titleSymbols.typeface = TypeFaceManager.getAmericanTypeWriter(TypeFaceManager.TypeFaceType.CONDENSED)
        val titleStarChest = findViewById<View>(R.id.textViewTitleStarChest) as AppCompatTextView
        titleStarChest.typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.REGULAR)
        // This is the same view as titleSymbols, so this later Barlow regular typeface is the one
        // that takes effect.
        val titleSymbols2 = findViewById<View>(R.id.textViewTitleSymbols) as AppCompatTextView
        titleSymbols2.typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.REGULAR)
        val layoutProgress = findViewById<View>(R.id.layoutProgressWeeklyTrueCount)
        val xpText = layoutProgress.findViewById<View>(R.id.textViewXP) as AppCompatTextView
        xpText.typeface = TypeFaceManager.getPoetsenOne()

        // The increment comes before the popcorn switch, so the game just finished is counted: a
        // first completion fills one popcorn, and any count above 3 shows all three filled.
        DailyQuizManager.getInstance().completed = DailyQuizManager.getInstance().completed + 1

        // Appends this session's correct answers to the title, for example " (+5)".
        titleStarChest.text = resources.getString(R.string.txt_title_daily_quiz_xp) + " (+" +
                DailyQuizManager.getInstance().trueCount + ")"

        when (DailyQuizManager.getInstance().completed) {
            0 -> {
                (findViewById<View>(R.id.imageViewPopcorn1) as AppCompatImageView).setImageResource(R.drawable.ic_popcorn_unfilled_end_game)
                (findViewById<View>(R.id.imageViewPopcorn2) as AppCompatImageView).setImageResource(R.drawable.ic_popcorn_unfilled_end_game)
                (findViewById<View>(R.id.imageViewPopcorn3) as AppCompatImageView).setImageResource(R.drawable.ic_popcorn_unfilled_end_game)
            }
            1 -> {
                (findViewById<View>(R.id.imageViewPopcorn1) as AppCompatImageView).setImageResource(R.drawable.ic_popcorn_filled)
                (findViewById<View>(R.id.imageViewPopcorn2) as AppCompatImageView).setImageResource(R.drawable.ic_popcorn_unfilled_end_game)
                (findViewById<View>(R.id.imageViewPopcorn3) as AppCompatImageView).setImageResource(R.drawable.ic_popcorn_unfilled_end_game)
            }
            2 -> {
                (findViewById<View>(R.id.imageViewPopcorn1) as AppCompatImageView).setImageResource(R.drawable.ic_popcorn_filled)
                (findViewById<View>(R.id.imageViewPopcorn2) as AppCompatImageView).setImageResource(R.drawable.ic_popcorn_filled)
                (findViewById<View>(R.id.imageViewPopcorn3) as AppCompatImageView).setImageResource(R.drawable.ic_popcorn_unfilled_end_game)
            }
            3 -> {
                (findViewById<View>(R.id.imageViewPopcorn1) as AppCompatImageView).setImageResource(R.drawable.ic_popcorn_filled)
                (findViewById<View>(R.id.imageViewPopcorn2) as AppCompatImageView).setImageResource(R.drawable.ic_popcorn_filled)
                (findViewById<View>(R.id.imageViewPopcorn3) as AppCompatImageView).setImageResource(R.drawable.ic_popcorn_filled)
            }
            else -> {
                (findViewById<View>(R.id.imageViewPopcorn1) as AppCompatImageView).setImageResource(R.drawable.ic_popcorn_filled)
                (findViewById<View>(R.id.imageViewPopcorn2) as AppCompatImageView).setImageResource(R.drawable.ic_popcorn_filled)
                (findViewById<View>(R.id.imageViewPopcorn3) as AppCompatImageView).setImageResource(R.drawable.ic_popcorn_filled)
            }
        }

        val layoutProgressAnim = findViewById<View>(R.id.layoutProgressWeeklyTrueCount)
        val xpTextAnim = layoutProgressAnim.findViewById<View>(R.id.textViewXP) as AppCompatTextView
        // Shows progress toward the prize as trueCount plus correctAnswer over the threshold, for
        // example 4 + 10 with a threshold of 20 reads "14/20".
        xpTextAnim.text = (DailyQuizManager.getInstance().trueCount + DailyQuizManager.getInstance().correctAnswer).toString() + "/" + DailyQuizManager.getInstance().prizeCorrectAnswerThreshold

        val layoutProgressAnim2 = findViewById<View>(R.id.layoutProgressWeeklyTrueCount)
        val prog = layoutProgressAnim2.findViewById<View>(R.id.progressBarUserXP) as ProgressBar
        // Max is set before the animation starts so the animated value is measured against the
        // prize threshold.
        prog.max = DailyQuizManager.getInstance().prizeCorrectAnswerThreshold
        val layoutProgressAnim4 = findViewById<View>(R.id.layoutProgressWeeklyTrueCount)
        val progAnim = layoutProgressAnim4.findViewById<View>(R.id.progressBarUserXP) as ProgressBar
        // Fills the bar from 0 up to the same total shown in the text, over one second.
        val anim = ProgressBarAnimation(progAnim, 0f, (DailyQuizManager.getInstance().trueCount + DailyQuizManager.getInstance().correctAnswer).toFloat())
        anim.duration = 1000
        val layoutProgressAnim3 = findViewById<View>(R.id.layoutProgressWeeklyTrueCount)
        val progAnnim = layoutProgressAnim3.findViewById<View>(R.id.progressBarUserXP) as ProgressBar
        progAnnim.startAnimation(anim)

        val animation = AnimationUtils.loadAnimation(this, R.anim.animation_end_game_fade_in)
        (findViewById<View>(R.id.textViewTrueCountTitle) as AppCompatTextView).startAnimation(animation)
        (findViewById<View>(R.id.textViewWrongCountTitle) as AppCompatTextView).startAnimation(animation)
        (findViewById<View>(R.id.textViewTrueCount) as CountAnimationTextView).startAnimation(animation)
        (findViewById<View>(R.id.textViewWrongCount) as CountAnimationTextView).startAnimation(animation)
        // One Animation instance drives all four views, so this listener's end callback is what
        // starts the count-up once the fade-in is over.
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {

            }

            override fun onAnimationEnd(animation: Animation?) {
                (findViewById<View>(R.id.textViewTrueCount) as CountAnimationTextView).countAnimation(0, DailyQuizManager.getInstance().trueCount)
                (findViewById<View>(R.id.textViewWrongCount) as CountAnimationTextView).countAnimation(0, DailyQuizManager.getInstance().wrongCount)
                // Reset must stay after the two count animations read trueCount and wrongCount;
                // resetting earlier would start both counters from zero to zero.
                DailyQuizManager.getInstance().resetSession()
            }

            override fun onAnimationRepeat(animation: Animation?) {

            }
        })

        val handler = Handler()
        // Staggered reveals: the XP block fades in after one second and the popcorn row after two.
        // Each loads its own Animation so it does not share timing with the first set.
        handler.postDelayed(object : Runnable {
            override fun run() {
                val animation = AnimationUtils.loadAnimation(this@DailyQuizEndGameActivity, R.anim.animation_end_game_fade_in)
                (findViewById<View>(R.id.textViewTitleStarChest) as AppCompatTextView).startAnimation(animation)
                (findViewById<View>(R.id.layoutProgressWeeklyTrueCount)).startAnimation(animation)
            }
        }, 1000.toLong())
        handler.postDelayed(object : Runnable {
            override fun run() {
                val animation = AnimationUtils.loadAnimation(this@DailyQuizEndGameActivity, R.anim.animation_end_game_fade_in)
                (findViewById<View>(R.id.textViewTitleSymbols) as AppCompatTextView).startAnimation(animation)
                (findViewById<View>(R.id.linearLayoutPopcorns) as LinearLayout).startAnimation(animation)
            }
        }, 2000.toLong())

        (findViewById<View>(R.id.textViewReturnBackToInitialScreen) as AppCompatTextView).setOnClickListener {
            // A missing "caller" extra gives null, which falls through to finish(). When the
            // caller is askExitGameActivity, the task is cleared and the app returns to
            // InitialActivity with no transition animation.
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
     * The finishGame response carries nothing this screen uses.
     */
    override fun handleAPIRequest(data: Any, requestId: String) {
        when (requestId) {
            "finishGame" -> {

            }
        }
    }

    /**
     * Failures are left to BaseActivity's handling.
     */
    override fun apiRequestFailed(error: Throwable, requestId: String) {
        super.apiRequestFailed(error, requestId)
    }

    // Back navigation is disabled on this screen
    override fun onBackPressed() {

    }
}

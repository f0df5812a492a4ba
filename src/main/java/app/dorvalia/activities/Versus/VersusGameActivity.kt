/*
 * Runs a timed head-to-head quiz round against an opponent passed in the launching intent. The
 * screen shows both players' avatars and levels, a strip of per-question status markers, four
 * answer buttons and a countdown. Each turn goes through requestNewQuestion, then setNewQuestion
 * (staggered button animations, then startTimer), then an answer tap or a timeout, then the
 * logAnswer server call. handleAPIRequest then colours the buttons and background, updates the
 * counters and status strip, and asks for the next question. Network connectivity is observed
 * between onStart and onStop; it decides whether buttons are disabled and whether a timeout moves
 * the round on. Leaving mid-game goes to VersusEndActivity, either through the exit popup or
 * through showEndGame when the screen is paused.
 */
package app.dorvalia.activities.Versus

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.NetworkInfo
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.ViewFlipper

import app.dorvalia.R
import app.dorvalia.activities.QuestionActivity
import app.dorvalia.adapters.DailyQuizQuestionStatusAdapter
import app.dorvalia.adapters.DailyQuizQuestionStatusAdapter.DailyQuestionStatus
import app.dorvalia.interfaces.APIInterface
import app.dorvalia.managers.APIManager
import app.dorvalia.managers.AnalyticsManager
import app.dorvalia.managers.AudioManager
import app.dorvalia.managers.DataManager
import app.dorvalia.managers.DorvaliaEventManager
import app.dorvalia.managers.DorvaliaSessionManager
import app.dorvalia.managers.TypeFaceManager
import app.dorvalia.managers.TypeFaceManager.TypeFaceType
import app.dorvalia.managers.UserManager
import app.dorvalia.models.Opponent
import app.dorvalia.models.Response
import app.dorvalia.utils.HelperUtil
import app.dorvalia.utils.views.AnswerButtonView

import com.briridex.ui.image.GlideHelper
import com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork
import com.briridex.ui.recyclerview.LinearLayoutManagerWrapper

import de.hdodenhof.circleimageview.CircleImageView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Extends QuestionActivity, which holds the round state used here (question, questionNumber,
 * selectedOption, rightAnswer, remainingDuration, countDownTimer, opponent). The class is its own
 * click listener for the buttons and its own APIInterface receiver for the logAnswer request.
 */
class VersusGameActivity : QuestionActivity(), View.OnClickListener, APIInterface {
    /**
     * Set only by the connectivity subscription in onStart. While false, an answer tap still sends
     * logAnswer but leaves the buttons enabled and the countdown running, and a timeout shows an
     * error dialog instead of moving on.
     */
    private var isConnectedToNetwork: Boolean = false
    /**
     * Becomes true when the first question is shown; onPause checks it, so pausing before any
     * question has appeared does not end the game.
     */
    private var isUserStartedGame: Boolean = false
    private lateinit var adapter: DailyQuizQuestionStatusAdapter
    /**
     * Connectivity subscription, created in onStart and disposed in onStop, so onStop relies on
     * onStart having run first.
     */
    private lateinit var network: Disposable
    /**
     * Main-thread handler for the timed transition steps in setNewQuestion.
     */
    private val handler: Handler = Handler()
    /**
     * Text of the question being replaced; setNewQuestion shows it in textViewQuestion while the
     * next one animates in.
     */
    private var currentQuestionText = ""
    /**
     * One status per question of the round, indexed by questionNumber - 1. The adapter is built on
     * this same list, so every change must be followed by a notify call.
     */
    private val questionList: ArrayList<DailyQuestionStatus> = arrayListOf()

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Window.setStatusBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            this.window.statusBarColor = ContextCompat.getColor(this, R.color.colorVersusStatus)

        setContentView(R.layout.activity_versus)

        AudioManager.getInstance()
            .playSound(applicationContext, R.raw.victory)
        // The launching intent must carry a Serializable Opponent under "opponent"; the cast
        // throws if the extra is absent or of another type.
        opponent = intent.getSerializableExtra("opponent") as Opponent
        DorvaliaSessionManager.getInstance().isUserActive = false
        DorvaliaSessionManager.getInstance().isVersusEndGameShown = false
        // One animation instance is shared by the versus image and both player panels, so they
        // fade in together.
        val fadeInAnimation = AnimationUtils.loadAnimation(applicationContext, R.anim.fade_in)

        // Reports the game start and starts the session timer before the first question is
        // requested.
        DorvaliaEventManager.sendStartGame()
        DorvaliaSessionManager.getInstance().startTimer()

        findViewById<AppCompatImageView>(R.id.imageViewVersus).visibility = View.VISIBLE
        findViewById<AppCompatImageView>(R.id.imageViewVersus).startAnimation(fadeInAnimation)

        findViewById<View>(R.id.player1).visibility = View.VISIBLE
        findViewById<View>(R.id.player1).startAnimation(fadeInAnimation)

        findViewById<View>(R.id.player2).visibility = View.VISIBLE
        findViewById<View>(R.id.player2).startAnimation(fadeInAnimation)

        findViewById<AppCompatTextView>(R.id.versusCorrectCount).typeface = TypeFaceManager.getBarlowCondesed(
            TypeFaceManager.TypeFaceType.BOLD)
        findViewById<AppCompatTextView>(R.id.versusWrongCount).typeface = TypeFaceManager.getBarlowCondesed(
            TypeFaceManager.TypeFaceType.BOLD)

        findViewById<AppCompatTextView>(R.id.textViewQuestion).typeface = TypeFaceManager.getBarlowCondesed(
            TypeFaceManager.TypeFaceType.BOLD)
        findViewById<AppCompatTextView>(R.id.textViewNextQuestion).typeface = TypeFaceManager.getBarlowCondesed(
            TypeFaceManager.TypeFaceType.BOLD)
        (findViewById<AnswerButtonView>(R.id.firstOption)).typeface = TypeFaceManager.getBarlowCondesed(
            TypeFaceManager.TypeFaceType.REGULAR)
        (findViewById<AnswerButtonView>(R.id.secondOption)).typeface = TypeFaceManager.getBarlowCondesed(
            TypeFaceManager.TypeFaceType.REGULAR)
        (findViewById<AnswerButtonView>(R.id.thirdOption)).typeface = TypeFaceManager.getBarlowCondesed(
            TypeFaceManager.TypeFaceType.REGULAR)
        (findViewById<AnswerButtonView>(R.id.fourthOption)).typeface = TypeFaceManager.getBarlowCondesed(
            TypeFaceManager.TypeFaceType.REGULAR)

        findViewById<View>(R.id.player1).findViewById<AppCompatTextView>(R.id.textViewPlayerXp).typeface = TypeFaceManager.getPoetsenOne()
        findViewById<View>(R.id.player2).findViewById<AppCompatTextView>(R.id.textViewPlayerXp).typeface = TypeFaceManager.getPoetsenOne()
        findViewById<AppCompatTextView>(R.id.textViewQuestionTimer).typeface = TypeFaceManager.getPoetsenOne()

        findViewById<AppCompatImageView>(R.id.imageViewBackButton).setOnClickListener(this)
        findViewById<AnswerButtonView>(R.id.firstOption).setOnClickListener(this)
        findViewById<AnswerButtonView>(R.id.secondOption).setOnClickListener(this)
        findViewById<AnswerButtonView>(R.id.thirdOption).setOnClickListener(this)
        findViewById<AnswerButtonView>(R.id.fourthOption).setOnClickListener(this)
        findViewById<ImageView>(R.id.imageViewVolume).setOnClickListener(this)
        // Fills the status strip with one BLANK slot per question: with versusTotalQuestion of 10
        // the strip has ten slots, indexes 0 to 9, and a total of 0 leaves it empty.
        val totalQuestionCount = DorvaliaSessionManager.getInstance().versusTotalQuestion
        for (i in 0 until totalQuestionCount) {
            questionList.add(DailyQuestionStatus.BLANK)
        }
        adapter = DailyQuizQuestionStatusAdapter(questionList, applicationContext)
        findViewById<RecyclerView>(R.id.questionStatusRecyclerView).adapter = adapter
        // Horizontal layout whose canScrollHorizontally returns false, so the status strip cannot
        // be scrolled by touch.
        findViewById<RecyclerView>(R.id.questionStatusRecyclerView).layoutManager = object : LinearLayoutManagerWrapper(applicationContext, LinearLayoutManager.HORIZONTAL, false) {
            override fun canScrollHorizontally(): Boolean {
                return false
            }
        }
        val player1Avatar = findViewById<View>(R.id.player1).findViewById<CircleImageView>(R.id.imageViewPlayer)
        val avatar1 = DataManager.getStoredData("dorvalia.user.avatar", "") as String
        HelperUtil.loadImageViaContext(applicationContext, player1Avatar, avatar1, GlideHelper.Transformation.NONE)
        val player2Avatar = findViewById<View>(R.id.player2).findViewById<CircleImageView>(R.id.imageViewPlayer)
        HelperUtil.loadImageViaContext(applicationContext, player2Avatar, opponent.avatar, GlideHelper.Transformation.NONE)

        // The user's level comes from stored data with 0 as fallback; the opponent's avatar and
        // level come from the Opponent object.
        val level = DataManager.getStoredData("dorvalia.user.level", 0) as Int
        findViewById<View>(R.id.player1).findViewById<AppCompatTextView>(R.id.textViewPlayerXp).text = level.toString()
        findViewById<View>(R.id.player2).findViewById<AppCompatTextView>(R.id.textViewPlayerXp).text = opponent.level.toString()


        // Asks for the first question once the whole screen is set up.
        requestNewQuestion()
    }


    public override fun onResume() {
        super.onResume()
        // Syncs the volume icon with the stored preference on every resume. Only the muted case
        // sets the "mute" tag; onClick treats any other tag, including none, as unmuted.
        val isVolumeUnMuted = DataManager.getStoredData("user.enabled.volume", true) as Boolean
        if (isVolumeUnMuted) {
            findViewById<ImageView>(R.id.imageViewVolume).setImageResource(R.drawable.ic_volume_full)
        } else {
            findViewById<ImageView>(R.id.imageViewVolume).setImageResource(R.drawable.ic_volume_muted)
            findViewById<ImageView>(R.id.imageViewVolume).tag = "mute"
        }
    }

    public override fun onPause() {
        super.onPause()
        // Ends the game when the screen is left mid-round. This happens only after the first
        // question appeared, while isUserNotFinishedGame is true, and while isVersusEndGameShown
        // is still false (onCreate resets it).
        if (isUserStartedGame && isUserNotFinishedGame && !DorvaliaSessionManager.getInstance().isVersusEndGameShown) {
            showEndGame()
        }
    }

    override fun onStart() {
        super.onStart()
        // Listens on an IO thread and delivers on the main thread, so the view and dialog calls
        // below run on the UI thread. Only CONNECTED and DISCONNECTED are handled; other states
        // leave the flag unchanged.
        network = ReactiveNetwork.observeNetworkConnectivity(applicationContext)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { connectivity ->
                if (connectivity.state() == NetworkInfo.State.CONNECTED) {
                    isConnectedToNetwork = true
                    enableButtons()
                } else if (connectivity.state() == NetworkInfo.State.DISCONNECTED) {
                    isConnectedToNetwork = false
                    AlertDialog.Builder(this)
                        .setTitle(R.string.txt_title_dorvalia)
                        .setMessage(R.string.txt_title_no_internet)
                        .setPositiveButton(R.string.ok) { dialog, whichButton ->
                        }
                        .show()
                }
            }
    }

    public override fun onStop() {
        // Disposed before super.onStop, so no connectivity callback reaches a stopped activity;
        // onStart subscribes again.
        network.dispose()
        super.onStop()
    }

    /**
     * Marks the current question's slot. questionNumber is 1-based, so question 3 updates index 2,
     * and it must lie between 1 and the list size. Also stores the answered question's text for
     * the transition in setNewQuestion.
     */
    private fun handleQuestionStatusRecyclerView(status: DailyQuestionStatus) {
        questionList[questionNumber - 1] = status
        adapter.notifyItemChanged(questionNumber - 1)
        currentQuestionText = question.question
    }

    /**
     * Each background setter first jumps to a fixed child, then steps with showPrevious or
     * showNext so that the flipper's transition plays. Blue goes from child 1 back to child 0, the
     * resting state that setNewQuestion checks for.
     */
    private fun setBackgroundToBlue() {
        findViewById<ViewFlipper>(R.id.backgroundViewSwitcher).displayedChild = 1
        findViewById<ViewFlipper>(R.id.backgroundViewSwitcher).showPrevious()
    }

    /**
     * Jumps to child 1, then showNext moves to the child after it, wrapping to 0 if child 1 is the
     * last.
     */
    private fun setBackgroundToRed() {
        findViewById<ViewFlipper>(R.id.backgroundViewSwitcher).displayedChild = 1
        findViewById<ViewFlipper>(R.id.backgroundViewSwitcher).showNext()
    }

    /**
     * Jumps to child 0, then showNext moves to child 1.
     */
    private fun setBackgroundToGreen() {
        findViewById<ViewFlipper>(R.id.backgroundViewSwitcher).displayedChild = 0
        findViewById<ViewFlipper>(R.id.backgroundViewSwitcher).showNext()
    }

    /**
     * A duration of 0 means the question is untimed, and no countdown is created.
     */
    private fun startTimer() {
        if (question.duration == 0)
            return

        // cancelTimer runs before the new CountDownTimer is created. This matters because for the
        // first question startTimer is called both from setNewQuestion and, 750 ms later, from
        // bringButtonsToScreen.
        cancelTimer()

        // One extra second is added to both the count and the timer length. With duration 10, the
        // timer runs 11000 ms in 1000 ms steps and remainingDuration starts at 11, dropping by one
        // per tick. Its value at answer time goes to logAnswer and to addPoints.
        remainingDuration = question.duration + 1
            countDownTimer = object : CountDownTimer(1000 + question.duration * 1000L, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    remainingDuration -= 1
                    (findViewById<AppCompatTextView>(R.id.textViewQuestionTimer)).text = (millisUntilFinished / 1000).toString()
                }

                // On timeout, the slot is marked PASS and the next question is requested only when
                // online; offline, an error dialog is shown and the round does not advance.
                // wrongCount is raised in both cases.
                override fun onFinish() {
                    (findViewById<AppCompatTextView>(R.id.textViewQuestionTimer)).text = "0"
                    if (isConnectedToNetwork) {
                        handleQuestionStatusRecyclerView(DailyQuestionStatus.PASS)
                        requestNewQuestion()
                    } else
                        showNetworkConnectionErrorDialog()
                    wrongCount += 1
                }
            }
        countDownTimer?.start()
    }

    /**
     * Used by the offline timeout and offline logAnswer failures; the OK button only closes the
     * dialog.
     */
    private fun showNetworkConnectionErrorDialog() {
        AlertDialog.Builder(this)
            .setTitle(R.string.txt_title_dorvalia)
            .setMessage(R.string.txt_title_no_internet)
            .setPositiveButton(R.string.ok) { dialog, whichButton ->
            }
            .show()
    }

    /**
     * Called for each new question. The first question starts the rotation animations, brings the
     * buttons in and fills the texts at once; later ones run a timed transition on handler.
     */
    override fun setNewQuestion() {
        super.setNewQuestion()
        // Reads the question text on screen after super.setNewQuestion has run.
        currentQuestionText = findViewById<AppCompatTextView>(R.id.textViewQuestion).text.toString()
        AnalyticsManager.getInstance().logScreen(this, "challenge_questions")
        // isUserStartedGame is set here, so onPause can end the game only from the first question
        // onward.
        if (questionNumber == 1) {
            isUserStartedGame = true
            findViewById<View>(R.id.rotateViewGreen).startAnimation(rotateCardAnimation)
            findViewById<View>(R.id.rotateViewBlue).startAnimation(rotateAnimationLeft)
            bringButtonsToScreen()
            startTimer()
            setTextSizesForQuestion()
        } else {
            (findViewById<AppCompatTextView>(R.id.textViewNextQuestion)).text = question.question
            (findViewById<AppCompatTextView>(R.id.textViewQuestion)).text = currentQuestionText
            (findViewById<AppCompatTextView>(R.id.textViewQuestion)).startAnimation(changeQuestionAnimation)
            handler.postDelayed({
            }, 100)

            // Buttons slide out one by one at 300, 450, 600 and 750 ms, the same offsets
            // bringButtonsToScreen uses to bring them back.
            handler.postDelayed({
                (findViewById<AnswerButtonView>(R.id.firstOption)).animateOut()
            }, 300)

            handler.postDelayed({
                (findViewById<AnswerButtonView>(R.id.secondOption)).animateOut()
            }, 450)

            handler.postDelayed({
                (findViewById<AnswerButtonView>(R.id.thirdOption)).animateOut()
            }, 600)

            handler.postDelayed({
                (findViewById<AnswerButtonView>(R.id.fourthOption)).animateOut()
            }, 750)

            // At 1000 ms, after the last button has left, the buttons are reset and a non-resting
            // background is turned back to blue. The new options and question text are then set,
            // before the first button returns 300 ms later.
            handler.postDelayed({
                findViewById<AnswerButtonView>(R.id.firstOption).setToDefaultAppearance()
                findViewById<AnswerButtonView>(R.id.secondOption).setToDefaultAppearance()
                findViewById<AnswerButtonView>(R.id.thirdOption).setToDefaultAppearance()
                findViewById<AnswerButtonView>(R.id.fourthOption).setToDefaultAppearance()
                if (findViewById<ViewFlipper>(R.id.backgroundViewSwitcher).displayedChild != 0)
                    setBackgroundToBlue()
                bringButtonsToScreen()
                setTextSizesForQuestion()
            }, 1000)
        }
    }

    /**
     * Buttons animate in at 300, 450, 600 and 750 ms. The countdown starts with the last button,
     * and enabling comes at 800 ms, after all four options have arrived. Uses its own Handler on
     * the calling thread's looper.
     */
    private fun bringButtonsToScreen() {
        val handler1 = Handler()
        handler1.postDelayed({
            (findViewById<AnswerButtonView>(R.id.firstOption)).animateIn()
        }, 300)

        handler1.postDelayed({
            (findViewById<AnswerButtonView>(R.id.secondOption)).animateIn()
        }, 450)

        handler1.postDelayed({
            (findViewById<AnswerButtonView>(R.id.thirdOption)).animateIn()
        }, 600)

        handler1.postDelayed({
            (findViewById<AnswerButtonView>(R.id.fourthOption)).animateIn()
            startTimer()
        }, 750)

        handler1.postDelayed({
            enableButtons()
        }, 800)
    }

    /**
     * Needs at least four options; indexes 0 to 3 fill the four buttons. Question text longer than
     * 140 characters is set at 15sp, otherwise 20sp: 141 characters gives 15, exactly 140 gives
     * 20. Each button's adjustTextSize runs after its text is set.
     */
    private fun setTextSizesForQuestion() {
        (findViewById<AnswerButtonView>(R.id.firstOption)).text = question.options[0].text
        (findViewById<AnswerButtonView>(R.id.secondOption)).text = question.options[1].text
        (findViewById<AnswerButtonView>(R.id.thirdOption)).text = question.options[2].text
        (findViewById<AnswerButtonView>(R.id.fourthOption)).text = question.options[3].text
        if (question.question.length > 140) {
            (findViewById<AppCompatTextView>(R.id.textViewQuestion)).textSize = 15f
            (findViewById<AppCompatTextView>(R.id.textViewNextQuestion)).textSize = 15f
        } else {
            (findViewById<AppCompatTextView>(R.id.textViewQuestion)).textSize = 20f
            (findViewById<AppCompatTextView>(R.id.textViewNextQuestion)).textSize = 20f
        }

        (findViewById<AppCompatTextView>(R.id.textViewQuestion)).text = question.question
        (findViewById<AnswerButtonView>(R.id.firstOption)).adjustTextSize()
        (findViewById<AnswerButtonView>(R.id.secondOption)).adjustTextSize()
        (findViewById<AnswerButtonView>(R.id.thirdOption)).adjustTextSize()
        (findViewById<AnswerButtonView>(R.id.fourthOption)).adjustTextSize()
    }

    /**
     * Blocks clicks and cancels the countdown only when online, then always sends logAnswer with
     * the 0-based option and remainingDuration. The reply arrives in handleAPIRequest or
     * apiRequestFailed under the id "logAnswer".
     */
    private fun handleAnswer() {
        if (isConnectedToNetwork) {
            findViewById<AnswerButtonView>(R.id.firstOption).isClickable = false
            findViewById<AnswerButtonView>(R.id.secondOption).isClickable = false
            findViewById<AnswerButtonView>(R.id.thirdOption).isClickable = false
            findViewById<AnswerButtonView>(R.id.fourthOption).isClickable = false
            cancelTimer()
        }
        APIManager.getInstance()
            .sendRequest(
                this,
                APIManager.getInstance().getDorvaliaEndpoint().logAnswer(
                    UserManager.getInstance().getDorvaliaUser().id,
                    UserManager.getInstance().accessToken, question.id,
                    selectedOption, DorvaliaSessionManager.getInstance().gameId,
                    remainingDuration
                ),
                "logAnswer"
            )
    }

    /**
     * Inflated against the root layout for its layout parameters, without being attached; the
     * AlertDialog hosts it instead.
     */
    private fun showAskExitPopup() {
        val infoPopupView = LayoutInflater.from(applicationContext).inflate(R.layout.activity_ask_exit_game, findViewById<RelativeLayout>(R.id.relativeLayoutVersusGameRoot), false)
        infoPopupView.findViewById<AppCompatTextView>(R.id.textViewTitleAskExit).typeface = TypeFaceManager.getAmericanTypeWriter(TypeFaceType.CONDENSEDBOLD)
        infoPopupView.findViewById<AppCompatTextView>(R.id.textViewTitleAskContinueGame).typeface = TypeFaceManager.getAmericanTypeWriter(TypeFaceType.REGULAR)
        infoPopupView.findViewById<AppCompatTextView>(R.id.textViewTitleContinueGame).typeface = TypeFaceManager.getBarlowCondesed(TypeFaceType.MEDIUM)
        infoPopupView.findViewById<AppCompatTextView>(R.id.textViewTitleEndGame).typeface = TypeFaceManager.getBarlowCondesed(TypeFaceType.MEDIUM)
        val alert = AlertDialog.Builder(this).create()
        alert.setView(infoPopupView)
        alert.show()

        // Continuing keeps the game running and only closes the popup.
        infoPopupView.findViewById<RelativeLayout>(R.id.relativeLayoutContinueGame).setOnClickListener {
            isUserNotFinishedGame = true
            alert.dismiss()
        }

        // Ending goes to VersusEndActivity with the opponent id, forwarding isNotification only
        // when it was true.
        infoPopupView.findViewById<RelativeLayout>(R.id.relativeLayoutEndGame).setOnClickListener {
            val intent = Intent(this@VersusGameActivity, VersusEndActivity::class.java)
            intent.putExtra("opponentId", opponent.id)
            if (this@VersusGameActivity.intent.getBooleanExtra("isNotification", false))
                intent.putExtra("isNotification", true)
            // Cleared before finish, so the onPause that follows does not call showEndGame as
            // well.
            isUserNotFinishedGame = false
            cancelTimer()
            startActivity(intent)
            // Reports RESULT_OK to whatever started this activity for a result.
            this@VersusGameActivity.setResult(Activity.RESULT_OK)
            this@VersusGameActivity.finish()
        }
    }

    /**
     * Answer buttons map to 0-based selectedOption values 0 to 3. rightAnswer from the server is
     * 1-based, and the colour code in the answer handlers follows each convention.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.firstOption -> {
                selectedOption = 0
                // Buttons are disabled only when online; offline they stay enabled, and another
                // tap sends another logAnswer.
                if (isConnectedToNetwork)
                    disableButtons()
                handleAnswer()
            }
            R.id.secondOption -> {
                selectedOption = 1
                if (isConnectedToNetwork)
                    disableButtons()
                handleAnswer()
            }
            R.id.thirdOption -> {
                selectedOption = 2
                if (isConnectedToNetwork)
                    disableButtons()
                handleAnswer()
            }
            R.id.fourthOption -> {
                selectedOption = 3
                if (isConnectedToNetwork)
                    disableButtons()
                handleAnswer()
            }
            R.id.imageViewVolume -> {
                // The tag records the icon state: "mute" switches to unmuted, and any other tag
                // switches to muted. The choice is stored so onResume can restore the icon.
                if (findViewById<ImageView>(R.id.imageViewVolume).tag == "mute") {
                    findViewById<ImageView>(R.id.imageViewVolume).tag = "volume"
                    findViewById<ImageView>(R.id.imageViewVolume).setImageResource(R.drawable.ic_volume_full)
                    DataManager.storeData("user.enabled.volume", true)
                    AudioManager.getInstance().unmutePlayer()
                } else {
                    findViewById<ImageView>(R.id.imageViewVolume).setImageResource(R.drawable.ic_volume_muted)
                    findViewById<ImageView>(R.id.imageViewVolume).tag = "mute"
                    DataManager.storeData("user.enabled.volume", false)
                    AudioManager.getInstance().mutePlayer()
                }
            }
            R.id.imageViewBackButton -> showAskExitPopup()
        }
    }

    /**
     * Called on each online answer tap; enableButtons reverses it when the network reconnects and
     * 800 ms into each button entrance.
     */
    fun disableButtons() {
        findViewById<AnswerButtonView>(R.id.firstOption).isEnabled = false
        findViewById<AnswerButtonView>(R.id.secondOption).isEnabled = false
        findViewById<AnswerButtonView>(R.id.thirdOption).isEnabled = false
        findViewById<AnswerButtonView>(R.id.fourthOption).isEnabled = false
    }

    fun enableButtons() {
        findViewById<AnswerButtonView>(R.id.firstOption).isEnabled = true
        findViewById<AnswerButtonView>(R.id.secondOption).isEnabled = true
        findViewById<AnswerButtonView>(R.id.thirdOption).isEnabled = true
        findViewById<AnswerButtonView>(R.id.fourthOption).isEnabled = true
    }

    /**
     * Reports the 1-based choice and passes question.points with remainingDuration to addPoints,
     * so a later answer on a timed question sends a smaller remaining value.
     */
    private fun handleCorrectAnswer() {
        AudioManager.getInstance()
            .playSound(applicationContext, R.raw.confirm_button)
        DorvaliaEventManager.sendCorrectAnswer(question.id, selectedOption + 1, questionNumber)
        DorvaliaSessionManager.getInstance().addPoints(question.points, remainingDuration)
        // Raises the streak, then the on-screen correct count. The count is read back from the
        // view's text, which must hold an integer: "3" becomes "4".
        consecutiveTrueCount += 1
        (findViewById<AppCompatTextView>(R.id.versusCorrectCount)).text = (findViewById<AppCompatTextView>(R.id.versusCorrectCount)).text.toString().toInt().inc().toString()


        // rightAnswer is 1-based, so 1 marks the first button.
        when (rightAnswer) {
            1 -> (findViewById<AnswerButtonView>(R.id.firstOption)).setButtonToGreen()
            2 -> (findViewById<AnswerButtonView>(R.id.secondOption)).setButtonToGreen()
            3 -> (findViewById<AnswerButtonView>(R.id.thirdOption)).setButtonToGreen()
            4 -> (findViewById<AnswerButtonView>(R.id.fourthOption)).setButtonToGreen()
        }

        handleQuestionStatusRecyclerView(DailyQuestionStatus.TRUE)
        setBackgroundToGreen()
        // The next question is requested after 500 ms, leaving the green state briefly visible; a
        // wrong answer requests it at once.
        Handler().postDelayed({
            requestNewQuestion()
        }, 500)
    }

    /**
     * Raises the on-screen wrong count the same way as the correct count, then colours the chosen
     * button red by its 0-based index and the correct one green by its 1-based index. If both are
     * the same button, the green call comes last.
     */
    private fun handleWrongAnswer() {
        AudioManager.getInstance()
            .playSound(applicationContext, R.raw.soft_fail)
        DorvaliaEventManager.sendWrongAnswer(question.id, selectedOption + 1, questionNumber)
        (findViewById<AppCompatTextView>(R.id.versusWrongCount)).text = (findViewById<AppCompatTextView>(R.id.versusWrongCount)).text.toString().toInt().inc().toString()


        when (selectedOption) {
            0 -> (findViewById<AnswerButtonView>(R.id.firstOption)).setButtonToRed()
            1 -> (findViewById<AnswerButtonView>(R.id.secondOption)).setButtonToRed()
            2 -> (findViewById<AnswerButtonView>(R.id.thirdOption)).setButtonToRed()
            3 -> (findViewById<AnswerButtonView>(R.id.fourthOption)).setButtonToRed()
        }

        when (rightAnswer) {
            1 -> (findViewById<AnswerButtonView>(R.id.firstOption)).setButtonToGreen()
            2 -> (findViewById<AnswerButtonView>(R.id.secondOption)).setButtonToGreen()
            3 -> (findViewById<AnswerButtonView>(R.id.thirdOption)).setButtonToGreen()
            4 -> (findViewById<AnswerButtonView>(R.id.fourthOption)).setButtonToGreen()
        }

        handleQuestionStatusRecyclerView(DailyQuestionStatus.WRONG)
        setBackgroundToRed()
        requestNewQuestion()
    }

    /**
     * Runs the superclass handling first and acts only on "logAnswer", taking the 1-based correct
     * option and the isCorrect flag from the Response.
     */
    override fun handleAPIRequest(data: Any, requestId: String) {
        super.handleAPIRequest(data, requestId)
        if (requestId == "logAnswer") {
            val response: Response = data as Response
            rightAnswer = response.correctOptionId
            if (response.isCorrect)
                handleCorrectAnswer()
            else
                handleWrongAnswer()
        }
    }

    /**
     * Only "logAnswer" failures are handled here. Offline shows the no-internet dialog; online
     * offers a retry that resends the request with the current question, option and
     * remainingDuration. Other request ids are ignored without calling the superclass.
     */
    override fun apiRequestFailed(error: Throwable, requestId: String) {
        if (requestId == "logAnswer" && !isConnectedToNetwork) {
            showNetworkConnectionErrorDialog()
        } else if (requestId == "logAnswer" && isConnectedToNetwork) {
            AlertDialog.Builder(this)
                .setTitle(R.string.txt_title_dorvalia)
                .setMessage(R.string.txt_title_error_api_failed)
                .setPositiveButton(R.string.txt_try_again) { dialog, whichButton ->
                    APIManager.getInstance()
                        .sendRequest(
                            this,
                            APIManager.getInstance().getDorvaliaEndpoint().logAnswer(
                                UserManager.getInstance().getDorvaliaUser().id,
                                UserManager.getInstance().accessToken,
                                question.id, selectedOption,
                                DorvaliaSessionManager.getInstance().gameId,
                                remainingDuration
                            ),
                            "logAnswer"
                        )
                }
                .show()
        }
    }
}

/*
 * Runs one daily quiz session on screen: it fetches questions one at a time from the server, shows
 * each with staggered button animations and a countdown, and reports the tapped option back.
 * Control loops through requestNewQuestion, handleAPIRequest with "getQuestion", setNewQuestion
 * and bringButtonsToScreen; a tap then goes through handleAnswer and handleAPIRequest with
 * "logAnswer" into the correct or wrong handler. Those handlers either ask for the next question
 * or hand off to WrongAnswerActivity or the end screen. Counters shared with DailyQuizManager and
 * DorvaliaSessionManager, plus local fields such as questionNumber, wrongCount and the joker
 * flags, carry state from one question to the next. A connectivity observer, started in onStart
 * and disposed in onStop, decides whether option taps disable the options and whether the pass
 * joker may act.
 */
package app.dorvalia.activities.DailyQuiz

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.NetworkInfo
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.support.v4.view.ViewCompat
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.ViewFlipper

import app.dorvalia.R
import app.dorvalia.activities.BaseActivity
import app.dorvalia.activities.WrongAnswerActivity
import app.dorvalia.adapters.DailyQuizQuestionStatusAdapter
import app.dorvalia.interfaces.APIInterface
import app.dorvalia.managers.APIManager
import app.dorvalia.managers.AnalyticsManager
import app.dorvalia.managers.AudioManager
import app.dorvalia.managers.DailyQuizManager
import app.dorvalia.managers.DataManager
import app.dorvalia.managers.DorvaliaEventManager
import app.dorvalia.managers.DorvaliaSessionManager
import app.dorvalia.managers.TypeFaceManager
import app.dorvalia.managers.TypeFaceManager.TypeFaceType.BOLD
import app.dorvalia.managers.TypeFaceManager.TypeFaceType.CONDENSEDBOLD
import app.dorvalia.managers.TypeFaceManager.TypeFaceType.MEDIUM
import app.dorvalia.managers.TypeFaceManager.TypeFaceType.REGULAR
import app.dorvalia.managers.UserManager
import app.dorvalia.models.Opponent
import app.dorvalia.models.Response
import app.dorvalia.models.DorvaliaQuestion
import app.dorvalia.utils.views.AnswerButtonView

import com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork
import com.briridex.ui.recyclerview.LinearLayoutManagerWrapper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_daily_quiz_game.*

class DailyQuizGameActivity : BaseActivity(), View.OnClickListener, APIInterface {

    // Set from each fetched question's index and not read anywhere else in this class.
    var previousQuestionIndex = 0
    var question = DorvaliaQuestion()
    // 1-based id of the correct option from the last logAnswer reply, so 1 means firstOption; it
    // is -1 before any reply. It cannot be compared directly with selectedOption, which is
    // 0-based.
    var rightAnswer = -1
    // Request code checked in onActivityResult; a RESULT_OK under it fetches the next question.
    private val askExitGameRequestCode = 10
    // Count of questions received this session, raised in setNewQuestion, so it is 1-based while a
    // question is on screen. requestNewQuestion stops fetching once it equals totalQuestions.
    var questionNumber = 0
    // Misses in this session, counting both wrong answers and timeouts. At 1 the player is sent to
    // WrongAnswerActivity; any other count ends the game.
    var wrongCount = 0
    // 0-based index of the tapped option, so 0 means firstOption; it is -1 until the first tap. It
    // is sent as is to logAnswer, and plus one to analytics events.
    var selectedOption = -1
    lateinit var questionAdapter: DailyQuizQuestionStatusAdapter
    // One status per question, BLANK until that question is decided; each slot is written at index
    // questionNumber - 1.
    var questionsArrayList = arrayListOf<DailyQuizQuestionStatusAdapter.DailyQuestionStatus>()
    lateinit var changeQuestionAnimation: Animation
    lateinit var rotateCardAnimation: Animation
    lateinit var rotateAnimationLeft: Animation
    lateinit var opponent: Opponent
    // The joker flags are set once and never cleared here, so each joker works at most once per
    // activity instance. bringButtonsToScreen checks them before making the jokers clickable
    // again.
    private var isHalfJokerClicked = false
    private var isPopularAnswerClicked = false
    private var isSkipJokerClicked = false
    // Text of the question just answered or passed, kept so the change animation can start from
    // the old question.
    private var currentQuestionText = ""
    private val handler: Handler = Handler()
    // A wrong answer resets this to 0; a timeout or a pass does not.
    var consecutiveTrueCount = 0
    // Written only by the connectivity observer; it stays false until the first CONNECTED event.
    private var isConnectedToNetwork: Boolean = false
    // Seconds left, sent with logAnswer. startTimer sets it to duration + 1 and each tick lowers
    // it by one; it holds 90 until the first timed question.
    var remainingDuration = 90
    // Null until the first timed question; cancelTimer accepts null.
    var countDownTimer: CountDownTimer? = null

    // Subscription made in onStart and disposed in onStop.
    private lateinit var network: Disposable

    // Sets up views and listeners, clears the session-end flag, fills the status strip with one
    // BLANK per question, shows the chest ratio and then fetches the first question. Nothing can
    // be answered until that question arrives.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_daily_quiz_game)

        AudioManager.getInstance().playSound(applicationContext, R.raw.victory)

        DorvaliaEventManager.sendStartGame()

        DorvaliaSessionManager.getInstance().isUserActive = false

        val backgroundViewSwitcher = findViewById<ViewFlipper>(R.id.backgroundViewSwitcher)
        backgroundViewSwitcher.displayedChild = 0

        // Cleared so that showWrongAnswerScreen and the timeout handler act again for this
        // session.
        DailyQuizManager.getInstance().isSessionEnd = false

        textViewQuestion.typeface = TypeFaceManager.getBarlowCondesed(BOLD)
        textViewNextQuestion.typeface = TypeFaceManager.getBarlowCondesed(BOLD)
        textViewQuestionTimer.typeface = TypeFaceManager.getBarlowCondesed(BOLD)

        val quizChestLayout = findViewById<View>(R.id.layoutQuizChest)
        val textViewDailyQuizRatio = quizChestLayout.findViewById<AppCompatTextView>(R.id.textViewDailyQuizCorrectRatio)
        textViewDailyQuizRatio.typeface = TypeFaceManager.getPoetsenOne()

        firstOption.typeface = TypeFaceManager.getBarlowCondesed(REGULAR)
        secondOption.typeface = TypeFaceManager.getBarlowCondesed(REGULAR)
        thirdOption.typeface = TypeFaceManager.getBarlowCondesed(REGULAR)
        fourthOption.typeface = TypeFaceManager.getBarlowCondesed(REGULAR)

        imageViewVolume.setImageResource(R.drawable.ic_volume_full)

        imageViewBackButton.setOnClickListener(this)

        firstOption.setOnClickListener(this)
        secondOption.setOnClickListener(this)
        thirdOption.setOnClickListener(this)
        fourthOption.setOnClickListener(this)

        buttonJokerHalf.setOnClickListener(this)
        buttonJokerPass.setOnClickListener(this)
        buttonJokerPopularAnswers.setOnClickListener(this)
        // A listener makes a button clickable; the jokers wait for bringButtonsToScreen, as the
        // question they act on is not here yet.
        buttonJokerHalf.isClickable = false
        buttonJokerPass.isClickable = false
        buttonJokerPopularAnswers.isClickable = false

        imageViewVolume.setOnClickListener(this)

        // The list is filled after the adapter is built but before the adapter is attached to the
        // recycler view.
        questionAdapter = DailyQuizQuestionStatusAdapter(questionsArrayList, applicationContext)

        for (index in 0 until DailyQuizManager.getInstance().totalQuestions) {
            questionsArrayList.add(DailyQuizQuestionStatusAdapter.DailyQuestionStatus.BLANK)
        }

        questionStatusRecyclerView.adapter = questionAdapter

        // Scrolling is turned off, so the strip stays fixed and only shows status.
        questionStatusRecyclerView.layoutManager = object : LinearLayoutManagerWrapper(applicationContext, LinearLayoutManager.HORIZONTAL, false) {
            override fun canScrollHorizontally(): Boolean {
                return false
            }
        }

        rotateCardAnimation = AnimationUtils.loadAnimation(applicationContext, R.anim.dorvalia_rotate_view)
        rotateAnimationLeft = AnimationUtils.loadAnimation(applicationContext, R.anim.dorvalia_rotate_view_left)
        changeQuestionAnimation = AnimationUtils.loadAnimation(applicationContext, R.anim.change_question_animation)

        // The label counts earlier correct answers plus this session's trueCount. For example,
        // correctAnswer 4 and trueCount 1 with a threshold of 10 give "5/10"; the bar below starts
        // from correctAnswer alone.
        quizChestLayout.findViewById<AppCompatTextView>(R.id.textViewDailyQuizCorrectRatio).text =
                (DailyQuizManager.getInstance().correctAnswer + DailyQuizManager.getInstance().trueCount)
                        .toString() + "/" +
                        DailyQuizManager.getInstance().prizeCorrectAnswerThreshold
        quizChestLayout.findViewById<ProgressBar>(R.id.progressBarUserDailyQuiz).max =
                DailyQuizManager.getInstance().prizeCorrectAnswerThreshold
        quizChestLayout.findViewById<ProgressBar>(R.id.progressBarUserDailyQuiz).progress = DailyQuizManager.getInstance().correctAnswer

        requestNewQuestion()
    }

    // The stored volume preference defaults to true. Only the muted branch sets the "mute" tag;
    // with any other tag, the volume button's click handler treats sound as on and mutes it.
    override fun onResume() {
        super.onResume()

        val isSoundEnabled = DataManager.getStoredData("user.enabled.volume", true) as Boolean

        if (!isSoundEnabled) {
            imageViewVolume.setImageResource(R.drawable.ic_volume_muted)
            imageViewVolume.tag = "mute"
        } else {
            imageViewVolume.setImageResource(R.drawable.ic_volume_full)
        }
    }

    // Listens for connectivity changes on an IO thread and handles them on the main thread.
    // CONNECTED enables the options, DISCONNECTED shows a notice whose OK button only closes it,
    // and other states are ignored.
    override fun onStart() {

        super.onStart()
        network = ReactiveNetwork.observeNetworkConnectivity(applicationContext)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { connectivity ->
                    if (connectivity.state() == NetworkInfo.State.CONNECTED) {
                        isConnectedToNetwork = true
                        enableButtons()
                    } else if (connectivity.state() == NetworkInfo.State.DISCONNECTED) {
                        isConnectedToNetwork = false
                        // This notice appears on every DISCONNECTED event and does not stop the
                        // countdown.
                        val builder = AlertDialog.Builder(this@DailyQuizGameActivity)
                        builder.setTitle(R.string.txt_title_dorvalia)
                        builder.setMessage(R.string.txt_title_no_internet)
                        builder.setPositiveButton(R.string.ok) { _, _ ->

                        }.show()
                    }
                }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Stopping the countdown here keeps onFinish from running after the screen is gone.
        cancelTimer()
    }

    override fun onStop() {
        // Stops connectivity events while the screen is stopped; onStart subscribes anew.
        network.dispose()
        super.onStop()
        // Only an ended session stops the countdown here; otherwise the countdown is left as it is
        // while another screen covers this one.
        if (DailyQuizManager.getInstance().isSessionEnd) {
            cancelTimer()
        }

    }

    // Fetches the next question for the current game, and the reply arrives in handleAPIRequest as
    // "getQuestion". Once questionNumber reaches totalQuestions, no request is sent and
    // showWrongAnswerScreen ends the game, because its first branch needs a question before the
    // last. For example, with 10 questions, a correct 10th answer leads here and then to endGame.
    fun requestNewQuestion() {
        if (questionNumber != DailyQuizManager.getInstance().totalQuestions) {
            APIManager.getInstance().sendRequest(this, APIManager.getInstance().getDorvaliaEndpoint().getQuestion(UserManager.getInstance().getDorvaliaUser().id,
                    UserManager.getInstance().accessToken,
                    DorvaliaSessionManager.getInstance().gameId),
                    "getQuestion")
        } else {
            showWrongAnswerScreen()
        }
    }

    // Writes the final status of the question on screen at index questionNumber - 1, so question 3
    // goes to slot 2. It also records the question's text for the next change animation, and it
    // needs setNewQuestion to have run at least once.
    private fun handleQuestionStatusRecyclerView(dailyQuestionState: DailyQuizQuestionStatusAdapter.DailyQuestionStatus) {
        var questionIndex = questionNumber - 1
        questionsArrayList[questionIndex] = dailyQuestionState
        questionAdapter.notifyItemChanged(questionIndex)
        currentQuestionText = question.question
    }

    // Locks the options and jokers and stops the countdown so remainingDuration stays fixed. It
    // then sends the tapped option with the seconds left; the reply goes to handleAPIRequest and a
    // failure to apiRequestFailed.
    private fun handleAnswer() {

        firstOption.isClickable = false
        secondOption.isClickable = false
        thirdOption.isClickable = false
        fourthOption.isClickable = false

        buttonJokerPass.isClickable = false
        buttonJokerPopularAnswers.isClickable = false
        buttonJokerHalf.isClickable = false

        cancelTimer()

        APIManager.getInstance().sendRequest(this, APIManager.getInstance().getDorvaliaEndpoint().logAnswer(UserManager.getInstance().getDorvaliaUser().id, UserManager.getInstance().accessToken,
                question.id,
                selectedOption,
                DorvaliaSessionManager.getInstance().gameId,
                remainingDuration), "logAnswer")
    }

    // Asks whether to leave. Continue only closes the dialog and leaves the countdown running. End
    // opens the end screen, stops the countdown and finishes, without the zero transition that
    // endGame uses.
    private fun showAskExitGamePopup() {

        // The parent is given only for layout params; false keeps the view out of the root until
        // the dialog takes it.
        val dialogView = LayoutInflater.from(applicationContext)
                .inflate(
                        R.layout.activity_ask_exit_game,
                        findViewById<RelativeLayout>(R.id.relativeLayoutDailyQuizRoot),
                        false
                )
        dialogView.findViewById<AppCompatTextView>(R.id.textViewTitleAskExit).typeface = TypeFaceManager.getAmericanTypeWriter(CONDENSEDBOLD)
        dialogView.findViewById<AppCompatTextView>(R.id.textViewTitleAskContinueGame).typeface = TypeFaceManager.getAmericanTypeWriter(REGULAR)
        dialogView.findViewById<AppCompatTextView>(R.id.textViewTitleContinueGame).typeface = TypeFaceManager.getBarlowCondesed(MEDIUM)
        dialogView.findViewById<AppCompatTextView>(R.id.textViewTitleEndGame).typeface = TypeFaceManager.getBarlowCondesed(MEDIUM)

        val builder = AlertDialog.Builder(this)

        val alertDialog = builder.create()
        alertDialog.setView(dialogView)
        alertDialog.show()

        dialogView.findViewById<RelativeLayout>(R.id.relativeLayoutContinueGame).setOnClickListener {
            alertDialog.dismiss()
        }

        dialogView.findViewById<RelativeLayout>(R.id.relativeLayoutEndGame).setOnClickListener {
            alertDialog.dismiss()
            val intent = Intent(this, DailyQuizEndGameActivity::class.java)
            startActivity(intent)
            cancelTimer()
            finish()
        }
    }

    // Fills the question and all four options, then picks a size from the question's length, which
    // needs at least four options. Anything over 130 characters gets 15, so a 131-character
    // question is set at 15 and a 130-character one at 20. Both question views get the same size.
    private fun setTextSizesForQuestion() {
        textViewQuestion.text = question.question
        firstOption.setText(question.options[0].text)
        secondOption.setText(question.options[1].text)
        thirdOption.setText(question.options[2].text)
        fourthOption.setText(question.options[3].text)

        if (question.question.length > 130) {
            textViewQuestion.textSize = 15f
            textViewNextQuestion.textSize = 15f
        } else {
            textViewQuestion.textSize = 20f
            textViewNextQuestion.textSize = 20f
        }

        // Each option button fits its own text after the text is set.
        firstOption.adjustTextSize()
        secondOption.adjustTextSize()
        thirdOption.adjustTextSize()
        fourthOption.adjustTextSize()
    }

    // Adds to DailyQuizManager.trueCount before handleAPIRequest updates the chest, so the new
    // label already includes this answer. Events use 1-based option numbers.
    private fun handleCorrectAnswer() {

        AudioManager.getInstance().playSound(applicationContext, R.raw.confirm_button)

        DailyQuizManager.getInstance().trueCount += 1

        DorvaliaEventManager.sendCorrectAnswer(question.id, selectedOption + 1, questionNumber)

        consecutiveTrueCount++

        when (rightAnswer) {

            1 -> {
                firstOption.setButtonToGreen()
            }
            2 -> {
                secondOption.setButtonToGreen()
            }
            3 -> {
                thirdOption.setButtonToGreen()
            }

            4 -> {
                fourthOption.setButtonToGreen()
            }
        }

        handleQuestionStatusRecyclerView(DailyQuizQuestionStatusAdapter.DailyQuestionStatus.TRUE)

        setBackgroundToGreen()
        // Leaves half a second for the green feedback before the next question is fetched.
        Handler().postDelayed({
            requestNewQuestion()
        }, 500)

    }

    // Counts the miss in both the shared and the local counters and shows the tapped option red
    // and the correct one green. After 750 ms it decides between WrongAnswerActivity and the end
    // of the game.
    private fun handleWrongAnswer() {

        AudioManager.getInstance().playSound(applicationContext, R.raw.soft_fail)


        DailyQuizManager.getInstance().wrongCount += 1
        DorvaliaEventManager.sendWrongAnswer(question.id, selectedOption + 1, questionNumber)

        wrongCount++
        consecutiveTrueCount = 0

        // selectedOption is 0-based, unlike rightAnswer below. Tapping the third option gives 2
        // here, and if the second option was correct, rightAnswer 2 turns secondOption green.
        when (selectedOption) {
            0 -> {
                firstOption.setButtonToRed()
            }
            1 -> {
                secondOption.setButtonToRed()
            }

            2 -> {
                thirdOption.setButtonToRed()
            }

            3 -> {
                fourthOption.setButtonToRed()
            }
        }

        when (rightAnswer) {

            1 -> {
                firstOption.setButtonToGreen()
            }
            2 -> {
                secondOption.setButtonToGreen()
            }

            3 -> {
                thirdOption.setButtonToGreen()
            }

            4 -> {
                fourthOption.setButtonToGreen()
            }
        }

        handleQuestionStatusRecyclerView(DailyQuizQuestionStatusAdapter.DailyQuestionStatus.WRONG)

        setBackgroundToRed()

        Handler().postDelayed({
            showWrongAnswerScreen()
        }, 750)

    }

    // Chooses the screen after a miss or after the last question. The first miss on any question
    // but the last opens WrongAnswerActivity with request code 0, and its result comes back in
    // onActivityResult. A second miss, a miss on the last question, or the end of the questions
    // ends the game; nothing happens once the session has ended.
    private fun showWrongAnswerScreen() {

        if ((wrongCount == 1 && questionNumber != DailyQuizManager.getInstance().totalQuestions) &&
                !DailyQuizManager.getInstance().isSessionEnd) {

            val intent = Intent(applicationContext, WrongAnswerActivity::class.java)
            intent.putExtra("questionId", question.id)
            startActivityForResult(intent, 0)
        } else {
            if (!DailyQuizManager.getInstance().isSessionEnd) {
                endGame()
            }

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // WrongAnswerActivity is started with request code 0; result code 10 from it continues the
        // game with a new question, 15 ends it.
        if (requestCode == 0 && resultCode == 10) {
            requestNewQuestion()
        } else if (requestCode == 0 && resultCode == 15) {
            endGame()
        } else if (requestCode == askExitGameRequestCode && resultCode == Activity.RESULT_OK) {
            requestNewQuestion()
        }
    }

    // Stops the countdown, opens the end screen with no transition animation and finishes this
    // screen.
    private fun endGame() {

        cancelTimer()

        startActivity(Intent(applicationContext,
                DailyQuizEndGameActivity::class.java))
        overridePendingTransition(0, 0)
        finish()
    }

    // Each background method jumps to a fixed child and then flips once, so the flip animates from
    // a known state. This one goes from child 1 back to child 0; green goes from 0 to the next
    // child, and red from 1 to the next child.
    private fun setBackgroundToBlue() {
        val backgroundViewSwitcher = findViewById<ViewFlipper>(R.id.backgroundViewSwitcher)
        backgroundViewSwitcher.displayedChild = 1
        backgroundViewSwitcher.showPrevious()
    }

    private fun setBackgroundToRed() {
        val backgroundViewSwitcher = findViewById<ViewFlipper>(R.id.backgroundViewSwitcher)
        backgroundViewSwitcher.displayedChild = 1
        backgroundViewSwitcher.showNext()
    }

    private fun setBackgroundToGreen() {
        val backgroundViewSwitcher = findViewById<ViewFlipper>(R.id.backgroundViewSwitcher)
        backgroundViewSwitcher.displayedChild = 0
        backgroundViewSwitcher.showNext()
    }

    // Routes every tap. Each option records its 0-based index, resets and disables all options
    // only when online, marks itself yellow and sends the answer. Each joker logs analytics and
    // re-enables the options before it acts.
    override fun onClick(v: View) {
        when (v.id) {
            R.id.imageViewBackButton -> {

                showAskExitGamePopup()

            }
            R.id.firstOption -> {

                selectedOption = 0

                // Offline, the options keep their enabled state and look, apart from the yellow
                // mark below.
                if (isConnectedToNetwork) {
                    disableButtons()
                }
                firstOption.setButtonToYellow()
                handleAnswer()


            }

            R.id.secondOption -> {

                selectedOption = 1

                if (isConnectedToNetwork) {
                    disableButtons()
                }
                secondOption.setButtonToYellow()
                handleAnswer()

            }

            R.id.thirdOption -> {

                selectedOption = 2

                if (isConnectedToNetwork) {
                    disableButtons()
                }
                thirdOption.setButtonToYellow()
                handleAnswer()


            }

            R.id.fourthOption -> {

                selectedOption = 3

                if (isConnectedToNetwork) {
                    disableButtons()
                }
                fourthOption.setButtonToYellow()
                handleAnswer()


            }

            R.id.buttonJokerHalf -> {

                AnalyticsManager.getInstance().logSelectContent("daily_quiz_questions", "joker_50")

                enableButtons()
                halfJoker()
            }

            R.id.buttonJokerPass -> {

                AnalyticsManager.getInstance().logSelectContent("daily_quiz_questions", "joker_skip")

                enableButtons()

                // A pass needs a fetch for the next question, so offline it only shows the
                // no-connection notice and the joker stays clickable.
                if (isConnectedToNetwork) {
                    passJoker()
                } else {
                    val builder = AlertDialog.Builder(this@DailyQuizGameActivity)
                    builder.setTitle(R.string.txt_title_dorvalia)
                    builder.setMessage(R.string.txt_title_no_internet)
                    builder.setPositiveButton(R.string.ok) { _, _ ->

                    }.show()

                }

            }

            R.id.buttonJokerPopularAnswers -> {

                AnalyticsManager.getInstance().logSelectContent("daily_quiz_questions", "joker_popular")

                enableButtons()

                popularAnswerJoker()
            }

            // Toggles sound and stores the choice under the key that onResume reads.
            R.id.imageViewVolume -> {

                if (imageViewVolume.tag == "mute") {
                    imageViewVolume.tag = "volume"
                    imageViewVolume.setImageResource(R.drawable.ic_volume_full)
                    DataManager.storeData("user.enabled.volume", true)
                    AudioManager.getInstance().unmutePlayer()

                } else {
                    imageViewVolume.setImageResource(R.drawable.ic_volume_muted)
                    imageViewVolume.tag = "mute"
                    DataManager.storeData("user.enabled.volume", false)
                    AudioManager.getInstance().mutePlayer()
                }
            }
        }
    }

    // Shows how often each option was picked as a percentage bar; a selectRatio of 0.37 gives
    // progress 37. Bars appear only beside options that are still visible, so options hidden by
    // the half joker get none.
    private fun popularAnswerJoker() {

        DorvaliaEventManager.sendJoker(2, question.id, questionNumber)

        buttonJokerPopularAnswers.isClickable = false
        isPopularAnswerClicked = true

        // Raised to elevation 9 so the bars can draw above views of lower elevation in the same
        // parent.
        ViewCompat.setElevation(findViewById<ProgressBar>(R.id.firstButtonProgress), 9f)
        ViewCompat.setElevation(findViewById<ProgressBar>(R.id.secondOptionButtonProgress), 9f)
        ViewCompat.setElevation(findViewById<ProgressBar>(R.id.thirdOptionButtonProgress), 9f)
        ViewCompat.setElevation(findViewById<ProgressBar>(R.id.fourthOptionButtonProgress), 9f)

        firstButtonProgress.progress = (question.options[0].selectRatio * 100).toInt()
        secondOptionButtonProgress.progress = (question.options[1].selectRatio * 100).toInt()
        thirdOptionButtonProgress.progress = (question.options[2].selectRatio * 100).toInt()
        fourthOptionButtonProgress.progress = (question.options[3].selectRatio * 100).toInt()

        if (firstOption.visibility != View.INVISIBLE) {
            firstButtonProgress.setVisibility(View.VISIBLE)
        }
        if (secondOption.visibility != View.INVISIBLE) {
            secondOptionButtonProgress.setVisibility(View.VISIBLE)
        }
        if (thirdOption.visibility != View.INVISIBLE) {
            thirdOptionButtonProgress.setVisibility(View.VISIBLE)
        }
        if (fourthOption.visibility != View.INVISIBLE) {
            fourthOptionButtonProgress.setVisibility(View.VISIBLE)
        }

        animateAlphaAnimationForJokers(buttonJokerPopularAnswers)

    }

    // Hides, with a fade, every option the question marks as not possibly correct, and hides that
    // option's bar too. INVISIBLE keeps the layout space, and popularAnswerJoker reads that
    // visibility to skip these options.
    private fun halfJoker() {

        DorvaliaEventManager.sendJoker(1, question.id, questionNumber)

        buttonJokerHalf.isClickable = false
        isHalfJokerClicked = true

        val animationFadeOut = AnimationUtils.loadAnimation(applicationContext, R.anim.animation_background_fade_out)

        var possiblyWrong = ArrayList<Int>()
        for (index in 0 until question.options.size) {
            if (!question.options[index].possiblyCorrect) {
                possiblyWrong.add(index)
            }
        }

        for (index in 0 until possiblyWrong.size) {

            when (possiblyWrong[index]) {
                0 -> {
                    firstOption.startAnimation(animationFadeOut)
                    firstOption.setVisibility(AppCompatButton.INVISIBLE)
                    firstButtonProgress.setVisibility(ProgressBar.INVISIBLE)
                }
                1 -> {
                    secondOption.startAnimation(animationFadeOut)
                    secondOption.setVisibility(AppCompatButton.INVISIBLE)
                    secondOptionButtonProgress.setVisibility(ProgressBar.INVISIBLE)
                }
                2 -> {
                    thirdOption.startAnimation(animationFadeOut)
                    thirdOption.setVisibility(AppCompatButton.INVISIBLE)
                    thirdOptionButtonProgress.setVisibility(ProgressBar.INVISIBLE)
                }
                3 -> {
                    fourthOption.startAnimation(animationFadeOut)
                    fourthOption.setVisibility(AppCompatButton.INVISIBLE)
                    fourthOptionButtonProgress.setVisibility(ProgressBar.INVISIBLE)
                }
            }
        }

        animateAlphaAnimationForJokers(buttonJokerHalf)

    }

    // Fades the joker to half opacity over 400 ms; fillAfter keeps it dim as a sign that it has
    // been used.
    private fun animateAlphaAnimationForJokers(jokerButton: Button) {

        val alphaAnimation = AlphaAnimation(1.0f, 0.5f)
        alphaAnimation.duration = 400
        alphaAnimation.fillAfter = true
        jokerButton.startAnimation(alphaAnimation)
    }

    // Skips the question without sending an answer: it stops the countdown, marks the slot PASS
    // and fetches the next question. The pass therefore counts neither as right nor as wrong.
    private fun passJoker() {

        DorvaliaEventManager.sendJoker(3, question.id, questionNumber)

        buttonJokerPass.isClickable = false
        isSkipJokerClicked = true

        cancelTimer()

        handleQuestionStatusRecyclerView(DailyQuizQuestionStatusAdapter.DailyQuestionStatus.PASS)

        requestNewQuestion()

        animateAlphaAnimationForJokers(buttonJokerPass)

    }

    // Counts down from duration + 1 seconds, ticking each second and showing the whole seconds
    // left. For example, a duration of 20 gives 21000 ms and sets remainingDuration to 21. A
    // duration of 0 starts no timer and leaves remainingDuration unchanged, and any earlier timer
    // is cancelled first so two never run at once.
    private fun startTimer() {
        if (question.duration != 0) {
            cancelTimer()
            remainingDuration = question.duration + 1

            // 1000.toLong() binds before the multiplication, so the total is computed as a Long.
            countDownTimer = object : CountDownTimer(1000 + question.duration * 1000.toLong(), 1000) {

                override fun onTick(millisUntilFinished: Long) {
                    remainingDuration--
                    textViewQuestionTimer.text = (millisUntilFinished / 1000).toString()
                }

                // A timeout counts as a miss only in the local wrongCount; no answer is logged and
                // the shared wrong count stays unchanged.
                override fun onFinish() {

                    textViewQuestionTimer.text = "0"
                    // The options take no late answer, as after a tap.
                    firstOption.isClickable = false
                    secondOption.isClickable = false
                    thirdOption.isClickable = false
                    fourthOption.isClickable = false

                    wrongCount++
                    handleQuestionStatusRecyclerView(DailyQuizQuestionStatusAdapter.DailyQuestionStatus.WRONG)

                    if (!DailyQuizManager.getInstance().isSessionEnd) {
                        showWrongAnswerScreen()
                    }

                }
            }.start()
        }
    }

    private fun cancelTimer() {
        countDownTimer?.cancel()
    }

    // Resets the look of all options and disables them along with their bars; enableButtons
    // reverses this, except for the appearance.
    private fun disableButtons() {
        firstOption.setToDefaultAppearance()
        secondOption.setToDefaultAppearance()
        thirdOption.setToDefaultAppearance()
        fourthOption.setToDefaultAppearance()

        firstOption.setEnabled(false)
        secondOption.setEnabled(false)
        thirdOption.setEnabled(false)
        fourthOption.setEnabled(false)

        firstButtonProgress.setEnabled(false)
        secondOptionButtonProgress.setEnabled(false)
        thirdOptionButtonProgress.setEnabled(false)
        fourthOptionButtonProgress.setEnabled(false)
    }

    private fun enableButtons() {

        firstOption.setEnabled(true)
        secondOption.setEnabled(true)
        thirdOption.setEnabled(true)
        fourthOption.setEnabled(true)

        firstButtonProgress.setEnabled(true)
        secondOptionButtonProgress.setEnabled(true)
        thirdOptionButtonProgress.setEnabled(true)
        fourthOptionButtonProgress.setEnabled(true)

    }

    // Shows the question just fetched. The first one appears at once, with the status strip
    // sliding in. Later ones first animate the old question and buttons out; at 1000 ms the new
    // buttons are reset and brought in, the background turns blue and the texts are filled.
    fun setNewQuestion() {

        AnalyticsManager.getInstance().logScreen(this, "daily_quiz_questions")

        // Both the local and the session-wide counters go up, so the local one stays 1-based.
        questionNumber++
        DorvaliaSessionManager.questionNumber++

        if (questionNumber == 1) {

            val animationSlide = AnimationUtils.loadAnimation(applicationContext, R.anim.animation_slide_in_right)

            questionStatusRecyclerView.visibility = View.VISIBLE
            questionStatusRecyclerView.startAnimation(animationSlide)

            rotateViewGreen.startAnimation(rotateCardAnimation)
            rotateViewBlue.startAnimation(rotateAnimationLeft)

            textViewQuestion.text = question.question

            firstOption.setText(question.options[0].text)
            secondOption.setText(question.options[1].text)
            thirdOption.setText(question.options[2].text)
            fourthOption.setText(question.options[3].text)

            setTextSizesForQuestion()

            bringButtonsToScreen()

        } else {

            // The new text goes to textViewNextQuestion, while textViewQuestion is set back to the
            // answered question before the change animation runs. setTextSizesForQuestion later
            // writes the new text into textViewQuestion.
            textViewNextQuestion.text = question.question
            textViewQuestion.text = currentQuestionText
            textViewQuestion.startAnimation(changeQuestionAnimation)

            // The posts are staggered: the bars hide at 100 ms and the buttons leave one by one
            // every 150 ms from 300 ms, so all are out before the reset at 1000 ms.
            handler.postDelayed(Runnable {
                firstButtonProgress.setVisibility(ProgressBar.GONE)
                secondOptionButtonProgress.setVisibility(ProgressBar.GONE)
                thirdOptionButtonProgress.setVisibility(ProgressBar.GONE)
                fourthOptionButtonProgress.setVisibility(ProgressBar.GONE)
            }, 100)

            handler.postDelayed(Runnable {
                firstOption.animateOut()
            }, 300)

            handler.postDelayed(Runnable {
                secondOption.animateOut()
            }, 450)

            handler.postDelayed(Runnable {
                thirdOption.animateOut()
            }, 600)

            handler.postDelayed(Runnable {
                fourthOption.animateOut()
            }, 750)

            handler.postDelayed(Runnable {
                firstOption.setToDefaultAppearance()
                secondOption.setToDefaultAppearance()
                thirdOption.setToDefaultAppearance()
                fourthOption.setToDefaultAppearance()
                bringButtonsToScreen()
                setBackgroundToBlue()
                setTextSizesForQuestion()
            }, 1000)

        }
    }

    // Makes the jokers unclickable, then slides the options in at 300, 450, 600 and 750 ms after
    // the call. At 750 ms the unused jokers become clickable again and the countdown starts; at
    // 800 ms the options are enabled. On later questions this call comes 1000 ms into
    // setNewQuestion, so the timer starts about 1750 ms after the question arrives.
    private fun bringButtonsToScreen() {

        buttonJokerPass.isClickable = false
        buttonJokerPopularAnswers.isClickable = false
        buttonJokerHalf.isClickable = false

        val handler: Handler = Handler()

        handler.postDelayed(Runnable {
            firstOption.animateIn()
        }, 300)

        handler.postDelayed(Runnable {
            secondOption.animateIn()
        }, 450)

        handler.postDelayed(Runnable {
            thirdOption.animateIn()
        }, 600)

        handler.postDelayed(Runnable {
            fourthOption.animateIn()

            if (!isHalfJokerClicked) {
                buttonJokerHalf.isClickable = true
            }

            if (!isPopularAnswerClicked) {
                buttonJokerPopularAnswers.isClickable = true
            }

            if (!isSkipJokerClicked) {
                buttonJokerPass.isClickable = true
            }

            startTimer()
        }, 750)

        handler.postDelayed(Runnable {
            enableButtons()
        }, 800)
    }

    // Receives successful replies by request id. For logAnswer, the Response's correctOptionId and
    // isCorrect pick the handler; a getQuestion reply replaces the question and shows it.
    override fun handleAPIRequest(data: Any, requestId: String) {

        if (requestId == "logAnswer") {
            data as Response
            rightAnswer = data.correctOptionId

            if (data.isCorrect) {
                handleCorrectAnswer()
            } else {
                handleWrongAnswer()
            }

            // add last correct answer to the progress bar
            val quizChestLayout = findViewById<View>(R.id.layoutQuizChest)
            quizChestLayout.findViewById<AppCompatTextView>(R.id.textViewDailyQuizCorrectRatio).text =
                    (DailyQuizManager.getInstance().correctAnswer + DailyQuizManager.getInstance().trueCount)
                            .toString() + "/" +
                            DailyQuizManager.getInstance().prizeCorrectAnswerThreshold
            quizChestLayout.findViewById<ProgressBar>(R.id.progressBarUserDailyQuiz).max =
                    DailyQuizManager.getInstance().prizeCorrectAnswerThreshold
            quizChestLayout.findViewById<ProgressBar>(R.id.progressBarUserDailyQuiz).progress =
                    (DailyQuizManager.getInstance().correctAnswer + DailyQuizManager.getInstance().trueCount)


        } else if (requestId == "getQuestion") {
            question = data as DorvaliaQuestion
            previousQuestionIndex = question.index
            setNewQuestion()
        }
    }

    // Runs the interface's default failure handling first, then handles logAnswer failures
    // according to the connection state; other request ids get only the default handling.
    override fun apiRequestFailed(error: Throwable, requestId: String) {
        super<APIInterface>.apiRequestFailed(error, requestId)

        // Offline, a failure informs the user and leaves the question open for another tap. The
        // retry dialog below is offered only when a connection is reported.
        if (requestId == "logAnswer" && !isConnectedToNetwork) {

            val builder = AlertDialog.Builder(this@DailyQuizGameActivity)
            builder.setTitle(R.string.txt_title_dorvalia)
            builder.setMessage(R.string.txt_title_no_internet)
            builder.setPositiveButton(R.string.ok) { _, _ ->
            }.show()
            // The options that handleAnswer blocked take a tap again, on a new countdown.
            firstOption.setToDefaultAppearance()
            secondOption.setToDefaultAppearance()
            thirdOption.setToDefaultAppearance()
            fourthOption.setToDefaultAppearance()
            startTimer()


        } else if (requestId == "logAnswer" && isConnectedToNetwork) {
            //eğer serverdan successsious response döndürmezse  tekrar göndermeye çalışalım
            val builder = AlertDialog.Builder(this@DailyQuizGameActivity)
            builder.setTitle(R.string.txt_title_dorvalia)
            builder.setMessage(R.string.txt_title_error_api_failed)
            // Try again resends the same option and the same seconds left that handleAnswer sent.
            builder.setPositiveButton(R.string.txt_try_again) { _, _ ->
                APIManager.getInstance().sendRequest(this, APIManager.getInstance().getDorvaliaEndpoint().logAnswer(UserManager.getInstance().getDorvaliaUser().id, UserManager.getInstance().accessToken,
                        question.id,
                        selectedOption,
                        DorvaliaSessionManager.getInstance().gameId,
                        remainingDuration), "logAnswer")
            }.show()
        }
    }

    override fun onBackPressed() {

        // back goes through the exit confirmation popup
        imageViewBackButton.performClick()
    }
}

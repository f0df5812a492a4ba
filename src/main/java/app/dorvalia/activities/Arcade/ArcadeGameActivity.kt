/*
 * Runs one arcade quiz game on screen. It resets the session, asks the base QuestionActivity for
 * questions via requestNewQuestion, animates four option buttons in and runs a countdown for each
 * question. The tapped option is sent to the server, and the reply decides between the correct and
 * wrong paths. A correct reply adds points and requests the next question. A first wrong answer or
 * timeout opens WrongAnswerActivity, and a later one ends the game at EndGameActivity. Three
 * jokers, each usable once (hide options, skip, show answer shares), act on the current question.
 * A connectivity subscription held between onStart and onStop keeps isConnectedToNetwork current,
 * and that flag changes how answers and the skip joker behave.
 */
package app.dorvalia.activities.Arcade

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Intent
import android.net.NetworkInfo
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.support.v4.view.ViewCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button

import app.dorvalia.R
import app.dorvalia.activities.EndGameActivity
import app.dorvalia.activities.QuestionActivity
import app.dorvalia.activities.WrongAnswerActivity
import app.dorvalia.adapters.QuestionStatusAdapter.QuestionStatus
import app.dorvalia.managers.APIManager
import app.dorvalia.managers.AnalyticsManager
import app.dorvalia.managers.AudioManager
import app.dorvalia.managers.DataManager
import app.dorvalia.managers.DorvaliaEventManager
import app.dorvalia.managers.DorvaliaSessionManager
import app.dorvalia.managers.TypeFaceManager
import app.dorvalia.managers.UserManager
import app.dorvalia.models.Response
import app.dorvalia.utils.HelperUtil

import com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork
import com.briridex.ui.recyclerview.LinearLayoutManagerWrapper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_arcade_game.*
import kotlinx.android.synthetic.main.activity_ask_exit_game.view.*

class ArcadeGameActivity : QuestionActivity(), View.OnClickListener {

    // Request code for WrongAnswerActivity; onActivityResult acts only on results carrying this
    // code.
    private val wrongAnswerActivityRequestCode = 21
    // Result code from WrongAnswerActivity that makes this activity finish; no EndGameActivity is
    // started on this path.
    private val wrongAnswerFinishCode = 15
    // Result code from WrongAnswerActivity that continues the game: the coin label is refreshed
    // from session points and the next question is requested.
    private val userRewardCode  = 10
    private lateinit var network: Disposable
    // Joker-used flags. They are set true when a joker is used and never cleared here, so each
    // joker works once per game; bringButtonsToScreen and the offline branch of handleAnswer check
    // them before making a joker clickable again.
    private var isHalfJokerClicked: Boolean = false
    private var isPopularAnswerClicked: Boolean = false
    private var isSkipJokerClicked: Boolean = false
    // Text of the question last recorded in the status strip; setNewQuestion shows it in
    // textViewQuestion while the change animation runs, before the new text replaces it.
    private var currentQuestionText : String = ""
    private var isNewBestScoreShown : Boolean = false
    // Posts the delayed steps of the question-change sequence in setNewQuestion.
    private val handler = Handler()
    // False until the first CONNECTED emission arrives, so any tap before that takes the offline
    // paths.
    private var isConnectedToNetwork : Boolean = false

    private var option : Int = 0

    private var duration : Int = 0
    private var questionId : String = ""

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_arcade_game)

        AudioManager.instance.playSound(applicationContext, R.raw.victory)

        // Starts at 0 to match the currentPoints reset below; animateGainedPoints and
        // onActivityResult update it later.
        textViewUserCurrentCoins.text = "0"

        // These session flags and the scores are reset for the new game; isSessionEnd gates
        // showWrongAnswerScreen.
        DorvaliaSessionManager.instance.isUserActive = false
        DorvaliaSessionManager.instance.isSessionEnd = false
        DorvaliaSessionManager.instance.resetSession()
        DorvaliaSessionManager.instance.currentPoints = 0

        textViewQuestion.typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.BOLD)
        textViewNextQuestion.typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.BOLD)
        textViewQuestionTimer.typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.BOLD)

        firstOption.typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.REGULAR)
        secondOption.typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.REGULAR)
        thirdOption.typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.REGULAR)
        fourthOption.typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.REGULAR)

        textViewQuestionPoint.typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.BOLD)
        textViewUserCurrentCoins.typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.BOLD)

        imageViewVolume.setImageResource(R.drawable.ic_volume_full)

        // Add on click listeners
        imageViewExitGame.setOnClickListener(this)
        firstOption.setOnClickListener(this)
        secondOption.setOnClickListener(this)
        thirdOption.setOnClickListener(this)
        fourthOption.setOnClickListener(this)
        buttonJokerHalf.setOnClickListener(this)
        buttonJokerPass.setOnClickListener(this)
        buttonJokerPopularAnswers.setOnClickListener(this)
        imageViewVolume.setOnClickListener(this)
        // A listener makes a button clickable; the jokers wait for bringButtonsToScreen, as the
        // question they act on is not here yet.
        buttonJokerHalf.isClickable = false
        buttonJokerPass.isClickable = false
        buttonJokerPopularAnswers.isClickable = false

        // Add QuestionStatusAdapter to the recyclerview that wraps the status of the questions
        questionStatusRecyclerView.adapter = questionAdapter
        // Horizontal, with scrolling turned off so the player cannot drag the status strip;
        // handleQuestionStatusRecyclerView positions it with scrollToPositionWithOffset.
        questionStatusRecyclerView.layoutManager = object : LinearLayoutManagerWrapper(applicationContext, LinearLayoutManager.HORIZONTAL, false) {
            override fun canScrollHorizontally(): Boolean {
                return false
            }
        }
        // Mark the first question as current in the recyclerview
        handleQuestionStatusRecyclerView(QuestionStatus.BLANK)

        requestNewQuestion()
    }

    override fun onResume() {
        super.onResume()
        // Volume counts as on when nothing is stored. Only the muted case sets the tag; the volume
        // branch in onClick treats any other tag, null included, as currently audible.
        val isVolumeEnabled = DataManager.getStoredData("user.enabled.volume", true) as Boolean

        if(!isVolumeEnabled) {
            imageViewVolume.setImageResource(R.drawable.ic_volume_muted)
            imageViewVolume.tag = "mute"
        }else {
            imageViewVolume.setImageResource(R.drawable.ic_volume_full)
        }
    }

    override fun onStop() {
        // Ends the connectivity subscription made in onStart. Each onStart makes a new one, so the
        // two calls must stay paired.
        network.dispose()
        super.onStop()
    }

    override fun onPause() {
        super.onPause()
        hideImageViewCTA()
    }

    override fun onStart() {
        super.onStart()
        // Connectivity is observed on the io scheduler and handled on the main thread, because the
        // handler touches views and shows a dialog.
        network = ReactiveNetwork
                .observeNetworkConnectivity(applicationContext)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { connectivity ->
                    if (connectivity.state() == NetworkInfo.State.CONNECTED)  {
                        isConnectedToNetwork = true
                        enableButtons()
                    } else if(connectivity.state() == NetworkInfo.State.DISCONNECTED) {
                        isConnectedToNetwork = false
                        // The dialog only informs: its OK button just closes it, and nothing here
                        // stops the question timer.
                        AlertDialog.Builder(this@ArcadeGameActivity)
                                .setTitle(R.string.txt_title_dorvalia)
                                .setMessage(R.string.txt_title_no_internet)
                                .setPositiveButton(R.string.ok, { dialog, which ->
                                })
                                .show()
                    }
                }
    }

    override fun onBackPressed() {
        // Back never leaves directly; it opens the same confirm dialog as the exit button.
        showAskExitPopup()
    }

    // Each background change first jumps to a known child and then steps once, so the switcher's
    // step animation plays. Here it goes to child 1, then back to child 0.
    private fun setBackgroundToBlue() {
        backgroundViewSwitcher.displayedChild = 1
        backgroundViewSwitcher.showPrevious()
    }

    // Goes to child 1, then forward: it lands on child 2, or on child 0 by wrap-around if the
    // switcher holds only two children.
    private fun setBackgroundToRed() {
        backgroundViewSwitcher.displayedChild = 1
        backgroundViewSwitcher.showNext()
    }

    // Goes to child 0, then forward to child 1.
    private fun setBackgroundToGreen() {
        backgroundViewSwitcher.displayedChild = 0
        backgroundViewSwitcher.showNext()
    }

    private fun showAskExitPopup() {
        // Inflated against gameBackground for its layout parameters but not attached, because the
        // dialog takes the view.
        val popupView = LayoutInflater.from(applicationContext).inflate(R.layout.activity_ask_exit_game, gameBackground, false)
        //Initialize the view
        popupView.textViewTitleAskExit.typeface = TypeFaceManager.getAmericanTypeWriter(TypeFaceManager.TypeFaceType.CONDENSEDBOLD)
        popupView.textViewTitleAskContinueGame.typeface = TypeFaceManager.getAmericanTypeWriter(TypeFaceManager.TypeFaceType.REGULAR)
        popupView.textViewTitleContinueGame.typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.MEDIUM)
        popupView.textViewTitleEndGame.typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.MEDIUM)

        val askExitDialog = AlertDialog.Builder(this).create()
        askExitDialog.setView(popupView)
        askExitDialog.show()
        //Handle button click

        popupView.relativeLayoutContinueGame.setOnClickListener(View.OnClickListener {
            askExitDialog.dismiss()
        })
        // Ending from the dialog cancels the question timer before finishing, so a pending
        // onFinish cannot open the wrong-answer screen from a closing activity.
        popupView.relativeLayoutEndGame.setOnClickListener(View.OnClickListener {
            askExitDialog.dismiss()
            val intent = Intent(this, EndGameActivity::class.java)
            startActivity(intent)
            cancelTimer()
            this.finish()
        })
    }

    // Shows the current question. The first question reveals the board and brings the options in
    // at once. Later questions run a timed hand-over: progress bars hide at 100 ms and the old
    // options leave between 300 and 750 ms. At 1000 ms the buttons are reset and filled with the
    // new texts, the background returns to blue and bringButtonsToScreen starts.
    override fun setNewQuestion() {
        super.setNewQuestion()
        AnalyticsManager.instance.logScreen(this, "arcade_questions")

        // Question 1 has no earlier board to clear, so the question view, dashed lines and status
        // strip are made visible and slid in.
        if(questionNumber == 1) {
            setTextSizesForQuestion()
            textViewQuestionPoint.text = "+" + question.points.toString()
            relativeLayoutQuestionView.visibility = View.VISIBLE
            dashedViewTop.visibility = View.VISIBLE
            questionStatusRecyclerView.visibility = View.VISIBLE
            dashedViewBottom.visibility = View.VISIBLE
            val animation = AnimationUtils.loadAnimation(applicationContext, R.anim.animation_button_left)
            dashedViewTop.startAnimation(animation)
            questionStatusRecyclerView.startAnimation(animation)
            dashedViewBottom.startAnimation(animation)
            rotateViewGreen.startAnimation(rotateCardAnimation)
            rotateViewBlue.startAnimation(rotateAnimationLeft)
            bringButtonsToScreen()
        } else {
            // textViewNextQuestion gets the new text while textViewQuestion keeps the previous one
            // for changeQuestionAnimation; setTextSizesForQuestion replaces it at 1000 ms.
            textViewNextQuestion.text = question.question
            textViewQuestionPoint.text = "+" + question.points
            textViewQuestion.text = currentQuestionText
            textViewQuestion.startAnimation(changeQuestionAnimation)

            // Hides the answer-share bars the popular joker may have shown for the previous
            // question.
            handler.postDelayed({
                firstButtonProgress.visibility = View.GONE
                secondOptionButtonProgress.visibility = View.GONE
                thirdOptionButtonProgress.visibility = View.GONE
                fourthOptionButtonProgress.visibility = View.GONE
            },100)

            handler.postDelayed({
                firstOption.animateOut()
            }, 300)

            handler.postDelayed({
                secondOption.animateOut()
            }, 450)

            handler.postDelayed({
                thirdOption.animateOut()
            }, 600)

            handler.postDelayed({
                fourthOption.animateOut()
            }, 750)

            // Runs after the last option has left at 750 ms. bringButtonsToScreen adds its own
            // delays on top, so the new options are in by 1750 ms and enabled at 1800 ms.
            handler.postDelayed({
                firstOption.setToDefaultAppearance()
                secondOption.setToDefaultAppearance()
                thirdOption.setToDefaultAppearance()
                fourthOption.setToDefaultAppearance()
                setTextSizesForQuestion()
                setBackgroundToBlue()
                bringButtonsToScreen()
            }, 1000)


        }
}


    // Slides the four options in 150 ms apart, then opens the jokers and starts the timer, so no
    // time is counted while options are still arriving. Jokers are locked first and reopened at
    // 750 ms only if not yet used.
    private fun bringButtonsToScreen() {
        buttonJokerPass.isClickable = false
        buttonJokerPopularAnswers.isClickable = false
        buttonJokerHalf.isClickable = false

        // A fresh local Handler, separate from the field used by setNewQuestion; both use the
        // calling thread's looper.
        val handler = Handler()
        handler.postDelayed({
            firstOption.animateIn()
        }, 300)

        handler.postDelayed({
            secondOption.animateIn()
        }, 450)

        handler.postDelayed({
            thirdOption.animateIn()
        }, 600)

        // The last option arrives here: unused jokers become clickable and the countdown starts
        // together.
        handler.postDelayed({
            fourthOption.animateIn()
            if(!isHalfJokerClicked) {
                buttonJokerHalf.isClickable = true
            }
            if(!isPopularAnswerClicked) {
                buttonJokerPopularAnswers.isClickable = true
            }
            if(!isSkipJokerClicked) {
                buttonJokerPass.isClickable = true
            }
            startTimer()
        }, 750)

        // Options are enabled 50 ms after the timer starts.
        handler.postDelayed({
           enableButtons()
        }, 800)
    }

    // Starts a countdown for the question unless its duration is 0, which means no timer and no
    // timeout for that question. Any running timer is cancelled first, so only one can reach
    // onFinish.
    private fun startTimer() {
        // Start the countdown timer for the question
        if(question.duration != 0) {
            cancelTimer()
            // Timer and counter both get one extra second. With duration 10 the timer runs 11000
            // ms and remainingDuration starts at 11; each tick takes one off, and an answer sends
            // whatever value it holds at the tap.
            remainingDuration = question.duration + 1
            countDownTimer = object : CountDownTimer(1000 + question.duration.toLong() * 1000, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    remainingDuration--
                    textViewQuestionTimer.text = (millisUntilFinished / 1000).toString()
                    // Show the hurry-up image in the last five seconds
                    val secondsLeft = millisUntilFinished / 1000
                    // Integer division rounds down, so 5999 ms left gives 5 and the banner
                    // appears; from then on the image is set and the shake restarted on every
                    // tick.
                    if(secondsLeft <= 5) {
                        // Start shaking hurry-up animation
                        imageViewCTA.setImageResource(R.drawable.image_hurry_up)
                        imageViewCTA.visibility = View.VISIBLE
                        imageViewCTA.startAnimation(HelperUtil.shakeAnimation())
                    }
                }

                // Reached only if no answer, skip or exit has cancelled the timer first.
                override fun onFinish() {
                    textViewQuestionTimer.text = "0"
                    // Running out of time counts as a wrong answer and follows the same path as
                    // one; the options take no late answer, as after a tap.
                    firstOption.isClickable = false
                    secondOption.isClickable = false
                    thirdOption.isClickable = false
                    fourthOption.isClickable = false
                    // Counted here rather than in handleWrongAnswer, since no server reply comes
                    // for a timeout; showWrongAnswerScreen then chooses between the second-chance
                    // screen and the end of the game.
                    wrongCount++
                    handleQuestionStatusRecyclerView(QuestionStatus.WRONG)
                    showWrongAnswerScreen()
                }
            }
            countDownTimer!!.start()
        }
    }

    // Acts only while the banner is visible, so calls from onPause, answers and jokers do nothing
    // when no banner is up.
    private fun hideImageViewCTA() {
        if (imageViewCTA.visibility == View.VISIBLE) {
            val animation = AnimationUtils.loadAnimation(applicationContext, R.anim.animation_cta_fade_out)
            imageViewCTA.startAnimation(animation)
            val backgroundAnimation = AnimationUtils.loadAnimation(applicationContext, R.anim.animation_question_background_fade_out)
            imageViewCTA.startAnimation(backgroundAnimation)
            imageViewCTA.visibility = View.GONE
        }
    }

    // Sends the tapped option to the server. The reply is handled in handleAPIRequest and failures
    // in apiRequestFailed, both keyed on logAnswer.
    private fun handleAnswer() {
        // Only when online are the controls locked and the timer stopped; offline they stay usable,
        // used jokers aside, so the player can answer again.
        if(isConnectedToNetwork) {
            firstOption.isClickable = false
            secondOption.isClickable = false
            thirdOption.isClickable = false
            fourthOption.isClickable = false
            buttonJokerPass.isClickable = false
            buttonJokerPopularAnswers.isClickable = false
            buttonJokerHalf.isClickable = false
            cancelTimer()
        } else {
            firstOption.isClickable = true
            secondOption.isClickable = true
            thirdOption.isClickable = true
            fourthOption.isClickable = true
            buttonJokerPass.isClickable = !isSkipJokerClicked
            buttonJokerPopularAnswers.isClickable = !isPopularAnswerClicked
            buttonJokerHalf.isClickable = !isHalfJokerClicked
        }

        hideImageViewCTA()

        questionId = question.id
        option = selectedOption
        duration = remainingDuration

        // selectedOption is sent 0-based and remainingDuration as the seconds left. Online, the
        // timer was cancelled above, so that value stays fixed for a retry from apiRequestFailed.
        APIManager.instance.sendRequest(this, APIManager.instance.dorvaliaEndpoint.logAnswer(UserManager.instance.dorvaliaUser.id, UserManager.instance.accessToken, question.id, selectedOption, DorvaliaSessionManager.instance.gameId, remainingDuration), "logAnswer")
    }

    // Called on a positive logAnswer reply. Points are added only after a 500 ms pause, so the
    // green button and background show first, and the next question is requested in the same
    // delayed step.
    private fun handleCorrectAnswer() {
        AudioManager.instance.playSound(applicationContext, R.raw.confirm_button)
        // Events take the option 1-based, matching rightAnswer, while selectedOption is 0-based:
        // tapping the third option sends 3.
        DorvaliaEventManager.sendCorrectAnswer(question.id, selectedOption + 1, questionNumber)
        consecutiveTrueCount++

        when(rightAnswer) {
            1 -> firstOption.setButtonToGreen()
            2 -> secondOption.setButtonToGreen()
            3 -> thirdOption.setButtonToGreen()
            4 -> fourthOption.setButtonToGreen()
        }

        handleQuestionStatusRecyclerView(QuestionStatus.TRUE)
        setBackgroundToGreen()

        Handler().postDelayed({
            animateGainedPoints()
            // The new-best banner is shown at most once per game. It compares the total with this
            // question's points added in animateGainedPoints.
            if(DorvaliaSessionManager.instance.points > UserManager.instance.dorvaliaUser.points.arcade.weekly && !isNewBestScoreShown) {
                isNewBestScoreShown = true
                animateImageCTAView("newBestScore")
            }
            else if(consecutiveTrueCount % 5 == 0) {
                // Every fifth correct answer in a row (5, 10, 15 and so on) shows the wonderful
                // banner, unless the new-best banner took this turn.
                animateImageCTAView("wonderful")
            }

            // Copies the session total into the local weekly arcade score when it reaches or
            // passes it, e.g. weekly 120 and session 130 gives 130. This runs after the new-best
            // check, so that check compared against the old value.
            var totalPoints = DorvaliaSessionManager.instance.points
            if(totalPoints >= UserManager.instance.dorvaliaUser.points.arcade.weekly){
                UserManager.instance.dorvaliaUser.points.arcade.weekly = DorvaliaSessionManager.instance.points
            }
            requestNewQuestion()
        }, 500)


    }

    // Called on a negative logAnswer reply. It resets the streak, marks the tapped option red and
    // the correct one green, and after 750 ms shows the second-chance or end screen.
    private fun handleWrongAnswer() {
        AudioManager.instance.playSound(applicationContext, R.raw.soft_fail)
        DorvaliaEventManager.sendWrongAnswer(question.id, selectedOption + 1, questionNumber)
        wrongCount++
        consecutiveTrueCount = 0

        // selectedOption is 0-based and rightAnswer 1-based, hence the two different when tables.
        when(selectedOption) {
            0 -> firstOption.setButtonToRed()
            1 -> secondOption.setButtonToRed()
            2 -> thirdOption.setButtonToRed()
            3 -> fourthOption.setButtonToRed()
        }

        when(rightAnswer) {
            1 -> firstOption.setButtonToGreen()
            2 -> secondOption.setButtonToGreen()
            3 -> thirdOption.setButtonToGreen()
            4 -> fourthOption.setButtonToGreen()
        }


        handleQuestionStatusRecyclerView(QuestionStatus.WRONG)
        setBackgroundToRed()

        Handler().postDelayed({
            hideImageViewCTA()
            showWrongAnswerScreen()
        }, 750)



    }

    // Adds this question's points to the session together with remainingDuration, then animates
    // the coin label between the old and new totals. previousPoint is read before addPoints so the
    // animation receives both.
    private fun animateGainedPoints() {
        // Count the gained point
        var previousPoint = DorvaliaSessionManager.instance.points
        DorvaliaSessionManager.instance.addPoints(question.points, remainingDuration)

        var currentCoinsText : String = textViewUserCurrentCoins.text.toString()
        textViewUserCurrentCoins.text = currentCoinsText + textViewUserCurrentCoins.countAnimation(previousPoint, DorvaliaSessionManager.instance.points)
    }

    // Shows a banner for newBestScore or wonderful, fades it in, and hides it through
    // hideImageViewCTA when the fade-in ends. Any other type keeps whatever image was set before.
    private fun animateImageCTAView(type : String) {
        imageViewCTA.visibility = View.VISIBLE
        when (type) {
            "newBestScore" -> imageViewCTA.setImageResource(R.drawable.image_new_best_score)
            "wonderful" -> imageViewCTA.setImageResource(R.drawable.image_wonderful)
        }

        val animation = AnimationUtils.loadAnimation(applicationContext, R.anim.animation_background_fade_in)
        imageViewCTA.startAnimation(animation)
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
                imageViewCTA.visibility = View.VISIBLE
            }

            override fun onAnimationRepeat(animation: Animation?) {

            }

            override fun onAnimationEnd(animation: Animation?) {
                hideImageViewCTA()
            }
        })
    }

    // The first wrong answer or timeout (wrongCount 1) opens WrongAnswerActivity for a result,
    // passing the question id; a later one, such as wrongCount 2, ends the game. Once isSessionEnd
    // is set, nothing happens.
    private fun showWrongAnswerScreen() {
        if (wrongCount == 1 && !DorvaliaSessionManager.instance.isSessionEnd) {
            val intent = Intent(applicationContext, WrongAnswerActivity::class.java)
            intent.putExtra("questionId", question.id)
            startActivityForResult(intent, wrongAnswerActivityRequestCode)
        }else if (!DorvaliaSessionManager.instance.isSessionEnd) {
            endGame()
        }
    }

    // Cancels the timer before leaving, so onFinish cannot reach showWrongAnswerScreen from a
    // finished activity.
    private fun endGame() {
        cancelTimer()

        val intent = Intent(applicationContext, EndGameActivity::class.java)
        startActivity(intent)
        finish()
    }

    // Sizes and fills the question text and the four options. A question longer than 130
    // characters, say 131, gets 15 sp text, otherwise 20 sp. Options are read at indexes 0 to 3,
    // so a question needs at least four of them.
    private fun setTextSizesForQuestion() {
        if(question.question.length > 130) {
            textViewQuestion.textSize = 15.0f
            textViewNextQuestion.textSize = 15.0f
        }
        else {
            textViewQuestion.textSize = 20.0f
            textViewNextQuestion.textSize = 20.0f
        }

        textViewQuestion.text = question.question
        firstOption.text = question.options[0].text
        secondOption.text = question.options[1].text
        thirdOption.text = question.options[2].text
        fourthOption.text = question.options[3].text

        firstOption.adjustTextSize()
        secondOption.adjustTextSize()
        thirdOption.adjustTextSize()
        fourthOption.adjustTextSize()
    }

    // Records a status for the question in the strip and moves the current marker one step right.
    // current is the list size minus 12: with 20 entries it is 8, so index 8 becomes CURRENT. The
    // status is then inserted at 8, pushing CURRENT to 9 and the size to 21, so the next call
    // starts at 9. The strip then scrolls to three entries before current, offset by -85 px.
    private fun handleQuestionStatusRecyclerView(questionStatus : QuestionStatus) {
        val current  = questionsArrayList.size - 12
        questionsArrayList[current] = QuestionStatus.CURRENT
        questionAdapter.notifyItemChanged(current)
        questionsArrayList.add(current, questionStatus)
        questionAdapter.notifyItemInserted(current)
        // Saved for setNewQuestion, which shows this text while animating to the next question.
        currentQuestionText = question.question
        (questionStatusRecyclerView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(current - 3, -85)
    }

    // The 50 percent joker hides every option whose possiblyCorrect is false, together with its
    // progress bar, so the number hidden depends only on the question data. INVISIBLE keeps the
    // button's space, and popularAnswerJoker reads that state to keep bars off hidden options.
    private fun halfJoker() {
        val jokerType = 1   //type 1 joker
        DorvaliaEventManager.sendJoker(jokerType, question.id, questionNumber)

        buttonJokerHalf.isClickable = false
        isHalfJokerClicked = true
        val animation = AnimationUtils.loadAnimation(applicationContext, R.anim.animation_background_fade_out)
        var falseIdArray = ArrayList<Int>()

        for(i in 0..(question.options.size - 1)) {
            if(!question.options[i].possiblyCorrect) {
                falseIdArray.add(i)
            }
        }

        for(i in 0..(falseIdArray.size - 1)) {
            if (falseIdArray[i] == 0) {
                firstOption.startAnimation(animation)
                firstOption.visibility = View.INVISIBLE
                firstButtonProgress.visibility = View.INVISIBLE
            }
            if (falseIdArray[i] == 1) {
                secondOption.startAnimation(animation)
                secondOption.visibility = View.INVISIBLE
                secondOptionButtonProgress.visibility = View.INVISIBLE
            }
            if (falseIdArray[i] == 2) {
                thirdOption.startAnimation(animation)
                thirdOption.visibility = View.INVISIBLE
                thirdOptionButtonProgress.visibility = View.INVISIBLE
            }
            if (falseIdArray[i] == 3) {
                fourthOption.startAnimation(animation)
                fourthOption.visibility = View.INVISIBLE
                fourthOptionButtonProgress.visibility = View.INVISIBLE
            }
        }

        animateAlphaAnimationForJokers(buttonJokerHalf)


    }

    // Skips the question without a wrong mark: the timer is cancelled, PASS is recorded in the
    // strip and the next question is requested. onClick refuses this joker while offline.
    private fun passJoker() {
        val jokerType = 3   //type 3 joker
        DorvaliaEventManager.sendJoker(jokerType, question.id, questionNumber)

        buttonJokerPass.isClickable = false
        isSkipJokerClicked = true
        cancelTimer()
        hideImageViewCTA()

        handleQuestionStatusRecyclerView(QuestionStatus.PASS)

        requestNewQuestion()

        animateAlphaAnimationForJokers(buttonJokerPass)
    }

    // Dims a used joker to half opacity. fillAfter holds 0.5 after the 400 ms animation, since an
    // Animation does not change the view's own alpha.
    private fun animateAlphaAnimationForJokers(jokerButton : Button) {
        val alphaAnimation = AlphaAnimation(1.0f,0.5f)
        alphaAnimation.duration = 400
        alphaAnimation.fillAfter = true
        jokerButton.startAnimation(alphaAnimation)
    }

    // Shows each option's selectRatio as a progress bar. The ratio is a fraction, so 0.375 becomes
    // 37 after toInt truncates. Bars are raised to elevation 9 and shown only for options the 50
    // percent joker did not hide.
    private fun popularAnswerJoker() {
        val jokerType = 2  //type 2 joker
        DorvaliaEventManager.sendJoker(jokerType, question.id, questionNumber)

        buttonJokerPopularAnswers.isClickable = false
        isPopularAnswerClicked = true

        ViewCompat.setElevation(firstButtonProgress, 9f)
        ViewCompat.setElevation(secondOptionButtonProgress, 9f)
        ViewCompat.setElevation(thirdOptionButtonProgress, 9f)
        ViewCompat.setElevation(fourthOptionButtonProgress, 9f)
            // Show the progress bar chart
        firstButtonProgress.progress = (question.options[0].selectRatio * 100).toInt()

        secondOptionButtonProgress.progress = (question.options[1].selectRatio * 100).toInt()

        thirdOptionButtonProgress.progress = (question.options[2].selectRatio * 100).toInt()

        fourthOptionButtonProgress.progress = (question.options[3].selectRatio * 100).toInt()

        if(firstOption.visibility != View.INVISIBLE) {
            firstButtonProgress.visibility = View.VISIBLE
        }
        if(secondOption.visibility != View.INVISIBLE) {
            secondOptionButtonProgress.visibility = View.VISIBLE
        }
        if(thirdOption.visibility != View.INVISIBLE) {
            thirdOptionButtonProgress.visibility = View.VISIBLE
        }
        if(fourthOption.visibility != View.INVISIBLE) {
            fourthOptionButtonProgress.visibility = View.VISIBLE
        }

        animateAlphaAnimationForJokers(buttonJokerPopularAnswers)
    }

    override fun onClick(view: View) {
        when (view.id) {
        // exit the game befor it ends
            R.id.imageViewExitGame -> showAskExitPopup()
            // Online, disableButtons resets the options' look and keeps them disabled until the
            // next enableButtons. Offline they stay enabled so the player can answer again.
            R.id.firstOption -> {
                selectedOption = 0
                if(isConnectedToNetwork) {
                    disableButtons()
                }else {
                    enableButtons()
                }
                handleAnswer()
            }
            R.id.secondOption -> {
                selectedOption = 1
                handleAnswer()
                if(isConnectedToNetwork) {
                    disableButtons()
                }else {
                    enableButtons()
                }
            }
            R.id.thirdOption -> {
                selectedOption = 2
                handleAnswer()
                if(isConnectedToNetwork) {
                    disableButtons()
                }else {
                    enableButtons()
                }
            }
            R.id.fourthOption -> {
                selectedOption = 3
                handleAnswer()
                if(isConnectedToNetwork) {
                    disableButtons()
                }else {
                    enableButtons()
                }
            }
            // The half and popular jokers only change this screen, so they work offline; only the
            // skip joker checks the connection before requesting a new question.
            R.id.buttonJokerHalf -> {
                AnalyticsManager.instance.logSelectContent("arcade_questions", "joker_50")
                enableButtons()
                halfJoker()
            }
            R.id.buttonJokerPass -> {
                AnalyticsManager.instance.logSelectContent("arcade_questions", "joker_skip")
                enableButtons()
                if(isConnectedToNetwork) {
                    passJoker()
                } else {
                    AlertDialog.Builder(this@ArcadeGameActivity)
                            .setTitle(R.string.txt_title_dorvalia)
                            .setMessage(R.string.txt_title_no_internet)
                            .setPositiveButton(R.string.ok, { dialog, which ->
                            })
                            .show()
                }


            }
            R.id.buttonJokerPopularAnswers ->{
                AnalyticsManager.instance.logSelectContent("arcade_questions", "joker_popular")
                enableButtons()
                popularAnswerJoker()
            }

            R.id.imageViewVolume -> {
                // The tag holds the current state: mute means muted, anything else means audible.
                // The choice is stored so onResume restores the icon.
                if(imageViewVolume.tag == "mute") {
                    imageViewVolume.tag = "volume"
                    imageViewVolume.setImageResource(R.drawable.ic_volume_full)
                    DataManager.storeData("user.enabled.volume",true)
                    AudioManager.instance.unmutePlayer()
                }else {
                    imageViewVolume.setImageResource(R.drawable.ic_volume_muted)
                    imageViewVolume.tag = "mute"
                    DataManager.storeData("user.enabled.volume",false)
                    AudioManager.instance.mutePlayer()
                }
            }

        }
    }

    // Resets the four options' look and disables them and their progress bars; clickability is
    // left unchanged.
    fun disableButtons() {
        firstOption.setToDefaultAppearance()
        secondOption.setToDefaultAppearance()
        thirdOption.setToDefaultAppearance()
        fourthOption.setToDefaultAppearance()
        firstButtonProgress.isEnabled = false
        secondOptionButtonProgress.isEnabled = false
        thirdOptionButtonProgress.isEnabled = false
        fourthOptionButtonProgress.isEnabled = false
        firstOption.isEnabled = false
        secondOption.isEnabled = false
        thirdOption.isEnabled = false
        fourthOption.isEnabled = false

    }

    // Re-enables the options and progress bars; it does not touch isClickable, which handleAnswer,
    // the timer's onFinish and bringButtonsToScreen set separately.
    fun enableButtons() {
        firstOption.isEnabled = true
        secondOption.isEnabled = true
        thirdOption.isEnabled = true
        fourthOption.isEnabled = true
        firstButtonProgress.isEnabled = true
        secondOptionButtonProgress.isEnabled = true
        thirdOptionButtonProgress.isEnabled = true
        fourthOptionButtonProgress.isEnabled = true
    }

    // Only results from WrongAnswerActivity are handled. The finish code closes the game, and the
    // reward code continues it with refreshed coins and a new question; any other result code
    // changes nothing.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(requestCode == wrongAnswerActivityRequestCode && resultCode == wrongAnswerFinishCode) {
            cancelTimer()
            finish()
        } else if (requestCode == wrongAnswerActivityRequestCode && resultCode == userRewardCode) {
            textViewUserCurrentCoins.text = DorvaliaSessionManager.instance.points.toString()
            requestNewQuestion()
        }
    }


    override fun handleAPIRequest(data: Any, requestId: String) {
        super.handleAPIRequest(data, requestId)
        if(requestId == "logAnswer") {
            val response = data as Response
            // Stores the 1-based correct option first, because both answer paths read rightAnswer
            // to colour the buttons.
            rightAnswer = response.correctOptionId
            if (response.isCorrect) {
                handleCorrectAnswer()
            } else{
                handleWrongAnswer()
            }
        }
    }

    // A logAnswer failure while offline only reports that there is no connection; the question
    // stays answerable because handleAnswer left the controls usable. Online, the retry resends
    // the same question, option and time left. A failed getQuestion re-enables the buttons and
    // requests again on retry.
    override fun apiRequestFailed(error: Throwable, requestId: String) {
        super.apiRequestFailed(error, requestId)
        if(requestId == "logAnswer" && !isConnectedToNetwork) {
            AlertDialog.Builder(this)
                    .setTitle(R.string.txt_title_dorvalia)
                    .setMessage(R.string.txt_title_no_internet)
                    .setPositiveButton(R.string.ok) { dialog, which ->
                    }
                    .show()
        } else if (requestId == "logAnswer" && isConnectedToNetwork){
            AlertDialog.Builder(this)
                    .setTitle(R.string.txt_title_dorvalia)
                    .setMessage(R.string.txt_title_error_api_failed)
                    .setPositiveButton(R.string.txt_try_again) { dialog, which ->
                        APIManager.instance.sendRequest(this, APIManager.instance.dorvaliaEndpoint.logAnswer(UserManager.instance.dorvaliaUser.id, UserManager.instance.accessToken, question.id, selectedOption, DorvaliaSessionManager.instance.gameId, remainingDuration), "logAnswer")
                    }
                    .show()
        } else if(requestId == "getQuestion") {
            AlertDialog.Builder(this)
                    .setTitle(R.string.txt_title_dorvalia)
                    .setMessage(R.string.txt_title_error_api_failed)
                    .setPositiveButton(R.string.txt_try_again) { dialog, which ->
                        enableButtons()
                        requestNewQuestion()
                    }
                    .show()

        }
    }



}

/*
 * Runs a timed quiz round in which every answer tap is sent to the server under the request id
 * "logAnswer", and the reply decides whether the correct-answer or the wrong-answer path runs.
 * Both paths update the counters, the button colours and the status strip, then ask the base
 * QuestionActivity for another question, which comes back through setNewQuestion. setNewQuestion
 * restarts the countdown from the shared remainingDuration and swaps in the new question with
 * staggered animations. A connectivity subscription, made in onStart and disposed in onStop, keeps
 * isConnectedToNetwork current; that flag decides whether a tap locks the buttons and stops the
 * timer, and which error dialog appears. The round ends when the timer finishes, when the user
 * confirms exit, or on resume after the user has left the app mid-game.
 */
package app.dorvalia.activities.TimeTrial

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.NetworkInfo
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.RelativeLayout

import app.dorvalia.R
import app.dorvalia.activities.EndGameActivity
import app.dorvalia.activities.QuestionActivity
import app.dorvalia.adapters.QuestionStatusAdapter
import app.dorvalia.adapters.QuestionStatusAdapter.QuestionStatus.BLANK
import app.dorvalia.adapters.QuestionStatusAdapter.QuestionStatus.CURRENT
import app.dorvalia.adapters.QuestionStatusAdapter.QuestionStatus.TRUE
import app.dorvalia.adapters.QuestionStatusAdapter.QuestionStatus.WRONG
import app.dorvalia.managers.APIManager
import app.dorvalia.managers.AnalyticsManager
import app.dorvalia.managers.AudioManager
import app.dorvalia.managers.DataManager
import app.dorvalia.managers.DorvaliaEventManager
import app.dorvalia.managers.DorvaliaSessionManager
import app.dorvalia.managers.TypeFaceManager
import app.dorvalia.managers.UserManager
import app.dorvalia.models.Response
import app.dorvalia.utils.views.AnswerButtonView

import com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork
import com.briridex.ui.recyclerview.LinearLayoutManagerWrapper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_time_trial_game.*

class TimeTrialGameActivity : QuestionActivity(), View.OnClickListener {

    // Set true once the first question is shown; from then on onResume ends the round unless
    // isUserContinueGame was set by onActivityResult.
    private var isUserStartedGame = false
    private var isUserContinueGame = false
    // Assigned in onStart and disposed in onStop, so there is one connectivity subscription per
    // visible period.
    private lateinit var network: Disposable
    private var isConnectedToNetwork: Boolean = false
    // Text of the question that was current when handleQuestionStatusView last ran, which is the
    // question just answered; setNewQuestion shows it as the outgoing text while the next one
    // animates in.
    private var currentQuestionText: String = ""

    // Only an activity result with this request code and RESULT_CANCELED sets isUserContinueGame.
    private val EXIT_GAME_REQUEST_CODE: Int = 15

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_time_trial_game)

        AudioManager.instance.playSound(applicationContext, R.raw.victory)
        // The point total is cleared again after resetSession, so each round starts from zero.
        DorvaliaSessionManager.instance.isUserActive = false
        // The scores start from zero for each game, wherever it was started from.
        DorvaliaSessionManager.instance.resetSession()
        DorvaliaSessionManager.instance.currentPoints = 0

        firstOption.setTypeface(TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.REGULAR))
        secondOption.setTypeface(TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.REGULAR))
        thirdOption.setTypeface(TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.REGULAR))
        fourthOption.setTypeface(TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.REGULAR))

        textViewTimeTrialCorrectCount.typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.BOLD)
        textViewTimeTrialWrongCount.typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.BOLD)
        textViewQuestion.typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.BOLD)
        textViewNextQuestion.typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.BOLD)
        textViewQuestionTimer.typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.BOLD)

        // Every tappable view routes to onClick, which tells them apart by view id.
        imageViewExitGame.setOnClickListener(this)
        firstOption.setOnClickListener(this)
        secondOption.setOnClickListener(this)
        thirdOption.setOnClickListener(this)
        fourthOption.setOnClickListener(this)
        imageViewVolume.setOnClickListener(this)

        imageViewVolume.setImageResource(R.drawable.ic_volume_full)

        questionStatusRecyclerView.adapter = questionAdapter
        // Horizontal scrolling is turned off so the user cannot swipe the status strip; only
        // scrollToPositionWithOffset in handleQuestionStatusView moves it.
        questionStatusRecyclerView.layoutManager = object : LinearLayoutManagerWrapper(applicationContext, LinearLayoutManager.HORIZONTAL, false) {
            override fun canScrollHorizontally(): Boolean {
                return false
            }
        }

        startGame()
    }

    override fun onResume() {
        super.onResume()

        // The stored flag defaults to true, so volume counts as on until the user mutes it.
        val isVolumeEnabled = DataManager.getStoredData("user.enabled.volume", true) as Boolean

        if (!isVolumeEnabled) {
            imageViewVolume.setImageResource(R.drawable.ic_volume_muted)
            // onClick checks this tag to decide the toggle direction; the unmuted branch leaves
            // the tag unchanged, and any tag other than "mute" counts as unmuted.
            imageViewVolume.tag = "mute"
        } else {
            imageViewVolume.setImageResource(R.drawable.ic_volume_full)
        }

        // onResume also runs right after onCreate, but isUserStartedGame is still false then;
        // after the first question, coming back to the screen ends the round.
        if (isUserStartedGame && !isUserContinueGame) {
            endGame()
        }

    }

    override fun onPause() {
        super.onPause()

        // When the flag is set, it is cleared and the activity closes on pause.
        if (DorvaliaSessionManager.instance.isNotificationActive) {
            DorvaliaSessionManager.instance.isNotificationActive = false
            finish()
        }

    }

    override fun onStart() {
        super.onStart()

        // Connectivity is watched on the io scheduler and delivered on the main thread, so the
        // callback can change views and show dialogs; states other than CONNECTED and DISCONNECTED
        // are ignored.
        network = ReactiveNetwork.observeNetworkConnectivity(applicationContext).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe { connectivity ->

            if (connectivity.state() == NetworkInfo.State.CONNECTED) {
                isConnectedToNetwork = true
                enableButtons()
            } else if (connectivity.state() == NetworkInfo.State.DISCONNECTED) {
                isConnectedToNetwork = false
                AlertDialog.Builder(this).setTitle(R.string.txt_title_dorvalia).setMessage(R.string.txt_title_no_internet)
                        .setPositiveButton(R.string.ok, { dialogInterface, i -> }).show()
            }

        }
    }

    override fun onStop() {
        network.dispose()
        super.onStop()
    }

    override fun onUserLeaveHint() {
        super.onUserLeaveHint()

        // Leaving through Home or a similar user action clears the continue flag, so the next
        // onResume ends the round.
        isUserContinueGame = false
    }

    override fun onBackPressed() {
        // Back does not close the screen directly; it opens the same exit popup as the exit icon.
        showAskExitPopup()
    }

    private fun startGame() {
        setBackgroundToBlue()
        handleQuestionStatusView(BLANK)
        requestNewQuestion()
    }

    private fun setBackgroundToBlue() {
        // Each background helper first sets the switcher to a fixed child and then steps it by
        // one, so the transition always starts from a known child.
        backgroundViewSwitcher.displayedChild = 0
        backgroundViewSwitcher.showNext()
    }

    private fun setBackgroundToRed() {
        backgroundViewSwitcher.displayedChild = 1
        backgroundViewSwitcher.showNext()
    }

    private fun setBackgroundToGreen() {
        backgroundViewSwitcher.displayedChild = 1
        backgroundViewSwitcher.showPrevious()
    }

    private fun bringButtonsToScreen() {

        // The buttons slide in 150 ms apart, from 300 ms to 750 ms, and are enabled at 800 ms,
        // after the last one has started.
        val handler = Handler()
        handler.postDelayed({ firstOption.animateIn() }, 300)
        handler.postDelayed({ secondOption.animateIn() }, 450)
        handler.postDelayed({ thirdOption.animateIn() }, 600)
        handler.postDelayed({ fourthOption.animateIn() }, 750)
        handler.postDelayed({ enableButtons() }, 800)
    }

    private fun startTimer() {

        // Any running timer is cancelled first, so only one countdown can tick or finish at a
        // time.
        cancelTimer()
        // The time budget is shared across the whole round because each tick lowers
        // remainingDuration; for example, if 40 seconds remain when a new question arrives, the
        // new timer runs for 40 seconds and not for a fresh full period.
        countDownTimer = object : CountDownTimer((1000L * remainingDuration), 1000) {
            override fun onTick(millisUntilFinished: Long) {
                remainingDuration--
                textViewQuestionTimer.text = (millisUntilFinished / 1000).toString()
            }

            override fun onFinish() {
                textViewQuestionTimer.text = "0"
                // Running out of time ends the whole round, not just the current question.
                endGame()
            }

        }

        countDownTimer!!.start()

    }

    private fun endGame() {

        // The timer is cancelled before the activity finishes, so no tick or finish callback runs
        // after the switch to EndGameActivity.
        cancelTimer()
        startActivity(Intent(applicationContext, EndGameActivity::class.java))
        finish()
    }

    private fun handleAnswer(option: Int) {

        // The timer stops only when online; offline it keeps running while the request is tried.
        if (isConnectedToNetwork) {
            cancelTimer()
        }

        // The option index is 0-based here, and the reply arrives in handleAPIRequest under
        // "logAnswer"; the retry in apiRequestFailed sends remainingDuration where this call sends
        // 0.
        APIManager.instance.sendRequest(this, APIManager.instance.dorvaliaEndpoint.logAnswer(UserManager.instance.dorvaliaUser.id, UserManager.instance.accessToken, question.id, option, DorvaliaSessionManager.instance.gameId, 0), "logAnswer")
    }

    private fun handleCorrectAnswer() {

        AudioManager.instance.playSound(applicationContext, R.raw.confirm_button)
        // selectedOption is 0-based, while the event and rightAnswer are 1-based; tapping the
        // third button gives selectedOption 2, the event reports 3, and a correctOptionId of 3
        // turns thirdOption green.
        DorvaliaEventManager.sendCorrectAnswer(question.id, selectedOption + 1, questionNumber)
        DorvaliaSessionManager.instance.addPoints(100, 0)
        // The counter is read back from the TextView's own text, so that text must always parse as
        // an integer.
        textViewTimeTrialCorrectCount.text = (textViewTimeTrialCorrectCount.text.toString().toInt() + 1).toString()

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

        // The strip, the background and the next request are updated here; the buttons are reset
        // to their default look only once setNewQuestion receives the new question.
        handleQuestionStatusView(TRUE)
        setBackgroundToGreen()

        requestNewQuestion()
    }

    private fun handleWrongAnswer() {

        AudioManager.instance.playSound(applicationContext, R.raw.soft_fail)
        DorvaliaEventManager.sendWrongAnswer(question.id, selectedOption + 1, questionNumber)
        textViewTimeTrialWrongCount.text = (textViewTimeTrialWrongCount.text.toString().toInt() + 1).toString()

        // selectedOption is 0-based, so this branch uses 0 to 3, while the rightAnswer branch
        // below uses 1 to 4.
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

        handleQuestionStatusView(WRONG)
        setBackgroundToRed()
        requestNewQuestion()
    }

    override fun setNewQuestion() {
        super.setNewQuestion()

        timeTrialRootView.isFocusable = false
        AnalyticsManager.instance.logScreen(this, "tt_questions")
        // The timer starts as soon as the question arrives, so the animation that follows counts
        // against the remaining time.
        startTimer()

        if (questionNumber == 1) {

            // From this point onResume treats a return to the screen as abandoning the round.
            isUserStartedGame = true
            val animation = AnimationUtils.loadAnimation(applicationContext, R.anim.animation_slide_in_right)
            dashedViewTop.visibility = View.VISIBLE
            questionStatusRecyclerView.visibility = View.VISIBLE
            dashedViewBottom.visibility = View.VISIBLE
            dashedViewTop.startAnimation(animation)
            questionStatusRecyclerView.startAnimation(animation)
            dashedViewBottom.startAnimation(animation)

            rotateViewGreen.startAnimation(rotateCardAnimation)
            rotateViewBlue.startAnimation(rotateAnimationLeft)
            backgroundViewSwitcher.displayedChild = 1

            textViewQuestion.text = question.question
            setTextSizesForQuestion()

            firstOption.text = question.options[0].text
            secondOption.text = question.options[1].text
            thirdOption.text = question.options[2].text
            fourthOption.text = question.options[3].text

            bringButtonsToScreen()

        } else {

            // The incoming question goes into textViewNextQuestion while textViewQuestion keeps
            // the answered question's text for the change animation.
            textViewNextQuestion.text = question.question
            textViewQuestion.text = currentQuestionText
            textViewQuestion.startAnimation(changeQuestionAnimation)

            val handler = Handler()
            // Buttons slide out 150 ms apart, from 300 ms to 750 ms, and are disabled so no tap
            // can reach an old question.
            handler.postDelayed({
                firstOption.animateOut()
                firstOption.isEnabled = false
            }, 300)
            handler.postDelayed({
                secondOption.animateOut()
                secondOption.isEnabled = false
            }, 450)
            handler.postDelayed({
                thirdOption.animateOut()
                thirdOption.isEnabled = false
            }, 600)
            handler.postDelayed({
                fourthOption.animateOut()
                fourthOption.isEnabled = false
            }, 750)
            handler.postDelayed({ setBackgroundToBlue() }, 1000)

            // Sizes are set before the texts change and use both the new and the outgoing
            // question's lengths.
            setTextSizesForQuestion()

            // At 1000 ms the new texts are written, the buttons lose their green or red colouring
            // and bringButtonsToScreen runs, which enables them again at about 1800 ms.
            handler.postDelayed({
                textViewQuestion.text = question.question
                firstOption.text = question.options[0].text
                secondOption.text = question.options[1].text
                thirdOption.text = question.options[2].text
                fourthOption.text = question.options[3].text
            }, 1000)

            handler.postDelayed({
                firstOption.setToDefaultAppearance()
                secondOption.setToDefaultAppearance()
                thirdOption.setToDefaultAppearance()
                fourthOption.setToDefaultAppearance()
                bringButtonsToScreen()
            }, 1000)

        }
    }

    private fun showAskExitPopup() {

        // The root view is passed only for layout parameters; the AlertDialog hosts the inflated
        // view.
        val exitPopupView = LayoutInflater.from(applicationContext).inflate(R.layout.activity_ask_exit_game, timeTrialRootView, false)
        exitPopupView.findViewById<AppCompatTextView>(R.id.textViewTitleAskExit).typeface = TypeFaceManager.getAmericanTypeWriter(TypeFaceManager.TypeFaceType.CONDENSEDBOLD)
        exitPopupView.findViewById<AppCompatTextView>(R.id.textViewTitleAskContinueGame).typeface = TypeFaceManager.getAmericanTypeWriter(TypeFaceManager.TypeFaceType.REGULAR)
        exitPopupView.findViewById<AppCompatTextView>(R.id.textViewTitleContinueGame).typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.MEDIUM)
        exitPopupView.findViewById<AppCompatTextView>(R.id.textViewTitleEndGame).typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.MEDIUM)

        val askExitDialog = AlertDialog.Builder(this).create()
        askExitDialog.setView(exitPopupView)
        askExitDialog.show()

        exitPopupView.findViewById<RelativeLayout>(R.id.relativeLayoutContinueGame).setOnClickListener({
            askExitDialog.dismiss()
        })

        exitPopupView.findViewById<RelativeLayout>(R.id.relativeLayoutEndGame).setOnClickListener({
            askExitDialog.dismiss()

            // Online, ending the round opens the end screen; offline, the activity just closes
            // without it. The timer is cancelled in both cases, while choosing to continue leaves
            // it running.
            if (isConnectedToNetwork) {
                startActivity(Intent(this, EndGameActivity::class.java))
                cancelTimer()
                finish()
            } else {
                cancelTimer()
                finish()
            }

        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == EXIT_GAME_REQUEST_CODE && resultCode == Activity.RESULT_CANCELED) {
            isUserContinueGame = true
        }
    }

    private fun setTextSizesForQuestion() {

        // One size is used for both views if either question is long: a 90-character new question
        // after a 140-character one still gets 15f for both.
        if (question.question.length > 130 || currentQuestionText.length > 130) {
            textViewQuestion.textSize = 15f
            textViewNextQuestion.textSize = 15f

        } else {
            textViewQuestion.textSize = 20f
            textViewNextQuestion.textSize = 20f
        }

        firstOption.adjustTextSize()
        secondOption.adjustTextSize()
        thirdOption.adjustTextSize()
        fourthOption.adjustTextSize()
    }

    private fun handleQuestionStatusView(status: QuestionStatusAdapter.QuestionStatus) {

        // Mark the slot as current, insert the new status before it and scroll the strip to it
        var adjustedIndex = questionsArrayList.size - 12
        // The list must hold at least 12 entries or the index is negative. For example, with 20
        // entries, slot 8 becomes CURRENT, then the status is inserted at 8, which pushes CURRENT
        // to 9; the list grows to 21, so the next call works on slot 9.
        questionsArrayList[adjustedIndex] = CURRENT
        questionAdapter.notifyItemChanged(adjustedIndex)
        questionsArrayList.add(adjustedIndex, status)
        questionAdapter.notifyItemInserted(adjustedIndex)
        currentQuestionText = question.question

        // The strip scrolls to three slots before the current one, shifted by -80 pixels, so the
        // recent history stays in view.
        adjustedIndex -= 3
        (questionStatusRecyclerView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(adjustedIndex, -80)
    }

    override fun onClick(view: View) {

        when (view.id) {

            R.id.imageViewExitGame -> {
                showAskExitPopup()
            }

            R.id.imageViewVolume -> {

                if (imageViewVolume.tag == "mute") {

                    imageViewVolume.tag = "volume"
                    imageViewVolume.setImageResource(R.drawable.ic_volume_full)
                    // The choice is saved under the same key that onResume reads, so it persists
                    // across screens.
                    DataManager.getInstance().sharedPreferencesStorage.save("user.enabled.volume", true)
                    AudioManager.instance.unmutePlayer()

                } else {

                    imageViewVolume.setImageResource(R.drawable.ic_volume_muted)
                    imageViewVolume.tag = "mute"
                    DataManager.getInstance().sharedPreferencesStorage.save("user.enabled.volume", false)
                    AudioManager.instance.mutePlayer()
                }
            }

            R.id.firstOption -> {
                // selectedOption is set before the request because the answer handlers and the
                // retry in apiRequestFailed read it.
                selectedOption = 0

                // Offline the buttons stay enabled, so the user can tap again after a failed
                // request.
                if (isConnectedToNetwork) {
                    disableButtons()
                }

                handleAnswer(0)
            }

            R.id.secondOption -> {
                selectedOption = 1

                if (isConnectedToNetwork) {
                    disableButtons()
                }

                handleAnswer(1)
            }

            R.id.thirdOption -> {
                selectedOption = 2

                if (isConnectedToNetwork) {
                    disableButtons()
                }

                handleAnswer(2)
            }

            R.id.fourthOption -> {
                selectedOption = 3

                if (isConnectedToNetwork) {
                    disableButtons()
                }

                handleAnswer(3)
            }
        }
    }

    // Public because both the connectivity callback and bringButtonsToScreen call it.
    fun enableButtons() {
        firstOption.isEnabled = true
        secondOption.isEnabled = true
        thirdOption.isEnabled = true
        fourthOption.isEnabled = true
    }

    fun disableButtons() {
        firstOption.isEnabled = false
        secondOption.isEnabled = false
        thirdOption.isEnabled = false
        fourthOption.isEnabled = false
    }

    override fun handleAPIRequest(data: Any, requestId: String) {
        super.handleAPIRequest(data, requestId)

        if (requestId == "logAnswer") {
            val responseAPI = data as Response
            // rightAnswer must be set before either handler runs, because both use it to colour
            // the correct button.
            rightAnswer = responseAPI.correctOptionId

            if (responseAPI.isCorrect) {
                handleCorrectAnswer()
            } else {
                handleWrongAnswer()
            }
        }
    }

    override fun apiRequestFailed(error: Throwable, requestId: String) {
        super.apiRequestFailed(error, requestId)

        // A failed answer offline shows a plain notice with no retry; online, the dialog offers a
        // retry that resends the same selectedOption with the current remainingDuration.
        if (requestId == "logAnswer" && !isConnectedToNetwork) {

            AlertDialog.Builder(this).setTitle(R.string.txt_title_dorvalia).setMessage(R.string.txt_title_no_internet)
                    .setPositiveButton(R.string.ok, { dialogInterface, i -> }).show()

        } else if (requestId == "logAnswer" && isConnectedToNetwork) {

            AlertDialog.Builder(this).setTitle(R.string.txt_title_dorvalia).setMessage(R.string.txt_title_error_api_failed)
                    .setPositiveButton(R.string.txt_try_again, { dialogInterface, i ->
                        APIManager.instance.sendRequest(this, APIManager.instance.dorvaliaEndpoint.logAnswer(UserManager.instance.dorvaliaUser.id, UserManager.instance.accessToken, question.id, selectedOption, DorvaliaSessionManager.instance.gameId, remainingDuration), "logAnswer")
                    }).show()
        } else if (requestId == "getQuestion") {
            // A failed question fetch can be retried through requestNewQuestion.
            AlertDialog.Builder(this).setTitle(R.string.txt_title_dorvalia).setMessage(R.string.txt_title_error_api_failed)
                    .setPositiveButton(R.string.txt_try_again, { dialogInterface, i -> requestNewQuestion() }).show()
        }
    }

}

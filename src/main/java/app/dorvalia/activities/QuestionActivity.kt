/*
 * Open base screen for answering questions. It holds the counters, timer, animations and opponent
 * that subclasses use. onCreate loads three animations and, outside VERSUS mode, builds a 20-entry
 * blank status list for the adapter. requestNewQuestion either sends a "getQuestion" request or,
 * in VERSUS once the last index equals versusTotalQuestion, opens VersusEndActivity after a delay.
 * handleAPIRequest stores each received question and then calls the overridable setNewQuestion.
 * The back key is ignored, and the timer is cancelled on destroy.
 */
package app.dorvalia.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.view.animation.Animation
import android.view.animation.AnimationUtils

import app.dorvalia.R
import app.dorvalia.activities.Versus.VersusEndActivity
import app.dorvalia.adapters.QuestionStatusAdapter
import app.dorvalia.adapters.QuestionStatusAdapter.QuestionStatus
import app.dorvalia.interfaces.APIInterface
import app.dorvalia.managers.APIManager
import app.dorvalia.managers.GameMode
import app.dorvalia.managers.DorvaliaSessionManager
import app.dorvalia.managers.UserManager
import app.dorvalia.models.Opponent
import app.dorvalia.models.DorvaliaQuestion

open class QuestionActivity : BaseActivity(), APIInterface {

    var question = DorvaliaQuestion()
    var questionNumber = 0
    var consecutiveTrueCount=0

    /**
     * Index of the last received question. In VERSUS mode requestNewQuestion compares it with
     * versusTotalQuestion to decide whether the game is over.
     */
    var previousQuestionIndex = 0
    var countDownTimer: CountDownTimer? = null
    /**
     * Only assigned outside VERSUS mode, so reading it in VERSUS throws
     * UninitializedPropertyAccessException.
     */
    lateinit var questionAdapter: QuestionStatusAdapter
    var questionsArrayList=ArrayList<QuestionStatus>()
    var remainingDuration = 90
    var rightAnswer = -1
    var selectedOption = -1
    var wrongCount=0
    var isUserNotFinishedGame=true
    /**
     * Must be assigned before showEndGame runs, because that method reads opponent.id.
     */
    lateinit var opponent: Opponent

    lateinit var rotateCardAnimation: Animation
    lateinit var rotateAnimationLeft: Animation
    lateinit var changeQuestionAnimation:Animation


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        rotateCardAnimation = AnimationUtils.loadAnimation(applicationContext, R.anim.dorvalia_rotate_view)
        rotateAnimationLeft = AnimationUtils.loadAnimation(applicationContext, R.anim.dorvalia_rotate_view_left)
        changeQuestionAnimation= AnimationUtils.loadAnimation(applicationContext, R.anim.change_question_animation)


        initializeAdapterAndRecyclerView()

    }

    /**
     * Advances both the screen's and the session's question counters. An override that skips super
     * leaves both unchanged.
     */
    open fun setNewQuestion(){
        questionNumber++
        DorvaliaSessionManager.questionNumber++
    }

    /**
     * Does nothing when no timer was ever created.
     */
    fun cancelTimer(){
        if(countDownTimer != null){
            countDownTimer?.cancel()
        }
    }

     fun initializeAdapterAndRecyclerView(){
         if(DorvaliaSessionManager.getInstance().gameMode!=GameMode.VERSUS) {
             // The range 0..19 is inclusive, giving 20 blank status entries.
             for (i in 0..19) {
                 questionsArrayList.add(QuestionStatus.BLANK)
             }

             questionAdapter = QuestionStatusAdapter(questionsArrayList, applicationContext)

         }
    }

    /**
     * VERSUS mode only stops once the last index reaches the total. With versusTotalQuestion 10,
     * an index of 7 requests another question, while 10 ends the game.
     */
    fun requestNewQuestion(){
        if(DorvaliaSessionManager.getInstance().gameMode!=GameMode.VERSUS)
        {

            APIManager.getInstance().sendRequest(this, APIManager.getInstance().dorvaliaEndpoint.getQuestion(UserManager.getInstance().dorvaliaUser.id, UserManager.getInstance().accessToken, DorvaliaSessionManager.getInstance().gameId), "getQuestion")

        }
        else if(DorvaliaSessionManager.getInstance().versusTotalQuestion!=previousQuestionIndex){

            APIManager.getInstance().sendRequest(this, APIManager.getInstance().dorvaliaEndpoint.getQuestion(UserManager.getInstance().dorvaliaUser.id, UserManager.getInstance().accessToken, DorvaliaSessionManager.getInstance().gameId), "getQuestion")
        }

        else{
                        isUserNotFinishedGame=false
                        // After roughly one second, showEndGame runs on the handler's looper
                        // thread.
                        Handler().postDelayed(object:Runnable{
                            override fun run() {

                                showEndGame()
                            }
                        }, 1000)


        }


    }

    fun showEndGame(){

        val intent = Intent(this, VersusEndActivity::class.java)
        intent.putExtra("opponentId", opponent.id)
        isUserNotFinishedGame=false
        // The isNotification flag is forwarded only when this screen itself received it as true.
        if(getIntent().getBooleanExtra("isNotification", false))
            intent.putExtra("isNotification", true)
        startActivity(intent)
        // The result is set before finish so the starting activity receives RESULT_OK.
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun handleAPIRequest(data: Any, requestId: String) {

        // Only "getQuestion" responses are handled; any other request id is ignored.
        when (requestId) {

            "getQuestion" -> {

                question = data as DorvaliaQuestion
                // The index is stored before setNewQuestion so overrides and the next
                // requestNewQuestion see the new value.
                previousQuestionIndex = question.index
                setNewQuestion()

            }
        }

    }

    override fun apiRequestFailed(error: Throwable, requestId: String) {

    }

    /**
     * Empty body consumes the back key, so it does not close the question screen.
     */
    override fun onBackPressed() {

    }


    override fun onDestroy() {
        super.onDestroy()
        // Stops any running countdown so it does not keep ticking for a destroyed screen.
        cancelTimer()

    }

}

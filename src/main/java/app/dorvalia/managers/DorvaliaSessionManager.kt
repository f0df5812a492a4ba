/*
 * Holds the state of the current game session in a singleton. Question number, timer value and
 * skip price live in the companion and are shared by every caller. Points build up through
 * addPoints. resetSession first records an all-time best through endSession when points are
 * positive, then clears the counters. startTimer counts elapsed seconds into timerValue.
 */
package app.dorvalia.managers

import android.os.CountDownTimer

class DorvaliaSessionManager private constructor() {

    companion object {
        @JvmField val instance = DorvaliaSessionManager()
        fun getInstance(): DorvaliaSessionManager = instance

        var skipPrice: Int = 500

        var timerValue: Long = 0

        var questionNumber = 0


    }

    private val totalSeconds: Long = 90
    var isInAppNotification = false
    var isNotificationActive = false
    var isUserActive = false
    var isUserInGamePage = false
    var isUserInResultPage = false
    var isVersusEndGameShown = false
    var points = 0
    /**
     * resetSession does not clear currentPoints, so it keeps growing across sessions.
     */
    var currentPoints=0
    var gameId = 0
    var isSessionEnd=false
    var versusTotalQuestion=0
    var gameMode=GameMode.ARCADE

    private var countDownTimer: CountDownTimer? = null

    var prizeHeading=""
    var prizeContent=""

    var golds = arrayListOf<Int>(3000, 2000, 1000)

    fun resetSession() {
        if (points > 0) {
            endSession()
        }
        questionNumber = 0
        points = 0
        timerValue = 0
        versusTotalQuestion=0
    }

    fun addPoints(point: Int, time: Int) {
        // Both the point value and the time bonus are added, so 100 and 25 add 125 to each total.
        points += (point + time)
        currentPoints += (point + time)

    }

    fun endSession(){
        if(gameMode==GameMode.ARCADE){
            // This only ever raises the stored best. VERSUS and DAILY_QUIZ leave the user's points
            // untouched.
            if(UserManager.instance.dorvaliaUser.points.arcade.allTime<points){
                UserManager.instance.dorvaliaUser.points.arcade.allTime=points
            }
        }
        else if(gameMode==GameMode.TIME_TRIAL){
            if(UserManager.instance.dorvaliaUser.points.timetrial.allTime<points){
                UserManager.instance.dorvaliaUser.points.timetrial.allTime=points
            }
        }
    }

    fun startTimer(){

        // Runs for 91 seconds with one-second ticks. With 60000 ms left, elapsed is (90000 -
        // 60000) / 1000 = 30, and Long division truncates toward zero.
        countDownTimer = object : CountDownTimer((totalSeconds * 1000) + 1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                timerValue=((totalSeconds * 1000)-(millisUntilFinished))/1000
            }

            override fun onFinish() {
            }
        }

        countDownTimer?.start()
    }

    fun cancelTimer(){
        if(countDownTimer!=null){
            countDownTimer?.cancel()
        }
    }

}

/*
 * Reports game events to a counting endpoint: each method builds one data string, gets an
 * observable from the nstat endpoint and passes it to APIManager.sendGetRequest. Every event
 * carries the same trailing fields: the device id, "android", the current epoch milliseconds as
 * text and the game mode value. The mode is read from DorvaliaSessionManager at call time, so
 * events follow whatever mode the session holds at that moment.
 */
package app.dorvalia.managers

import app.dorvalia.utils.HelperUtil

class DorvaliaEventManager private constructor() {


    companion object {

        fun sendStartGame() {

            // The start event sends the user id in the data slot, so UserManager must already hold
            // a user.
            val userId = UserManager.instance.dorvaliaUser.id
            val observable = APIManager.instance.nstatEndpoint.sendCountEvent(
                "dorvaliaGameStart",
                "m",
                userId,
                HelperUtil.getDeviceId(),
                "android",
                "${System.currentTimeMillis()}",
                DorvaliaSessionManager.instance.gameMode.value
            )
            APIManager.instance.sendGetRequest(observable)
        }

        fun sendCorrectAnswer(questionId: String, option: Int, questionNumber: Int) {

            // option comes one-based from the game screens and is sent as is. For example,
            // question "q7", option 3 and question 4 give "q7:t:3:4".
            val data = questionId + ":t:" + option + ":" + questionNumber
            val observable = APIManager.instance.nstatEndpoint.sendCountEvent(
                "dorvaliaAnswer",
                "m",
                data,
                HelperUtil.getDeviceId(),
                "android",
                "${System.currentTimeMillis()}",
                DorvaliaSessionManager.instance.gameMode.value
            )
            APIManager.instance.sendGetRequest(observable)
        }

        fun sendWrongAnswer(questionId: String, option: Int, questionNumber: Int) {
            // Same layout as a correct answer, with f in place of t. Both go under one event name
            // and differ only in that flag, so question "q7", option 3 and question 4 give
            // "q7:f:3:4".
            val data = questionId + ":f:" + option + ":" + questionNumber
            val observable = APIManager.instance.nstatEndpoint.sendCountEvent(
                "dorvaliaAnswer",
                "m",
                data,
                HelperUtil.getDeviceId(),
                "android",
                "${System.currentTimeMillis()}",
                DorvaliaSessionManager.instance.gameMode.value
            )
            APIManager.instance.sendGetRequest(observable)
        }

        fun sendJoker(jokerId: Int, questionId: String, questionNumber: Int) {

            // The joker id comes first, so joker 2 on question "q7" as question 4 gives "2:q7:4".
            val data = jokerId.toString() + ":" + questionId + ":" + questionNumber
            val observable = APIManager.instance.nstatEndpoint.sendCountEvent(
                "dorvaliaJoker",
                "m",
                data,
                HelperUtil.getDeviceId(),
                "android",
                "${System.currentTimeMillis()}",
                DorvaliaSessionManager.instance.gameMode.value
            )
            APIManager.instance.sendGetRequest(observable)
        }

        fun sendEndGame(remainingDuration: Long, questionNumber: Int, point: Int) {
            // remainingDuration is sent without unit conversion, so question 10, 15000 remaining
            // and 850 points give "10:15000:850".
            val data = "$questionNumber:$remainingDuration:$point"
            val observable = APIManager.instance.nstatEndpoint.sendCountEvent(
                "dorvaliaGameEnd",
                "m",
                data,
                HelperUtil.getDeviceId(),
                "android",
                "${System.currentTimeMillis()}",
                DorvaliaSessionManager.instance.gameMode.value
            )
            APIManager.instance.sendGetRequest(observable)
        }
    }
}

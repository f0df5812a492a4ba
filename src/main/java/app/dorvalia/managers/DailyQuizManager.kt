/*
 * Holds one daily quiz session in a shared instance; resetSession clears only the three counters,
 * leaving quizId, completed, isSessionEnd and the prize fields as they are.
 */
package app.dorvalia.managers

class DailyQuizManager {

    companion object {
        @JvmField val instance = DailyQuizManager()
        fun getInstance(): DailyQuizManager = instance
    }

    var quizId = ""

    var totalQuestions: Int = 0

    var trueCount: Int = 0

    var wrongCount: Int = 0

    var completed: Int = 0

    var isSessionEnd: Boolean = false

    var prizeCorrectAnswerThreshold = 0

    var correctAnswer = 0

    fun resetSession() {
        totalQuestions = 0
        trueCount = 0
        wrongCount = 0
    }
}

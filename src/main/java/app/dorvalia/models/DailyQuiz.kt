/*
 * Holds the active and next quiz, each possibly null, with completed, correct-answer and
 * prize-threshold counts starting at zero.
 */
package app.dorvalia.models

import java.io.Serializable

public class DailyQuiz : Serializable {

    var active: Quiz? = null
    var next: Quiz? = null
    var completed: Int
    var correctAnswers: Int
    var prizeCorrectAnswerThreshold: Int

    init {
        this.completed = 0
        this.correctAnswers = 0
        this.prizeCorrectAnswerThreshold = 0
    }


}

/*
 * Score breakdown for one player in a game; every field defaults to -1.
 */
package app.dorvalia.models

class GameResultInfo {
    var correctAnswerCount: Int = -1
    var wrongAnswerCount: Int = -1
    var points: Int = -1
    var remainingTimeBonus: Int = -1
    var totalPoints: Int = -1
}

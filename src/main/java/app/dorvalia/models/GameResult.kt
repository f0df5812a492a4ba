/*
 * Holds one game's outcome, with a separate score breakdown for the user and for the opponent.
 */
package app.dorvalia.models

class GameResult {
    var user: GameResultInfo = GameResultInfo()
    var opponent: GameResultInfo = GameResultInfo()
    var status: Int = 0
    var totalQuestions: Int = 0
    var gameId: Int = 0
    var expiresInFormatted: String = ""
}

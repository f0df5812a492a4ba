/*
 * Wraps a list of GameResult entries with counts of finished and total games.
 */
package app.dorvalia.models

class GameResults {
    var totalFinishedGames: Int = 0
    var totalGames: Int = 0
    var games: ArrayList<GameResult> = ArrayList()
}

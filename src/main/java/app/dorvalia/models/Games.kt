/*
 * Wraps a list of Game entries together with a finished-game count.
 */
package app.dorvalia.models

class Games {
    var totalFinishedGames: Int = 0
    var games: ArrayList<Game> = ArrayList()
}

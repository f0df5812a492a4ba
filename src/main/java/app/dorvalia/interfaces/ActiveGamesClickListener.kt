/*
 * Callback carrying a clicked active game's status, ids, opponent and position.
 */
package app.dorvalia.interfaces

import app.dorvalia.models.Opponent

interface ActiveGamesClickListener {
    fun onActiveGameClick(status: Int, gameId: Int, opponent: Opponent, totalQuestions: Int, caller: String, position: Int)
}

package app.dorvalia.models

/**
 * One row of the versus results list. gameStatus: 1 you win, 2 you lose, 3 deuce, 4 start game, 5
 * opponent's turn.
 */
class GameStatus(var gameCount: Int, var gameStatus: Int)

/*
 * Callback passing the id of a clicked leaderboard user.
 */
package app.dorvalia.interfaces

interface LeaderboardUserClickListener {
    fun onClickUser(userId: String)
}

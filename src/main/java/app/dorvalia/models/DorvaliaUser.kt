/*
 * Serializable user record with identity, access token, coins, XP, level and game-session fields,
 * each given a default so a bare instance has no unset values.
 */
package app.dorvalia.models

import java.io.Serializable
import java.util.ArrayList

open class DorvaliaUser : Serializable {
    var anonymous: Boolean = false
    var coins: Int = 0
    var gameId: Int = 0
    var level: Int = 0
    var point: Int = 0
    var requiredXPForNextLevel: Int = 0
    var status: Int = 0
    var totalQuestions: Int = 0
    var waitingForOpponent: Boolean = false
    var xp: Int = 0
    var id: String = ""
    var username: String = ""
    var avatar: String = ""
    var accessToken: String = ""
    /**
     * A Point object, distinct from the Int point field above.
     */
    var points: Point = Point()
    var rank: Rank = Rank()
    var stats: ArrayList<Stats> = ArrayList()
    var requestId: String = ""
}

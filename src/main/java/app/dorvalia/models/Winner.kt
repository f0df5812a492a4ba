/*
 * Describes one winner's identity, points, rank and a level that defaults to null.
 */
package app.dorvalia.models

import java.io.Serializable

class Winner : Serializable {
    var level: Int? = null
    var points: Int = 0
    var id: String = ""
    var username: String = ""
    var avatar: String = ""
    var type: String = ""
    var winnerType: String = ""
    var rank: Int = 0

    /**
     * Runs after rank is set to 0, so each new Winner has rank 1.
     */
    init {
        // Ranks start at 1
        rank++
    }
}

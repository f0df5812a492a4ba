/*
 * Serializable player record with identity, avatar, score figures and a finished flag; Game holds
 * two of these.
 */
package app.dorvalia.models

import java.io.Serializable

class Opponent : Serializable {
    var id: String = ""
    var username: String = ""
    var avatar: String = ""
    var score: Int = 0
    var level: Int = 0
    var finished: Boolean = false
    var points: Int = 0
    var gameScore: String = ""
}

/*
 * Holds one versus game's data; it is Serializable, so its two nested Opponent objects must be
 * Serializable too.
 */
package app.dorvalia.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Game : Serializable {
    var gameId: Int = 0
    var status: Int = 0
    var versusGameId: String = ""
    var startedAt: Int = 0
    var totalQuestions: Int = 0
    var totalFinishedGames: Int = 0
    var expiresAt: Int = 0
    var opponent: Opponent = Opponent()
    var user: Opponent = Opponent()
    /**
     * Gson reads and writes this field under the JSON key expiresInFormatted.
     */
    @SerializedName("expiresInFormatted")
    var expireDateFormatted: String = ""
}

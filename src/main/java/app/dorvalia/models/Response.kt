/*
 * Carries one server reply: code, status, message, answer result, game progress and opponent.
 */
package app.dorvalia.models

import com.google.gson.annotations.SerializedName

class Response {
    var code: Int = 0
    var correctOptionId: Int = 0
    var gameId: Int = 0
    var index: Int = 0
    var isCorrect: Boolean = false
    var totalQuestions: Int = 0
    var status: String = ""
    var message: String = ""
    var opponent: Opponent = Opponent()
    /**
     * Gson reads the JSON key "expiresInFormatted" into this field.
     */
    @SerializedName("expiresInFormatted")
    var expireDateFormatted: String = ""
}

/*
 * Bundles several counts, a daily quiz, an optional current prize and a how-to-play link.
 */
package app.dorvalia.models

import com.google.gson.annotations.SerializedName

class Home {
    var invitationCount: Int = 0
    /**
     * Gson maps the JSON key quiz onto this field.
     */
    @SerializedName("quiz")
    var dailyQuiz: DailyQuiz = DailyQuiz()
    var unreadNotificationCount: Int = 0
    var pendingVersusGameCount: Int = 0
    var currentPrize: Prize? = null
    var howToPlayURL: String = ""
}

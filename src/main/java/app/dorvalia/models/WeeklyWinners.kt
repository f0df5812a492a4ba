/*
 * Serializable post with title, content, timestamp, date text and type, plus the arcade and
 * timetrial winner lists held in winners.
 */
package app.dorvalia.models

import java.io.Serializable

class WeeklyWinners : Serializable {
    var contentHTML: String? = null
    var isNotification = false
    var timestamp: Int = 0
    var id: String = ""
    var title: String = ""
    var content: String = ""
    var dateFormatted: String = ""
    var type: String = ""
    var image: String? = ""
    var winners: Winners = Winners()
}

/*
 * Serializable record carrying a title, text content, a timestamp, a type and a list of Winner
 * entries.
 */
package app.dorvalia.models

import java.io.Serializable

class PrizeWinners : Serializable {
    var id: String = ""
    var title: String = ""
    var content: String = ""
    /**
     * Nullable, like image below, so callers must check both before use.
     */
    var contentHTML: String? = null
    var image: String? = ""
    var timestamp: Int = 0
    var dateFormatted: String = ""
    var isNotification: Boolean = false
    var type: String = ""
    var winners: ArrayList<Winner> = ArrayList()
}

/*
 * Serializable quiz descriptor with texts, two image fields, a formatted remaining time and flags
 * for last quiz and participation.
 */
package app.dorvalia.models

import java.io.Serializable

class Quiz : Serializable {
    var id: String = ""
    var title: String = ""
    var description: String = ""
    var cta: String = ""
    var thumbnailImage: String = ""
    var largeImage: String = ""
    var remainingTimeFormatted: String = ""
    var lastQuiz: Boolean = false
    var participated: Boolean = false
}

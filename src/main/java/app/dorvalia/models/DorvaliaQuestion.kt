/*
 * Holds one question's duration, index, points and options; Gson maps the JSON key "text" onto
 * question.
 */
package app.dorvalia.models

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class DorvaliaQuestion {
    var duration: Int = 0
    var index: Int = 0
    var points: Int = 0
    var id: String = ""
    @SerializedName("text")
    var question: String = ""
    var options: ArrayList<Option> = ArrayList()
}

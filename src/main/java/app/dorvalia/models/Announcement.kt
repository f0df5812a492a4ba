/*
 * Holds one announcement built from a Gson-parsed map, with every field first set to an empty
 * default by the init block, which Kotlin runs before either constructor body. The map constructor
 * copies plain fields and prefers contentHTML over content. Depending on type, it turns the raw
 * winners entry into a typed Winner or Winners object by serialising it back to a JSON tree and
 * parsing it again.
 */
package app.dorvalia.models

import com.google.gson.Gson
import com.google.gson.internal.LinkedTreeMap
import java.io.Serializable

public class Announcement : Serializable {

    //{"id":"q9ZqU5W3gQ2aoB3f1KhS","title":"Geçen Haftanın Kazananları","content":"<p>teste </p><pre><code>teste </code></pre><p>teste teste</p><ol>\n  <li>83</li>\n  <li>83</li>\n</ol>","timestamp":1484489239,"dateFormatted":"2017-01-15","type":"announcement","winners":"","contentHTML":"<p>testeteste</p><ol><li>8383</li></ol>","isNotification":false}
    var id: String
    var isNotification: Boolean
    var title: String
    var content: String
    var dateFormatted: String
    var type: String
    var image: String?
    var timestamp: Int
    var contentHTML: String?

    var winners: Any  = Any()

    init {
        this.id = ""
        this.isNotification = false
        this.title = ""
        this.content = ""
        this.dateFormatted = ""
        this.type  = ""
        this.image = ""
        this.contentHTML = null
        this.timestamp = 0
        this.winners = Any()
    }

    /**
     * Copies only id, title, timestamp and dateFormatted. The other fields keep the init defaults,
     * such as an empty content and a null contentHTML.
     */
    constructor(announcement: Announcement) {
        this.id = announcement.id
        this.title = announcement.title
        this.timestamp = announcement.timestamp
        this.dateFormatted = announcement.dateFormatted
    }

    @SuppressWarnings("unchecked")
    constructor(announcement: LinkedHashMap<String,Any>) {
        this.id = announcement.get("id") as String
        this.title = announcement.get("title") as String
        this.content = announcement.get("content") as String
        // Numbers in the map arrive as Double, so 1484489239.0 becomes the Int 1484489239. A
        // missing key or a non-string value in the casts above throws.
        this.timestamp = (announcement.get("timestamp") as Double).toInt()
        this.dateFormatted = announcement.get("dateFormatted") as String
        this.type = announcement.get("type") as String
        this.image = announcement.get("image") as? String
        if(announcement.get("contentHTML") != null) {
            this.content = announcement.get("contentHTML") as String
        }

        if(this.type.equals("quiz-prize-winners") || this.type.equals("prize-winners")) {
            // Each list element overwrites winners in turn, so the last element is the one kept.
            // An empty list leaves the init value in place.
            for (i in 0..(announcement.get("winners") as ArrayList<Any>).size - 1) {

                val winnerObj = (announcement.get("winners") as ArrayList<Any>).get(i) as LinkedTreeMap<Any, Any>
                val winnerJson = Gson().toJsonTree(winnerObj)
                val winnerJSONObject = winnerJson.asJsonObject
                val winner = Gson().fromJson(winnerJSONObject, Winner::class.java)
                winner.type = this.type
                this.winners = winner
            }

        }else if(this.type.equals("weekly-winners")) {
            val winnerObj = announcement.get("winners") as LinkedTreeMap<Any,Any>
            val winnerJson = Gson().toJsonTree(winnerObj)
            val winnerJSONObject = winnerJson.asJsonObject
            val winner = Gson().fromJson(winnerJSONObject, Winners::class.java)
            this.winners = winner
        }
        this.contentHTML = announcement.get("contentHTML") as? String
    }

}

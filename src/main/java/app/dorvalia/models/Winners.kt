/*
 * Holds arcade and timetrial Winner lists plus a type tag.
 */
package app.dorvalia.models

import java.io.Serializable
import java.util.ArrayList

class Winners : Serializable {
    var arcade: ArrayList<Winner> = ArrayList()
    var timetrial: ArrayList<Winner> = ArrayList()
    var type: String = ""

    /**
     * Sets the fixed tag on each new instance.
     */
    init {
        type = "weekly-winners"
    }
}

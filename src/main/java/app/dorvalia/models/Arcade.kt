/*
 * Holds weekly and all-time integer values, both starting at zero.
 */
package app.dorvalia.models

import java.io.Serializable

public class Arcade : Serializable {



    var weekly: Int
    var allTime: Int

    init {
        this.allTime = 0
        this.weekly = 0
    }
}

/*
 * Serializable pair of integer counts, one all-time and one weekly.
 */
package app.dorvalia.models

import java.io.Serializable

class TimeTrial : Serializable {
    var allTime: Int = 0
    var weekly: Int = 0

}

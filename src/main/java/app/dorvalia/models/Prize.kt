/*
 * Serializable prize record with heading, details, tooltip text, a campaign start and a list of
 * integer golds.
 */
package app.dorvalia.models

import java.io.Serializable

class Prize : Serializable {
    var id: Int = 0
    var campaignStart: Int = 0
    var heading: String = ""
    var details: String = ""
    var tooltipText: String = ""
    var golds: ArrayList<Int> = ArrayList()
}

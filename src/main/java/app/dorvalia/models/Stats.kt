/*
 * A labelled integer value; DorvaliaUser keeps a list of these in stats.
 */
package app.dorvalia.models

class Stats {
    var label: String = ""
    var value: Int = 0
}

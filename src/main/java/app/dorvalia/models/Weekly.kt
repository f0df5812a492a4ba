/*
 * Two integer counts for one week, split into arcade and timetrial.
 */
package app.dorvalia.models

class Weekly {
    var arcade: Int = 0
    var timetrial: Int = 0
}

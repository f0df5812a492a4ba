/*
 * Serializable holder pairing an Arcade object and a TimeTrial object, both created at
 * construction.
 */
package app.dorvalia.models

import java.io.Serializable

class Point : Serializable {
    var arcade: Arcade = Arcade()
    var timetrial: TimeTrial = TimeTrial()
}

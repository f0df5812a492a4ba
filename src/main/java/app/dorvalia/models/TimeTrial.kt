package app.dorvalia.models

/**
 * Two totals, allTime and weekly, both zero until set.
 */
class TimeTrial {
    var allTime: Int = 0
    var weekly: Int = 0

}

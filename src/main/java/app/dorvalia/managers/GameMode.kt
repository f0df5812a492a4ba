/*
 * Game modes, each carrying the string that event reports send.
 */
package app.dorvalia.managers

enum class GameMode(val value:String) {
    ARCADE ("arcade"), TIME_TRIAL("timetrial"), VERSUS("versus"), DAILY_QUIZ("quiz")
}

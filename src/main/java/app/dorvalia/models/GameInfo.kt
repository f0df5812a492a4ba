/*
 * Pairs a title with a user value and an opponent value.
 */
package app.dorvalia.models

class GameInfo(userValue: Int, title: String, opponentValue: Int) {
    var userValue: Int = -1
    var title: String = ""
    var opponentValue: Int = -1

    /**
     * Copies each constructor argument over the -1 defaults.
     */
    init{
        this.userValue = userValue
        this.title = title
        this.opponentValue = opponentValue
    }
}

/*
 * One answer option, with a possibly-correct flag and a float select ratio.
 */
package app.dorvalia.models

class Option {
    var text: String = ""
    var possiblyCorrect: Boolean = false
    var selectRatio: Float = 0f
}

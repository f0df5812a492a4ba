/*
 * Pairs the opponent and user results as Opponent objects, each starting as a fresh Opponent().
 */
package app.dorvalia.models

import java.io.Serializable

public class FinishedGame : Serializable{


    var opponent: Opponent
    var user: Opponent


    init {
        this.opponent = Opponent()
        this.user = Opponent()
    }

}

/*
 * Carries the integer results of finishing a game, all zero until set; unlike the other models
 * here it is not Serializable.
 */
package app.dorvalia.models

public class FinishGameResponse   {

    var status: Int
    var points: Int
    var remainingTimeBonus: Int
    var coins: Int
    var xp: Int
    var totalPoints: Int

    init {
        this.status  = 0
        this.points = 0
        this.remainingTimeBonus = 0
        this.coins = 0
        this.xp = 0
        this.totalPoints = 0
    }


}

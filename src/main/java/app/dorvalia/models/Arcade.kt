package app.dorvalia.models

public class Arcade {



    /**
     * Both counters start at 0 until set.
     */
    var weekly: Int
    var allTime: Int

    init {
        this.allTime = 0
        this.weekly = 0
    }
}

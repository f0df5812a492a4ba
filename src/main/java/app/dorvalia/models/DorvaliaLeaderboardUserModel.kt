package app.dorvalia.models

import java.io.Serializable

class DorvaliaLeaderboardUserModel : Serializable {
    var points: Int = 0
    var id: String = ""
    var username: String = ""
    var avatar: String = ""
    /**
     * Level is kept as text here, unlike the Int level in DorvaliaUser.
     */
    var level: String = "0"
}

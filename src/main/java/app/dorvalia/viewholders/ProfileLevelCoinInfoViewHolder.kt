/*
 * Fills a profile header row with a user's level, progress toward the next level and, for the
 * signed-in user only, the coin balance. Fonts are set once when the holder is built, while bind
 * recomputes every value per user. XP is shown both as percent text and as a 0–100 bar animated up
 * from zero.
 */
package app.dorvalia.viewholders

import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ProgressBar

import app.dorvalia.R
import app.dorvalia.managers.TypeFaceManager
import app.dorvalia.managers.UserManager
import app.dorvalia.models.DorvaliaUser
import app.dorvalia.utils.views.ProgressBarAnimation

import java.text.NumberFormat
import java.util.Locale

class ProfileLevelCoinInfoViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {

    init {
        itemView.findViewById<AppCompatTextView>(R.id.textViewTitleLevel).typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.MEDIUM)
        itemView.findViewById<AppCompatTextView>(R.id.textViewTitleGold).typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.MEDIUM)
        itemView.findViewById<AppCompatTextView>(R.id.textViewProfileXPLevel).typeface = TypeFaceManager.getPoetsenOne()
        itemView.findViewById<AppCompatTextView>(R.id.textViewProfileXP).typeface = TypeFaceManager.getPoetsenOne()
        itemView.findViewById<AppCompatTextView>(R.id.textViewUserCoins).typeface = TypeFaceManager.getPoetsenOne()
    }

    fun bind(user: DorvaliaUser) {
        itemView.findViewById<AppCompatTextView>(R.id.textViewProfileXPLevel).text = user.level.toString()
        // Integer percent, truncated, with the sign placed first: xp 45 of 60 gives 4500 / 60 =
        // 75, shown as "%75". requiredXPForNextLevel must be nonzero.
        itemView.findViewById<AppCompatTextView>(R.id.textViewProfileXP).text = "%" + ((user.xp * 100) / user.requiredXPForNextLevel)

        itemView.findViewById<ProgressBar>(R.id.progressBarProfileUserXP).max = 100
        itemView.findViewById<ProgressBar>(R.id.progressBarProfileUserXP).progress = (user.xp * 100) / user.requiredXPForNextLevel

        // Float division keeps the fraction that the text truncates: xp 2 of 3 animates the bar
        // from 0 to 66.67 over 1000 ms, while the text shows %66.
        val anim = ProgressBarAnimation(itemView.findViewById(R.id.progressBarProfileUserXP), 0f, (100 * user.xp).toFloat() / user.requiredXPForNextLevel)
        anim.duration = 1000
        itemView.findViewById<ProgressBar>(R.id.progressBarProfileUserXP).startAnimation(anim)
        // Coins are only shown on the signed-in user's own profile
        if (UserManager.getInstance().dorvaliaUser.id != user.id) {
            itemView.findViewById<AppCompatTextView>(R.id.textViewUserCoins).visibility = View.GONE
            itemView.findViewById<AppCompatTextView>(R.id.textViewTitleGold).visibility = View.GONE
        } else {
            // The Turkish locale groups digits with dots, so 1234567 coins show as "1.234.567".
            itemView.findViewById<AppCompatTextView>(R.id.textViewUserCoins).text = NumberFormat.getInstance(Locale("tr")).format(user.coins)
        }

    }
}

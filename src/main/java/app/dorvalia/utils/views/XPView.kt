/*
 * Shows a user's level and percent of the way to the next level, then animates the progress bar
 * from 0 over one second. Anonymous users, and a requiredXPForNextLevel of zero or less, hide the
 * whole view with GONE. That check also keeps the divisions below from dividing by zero.
 */
package app.dorvalia.utils.views

import android.content.Context
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout

import app.dorvalia.R
import app.dorvalia.managers.TypeFaceManager
import app.dorvalia.models.DorvaliaUser

class XPView(context: Context, attrs: AttributeSet) : RelativeLayout(context, attrs) {

    fun setData(dorvaliaUser: DorvaliaUser) {
        if (!dorvaliaUser.anonymous && dorvaliaUser.requiredXPForNextLevel > 0) {
            findViewById<AppCompatTextView>(R.id.textViewXP).typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.BOLD)
            findViewById<AppCompatTextView>(R.id.textViewXPLevel).typeface = TypeFaceManager.getPoetsenOne()

            findViewById<ProgressBar>(R.id.progressBarUserXP).max = 100
            findViewById<AppCompatTextView>(R.id.textViewXPLevel).text = dorvaliaUser.level.toString()
            // With integer fields the quotient truncates: xp 45 and required 120 give 4500 / 120 =
            // 37, shown as "% 37".
            findViewById<AppCompatTextView>(R.id.textViewXP).text = "% ${dorvaliaUser.xp * 100 / dorvaliaUser.requiredXPForNextLevel}"

            // This division is done in Float, so the target is 37.5 for the same example.
            // ProgressBarAnimation truncates each frame, so the bar ends at 37 of the max of 100.
            val progressBarAnimation = ProgressBarAnimation(findViewById<ProgressBar>(R.id.progressBarUserXP), 0f, (dorvaliaUser.xp * 100).toFloat() / dorvaliaUser.requiredXPForNextLevel)
            progressBarAnimation.duration = 1000
            findViewById<ProgressBar>(R.id.progressBarUserXP).startAnimation(progressBarAnimation)
        } else {
            this.visibility = View.GONE
        }

    }
}

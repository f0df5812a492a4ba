/*
 * Moves a ProgressBar's progress linearly from `from` to `to` across the animation's interpolated
 * time.
 */
package app.dorvalia.utils.views

import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.ProgressBar

class ProgressBarAnimation(private val progressBar: ProgressBar, private val from: Float, private val to: Float) : Animation() {

    override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
        super.applyTransformation(interpolatedTime, t)
        // For example, with from 0, to 40 and interpolatedTime 0.5, the value is 20.0 and the
        // progress becomes 20.
        val value: Float = from + (to - from) * interpolatedTime
        progressBar.progress = value.toInt()
    }

}

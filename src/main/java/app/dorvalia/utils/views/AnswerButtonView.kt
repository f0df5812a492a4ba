/*
 * Shows an answer's state through the button's text color and background drawable, and slides the
 * button in from the right or out to the left. Each of the two translate animations is built once
 * and reused; each call sets its duration just before starting it. Only the red state also plays
 * the shake animation from HelperUtil.
 */
package app.dorvalia.utils.views

import android.content.Context
import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatButton
import android.util.AttributeSet
import android.view.View
import android.view.animation.TranslateAnimation

import app.dorvalia.R
import app.dorvalia.utils.HelperUtil

class AnswerButtonView(context: Context, attrs: AttributeSet) : AppCompatButton(context, attrs) {

    /**
     * Runs from 1500 px right of the laid-out position back to it. Because the object is reused, a
     * duration set by one call stays until the next call changes it.
     */
    private val translateAnimation: TranslateAnimation = TranslateAnimation(1500f, 0f, 0f, 0f)
    private val translateOutAnimation: TranslateAnimation = TranslateAnimation(0f, -1500f, 0f, 0f)

    /**
     * Only this state method sets isClickable to true. The colored states leave clickability as it
     * was.
     */
    fun setToDefaultAppearance() {
        isClickable = true
        setTextColor(Color.BLACK)
        background = ContextCompat.getDrawable(context, R.drawable.background_dorvalia_question_status_current)
    }

    fun setButtonToGreen() {
        setTextColor(Color.WHITE)
        background = ContextCompat.getDrawable(context, R.drawable.background_dorvalia_question_status_true)
    }

    fun setButtonToRed() {
        setTextColor(Color.WHITE)
        background = ContextCompat.getDrawable(context, R.drawable.background_dorvalia_question_status_wrong)
        this.startAnimation(HelperUtil.shakeAnimation())
    }

    fun setButtonToYellow() {
        setTextColor(Color.WHITE)
        background = ContextCompat.getDrawable(context, R.drawable.background_dorvalia_question_status_waiting)
    }

    fun animateIn(duration: Long = 300) {
        translateAnimation.duration = duration
        // The view is made visible before the animation starts, so the slide-in is drawn even if
        // the view was hidden.
        visibility = View.VISIBLE
        this.startAnimation(translateAnimation)
    }

    fun animateOut(duration: Long = 300) {
        translateOutAnimation.duration = duration
        // fillAfter keeps the button drawn 1500 px to the left after the animation ends. Its
        // visibility and layout position are not changed.
        translateOutAnimation.fillAfter = true
        this.startAnimation(translateOutAnimation)
    }

    fun adjustTextSize() {
        // The length check is strict: 35 characters keeps 24 sp, while 36 characters drops to 18
        // sp.
        if (text.length > 35) {
            textSize = 18f
        } else {
            textSize = 24f
        }
    }

}

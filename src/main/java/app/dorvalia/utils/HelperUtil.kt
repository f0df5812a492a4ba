/*
 * Static helpers reached through the companion object. They read the device's Android ID through
 * the application-wide content resolver, build a short horizontal shake animation, and load a URL
 * image into an ImageView through GlideHelper's builder. The two loaders set the same builder
 * options and differ only in whether an Activity or a Context is passed to the builder.
 */
package app.dorvalia.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.provider.Settings
import android.view.animation.CycleInterpolator
import android.view.animation.TranslateAnimation
import android.widget.ImageView

import app.dorvalia.Application

import com.briridex.ui.image.GlideHelper

class HelperUtil {

    companion object {

        @SuppressLint("HardwareIds")
        fun getDeviceId(): String {
            // Uses Application.instance's content resolver, so callers need no Context of their
            // own.
            return Settings.Secure.getString(Application.instance.contentResolver, Settings.Secure.ANDROID_ID)
        }

        fun shakeAnimation(): TranslateAnimation {

            // Moves only along X, by 10 px. CycleInterpolator(7f) makes the fraction swing between
            // -1 and 1 seven times, so the view shakes between about -10 and +10 px, roughly 21 ms
            // per cycle within the 150 ms duration.
            val translateAnimation = TranslateAnimation(0f, 10f, 0f, 0f)
            val cycleInterpolator = CycleInterpolator(7f)

            translateAnimation.interpolator = cycleInterpolator
            translateAnimation.duration = 150
            return translateAnimation
        }

        /**
         * roundDp acts only as an on/off switch, and its size is ignored. For example, 2 and 20
         * both give a 6dp radius. A null activity or image is passed to GlideHelper unchanged.
         */
        fun loadImageViaActivity(activity: Activity?, target: ImageView, image: String?, transformation: Int = GlideHelper.Transformation.NONE, roundDp: Int = 0) {
            val builder = GlideHelper.Builder()
            builder.activity(activity)
            builder.sourceType(GlideHelper.SourceType.URL)
            builder.transformation(transformation)
            builder.target(target)
            builder.`object`(image)

            // Any positive value applies a fixed 6dp corner radius
            if (roundDp > 0) {
                builder.roundRadiusInDp(6)
            }

            val helper = builder.build()
            helper.loadImage()
        }

        fun loadImageViaContext(context: Context?, target: ImageView, image: String?, transformation: Int = GlideHelper.Transformation.NONE, roundDp: Int = 0) {
            val builder = GlideHelper.Builder()
            builder.context(context)
            builder.sourceType(GlideHelper.SourceType.URL)
            builder.transformation(transformation)
            builder.target(target)
            builder.`object`(image)

            // Any positive value applies a fixed 6dp corner radius
            if (roundDp > 0) {
                builder.roundRadiusInDp(6)
            }

            val helper = builder.build()
            helper.loadImage()
        }

    }
}

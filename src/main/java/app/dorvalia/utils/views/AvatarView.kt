/*
 * Fills an avatar block with a circular player image and an XP label. setData looks up its child
 * views by id on every call, so it must run only after the layout's children are inflated.
 */
package app.dorvalia.utils.views

import android.content.Context
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import android.widget.RelativeLayout

import app.dorvalia.R
import app.dorvalia.managers.TypeFaceManager
import app.dorvalia.utils.HelperUtil

import com.briridex.ui.image.GlideHelper

import de.hdodenhof.circleimageview.CircleImageView

class AvatarView(context: Context, attrs: AttributeSet) : RelativeLayout(context, attrs) {

    fun setData(userAvatar: String, userXp: String) {
        val textViewPlayerXP = findViewById<AppCompatTextView>(R.id.textViewPlayerXp)
        textViewPlayerXP.typeface = TypeFaceManager.getPoetsenOne()

        HelperUtil.loadImageViaContext(context, findViewById<CircleImageView>(R.id.imageViewPlayer), userAvatar, GlideHelper.Transformation.CIRCLE)

        // This is the same view as textViewPlayerXP above, found again by id.
        findViewById<AppCompatTextView>(R.id.textViewPlayerXp).text = userXp
    }
}

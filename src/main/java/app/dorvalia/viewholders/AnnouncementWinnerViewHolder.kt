/*
 * Holds one RecyclerView row showing a single user's avatar, level and name. The constructor sets
 * the fonts once per holder, and bind fills the views each time the holder is reused. bind looks
 * up each view by id on every call rather than keeping references.
 */
package app.dorvalia.viewholders

import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.RecyclerView
import android.view.View
import app.dorvalia.R
import app.dorvalia.managers.TypeFaceManager
import app.dorvalia.utils.HelperUtil

import com.briridex.ui.image.GlideHelper
import de.hdodenhof.circleimageview.CircleImageView

class AnnouncementWinnerViewHolder (itemView: View): RecyclerView.ViewHolder(itemView) {

    /**
     * Fonts are set here, not in bind, because a recycled holder keeps its typefaces, so bind only
     * has to change the text and the image.
     */
    init {
        itemView.findViewById<AppCompatTextView>(R.id.textViewUserLevel).typeface = TypeFaceManager.poetsenOne
        itemView.findViewById<AppCompatTextView>(R.id.textViewUserName).typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.REGULAR)
    }

    /**
     * level is shown as plain digits.
     */
    fun bind (avatar:String, level:Int, userName:String) {

        val context = itemView.context

        HelperUtil.loadImageViaContext(context, itemView.findViewById<CircleImageView>(R.id.imageViewAvatar), avatar, GlideHelper.Transformation.NONE)

        itemView.findViewById<AppCompatTextView>(R.id.textViewUserLevel).text = level.toString()
        itemView.findViewById<AppCompatTextView>(R.id.textViewUserName).text = userName

    }
}

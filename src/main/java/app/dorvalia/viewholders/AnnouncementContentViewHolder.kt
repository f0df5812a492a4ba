/*
 * Binds one announcement's detail row: image, title, date and an HTML-formatted body. Typefaces
 * are applied once in init, when the holder is created. bind only assigns content, so it can run
 * again on a recycled row. The image loads through HelperUtil with no transformation.
 */
package app.dorvalia.viewholders

import android.os.Build
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.view.View

import app.dorvalia.R
import app.dorvalia.managers.TypeFaceManager
import app.dorvalia.utils.HelperUtil

import com.briridex.ui.image.GlideHelper

class AnnouncementContentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    init {
        itemView.findViewById<AppCompatTextView>(R.id.announcementDetailTitle).typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.MEDIUM)
        itemView.findViewById<AppCompatTextView>(R.id.announcementDetailDateFormatted).typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.REGULAR)
        itemView.findViewById<AppCompatTextView>(R.id.announcementDetailContent).typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.REGULAR)
    }

    /**
     * announcementText is parsed as HTML, so its tags become styled text instead of showing
     * literally.
     */
    fun bind(announcementImage: String, announcementTitle: String, announcementDateFormatted: String, announcementText: String) {

        HelperUtil.loadImageViaContext(this.itemView.context, this.itemView.findViewById<AppCompatImageView>(R.id.announcementDetailImageView), announcementImage, GlideHelper.Transformation.NONE)
        this.itemView.findViewById<AppCompatTextView>(R.id.announcementDetailTitle).text = announcementTitle
        this.itemView.findViewById<AppCompatTextView>(R.id.announcementDetailDateFormatted).text = announcementDateFormatted
        // The two-argument Html.fromHtml is available from API 24 (N), and older devices use the
        // one-argument form. FROM_HTML_MODE_LEGACY keeps the older behavior, where block elements
        // are separated by blank lines.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            this.itemView.findViewById<AppCompatTextView>(R.id.announcementDetailContent).text = Html.fromHtml(announcementText, Html.FROM_HTML_MODE_LEGACY)
        } else {
            this.itemView.findViewById<AppCompatTextView>(R.id.announcementDetailContent).text = Html.fromHtml(announcementText)
        }
    }
}

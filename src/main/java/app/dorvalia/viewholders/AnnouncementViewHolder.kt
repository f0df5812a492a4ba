/*
 * Binds an AnnouncementViewModel row with a title, a body and a date. Unlike
 * AnnouncementItemViewHolder, it has no click listener and no indicator. Typefaces are set once
 * when the holder is constructed, and bind assigns only content.
 */
package app.dorvalia.viewholders

import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.RecyclerView
import android.view.View

import app.dorvalia.R
import app.dorvalia.managers.TypeFaceManager
import app.dorvalia.models.ViewModels.AnnouncementViewModel

import at.blogc.android.views.ExpandableTextView

class AnnouncementViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    init {
        itemView.findViewById<AppCompatTextView>(R.id.textViewAnnouncementTitle).typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.MEDIUM)
        itemView.findViewById<ExpandableTextView>(R.id.textViewAnnouncement).typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.REGULAR)
        itemView.findViewById<AppCompatTextView>(R.id.textViewAnnouncementDate).typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.REGULAR)
    }

    /**
     * The body is set as plain text, not parsed as HTML. All three text fields are overwritten on
     * every bind, so a recycled row shows no text from an earlier item.
     */
    fun bind(announcement: AnnouncementViewModel) {
        this.itemView.findViewById<AppCompatTextView>(R.id.textViewAnnouncementTitle).text = announcement.title
        this.itemView.findViewById<ExpandableTextView>(R.id.textViewAnnouncement).text = announcement.content
        // The text view is expanded on every bind, right after its content is set.
        this.itemView.findViewById<ExpandableTextView>(R.id.textViewAnnouncement).expand()
        this.itemView.findViewById<AppCompatTextView>(R.id.textViewAnnouncementDate).text = announcement.dateFormatted
    }
}

/*
 * Binds an Announcement row that has an expandable body and a circular "unseen" indicator.
 * Typefaces are set once in init. bind sets the title and body, installs a click listener, and
 * then branches on isNotification. Regular announcements show their date, and the indicator is set
 * by comparing the announcement's timestamp with a stored last-seen timestamp. Notifications skip
 * that comparison, get an empty date and expand at once. A tap hides the indicator only on this
 * view; nothing is stored by the tap.
 */
package app.dorvalia.viewholders

import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.animation.OvershootInterpolator

import app.dorvalia.R
import app.dorvalia.managers.DataManager
import app.dorvalia.managers.TypeFaceManager
import app.dorvalia.models.Announcement

import at.blogc.android.views.ExpandableTextView

import de.hdodenhof.circleimageview.CircleImageView

class AnnouncementItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    init {
        itemView.findViewById<AppCompatTextView>(R.id.textViewAnnouncementTitle).typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.MEDIUM)
        itemView.findViewById<ExpandableTextView>(R.id.textViewAnnouncement).typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.REGULAR)
        itemView.findViewById<AppCompatTextView>(R.id.textViewAnnouncementDate).typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.REGULAR)
    }

    fun bind(announcement: Announcement) {
        this.itemView.findViewById<AppCompatTextView>(R.id.textViewAnnouncementTitle).text = announcement.title
        this.itemView.findViewById<ExpandableTextView>(R.id.textViewAnnouncement).text = announcement.content

        // A new listener replaces the old one on every bind, so a recycled row never keeps a
        // listener for an earlier item. Each tap sets an OvershootInterpolator before toggle, so
        // expanding and collapsing overshoot slightly.
        this.itemView.setOnClickListener { _ ->
            this.itemView.findViewById<ExpandableTextView>(R.id.textViewAnnouncement).setInterpolator(OvershootInterpolator())
            this.itemView.findViewById<ExpandableTextView>(R.id.textViewAnnouncement).toggle()
            this.itemView.findViewById<CircleImageView>(R.id.imageViewAnnouncementIndicator).visibility = View.GONE
        }

        if (!announcement.isNotification) {
            this.itemView.findViewById<AppCompatTextView>(R.id.textViewAnnouncementDate).text = announcement.dateFormatted
            // If nothing has been stored, the default 0 is used, so every announcement with a
            // positive timestamp shows the indicator. For example, a stored value of 1000 hides
            // the indicator for timestamp 1000 and shows it for 1001. The as Int cast throws if
            // the stored value has another type.
            val lastSeenNotificationTimestamp = DataManager.getStoredData("last.seen.notification.timestamp", 0) as Int
            // The indicator is hidden when the last-seen timestamp is at or after this
            // announcement's timestamp, and shown otherwise.
            if (lastSeenNotificationTimestamp >= announcement.timestamp) {
                this.itemView.findViewById<CircleImageView>(R.id.imageViewAnnouncementIndicator).visibility = View.GONE
            } else {
                this.itemView.findViewById<CircleImageView>(R.id.imageViewAnnouncementIndicator).visibility = View.VISIBLE
            }
        } else {
            // Notifications get no date text and are expanded on bind, unlike regular
            // announcements.
            this.itemView.findViewById<AppCompatTextView>(R.id.textViewAnnouncementDate).text = ""
            this.itemView.findViewById<ExpandableTextView>(R.id.textViewAnnouncement).expand()
        }
    }
}

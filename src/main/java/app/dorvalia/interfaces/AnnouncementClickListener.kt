/*
 * Callback that hands a clicked Announcement to its listener.
 */
package app.dorvalia.interfaces

import app.dorvalia.models.Announcement

interface AnnouncementClickListener {
    fun onAnnouncementClicked(announcement: Announcement)
}

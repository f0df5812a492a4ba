/*
 * Copies an Announcement's id, title, content, timestamp and formatted date into its own fields
 * once, at construction, so that later reassignment on the source object is not seen here. It
 * implements Serializable, so it can be carried where a serializable value is required.
 */
package app.dorvalia.models.ViewModels

import app.dorvalia.models.Announcement

import java.io.Serializable

class AnnouncementViewModel(announcement: Announcement) : Serializable {

    var id = ""
    var title = ""
    var content = ""
    var dateFormatted = ""
    var timestamp: Int = 0

    init {
        id = announcement.id
        title = announcement.title
        content = announcement.content
        timestamp = announcement.timestamp
        dateFormatted = announcement.dateFormatted
    }
}

/*
 * Plain holder of four mutable strings for an announcement: image, title, formatted date and
 * content.
 */
package app.dorvalia.models.ViewModels

class AnnouncementInfoViewModel(

        var image: String,
        var title: String,
        var dateFormatted: String,
        var content: String
)

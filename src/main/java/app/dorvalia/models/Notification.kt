/*
 * Holds a notification's message text, its type string and a related opponent id.
 */
package app.dorvalia.models

class Notification {
    var message: String = ""
    var opponentId: String = ""
    var notificationType: String = ""
}

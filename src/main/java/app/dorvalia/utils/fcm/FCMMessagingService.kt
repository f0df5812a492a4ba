/*
 * Turns FCM data messages into system notifications whose tap Intent depends on the "type" value,
 * and stores a new token before re-registering the user. When the shared session reports an active
 * user, some types are also posted on the EventBus through notifyUser. Every handled message sets
 * isNotificationActive and is shown on the "app.dorvalia" channel, which is created first if
 * needed.
 */
package app.dorvalia.utils.fcm

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.support.v4.app.NotificationCompat

import app.dorvalia.R
import app.dorvalia.activities.InitialActivity
import app.dorvalia.activities.Versus.VersusFindOpponentActivity
import app.dorvalia.activities.Versus.VersusShowResultsActivity
import app.dorvalia.interfaces.APIInterface
import app.dorvalia.managers.DataManager
import app.dorvalia.managers.DorvaliaSessionManager
import app.dorvalia.managers.UserManager
import app.dorvalia.models.Notification
import app.dorvalia.models.Prize

import com.alibaba.fastjson.JSON
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import org.greenrobot.eventbus.EventBus
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class FCMMessagingService : FirebaseMessagingService(), APIInterface {


    override fun onMessageReceived(remoteMessage: RemoteMessage?) {
        // The !! throws if null is passed. A message with an empty data map shows nothing.
        val data = remoteMessage!!.data
        if (data.isNotEmpty()) {
            sendNotification(remoteMessage.data)
        }
    }

    override fun onNewToken(token: String?) {
        super.onNewToken(token)
        token?.let {
            DataManager.storeData("user.refreshed.token", it)
            UserManager.instance.registerUser(this.contentResolver, true)
        }
    }

    private fun sendNotification(data: MutableMap<String, String>) {

        // Defaults to InitialActivity. Only allGames, gameStats and incomingChallangeRequests
        // replace it. An unknown or missing type matches no branch and still opens InitialActivity
        // with just the common extras added below.
        var i = Intent(this, InitialActivity::class.java)
        when {
            data.get("type") == "home" -> {
                i.putExtra("isNotification", true)
                i.putExtra("notificationType", "home")
            }
            data.get("type")  == "dorvalia-winners-lastweek" ->{
                // Round-trips the users string through JSONArray, so malformed JSON throws here
                // and no notification is posted.
                val jsonArray = JSONArray(data["users"])
                i.putExtra("lastWeekWinnersNotification", true)
                i.putExtra("jsonArray", jsonArray.toString())
            }
            data.get("type") == "prize" -> {
                // Builds a JSONObject from the whole map only to read the "prize" string, which
                // fastjson maps to a Prize object passed as an extra.
                val jsonObject = JSONObject(data)
                val obj = jsonObject.getString("prize")
                val prize = JSON.parseObject(obj,Prize::class.java)
                i.putExtra("prizeNotification", true)
                i.putExtra("prize", prize)
            }
            data.get("type") == "announcement" -> {
                val jsonObject = JSONObject(data["announcement"])
                val announcementID = jsonObject.getString("id")
                i.putExtra("announcement", announcementID)
                i.putExtra("announcementNotification", true)
            }
            data.get("type") == "allGames" -> {
                i = Intent(this, VersusFindOpponentActivity::class.java)
                // With an active user, the event is posted in-app and the intent keeps its default
                // flags. Otherwise, tapping clears the task and starts the activity in a new one.
                if (DorvaliaSessionManager.instance.isUserActive) {
                    notifyUser(data)
                }else if(!DorvaliaSessionManager.instance.isUserActive){
                    i.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                }
            }
            data.get("type") == "gameStats" -> {
                i = Intent(this, VersusShowResultsActivity::class.java)
                val jsObject = JSONObject(data)
                if (DorvaliaSessionManager.instance.isUserActive) {
                    notifyUser(data)
                }else if(!DorvaliaSessionManager.instance.isUserActive ){
                    i.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                }
                // If opponentId is missing, this throws after notifyUser may already have posted
                // its event, so no system notification follows.
                val opponentId = jsObject.getString("opponentId")
                i.putExtra("opponentId", opponentId)
            }
            data.get("type") == "incomingChallangeRequests" -> {
                i = Intent(this, VersusFindOpponentActivity::class.java)
                i.putExtra("isIncomingChallangeRequest", "true")
                if (DorvaliaSessionManager.instance.isUserActive) {
                    notifyUser(data)
                }else if(!DorvaliaSessionManager.instance.isUserActive ){
                    i.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                }
            }
            data.get("type") == "mainPage" -> {
                i.putExtra("notificationType", "mainPage")
                i.putExtra("isNotification", true)
            }
        }

        DorvaliaSessionManager.instance.isNotificationActive = true
        i.putExtra("isNotification", true)
        // A unique action keeps this Intent distinct from earlier ones, so FLAG_UPDATE_CURRENT
        // cannot overwrite a pending notification's extras.
        i.action = System.currentTimeMillis().toString()
        // Milliseconds cut to Int keep only the low 32 bits, so the id can be negative. The same
        // value serves as notification id and PendingIntent request code.
        val notificationId = System.currentTimeMillis().toInt()
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        // This channel id must match the one created in createNotificationChannel. The text comes
        // from data["message"] and may be null.
        val notificationBuilder = NotificationCompat.Builder(this, "app.dorvalia")
                .setSmallIcon(R.drawable.ic_notification)
                .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                .setContentTitle(this.resources.getString(R.string.app_name))
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentText(data["message"])

        val pendingIntent = PendingIntent.getActivity(this, notificationId, i, PendingIntent.FLAG_UPDATE_CURRENT)
        notificationBuilder.setContentIntent(pendingIntent)

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Runs before every notify, because on API 26+ a notification posted to a missing channel
        // is not shown.
        createNotificationChannel(notificationManager)
        notificationManager.notify(notificationId, notificationBuilder.build())
    }

    @Throws(JSONException::class)
    private fun notifyUser(data: MutableMap<String, String>) {
        val jsObject = JSONObject(data)
        var notification = Notification()
        notification.message = jsObject.getString("message")
        notification.notificationType = data["type"]!!
        if (data["type"] == "gameStats") {
            notification.opponentId = jsObject.getString("opponentId")
        }
        EventBus.getDefault().post(notification)
    }

    /**
     * Channels exist only on API 26 (O) and later. Earlier versions skip this step.
     */
    private fun createNotificationChannel(notificationManager: NotificationManager) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Create the NotificationChannel
            val name = "dorvalia"
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val channel = NotificationChannel("app.dorvalia", name, importance)
            notificationManager.createNotificationChannel(channel)
        }
    }

    /**
     * Required by APIInterface. No API request is issued in this class, so both callbacks are
     * empty.
     */
    override fun apiRequestFailed(error: Throwable, requestId: String) {

    }

    override fun handleAPIRequest(data: Any, requestId: String) {

    }
}

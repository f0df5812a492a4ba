package app.dorvalia.activities

import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.View

import app.dorvalia.R
import app.dorvalia.interfaces.APIInterface
import app.dorvalia.managers.APIManager
import app.dorvalia.managers.AnalyticsManager
import app.dorvalia.managers.TypeFaceManager
import app.dorvalia.models.NotificationUser
import app.dorvalia.utils.HelperUtil

import com.briridex.ui.image.GlideHelper
import com.google.gson.Gson

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_winners.*

import org.json.JSONArray

/**
 * Shows the top three of last week's leaderboard, either from winners passed inline in the
 * launching intent or from a server request for the arcade or time trial board, and lets the user
 * switch boards with the two title tabs.
 */
class WinnersActivity : BaseActivity(), APIInterface, View.OnClickListener {

    /**
     * Set to "arcade" or "timetrial" by the two filter methods just before each request;
     * handleAPIRequest builds the expected request id from it, so only the reply for the current
     * board is rendered.
     */
    private var leaderboardType = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_winners)

        AnalyticsManager.instance.logScreen(this, "winners")

        textViewFirstWinnerName.typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.SEMIBOLD)
        textViewSecondWinnerName.typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.SEMIBOLD)
        textViewThirdWinnerName.typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.SEMIBOLD)

        textViewFirstWinnerPoint.typeface = TypeFaceManager.getPoetsenOne()
        textViewSecondWinnerPoint.typeface = TypeFaceManager.getPoetsenOne()
        textViewThirdWinnerPoint.typeface = TypeFaceManager.getPoetsenOne()

        textViewLastWeekWinners.typeface = TypeFaceManager.getAmericanTypeWriter(TypeFaceManager.TypeFaceType.CONDENSEDBOLD)
        textViewTitleArcade.typeface = TypeFaceManager.getPoetsenOne()
        textViewTitleTimeTrial.typeface = TypeFaceManager.getPoetsenOne()

        imageViewBackButton.setOnClickListener(this)
        textViewTitleArcade.setOnClickListener(this)
        textViewTitleTimeTrial.setOnClickListener(this)

        // Two entry paths: a notification carries the winners as a JSON array string, so no
        // request is made; any other launch fetches them from the server.
        val isNotification = this.intent.getBooleanExtra("isNotification", false)

        if (isNotification) {
            val jsonArrayString = this.intent.getStringExtra("jsonArray")
            // The array must hold at least three elements, since get(0) to get(2) throw a
            // JSONException when an index is missing; each element is turned back into a string
            // and parsed by Gson into a NotificationUser.
            val jsonArray = JSONArray(jsonArrayString)
            val gson = Gson()

            val first = gson.fromJson(jsonArray.get(0).toString(), NotificationUser::class.java)
            val second = gson.fromJson(jsonArray.get(1).toString(), NotificationUser::class.java)
            val third = gson.fromJson(jsonArray.get(2).toString(), NotificationUser::class.java)
            val winners = arrayListOf<NotificationUser>(first, second, third)

            // The notification path always highlights the arcade tab; leaderboardType stays "" until
            // a tab is tapped.
            textViewTitleArcade.setTextColor(Color.WHITE)
            textViewTitleTimeTrial.setTextColor(ContextCompat.getColor(applicationContext, R.color.leaderboard_inactive))
            this.setWinners(winners)
        } else {
            // Any value other than "arcade" falls through to the time trial board.
            this.leaderboardType = this.intent.getStringExtra("leaderboardType")

            if (this.leaderboardType == "arcade") {
                this.filterArcadeWinners()
            } else {
                this.filterTimeTrialWinners()
            }
        }
    }

    /**
     * Back simply closes this screen.
     */
    override fun onBackPressed() {
        this.finish()
    }

    /**
     * Sets the type and tab colours before sending, so the reply's request id matches the type
     * that handleAPIRequest checks.
     */
    private fun filterArcadeWinners() {
        this.leaderboardType = "arcade"
        this.textViewTitleArcade.setTextColor(Color.WHITE)
        this.textViewTitleTimeTrial.setTextColor(ContextCompat.getColor(applicationContext, R.color.leaderboard_inactive))

        // Each tab's request id names its type, so handleAPIRequest renders only the reply for
        // the tab last chosen.
        APIManager.instance.sendRequest(this, APIManager.instance.dorvaliaEndpoint.getLastWeekWinners("arcade", "lastWeek"), "getLastWeekWinners/arcade")
    }

    /**
     * Mirrors filterArcadeWinners for the time trial board; tapping the active tab again sends a
     * fresh request.
     */
    private fun filterTimeTrialWinners() {
        this.leaderboardType = "timetrial"
        this.textViewTitleArcade.setTextColor(ContextCompat.getColor(applicationContext, R.color.leaderboard_inactive))
        this.textViewTitleTimeTrial.setTextColor(Color.WHITE)

        APIManager.instance.sendRequest(this, APIManager.instance.dorvaliaEndpoint.getLastWeekWinners("timetrial", "lastWeek"), "getLastWeekWinners/timetrial")
    }

    /**
     * Expects the list ordered first, second, third; fewer than three entries throw
     * IndexOutOfBoundsException. Avatars load cropped to a circle.
     */
    private fun setWinners(winners: ArrayList<NotificationUser>) {
        val firstWinner = winners.get(0)
        val secondWinner = winners.get(1)
        val thirdWinner = winners.get(2)

        HelperUtil.loadImageViaContext(this, imageViewFirstWinnerAvatar, firstWinner.avatar, GlideHelper.Transformation.CIRCLE)
        HelperUtil.loadImageViaContext(this, imageViewSecondWinnerAvatar, secondWinner.avatar, GlideHelper.Transformation.CIRCLE)
        HelperUtil.loadImageViaContext(this, imageViewThirdWinnerAvatar, thirdWinner.avatar, GlideHelper.Transformation.CIRCLE)

        textViewFirstWinnerName.text = firstWinner.username
        textViewSecondWinnerName.text = secondWinner.username
        textViewThirdWinnerName.text = thirdWinner.username

        // Points are shown as whole numbers through toInt(); a fractional value such as 152.7 is
        // cut down to 152 rather than rounded.
        textViewFirstWinnerPoint.text = firstWinner.points.toInt().toString()
        textViewSecondWinnerPoint.text = secondWinner.points.toInt().toString()
        textViewThirdWinnerPoint.text = thirdWinner.points.toInt().toString()
    }

    /**
     * Error handling is left entirely to BaseActivity; the podium keeps whatever it showed before.
     */
    override fun apiRequestFailed(error: Throwable, requestId: String) {
        super.apiRequestFailed(error, requestId)
    }

    /**
     * The branch key is computed from the current leaderboardType, so if the user requests arcade
     * and then switches to time trial, a late "getLastWeekWinners/arcade" reply matches nothing
     * and is ignored. The data is cast unchecked to a list of NotificationUser.
     */
    override fun handleAPIRequest(data: Any, requestId: String) {
        when (requestId) {
            "getLastWeekWinners/" + this.leaderboardType -> {
                this.setWinners(data as ArrayList<NotificationUser>)
            }
        }
    }

    /**
     * Tab taps reload the matching board; the back arrow behaves like onBackPressed.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.textViewTitleArcade -> {
                this.filterArcadeWinners()
            }
            R.id.textViewTitleTimeTrial -> {
                this.filterTimeTrialWinners()
            }
            R.id.imageViewBackButton -> {
                this.finish()
            }
        }
    }
}

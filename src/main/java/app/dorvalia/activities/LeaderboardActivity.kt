/*
 * Shows a paged weekly leaderboard with an arcade board and a time-trial board, and lets the user
 * switch boards, open a player's profile or open last week's winners. Each switch resets the page
 * counter, clears the loaded rows, fills the current-user header and sends the first request.
 * After that, the adapter asks for further pages through its load-more listener, which calls
 * loadLeaderboard. Replies arrive in handleAPIRequest, which keeps only those tagged with the
 * current switch count and turns paging off after a short page. onCreate has to build the adapter
 * before the first switch, because the switch writes to the adapter's listener.
 */
package app.dorvalia.activities

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import app.dorvalia.R
import app.dorvalia.adapters.LeaderboardAdapter
import app.dorvalia.interfaces.APIInterface
import app.dorvalia.interfaces.LeaderboardUserClickListener
import app.dorvalia.interfaces.LoadMoreInterface
import app.dorvalia.managers.APIManager
import app.dorvalia.managers.AnalyticsManager
import app.dorvalia.managers.TypeFaceManager
import app.dorvalia.managers.UserManager
import app.dorvalia.models.DorvaliaLeaderboardUserModel
import app.dorvalia.utils.HelperUtil

import com.briridex.ui.image.GlideHelper
import com.briridex.ui.recyclerview.LinearLayoutManagerWrapper
import com.briridex.ui.recyclerview.VerticalSpaceItemDecoration

import kotlinx.android.synthetic.main.activity_leaderboard.*

class LeaderboardActivity: BaseActivity(), APIInterface, LeaderboardUserClickListener, View.OnClickListener {


    // Set in onCreate before filterArcadeLeaderboard runs. Reading it earlier throws
    // UninitializedPropertyAccessException.
    private lateinit var leaderboardAdapter: LeaderboardAdapter
    // Rows of the board on screen, in arrival order. The list is given to the adapter, cleared on
    // every switch and extended by every accepted reply.
    private var leaderboardObjects = arrayListOf<DorvaliaLeaderboardUserModel>()

    // The last page requested. The starting value of 1 is never sent: each switch sets it to 0,
    // and loadLeaderboard raises it to 1 before the first request.
    private var page = 1
    // Page size. A reply with fewer rows than this is treated as the last page.
    private var limit = 20

    // Holds "arcade" or "timetrial" once a board is chosen. It is sent with every request and
    // passed on to the winners screen.
    private var leaderboardType: String = ""
    // Counts the board switches. It tags each request, so a reply to a request sent before the
    // last switch is dropped.
    private var boardSwitches = 0


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_leaderboard)

        AnalyticsManager.getInstance().logScreen(this, "leaderboard")

        textViewArcadeTitle.typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.SEMIBOLD)
        textViewTimeTrialTitle.typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.SEMIBOLD)
        textViewUserLevel.typeface = TypeFaceManager.getPoetsenOne()
        textViewLeaderboardUserPoint.typeface = TypeFaceManager.getPoetsenOne()
        textViewUserRank.typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.BOLD)
        textViewUserName.typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.BOLD)
        textViewUserBest.typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.BOLD)
        buttonSeeWinners.typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.BOLD)
        textViewLeaderboardRank.typeface =  TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.REGULAR)
        textViewLeaderBoardUserName.typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.REGULAR)

        textViewArcadeTitle.setOnClickListener(this)
        textViewTimeTrialTitle.setOnClickListener(this)
        imageViewExitLeaderboard.setOnClickListener(this)
        buttonSeeWinners.setOnClickListener(this)
        relativeLayoutCurrentUser.setOnClickListener(this)

        this.leaderboardAdapter = LeaderboardAdapter(applicationContext, this.leaderboardObjects, this)
        val mLayoutManager = LinearLayoutManagerWrapper(this, LinearLayoutManager.VERTICAL, false)

        recyclerViewLeaderBoard.layoutManager = mLayoutManager
        recyclerViewLeaderBoard.addItemDecoration(VerticalSpaceItemDecoration(30))
        recyclerViewLeaderBoard.adapter = this.leaderboardAdapter

        this.filterArcadeLeaderboard()
    }

    // Raises the page first and then requests it, so each call, whether from a switch or from
    // load-more, asks for the next unseen page. Example: a switch sets page to 0, this call sends
    // page 1, and the next load-more sends page 2.
    fun loadLeaderboard() {
        this.page += 1
        // The id carries the switch count, for example "getDorvaliaLeaderBoard2" after the second
        // switch. handleAPIRequest compares replies against this exact string.
        APIManager.getInstance().sendRequest(this, APIManager.getInstance().dorvaliaEndpoint.getDorvaliaLeaderboard(this.leaderboardType, "weekly", this.page, this.limit), "getDorvaliaLeaderBoard" + this.boardSwitches)
    }

    private fun filterArcadeLeaderboard() {
        this.leaderboardType = "arcade"
        this.page = 0
        // The counter is raised before loadLeaderboard runs, so the first request for this board
        // already carries the new tag.
        this.boardSwitches += 1
        this.leaderboardObjects.clear()
        // A fresh listener is set on every switch because a short page on the previous board sets
        // it to null. Without this, the new board could never load a second page.
        this.leaderboardAdapter.loadMoreListener = object: LoadMoreInterface {
            override fun loadMore() {
                loadLeaderboard()
            }
        }
        textViewArcadeTitle.setTextColor(Color.WHITE)
        textViewTimeTrialTitle.setTextColor(ContextCompat.getColor(applicationContext, R.color.leaderboard_inactive))


        // The header shows the signed-in user's weekly arcade rank and points. With nobody signed
        // in, the header row is hidden instead.
        if (UserManager.isLoggedIn()) {
            textViewLeaderboardRank.text = UserManager.getInstance().dorvaliaUser.rank.weekly.arcade.toString()
            HelperUtil.loadImageViaContext(applicationContext, imageViewLeaderboardAvatar, UserManager.getInstance().dorvaliaUser.avatar, GlideHelper.Transformation.NONE)
            textViewUserLevel.text = UserManager.getInstance().dorvaliaUser.level.toString()
            textViewLeaderBoardUserName.text = UserManager.getInstance().dorvaliaUser.username
            textViewLeaderboardUserPoint.text = UserManager.getInstance().dorvaliaUser.points.arcade.weekly.toString()
        } else {
            relativeLayoutCurrentUser.visibility = View.GONE
        }
        this.loadLeaderboard()
    }

    // Same steps, in the same order, as filterArcadeLeaderboard. Only the type string, the
    // highlighted tab, and the rank and points fields read for the header differ.
    private fun filterTimeTrialLeaderboard() {
        this.leaderboardType = "timetrial"
        this.page = 0
        this.boardSwitches += 1
        this.leaderboardObjects.clear()
        this.leaderboardAdapter.loadMoreListener = object: LoadMoreInterface {
            override fun loadMore() {
                loadLeaderboard()
            }
        }
        textViewArcadeTitle.setTextColor(ContextCompat.getColor(applicationContext, R.color.leaderboard_inactive))
        textViewTimeTrialTitle.setTextColor(Color.WHITE)
        if (UserManager.isLoggedIn()) {
            textViewLeaderboardRank.text = UserManager.getInstance().dorvaliaUser.rank.weekly.timetrial.toString()
            HelperUtil.loadImageViaContext(applicationContext, imageViewLeaderboardAvatar, UserManager.getInstance().dorvaliaUser.avatar, GlideHelper.Transformation.NONE)
            textViewUserLevel.text = UserManager.getInstance().dorvaliaUser.level.toString()
            textViewLeaderBoardUserName.text = UserManager.getInstance().dorvaliaUser.username
            textViewLeaderboardUserPoint.text = UserManager.getInstance().dorvaliaUser.points.timetrial.weekly.toString()
        } else {
            relativeLayoutCurrentUser.visibility = View.GONE
        }
        this.loadLeaderboard()
    }

    private fun startLastWeekWinnersActivity() {
        val intent = Intent(applicationContext, WinnersActivity::class.java)
        // The winners screen receives whichever board is selected at the moment of the tap.
        intent.putExtra("leaderboardType", this.leaderboardType)
        startActivity(intent)
    }

    override fun onClickUser(userId: String) {
        val profileActivity = Intent(this, ProfileActivity::class.java)
        // ProfileActivity receives the tapped row's id under the "userId" key.
        profileActivity.putExtra("userId",userId)
        startActivity(profileActivity)
    }

    // Handles taps from the five views registered in onCreate. Tapping a tab reloads that board
    // from page 1 even when it is already shown.
    override fun onClick(v: View) {
        when (v.id) {
            R.id.textViewArcadeTitle -> { this.filterArcadeLeaderboard() }
            R.id.textViewTimeTrialTitle -> { this.filterTimeTrialLeaderboard() }
            R.id.imageViewExitLeaderboard -> { this.finish() }
            R.id.buttonSeeWinners -> { this.startLastWeekWinnersActivity() }
            R.id.relativeLayoutCurrentUser -> {  }
        }
    }

    /**
     * Each response's rows are appended to the rows already loaded for the current board; a late
     * reply to a request sent before the last board switch is dropped.
     */
    override fun handleAPIRequest(data: Any, requestId: String) {
        if (requestId == "getDorvaliaLeaderBoard" + this.boardSwitches) {
            // The cast checks only that the reply is an ArrayList. The element type is not checked
            // at run time.
            val list =  data as ArrayList<DorvaliaLeaderboardUserModel>
            this.leaderboardObjects.addAll(list)
            // Example with limit 20: a 20-row reply leaves paging on, while a 13-row reply removes
            // the listener and no further page is requested. If the board holds an exact multiple
            // of 20 rows, the next request returns 0 rows, and that short reply ends paging.
            if (list.size < this.limit) {
                this.leaderboardAdapter.loadMoreListener = null
            }
            // Runs after every accepted reply, whether or not the reply ended paging.
            this.leaderboardAdapter.notifyDataSetChanged()
        }
    }

    override fun apiRequestFailed(error: Throwable, requestId: String) {
        // Failures go to the default body declared in APIInterface. The qualifier picks that
        // supertype's implementation.
        super<APIInterface>.apiRequestFailed(error, requestId)
    }

}

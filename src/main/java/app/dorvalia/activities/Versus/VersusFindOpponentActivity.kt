/*
 * Shows the versus-mode screen: a games tab listing the user's active games and an invitations tab
 * split into incoming and outgoing challenge requests, plus a button that asks the server for a
 * random opponent. Every server call goes through APIManager.sendRequest with a request name, and
 * the reply comes back to handleAPIRequest or apiRequestFailed under that same name. Replies fill
 * gameObjects or the two invitation lists, and updateUI then rebuilds gameOpponentStatusObjects,
 * the single list the adapter draws. The flags isGamesTabActive, isUserInIncomingTab and
 * isUserInOutgoingTab pick the tab, and which list is fetched and drawn.
 */
package app.dorvalia.activities.Versus

import android.app.AlertDialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v4.app.NotificationManagerCompat
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View

import app.dorvalia.R
import app.dorvalia.activities.BaseActivity
import app.dorvalia.activities.GameModeActivity
import app.dorvalia.activities.InitialActivity
import app.dorvalia.activities.SearchActivity
import app.dorvalia.adapters.VersusFindOpponentAdapter
import app.dorvalia.interfaces.APIInterface
import app.dorvalia.interfaces.ActiveGamesClickListener
import app.dorvalia.interfaces.InvitationApprovalClickListener
import app.dorvalia.interfaces.InvitationsTitleClickListener
import app.dorvalia.managers.APIManager
import app.dorvalia.managers.AnalyticsManager
import app.dorvalia.managers.GameMode
import app.dorvalia.managers.DorvaliaSessionManager
import app.dorvalia.managers.TypeFaceManager
import app.dorvalia.managers.UserManager
import app.dorvalia.models.Game
import app.dorvalia.models.Opponent
import app.dorvalia.models.Response

import com.briridex.ui.recyclerview.LinearLayoutManagerWrapper
import com.briridex.ui.recyclerview.VerticalSpaceItemDecoration

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_versus_find_opponent.*

class VersusFindOpponentActivity : BaseActivity(), View.OnClickListener, APIInterface, InvitationsTitleClickListener, InvitationApprovalClickListener, ActiveGamesClickListener, SwipeRefreshLayout.OnRefreshListener {

    // The adapter's backing list, rebuilt only by updateUI, except for the in-place row swap after
    // an approval. In the games tab it holds the Game objects in gameObjects order. In the
    // invitations tab it holds the "titles" marker, then the incoming entries, then the outgoing
    // ones.
    private val gameOpponentStatusObjects = ArrayList<Any>()

    // Created in onCreate with gameOpponentStatusObjects itself, so any change to that list only
    // shows after a notify call.
    private lateinit var findOpponentAdapter: VersusFindOpponentAdapter
    // Built anew each time a newGame reply has code 7. The two button listeners set up there are
    // what dismiss it.
    private lateinit var dialogNoOpponentFound: AlertDialog
    // True while the incoming sub-tab is showing. updateUI and onRefresh read it to choose the
    // empty message and the request to repeat.
    private var isUserInIncomingTab: Boolean = false
    // Holds the last getIncomingChallengeRequests reply. It is cleared when the outgoing sub-tab
    // is chosen, so only one invitation list fills the screen at a time.
    private val incomingInvitationsObjecs = ArrayList<Any>()
    private val outgoingInvitationsObjecs = ArrayList<Any>()
    // Remembered across tab switches. filterInvitations uses it to open the outgoing sub-tab again
    // if that was the last one chosen.
    private var isUserInOutgoingTab: Boolean = false
    // The last getActiveGames reply. Adapter positions index into it directly, which only lines up
    // while the games tab shows this list unchanged and in the same order.
    private val gameObjects = ArrayList<Game>()
    // Starts true, so the screen opens on the games tab unless onResume finds the
    // incoming-challenge extra.
    private var isGamesTabActive = true
    // Saved on a challenge click so the reply or failure handler can update the same row after the
    // request returns.
    private var activeGamesClickedItemPosition: Int = 0
    // Row position of the approved invitation. The approveChallenge reply puts a new Game into
    // gameOpponentStatusObjects at this index.
    private var approveInivitationPosition: Int = 0
    private lateinit var popUp: View

    // setContentView has to run before any synthetic view property is touched. The game mode set
    // here is the value that the newGame and getActiveGames requests send.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The status bar colour can only be set on Lollipop and later, so older devices keep the
        // theme colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            window.statusBarColor = ContextCompat.getColor(this, R.color.colorVersusStatus)

        setContentView(R.layout.activity_versus_find_opponent)

        DorvaliaSessionManager.getInstance().gameMode = GameMode.VERSUS
        DorvaliaSessionManager.getInstance().isUserActive = true

        this.buttonFindOpponent.typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.BOLD)
        this.textViewInvitations.typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.SEMIBOLD)
        this.textViewGames.typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.SEMIBOLD)
        this.textViewTitleVersus.typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.SEMIBOLD)
        this.textViewTitleVersusContent.typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.REGULAR)
        this.textViewTitleInitialMessage.typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.MEDIUM)
        this.buttonAllowNotification.typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.SEMIBOLD)
        this.textViewPendingGameCount.typeface = TypeFaceManager.poetsenOne
        this.textViewPendingInvitationCount.typeface = TypeFaceManager.poetsenOne
        this.textViewInvitations.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
        this.textViewInvitations.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.versus_inactive))

        this.imageViewBackButton.setOnClickListener(this)
        this.searchOpponentIcon.setOnClickListener(this)
        this.buttonFindOpponent.setOnClickListener(this)
        this.relativeLayoutGames.setOnClickListener(this)
        this.relativeLayoutInvitations.setOnClickListener(this)
        this.buttonAllowNotification.setOnClickListener(this)

        // The adapter calls this activity back through the three listener fields set just below:
        // title taps, approve or reject taps, and active-game taps.
        findOpponentAdapter = VersusFindOpponentAdapter(gameOpponentStatusObjects, getApplicationContext())
        findOpponentAdapter.invitationsTitleClickListener = this
        findOpponentAdapter.invitationApprovalClickListener = this
        findOpponentAdapter.activeGamesClickListener = this

        this.swipeRefreshGames.setOnRefreshListener(this)

        val verticalLayoutManager = LinearLayoutManagerWrapper(this, LinearLayoutManager.VERTICAL, false)

        // Adds 30 units of vertical space between rows.
        this.recyclerViewGameStatus.addItemDecoration(VerticalSpaceItemDecoration(30))
        this.recyclerViewGameStatus.layoutManager = verticalLayoutManager
        this.recyclerViewGameStatus.adapter = findOpponentAdapter
    }

    // Reloads a tab each time the screen comes to the front, so returning from a game or from
    // search shows fresh data.
    override fun onResume() {
        super.onResume()

        // The extra is compared as the string "true", not as a boolean. Rewriting it to "false" on
        // this activity's own intent means later resumes open the games tab instead of the
        // invitations again.
        if (intent.getStringExtra("isIncomingChallangeRequest") == "true") {
            filterInvitations()
            intent.putExtra("isIncomingChallangeRequest", "false")
        }else {
            filterGames()
        }

        // The button follows the user's waitingForOpponent flag, so a search started earlier is
        // still shown as searching after the screen is reopened.
        if (UserManager.getInstance().dorvaliaUser.waitingForOpponent) {
            this.buttonFindOpponent.background = ContextCompat.getDrawable(getApplicationContext(), R.drawable.background_searching_opponent)
            this.buttonFindOpponent.text = resources.getString(R.string.txt_title_searching_opponent)
            this.buttonFindOpponent.isClickable = false
        } else {
            this.buttonFindOpponent.background = ContextCompat.getDrawable(getApplicationContext(), R.drawable.background_rounded_corners_winners_button)
            this.buttonFindOpponent.text = resources.getString(R.string.txt_title_find_opponent)
            this.buttonFindOpponent.isClickable = true
        }
    }

    // Clears the session's isUserInGamePage flag when the screen is destroyed.
    override fun onDestroy() {
        DorvaliaSessionManager.getInstance().isUserInGamePage = false
        super.onDestroy()
    }

    // Puts the button into its searching state and disables it before sending, so a second tap
    // cannot send a second newGame request while one is pending.
    private fun findRandomOpponent() {
        AnalyticsManager.getInstance().logSelectContent("versus", "random")
        this.buttonFindOpponent.background = ContextCompat.getDrawable(getApplicationContext(), R.drawable.background_searching_opponent)
        this.buttonFindOpponent.text = resources.getString(R.string.txt_title_searching_opponent)
        this.buttonFindOpponent.isClickable = false
        // This flag is set to true here and back to false only when the request fails. onResume
        // reads it.
        UserManager.getInstance().dorvaliaUser.waitingForOpponent = true

        // The reply arrives in handleAPIRequest under "newGame", and a failure arrives in
        // apiRequestFailed, which restores the button.
        APIManager.getInstance().sendRequest(this@VersusFindOpponentActivity,
                APIManager.getInstance().dorvaliaEndpoint.newGame(UserManager.getInstance().dorvaliaUser.id, UserManager.getInstance().accessToken, DorvaliaSessionManager.getInstance().gameMode.value),
                "newGame")
    }

    // Switches the header to the games tab and requests the active games. The list is redrawn only
    // when the reply reaches updateUI.
    private fun filterGames() {
        // The incoming flag is cleared, so updateUI and onRefresh treat the screen as the games
        // list. The outgoing flag stays, so Invitations opens the last chosen sub-tab again.
        isUserInIncomingTab = false

        this.textViewGames.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.color_invitations_active))
        this.textViewInvitations.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.color_invitations_inactive))

        this.gamesIndicator.visibility = View.VISIBLE
        this.invitationIndicator.visibility = View.INVISIBLE

        // Set before the request goes out, so the reply's updateUI treats the data as the games
        // list.
        isGamesTabActive = true
        APIManager.getInstance().sendRequest(this@VersusFindOpponentActivity,
                APIManager.getInstance().dorvaliaEndpoint.getActiveGames(UserManager.getInstance().dorvaliaUser.id, DorvaliaSessionManager.getInstance().gameMode.value),
                "getActiveGames")
    }

    // Switches the header to invitations, empties both invitation lists and fetches one sub-tab.
    // Outgoing is fetched if it was the last sub-tab chosen; otherwise incoming is fetched. On
    // first use isUserInOutgoingTab is false, so incoming is loaded.
    private fun filterInvitations() {
        this.textViewGames.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.color_invitations_inactive))
        this.textViewInvitations.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.color_invitations_active))

        this.gamesIndicator.visibility = View.INVISIBLE
        this.invitationIndicator.visibility = View.VISIBLE

        incomingInvitationsObjecs.clear()
        outgoingInvitationsObjecs.clear()
        findOpponentAdapter.notifyDataSetChanged()

        if (isUserInOutgoingTab)
            APIManager.getInstance().sendRequest(this@VersusFindOpponentActivity,
                    APIManager.getInstance().dorvaliaEndpoint.getOutcomingChallengeRequests(UserManager.getInstance().dorvaliaUser.id, "user"),
                    "getOutgoingChallengeRequests")
        else {
            APIManager.getInstance().sendRequest(this@VersusFindOpponentActivity,
                    APIManager.getInstance().dorvaliaEndpoint.getIncomingChallengeRequests(UserManager.getInstance().dorvaliaUser.id, "others"),
                    "getIncomingChallengeRequests")
            // Set only on the incoming path. On the outgoing path isUserInIncomingTab keeps
            // whatever value it had.
            isUserInIncomingTab = true
        }

        // Turned off after the request is sent. The reply is handled later through
        // handleAPIRequest, whose updateUI reads this flag.
        isGamesTabActive = false
    }

    // Called by the adapter's title row. Only "incoming" and "outgoing" do anything: each sets the
    // two sub-tab flags, empties the other sub-tab's list and fetches its own. Any other title is
    // ignored.
    override fun invitationTitleClicked(title: String) {
        if (title == "incoming") {
            isUserInIncomingTab = true
            isUserInOutgoingTab = false

            outgoingInvitationsObjecs.clear()
            findOpponentAdapter.notifyDataSetChanged()

            APIManager.getInstance().sendRequest(this@VersusFindOpponentActivity,
                    APIManager.getInstance().dorvaliaEndpoint.getIncomingChallengeRequests(UserManager.getInstance().dorvaliaUser.id, "others"),
                    "getIncomingChallengeRequests")

        } else if (title == "outgoing") {
            isUserInIncomingTab = false
            isUserInOutgoingTab = true

            incomingInvitationsObjecs.clear()
            findOpponentAdapter.notifyDataSetChanged()

            APIManager.getInstance().sendRequest(this@VersusFindOpponentActivity,
                    APIManager.getInstance().dorvaliaEndpoint.getOutcomingChallengeRequests(UserManager.getInstance().dorvaliaUser.id, "user"),
                    "getOutgoingChallengeRequests")
        }
    }

    // Status 0 approves and 1 rejects; any other value does nothing. Both paths lower the local
    // pending-invitation count and refresh the badges before the server replies. Rejecting drops
    // the row at once, while approving waits for the approveChallenge reply to replace the row.
    override fun invitationApprovalStatusChanged(status: Int, position: Int, userId: String, requestId: String) {
        if (status == 0) {
            AnalyticsManager.getInstance().logSelectContent("versus", "approve")
            UserManager.getInstance().pendingInvitationCount = UserManager.getInstance().pendingInvitationCount - 1
            updateTabIndicator()

            APIManager.getInstance().sendRequest(this@VersusFindOpponentActivity,
                    APIManager.getInstance().dorvaliaEndpoint.challengeUser(UserManager.getInstance().dorvaliaUser.id, UserManager.getInstance().accessToken, "versus", userId),
                    "approveChallenge")

            // Remembered for the approveChallenge branch of handleAPIRequest, which replaces this
            // row with a startable game.
            approveInivitationPosition = position
        } else if (status == 1) {
            AnalyticsManager.getInstance().logSelectContent("versus", "reject")
            UserManager.getInstance().pendingInvitationCount = UserManager.getInstance().pendingInvitationCount - 1
            updateTabIndicator()

            findOpponentAdapter.removeInvitation(position)
            APIManager.getInstance().sendRequest(this@VersusFindOpponentActivity,
                    APIManager.getInstance().dorvaliaEndpoint.denyInvitation(UserManager.getInstance().dorvaliaUser.id, requestId, UserManager.getInstance().accessToken),
                    "denyInvitation")
        }
    }

    // The caller string tells which view was tapped. "buttonGameStatus" acts on the game's status,
    // "opponentName" opens the results screen, and other values are ignored.
    override fun onActiveGameClick(status: Int, gameId: Int, opponent: Opponent, totalQuestions: Int, caller: String, position: Int) {
        //status -> 1 send challange 2 start game
        if (caller == "buttonGameStatus") {

            activeGamesClickedItemPosition = position
            if (status == 1) {
                // Marked as status 3 before the server answers. If the request fails,
                // apiRequestFailed puts it back to 1. For example, tapping row 2 with status 1
                // shows status 3 at once and reverts to 1 on error.
                gameObjects[position].status = 3
                findOpponentAdapter.notifyItemChanged(position)

                AnalyticsManager.getInstance().logSelectContent("versus", "challenge")
                APIManager.getInstance().sendRequest(this@VersusFindOpponentActivity,
                        APIManager.getInstance().dorvaliaEndpoint.challengeUser(UserManager.getInstance().dorvaliaUser.id, UserManager.getInstance().accessToken, "versus", opponent.id),
                        "challengeUser")

            } else if (status == 2) {
                startVersusGameActivity(gameId, totalQuestions, opponent)
            }

        } else if (caller == "opponentName") {
            // Passes the opponent id, game id and question count as extras for the results screen.
            val showGameResultIntent = Intent(getApplicationContext(), VersusShowResultsActivity::class.java)
            showGameResultIntent.putExtra("opponentId", opponent.id)
            showGameResultIntent.putExtra("gameId", gameId)
            showGameResultIntent.putExtra("totalQuestions", totalQuestions)
            showGameResultIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(showGameResultIntent)
        }

    }

    // Inflates a fresh pop-up layout on every call and applies the fonts to its texts and buttons.
    // handleAPIRequest then fills in the texts and the button actions.
    private fun setUpPopUpView() {
        AnalyticsManager.getInstance().logScreen(this, "no_match")
        popUp = LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_pop_up_view, null)
        popUp.findViewById<AppCompatTextView>(R.id.textViewAbove).typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.REGULAR)
        popUp.findViewById<AppCompatTextView>(R.id.textViewSecond).typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.MEDIUM)
        popUp.findViewById<AppCompatTextView>(R.id.textViewCenter).typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.REGULAR)
        popUp.findViewById<AppCompatButton>(R.id.actionButtonFirst).typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.REGULAR)
        popUp.findViewById<AppCompatButton>(R.id.actionButtonSecond).typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.REGULAR)
    }

    // The game id and question count go to the next screen through the session singleton, and the
    // opponent goes as an extra that may be null. The isNotification extra is passed on only when
    // this screen was itself opened with it.
    private fun startVersusGameActivity(gameId: Int, totalQuestions: Int, opponent: Opponent?) {
        val startVersusGameIntent = Intent(this@VersusFindOpponentActivity, VersusStartGameActivity::class.java)
        DorvaliaSessionManager.getInstance().versusTotalQuestion = totalQuestions
        DorvaliaSessionManager.getInstance().gameId = gameId
        startVersusGameIntent.putExtra("opponentInfo", opponent)
        if (intent.getBooleanExtra("isNotification", false))
            startVersusGameIntent.putExtra("isNotification", true)
        startActivity(startVersusGameIntent)
    }

    // Rebuilds the adapter list from the flags and the fetched lists. With zero games in the games
    // tab, the empty panel shows instead of rows. In the invitations tab, an empty current sub-tab
    // also shows the empty panel, but the "titles" row is still added so the incoming and outgoing
    // switch stays reachable.
    private fun updateUI() {
        gameOpponentStatusObjects.clear()
        // The isUserInIncomingTab check keeps the games-empty message from appearing while
        // incoming invitations are being shown.
        if (gameObjects.size == 0 && isGamesTabActive && !isUserInIncomingTab) {

            this.relativeLayoutEmptyGames.visibility = View.VISIBLE
            this.textViewTitleInitialMessage.text = resources.getString(R.string.txt_title_initial_versus_mode_message)
            this.textViewTitleVersusContent.text = resources.getString(R.string.txt_message_versus_content)

            // The allow-notifications button and its text are shown only when the system reports
            // notifications as disabled for the app.
            val isNotificationEnabled = NotificationManagerCompat.from(getApplicationContext()).areNotificationsEnabled()

            if (!isNotificationEnabled) {
                this.buttonAllowNotification.visibility = View.VISIBLE
                this.textViewNotificationContent.visibility = View.VISIBLE
            } else {
                this.buttonAllowNotification.visibility = View.GONE
                this.textViewNotificationContent.visibility = View.GONE
            }

        } else {
            this.relativeLayoutEmptyGames.visibility = View.GONE

            if (isGamesTabActive) {
                // In this branch the rows are exactly gameObjects in order. onActiveGameClick and
                // the challenge handlers rely on that when they use an adapter position as a
                // gameObjects index.
                gameOpponentStatusObjects.addAll(gameObjects)
            } else {
                if (incomingInvitationsObjecs.size == 0 && isUserInIncomingTab) {
                    this.relativeLayoutEmptyGames.visibility = View.VISIBLE
                    this.textViewTitleInitialMessage.text = resources.getString(R.string.txt_no_incoming_invitation)
                    this.textViewTitleVersusContent.text = resources.getString(R.string.txt_message_challenge_incoming)

                    // Both invitation lists are emptied here as well, so the additions below
                    // contribute only the "titles" marker.
                    incomingInvitationsObjecs.clear()
                    outgoingInvitationsObjecs.clear()

                } else if (outgoingInvitationsObjecs.size == 0 && isUserInOutgoingTab) {
                    this.relativeLayoutEmptyGames.visibility = View.VISIBLE
                    this.textViewTitleInitialMessage.text = resources.getString(R.string.txt_no_outgoing_invitation)
                    this.textViewTitleVersusContent.text = resources.getString(R.string.txt_message_outgoing_challenge_search)

                    incomingInvitationsObjecs.clear()
                    outgoingInvitationsObjecs.clear()

                }

                // A plain string is placed ahead of the invitation entries. Incoming entries are
                // appended first, then outgoing ones.
                gameOpponentStatusObjects.add("titles")
                gameOpponentStatusObjects.addAll(incomingInvitationsObjecs)
                gameOpponentStatusObjects.addAll(outgoingInvitationsObjecs)
            }
        }

        // The badges are refreshed on every rebuild, because the count of startable games depends
        // on the gameObjects just loaded.
        updateTabIndicator()
        findOpponentAdapter.notifyDataSetChanged()
    }

    // Sets the two tab badges. If neither pending counter in UserManager is positive, both badges
    // are hidden whatever the lists hold. Otherwise the games badge counts the games with status 2
    // in gameObjects: with 2 such games and pendingVersusGameCount 3 it shows 2; with 3 and 3 it
    // shows 3; with 0 it is hidden.
    private fun updateTabIndicator() {
        if (UserManager.getInstance().pendingVersusGameCount <= 0 && UserManager.getInstance().pendingInvitationCount <= 0) {
            this.textViewPendingInvitationCount.visibility = View.GONE
            this.textViewPendingGameCount.visibility = View.GONE
        } else {

            var itemCount = 0
            if (gameObjects.size > 0) {
                for (i in 0 until gameObjects.size) {
                    if (gameObjects[i].status == 2) {
                        itemCount++
                    }
                }
            }

            // The invitation badge comes only from the stored counter, which
            // invitationApprovalStatusChanged lowers by one on each approve or reject.
            if (UserManager.getInstance().pendingInvitationCount > 0) {
                this.textViewPendingInvitationCount.visibility = View.VISIBLE
                this.textViewPendingInvitationCount.text = UserManager.getInstance().pendingInvitationCount.toString()
            } else {
                this.textViewPendingInvitationCount.visibility = View.GONE
            }

            if (itemCount == UserManager.getInstance().pendingVersusGameCount && itemCount > 0) {
                this.textViewPendingGameCount.visibility = View.VISIBLE
                this.textViewPendingGameCount.text = UserManager.getInstance().pendingVersusGameCount.toString()
            } else if (itemCount > 0) {
                this.textViewPendingGameCount.visibility = View.VISIBLE
                this.textViewPendingGameCount.text = itemCount.toString()
            } else {
                this.textViewPendingGameCount.visibility = View.GONE
            }
        }
    }

    // Pull-to-refresh repeats the request for whichever list is showing. If the games tab is not
    // active and the incoming sub-tab is not showing, the outgoing list is fetched. The reply
    // handlers stop the spinner.
    override fun onRefresh() {
        if (isGamesTabActive) {
            APIManager.getInstance().sendRequest(this@VersusFindOpponentActivity,
                    APIManager.getInstance().dorvaliaEndpoint.getActiveGames(UserManager.getInstance().dorvaliaUser.id, DorvaliaSessionManager.getInstance().gameMode.value),
                    "getActiveGames")
        } else if (isUserInIncomingTab) {
            APIManager.getInstance().sendRequest(this@VersusFindOpponentActivity,
                    APIManager.getInstance().dorvaliaEndpoint.getIncomingChallengeRequests(UserManager.getInstance().dorvaliaUser.id, "others"),
                    "getIncomingChallengeRequests")
        } else {
            APIManager.getInstance().sendRequest(this@VersusFindOpponentActivity,
                    APIManager.getInstance().dorvaliaEndpoint.getOutcomingChallengeRequests(UserManager.getInstance().dorvaliaUser.id, "user"),
                    "getOutgoingChallengeRequests")
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.imageViewBackButton -> onBackPressed()
            R.id.searchOpponentIcon -> {
                AnalyticsManager.getInstance().logSelectContent("versus", "search")
                val searchOpponentIntent = Intent(this, SearchActivity::class.java)
                startActivity(searchOpponentIntent)
            }
            // Opening a tab only changes the header and sends a request. The list changes when the
            // reply arrives.
            R.id.buttonFindOpponent -> findRandomOpponent()
            R.id.relativeLayoutGames -> filterGames()
            R.id.relativeLayoutInvitations -> filterInvitations()
            R.id.buttonAllowNotification -> {
                val intent = Intent()
                // Opens the system's per-app notification settings screen by its class name,
                // passing this app's package name and uid as extras.
                intent.setClassName("com.android.settings", "com.android.settings.Settings\$AppNotificationSettingsActivity")
                intent.putExtra("app_package", packageName)
                intent.putExtra("app_uid", applicationInfo.uid)
                startActivity(intent)
            }
        }
    }

    // Dispatches on the request name given to sendRequest and casts data to the type expected for
    // that request. A name with no branch is ignored.
    override fun handleAPIRequest(data: Any, requestId: String) {
        if (requestId == "newGame") {
            val result = data as Response
            // Code 7 means no opponent was found. The dialog opens, and the user's
            // waitingForOpponent flag and the searching button are left unchanged.
            if (result.code == 7) {
                setUpPopUpView()
                popUp.findViewById<AppCompatTextView>(R.id.textViewAbove).visibility = View.GONE
                popUp.findViewById<AppCompatTextView>(R.id.textViewSecond).text = resources.getString(R.string.txt_title_no_opponent_found)
                popUp.findViewById<AppCompatTextView>(R.id.textViewCenter).text = resources.getString(R.string.txt_title_pop_up_waiting_opponent)
                popUp.findViewById<AppCompatButton>(R.id.actionButtonFirst).text = resources.getString(R.string.txt_title_return_game_modes)
                popUp.findViewById<AppCompatButton>(R.id.actionButtonSecond).text = resources.getString(R.string.txt_close)

                // Set view to alert dialog
                dialogNoOpponentFound = AlertDialog.Builder(this, R.style.CustomAlertDialog).create()
                dialogNoOpponentFound.setView(popUp)
                dialogNoOpponentFound.setCancelable(false)
                dialogNoOpponentFound.show()

                // Create OnClickListener for first button in the custom layout
                popUp.findViewById<AppCompatButton>(R.id.actionButtonFirst).setOnClickListener {
                    val returnMainPage = Intent(this@VersusFindOpponentActivity, GameModeActivity::class.java)
                    startActivity(returnMainPage)
                    dialogNoOpponentFound.dismiss()
                }

                // Create OnClickListener for second button in the custom layout
                popUp.findViewById<AppCompatButton>(R.id.actionButtonSecond).setOnClickListener { dialogNoOpponentFound.dismiss() }

            } else if (result.gameId > 0) {
                startVersusGameActivity(result.gameId, result.totalQuestions, result.opponent)
            }

        } else if (requestId == "getActiveGames") {
            if (gameObjects.size > 0)
                gameObjects.clear()
            // The reply is taken as a list of Game and copied into gameObjects, replacing the
            // previous entries.
            gameObjects.addAll(data as ArrayList<Game>)

            if (swipeRefreshGames.isRefreshing)
                swipeRefreshGames.isRefreshing = false

            updateUI()

        } else if (requestId == "getIncomingChallengeRequests") {
            if (incomingInvitationsObjecs.size > 0)
                incomingInvitationsObjecs.clear()

            if (swipeRefreshGames.isRefreshing)
                swipeRefreshGames.isRefreshing = false

            // Added after the old entries are cleared, so the incoming list holds only this reply.
            incomingInvitationsObjecs.addAll(data as ArrayList<Any>)
            updateUI()

        } else if (requestId == "getOutgoingChallengeRequests") {
            // The incoming list is also cleared here, but only when outgoing entries already
            // existed.
            if (outgoingInvitationsObjecs.size > 0) {
                outgoingInvitationsObjecs.clear()
                incomingInvitationsObjecs.clear()
            }

            if (swipeRefreshGames.isRefreshing)
                swipeRefreshGames.isRefreshing = false

            outgoingInvitationsObjecs.addAll(data as ArrayList<Any>)
            updateUI()

        } else if (requestId == "approveChallenge") {
            // Builds a startable game (status 2, as onActiveGameClick reads it) from the reply. It
            // writes this directly into the adapter list at the stored position; gameObjects is
            // not changed, so the next getActiveGames reload replaces it.
            val result = data as Response

            val game = Game()
            game.status = 2
            game.totalQuestions = result.totalQuestions
            game.opponent = result.opponent
            game.gameId = result.gameId
            // A fixed expiry text for the new row.
            game.expireDateFormatted = "24 saat kaldı"

            gameOpponentStatusObjects[approveInivitationPosition] = game
            findOpponentAdapter.notifyItemChanged(approveInivitationPosition)

        } else if (requestId == "challengeUser") {
            val result = data as Response

            // Code 8 confirms the challenge, so the row keeps the status 3 it was given when
            // clicked.
            if (result.code == 8) {
                gameObjects[activeGamesClickedItemPosition].status = 3
                findOpponentAdapter.notifyItemChanged(activeGamesClickedItemPosition)
            }
        }
    }

    override fun apiRequestFailed(error: Throwable, requestId: String) {
        // A failed request takes back what was shown before it was answered: the pull-to-refresh
        // spinner, the searching button and the challenged row.
        swipeRefreshGames.isRefreshing = false
        if (requestId == "newGame") {
            UserManager.getInstance().dorvaliaUser.waitingForOpponent = false
            this.buttonFindOpponent.background = ContextCompat.getDrawable(getApplicationContext(), R.drawable.background_rounded_corners_winners_button)
            this.buttonFindOpponent.text = resources.getString(R.string.txt_title_find_opponent)
            this.buttonFindOpponent.isClickable = true
        } else if (requestId == "challengeUser") {
            // Puts the row back to status 1 so the challenge button is shown again.
            gameObjects[activeGamesClickedItemPosition].status = 1
            findOpponentAdapter.notifyItemChanged(activeGamesClickedItemPosition)
        }
    }

    // super.onBackPressed runs first. Then, if the screen was opened from a system notification
    // rather than an in-app one, the initial screen is started as a new, cleared task with no
    // transition animation, so the user lands at the app's start instead of leaving it.
    override fun onBackPressed() {
        super.onBackPressed()
        if (intent.getBooleanExtra("isNotification", false) && !DorvaliaSessionManager.getInstance().isInAppNotification) {
            val initialPageIntent = Intent(this, InitialActivity::class.java)
            initialPageIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(initialPageIntent)
            overridePendingTransition(0, 0)
            finish()
        }
    }
}

/*
 * Finds other users and acts on the rows a search returns, including incoming invitations. A
 * search goes to the server under the tag "searchUser" when the user taps the search button,
 * presses Enter, or pastes text. handleAPIRequest then replaces searchObjects, which SearchAdapter
 * shares, and refreshes the list. The adapter calls back into searchStatusButtonClicked and
 * invitationApprovalStatusChanged. These either send a challenge, approve or deny request, or open
 * VersusStartGameActivity. Each response comes back to handleAPIRequest and is matched by its
 * request tag.
 */
package app.dorvalia.activities

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatEditText
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.RelativeLayout

import app.dorvalia.R
import app.dorvalia.activities.Versus.VersusStartGameActivity
import app.dorvalia.adapters.SearchAdapter
import app.dorvalia.interfaces.APIInterface
import app.dorvalia.interfaces.InvitationApprovalClickListener
import app.dorvalia.interfaces.SearchClickListener
import app.dorvalia.managers.APIManager
import app.dorvalia.managers.AnalyticsManager
import app.dorvalia.managers.DorvaliaSessionManager
import app.dorvalia.managers.TypeFaceManager
import app.dorvalia.managers.UserManager
import app.dorvalia.models.Opponent
import app.dorvalia.models.Response
import app.dorvalia.models.DorvaliaUser

import com.briridex.ui.recyclerview.LinearLayoutManagerWrapper
import com.briridex.ui.recyclerview.VerticalSpaceItemDecoration

class SearchActivity : BaseActivity(), View.OnClickListener, APIInterface, SearchClickListener, View.OnKeyListener, TextWatcher, InvitationApprovalClickListener {

    private lateinit var searchAdapter: SearchAdapter
    /**
     * Index of the row whose status button was tapped last. The "challengeUser" response uses it
     * to find the row to update, so a second tap before the response arrives moves it.
     */
    private var searchClickedPosition: Int = 0
    /**
     * Holds users and other row objects of mixed types. The adapter gets this same list, so it
     * must be changed in place and then signalled with a notify call.
     */
    private val searchObjects = ArrayList<Any>()
    /**
     * Turns false after a search with no results and true after one with results. Only
     * paste-triggered searches check it; the button and Enter always search.
     */
    private var isLoaded = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Setting the status bar colour needs API 21 or higher; older devices keep the theme's
        // colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = ContextCompat.getColor(this, R.color.colorVersusStatus)
        }
        setContentView(R.layout.activity_search)
        findViewById<AppCompatTextView>(R.id.textViewTitleSearch).typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.SEMIBOLD)
        findViewById<AppCompatEditText>(R.id.editTextSearch).typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.BOLD)

        findViewById<AppCompatImageView>(R.id.imageViewBackButton).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.buttonSearch).setOnClickListener(this)


        searchAdapter = SearchAdapter(this.searchObjects, this.applicationContext)
        searchAdapter.listener = this
        searchAdapter.incomingInvitationsClickListener = this
        findViewById<AppCompatEditText>(R.id.editTextSearch).setOnKeyListener(this)
        val searchLayoutManager = LinearLayoutManagerWrapper(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.searchRecyclerView).addItemDecoration(VerticalSpaceItemDecoration(30))

        findViewById<RecyclerView>(R.id.searchRecyclerView).layoutManager = searchLayoutManager
        findViewById<RecyclerView>(R.id.searchRecyclerView).adapter = searchAdapter
        findViewById<AppCompatEditText>(R.id.editTextSearch).addTextChangedListener(this)
        // Replaces the listener set on this view a few lines above, so the back arrow only
        // finishes the activity.
        findViewById<AppCompatImageView>(R.id.imageViewBackButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
    }

    /**
     * Status 0 approves by sending a "versus" challenge back to the inviting user. Status 1 denies
     * the invitation using its requestId. Any other status sends nothing.
     */
    override fun invitationApprovalStatusChanged(status: Int, position: Int, userId: String, requestId: String) {
        if (status == 0) {
            AnalyticsManager.instance.logSelectContent("versus", "approve")
            APIManager.instance.sendRequest(this,
                    APIManager.instance.dorvaliaEndpoint.challengeUser(
                            UserManager.instance.dorvaliaUser.id,
                            UserManager.instance.accessToken, "versus", userId), "approveChallenge")
        } else if (status == 1) {
            AnalyticsManager.instance.logSelectContent("versus", "reject")
            APIManager.instance.sendRequest(this,
                    APIManager.instance.dorvaliaEndpoint.denyInvitation(
                            UserManager.instance.dorvaliaUser.id,
                            requestId, UserManager.instance.accessToken
                    ), "denyInvitation")
        }
        // The row is removed at once for every status, before and whatever the server answers, so
        // a failed request still leaves it gone.
        searchAdapter.removeInvitation(position)
    }


    override fun afterTextChanged(s: Editable) {

    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        // In TextWatcher, "count" is how many new characters came in. So this search runs only
        // when two or more characters arrive at once (a paste), not on ordinary one-key typing
        // nor when the text is deleted or cleared.
        if (count >= 2 && isLoaded) {
            searchUser()
        }
    }

    /**
     * Sends the current text exactly as typed, with no trimming. Unlike the challenge calls, it
     * passes no access token.
     */
    private fun searchUser() {
        APIManager.instance.sendRequest(this, APIManager.instance.dorvaliaEndpoint.search(
                UserManager.instance.dorvaliaUser.id, findViewById<AppCompatEditText>(R.id.editTextSearch).text.toString()), "searchUser")
    }

    private fun challengeUser(opponentId: String) {
        APIManager.instance.sendRequest(this, APIManager.instance.dorvaliaEndpoint.challengeUser(UserManager.instance.dorvaliaUser.id,
                UserManager.instance.accessToken, "versus", opponentId), "challengeUser")
    }

    /**
     * Only the opponent goes in the intent. The game id and question count are stored on the
     * shared DorvaliaSessionManager first, so they must be set before the next screen reads them.
     */
    private fun startGame(opponent: Opponent, gameId: Int, totalQuestions: Int) {
        val intent = Intent(this, VersusStartGameActivity::class.java)
        DorvaliaSessionManager.instance.versusTotalQuestion = totalQuestions
        DorvaliaSessionManager.instance.gameId = gameId
        intent.putExtra("opponentInfo", opponent)
        startActivity(intent)
        finish()
    }

    private fun hideKeyboard() {
        val imm = applicationContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(findViewById<RelativeLayout>(R.id.relativeLayoutSearchRoot).windowToken, 0)
    }

    /**
     * Status 0 sends a challenge and waits for the response. Statuses 2 and 3 open the game
     * straight away with the same Opponent built from the row. Status 1 and any other value do
     * nothing.
     */
    override fun searchStatusButtonClicked(status: Int, position: Int, user: DorvaliaUser) {
        this.searchClickedPosition = position
        when (status) {
            0 -> {
                this.challengeUser(user.id)
            }
            2 -> {
                val opponent = Opponent()
                opponent.username = user.username
                opponent.avatar = user.avatar
                opponent.level = user.level
                opponent.id = user.id
                startGame(opponent, user.gameId, user.totalQuestions)
            }
            3 -> {
                val opponent = Opponent()
                opponent.username = user.username
                opponent.avatar = user.avatar
                opponent.level = user.level
                opponent.id = user.id
                startGame(opponent, user.gameId, user.totalQuestions)
            }
        }
    }

    /**
     * Handles the search button. The back arrow's own listener replaces this one.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.imageViewBack -> finish()

            R.id.buttonSearch -> {
                searchUser()
            }
        }
    }

    /**
     * Returning true consumes the Enter key, so the field gets no newline. Other keys pass through
     * to default handling.
     */
    override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            hideKeyboard()
            searchUser()
            return true
        }
        return false
    }

    /**
     * Each branch casts data to the type its tag expects, so each tag must be sent with a matching
     * endpoint. Tags not listed here, such as "denyInvitation", are ignored.
     */
    override fun handleAPIRequest(data: Any, requestId: String) {
        when {
            requestId == "searchUser" -> {
                val result = data as ArrayList<Any>
                // The list is cleared rather than replaced, because the adapter holds this same
                // instance.
                if (searchObjects.size > 0) {
                    searchObjects.clear()
                }
                isLoaded = result.size > 0
                searchObjects.addAll(result)
                searchAdapter.notifyDataSetChanged()
            }
            requestId == "challengeUser" -> {
                val responseData = data as Response
                // Only response code 8 changes the row. The user at searchClickedPosition is
                // marked status 1 and just that item is redrawn. Other codes leave the list
                // unchanged.
                if (responseData.code == 8) {
                    (searchObjects[searchClickedPosition] as DorvaliaUser).status = 1
                    searchAdapter.notifyItemChanged(searchClickedPosition)
                }
            }
            // Starts the versus screen with the opponent from the response and, unlike startGame,
            // sets no session values.
            requestId == "newGame" -> {
                val responseData = data as Response
                val intent = Intent(this, VersusStartGameActivity::class.java)
                intent.putExtra("opponentInfo", responseData.opponent)
                startActivity(intent)
                finish()
            }
            // Approval only shows an information dialog whose button just closes it; the
            // invitation row was already removed when the choice was made.
            requestId == "approveChallenge" -> {
                AlertDialog.Builder(this)
                        .setTitle(R.string.txt_title_dorvalia)
                        .setMessage(resources.getString(R.string.txt_message_direct_games))
                        .setPositiveButton(resources.getString(R.string.txt_positive), { dialogInterface, i ->

                        })
                        .show()
            }
        }
    }


}

/*
 * Shows the running tally of versus games between the signed-in user and one opponent, and drives
 * the single stats button that either re-challenges or starts the pending game. onCreate reads the
 * opponent id, game id and question count from the launching intent, wires up the list and
 * buttons, and sends two requests: one for the opponent's profile and one for the game history.
 * Both replies come back through handleAPIRequest in whatever order they arrive, and each one
 * calls updateUI, which rebuilds the whole list from the current gameResults and opponent. The
 * session manager carries the shared state: a result-page flag set here and cleared in onDestroy,
 * the versus game mode that the history request reads, and the game id and question count handed
 * to the next screen.
 */
package app.dorvalia.activities.Versus

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import app.dorvalia.R
import app.dorvalia.activities.BaseActivity
import app.dorvalia.activities.InitialActivity
import app.dorvalia.activities.ProfileActivity
import app.dorvalia.adapters.VersusGameResultAdapter
import app.dorvalia.interfaces.APIInterface
import app.dorvalia.interfaces.UserAvatarClickListener
import app.dorvalia.managers.APIManager
import app.dorvalia.managers.AnalyticsManager
import app.dorvalia.managers.GameMode
import app.dorvalia.managers.DorvaliaSessionManager
import app.dorvalia.managers.TypeFaceManager
import app.dorvalia.managers.UserManager
import app.dorvalia.models.GameInfo
import app.dorvalia.models.GameResults
import app.dorvalia.models.GameStatus
import app.dorvalia.models.Opponent
import app.dorvalia.models.Response
import app.dorvalia.models.DorvaliaUser
import com.briridex.ui.recyclerview.LinearLayoutManagerWrapper
import com.briridex.ui.recyclerview.VerticalSpaceItemDecoration

/**
 * Acts as its own API callback and avatar listener, so request replies and avatar taps in the list
 * land on methods of this activity.
 */
class VersusShowResultsActivity : BaseActivity(), APIInterface, UserAvatarClickListener {

    /**
     * Starts from the "gameId" intent extra (0 when absent). updateUI replaces it with
     * games[0].gameId when that entry has status 2, and the status button passes on whatever value
     * is current.
     */
    private var gameId: Int = 0
    /**
     * Follows the same path as gameId: the intent extra first, then games[0].totalQuestions under
     * status 2.
     */
    private var totalQuestions: Int = 0
    /**
     * Holds only the id until the "getOpponent" reply replaces the whole object. updateUI puts
     * whichever object is current at the head of the list, with its score string.
     */
    private var opponent: Opponent = Opponent()
    private lateinit var gameResultAdapter: VersusGameResultAdapter
    /**
     * Backing list for the adapter, mixing one Opponent header with GameStatus and GameInfo rows.
     * updateUI clears and refills this same instance rather than assigning a new list.
     */
    private val gameResultObjects: ArrayList<Any> = ArrayList()
    /**
     * Accumulates games across "getGameResult" replies. Games are appended, while the two totals
     * are overwritten by each reply.
     */
    private var gameResults: GameResults = GameResults()
    /**
     * The history request built in onCreate sends page and limit with it.
     */
    private var page = 1
    private var limit = 10

    /**
     * Passes failures straight to BaseActivity, and no request id gets special handling here.
     */
    override fun apiRequestFailed(error: Throwable, requestId: String) {
        super.apiRequestFailed(error, requestId)
    }

    /**
     * Call order matters here. The intent extras must be read before the two requests below, since
     * both use opponent.id, and the adapter must exist before the list view and any reply touch
     * it.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        // Window.statusBarColor needs API 21, so older devices keep the default status bar colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.run {
                statusBarColor = ContextCompat.getColor(
                    this@VersusShowResultsActivity,
                    R.color.colorVersusStatus
                )
            }
        }
        setContentView(R.layout.activity_versus_end_game)
        findViewById<AppCompatTextView>(R.id.textViewTitleVersus).run {
            typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.SEMIBOLD)
        }
        findViewById<AppCompatTextView>(R.id.buttonGameStatus).run {
            typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.BOLD)
        }
        findViewById<AppCompatTextView>(R.id.gameRemainingTime).run {
            typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.REGULAR)
        }
        // Marks the result page as open in the session manager, and onDestroy sets the flag back
        // to false.
        AnalyticsManager.instance.logScreen(this, "challange_stats")
        DorvaliaSessionManager.instance.isUserInResultPage = true
        // Set before the history request below, which sends gameMode.value as a parameter.
        DorvaliaSessionManager.instance.gameMode = GameMode.VERSUS
        opponent.id = intent.getStringExtra("opponentId")
        // Both numeric extras default to 0 when the launching intent leaves them out.
        gameId = intent.getIntExtra("gameId", 0)
        totalQuestions = intent.getIntExtra("totalQuestions", 0)
        gameResultAdapter = VersusGameResultAdapter(
            gameResultObjects,
            applicationContext
        )
        gameResultAdapter.avatarClickListener = this
        // One vertical layout manager, a 30-unit gap between items and the shared adapter are all
        // attached to the same list view.
        val layoutManager = LinearLayoutManagerWrapper(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recyclerViewVersusEndGame).run {
            this.layoutManager = layoutManager
        }
        findViewById<RecyclerView>(R.id.recyclerViewVersusEndGame).run {
            this.addItemDecoration(VerticalSpaceItemDecoration(30))
        }
        findViewById<RecyclerView>(R.id.recyclerViewVersusEndGame).run { this.adapter = gameResultAdapter }
        findViewById<LinearLayout>(R.id.linearLayoutStatsButton).run {
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // Status 1 sends a challenge, and status 2 starts the pending game. Any other
                    // status, or no game yet, makes the click do nothing.
                    when (gameResults.games.firstOrNull()?.status) {
                        // Both views are disabled and the button switches to the waiting look
                        // before the request goes out, so further taps cannot send a second
                        // challenge while the reply is pending.
                        1 -> {
                            this@VersusShowResultsActivity.findViewById<AppCompatTextView>(R.id.buttonGameStatus).isEnabled = false
                            this@VersusShowResultsActivity.findViewById<LinearLayout>(R.id.linearLayoutStatsButton).isEnabled = false
                            this@VersusShowResultsActivity.findViewById<LinearLayout>(R.id.linearLayoutStatsButton).background =
                                    ContextCompat.getDrawable(
                                        applicationContext,
                                        R.drawable.background_image_button_waiting_opponent
                                    )
                            this@VersusShowResultsActivity.findViewById<AppCompatTextView>(R.id.buttonGameStatus).text =
                                    this@VersusShowResultsActivity.resources.getString(R.string.txt_title_waiting_opponent)
                            // The reply arrives in handleAPIRequest under "challengeUser". Only
                            // code 8 changes the button there, and any other code leaves it
                            // disabled with the waiting look set here.
                            APIManager.instance.sendRequest(
                                this@VersusShowResultsActivity,
                                APIManager.instance.dorvaliaEndpoint.challengeUser(
                                    UserManager.instance.dorvaliaUser.id,
                                    UserManager.instance.accessToken,
                                    "versus",
                                    opponent.id
                                ), "challengeUser"
                            )
                            AnalyticsManager.instance.logSelectContent("versus_stats", "challenge")
                        }
                        2 -> {
                            AnalyticsManager.instance.logSelectContent(
                                "versus_stats",
                                "vs_game_start"
                            )
                            // Uses the fields as updateUI last left them, which under status 2 are
                            // the values of games[0] rather than the intent extras.
                            startVersusGameActivity(gameId, totalQuestions, opponent)
                        }
                        else -> {
                        }
                    }
                }
            })
        }
        // Routes the on-screen back arrow through onBackPressed, so it takes the same
        // notification-aware path as the system back key.
        findViewById<AppCompatImageView>(R.id.imageViewBackButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })
        // The two requests run independently. Whichever reply comes first triggers updateUI with
        // partial data, and the second reply redraws the list.
        APIManager.instance.sendRequest(
            this,
            APIManager.instance.dorvaliaEndpoint.getDorvaliaUser(opponent.id),
            "getOpponent"
        )
        APIManager.instance.sendRequest(
            this,
            APIManager.instance.dorvaliaEndpoint.getGameResults(
                UserManager.instance.dorvaliaUser.id,
                DorvaliaSessionManager.instance.gameMode.value,
                opponent.id,
                page,
                limit
            ),
            "getGameResult"
        )
    }

    /**
     * Clears the flag set in onCreate before the base class tears the activity down.
     */
    override fun onDestroy() {
        DorvaliaSessionManager.instance.run {
            isUserInResultPage = false
        }
        super.onDestroy()
    }

    /**
     * Stores the question count and game id in the session manager and passes the opponent through
     * the intent. It then calls finish, which removes these stats from the back stack.
     */
    private fun startVersusGameActivity(gameId: Int, totalQuestions: Int, opponentInfo: Opponent) {
        DorvaliaSessionManager.instance.versusTotalQuestion = totalQuestions
        DorvaliaSessionManager.instance.gameId = gameId
        val intent = Intent(this, VersusStartGameActivity::class.java).apply {
            this.putExtra("opponentInfo", opponentInfo)
        }
        // Copies the notification flag only when it is true in this screen's own intent; otherwise
        // the extra is left off.
        if (getIntent().getBooleanExtra("isNotification", false)) {
            intent.putExtra("isNotification", true)
        }
        startActivity(intent)
        finish()
    }

    /**
     * Rebuilds every row from scratch on each call. Each game gets a GameStatus header, then five
     * GameInfo rows when at least one side has a total other than -1, and the Opponent header goes
     * first. Win counts are recomputed in the same pass, so repeated calls never double count.
     */
    private fun updateUI() {
        val tempGameResultObjects: ArrayList<Any> = ArrayList()
        var opponentWinCount = 0
        var userWinCount = 0

        for ((index, _) in gameResults.games.withIndex()) {
            // games[0] gets the highest number. With totalGames 5, index 0 becomes game 5 and
            // index 2 becomes game 3.
            val gameNumber: Int = gameResults.totalGames - index
            // For status 1, the GameStatus code compares totals: 1 when the user's is higher, 2
            // when the opponent's is, 3 on a tie. Status 2 gives code 4 only if the user's total
            // is at most 0 and the opponent's at least 0, and status 3 gives code 5 only if the
            // opponent's total is at most 0. Otherwise that game gets no header row.
            if (gameResults.games[index].status == 1) {
                if (gameResults.games[index].user.totalPoints > gameResults.games[index].opponent.totalPoints) {
                    tempGameResultObjects.add(
                        GameStatus(
                            gameNumber,
                            1
                        )
                    )
                } else if (gameResults.games[index].user.totalPoints < gameResults.games[index].opponent.totalPoints) {
                    tempGameResultObjects.add(
                        GameStatus(
                            gameNumber,
                            2
                        )
                    )
                } else if (gameResults.games[index].user.totalPoints == gameResults.games[index].opponent.totalPoints) {
                    tempGameResultObjects.add(
                        GameStatus(
                            gameNumber,
                            3
                        )
                    )
                }
            } else if (gameResults.games[index].user.totalPoints <= 0
                && gameResults.games[index].opponent.totalPoints >= 0
                && gameResults.games[index].status == 2
            ) {
                tempGameResultObjects.add(
                    GameStatus(
                        gameNumber, 4
                    )
                )
            } else if (gameResults.games[index].opponent.totalPoints <= 0 && gameResults.games[index].status == 3) {
                tempGameResultObjects.add(
                    GameStatus(
                        gameNumber,
                        5
                    )
                )
            }

            // A total of -1 on both sides skips the five stat rows for that game. If either side
            // has another value, all five rows are added, with the user's value first and the
            // opponent's last.
            if (gameResults.games[index].user.totalPoints != -1
                || gameResults.games[index].opponent.totalPoints != -1
            ) {
                // The middle argument is fixed label text for the row. The five rows always follow
                // the field order correctAnswerCount, wrongAnswerCount, points,
                // remainingTimeBonus, totalPoints.
                tempGameResultObjects.add(
                    GameInfo(
                        gameResults.games[index].user.correctAnswerCount,
                        "Doğru Cevap",
                        gameResults.games[index].opponent.correctAnswerCount
                    )
                )

                tempGameResultObjects.add(
                    GameInfo(
                        gameResults.games[index].user.wrongAnswerCount,
                        "Yanlış Cevap",
                        gameResults.games[index].opponent.wrongAnswerCount
                    )
                )

                tempGameResultObjects.add(
                    GameInfo(
                        gameResults.games[index].user.points,
                        "Puan",
                        gameResults.games[index].opponent.points
                    )
                )

                tempGameResultObjects.add(
                    GameInfo(
                        gameResults.games[index].user.remainingTimeBonus,
                        "Zaman Bonusu",
                        gameResults.games[index].opponent.remainingTimeBonus
                    )
                )

                tempGameResultObjects.add(
                    GameInfo(
                        gameResults.games[index].user.totalPoints,
                        "Toplam Puan",
                        gameResults.games[index].opponent.totalPoints
                    )
                )

                // Only status 1 games with both totals non-negative count toward the score, and a
                // tie counts for neither side. Example: totals of 120 to 90 and 80 to 80 give 1:0.
                if (gameResults.games[index].status == 1 &&
                    gameResults.games[index].user.totalPoints >= 0 &&
                    gameResults.games[index].opponent.totalPoints >= 0
                ) {
                    if (gameResults.games[index].user.totalPoints > gameResults.games[index].opponent.totalPoints) {
                        userWinCount += 1
                    } else if (gameResults.games[index].user.totalPoints != gameResults.games[index].opponent.totalPoints) {
                        opponentWinCount += 1
                    }
                }
            }
        }

        // Written onto the current opponent object, which is why it must be recomputed after
        // "getOpponent" swaps that object out.
        opponent.gameScore = "${userWinCount}:${opponentWinCount}"
        gameResultObjects.clear()
        // The Opponent header always sits at position 0, followed by the game rows in the order of
        // gameResults.games.
        gameResultObjects.add(opponent)
        gameResultObjects.addAll(tempGameResultObjects)
        // A full data-set change notice, since the list was cleared and refilled rather than
        // edited item by item.
        gameResultAdapter.notifyDataSetChanged()
        // The stats button's text and background follow the status of games[0], the entry numbered
        // highest. Before any game has arrived they stay as they are.
        when (gameResults.games.firstOrNull()?.status) {
            1 -> {
                findViewById<AppCompatTextView>(R.id.buttonGameStatus).text =
                        resources.getString(R.string.txt_title_rechallenge)
                findViewById<AppCompatTextView>(R.id.gameRemainingTime).visibility = View.GONE
                findViewById<LinearLayout>(R.id.linearLayoutStatsButton).background =
                        ContextCompat.getDrawable(
                            applicationContext,
                            R.drawable.background_button_challenge_stats
                        )
            }
            2 -> {
                // A round label is shown only when at least one counted game has a winner. With
                // totalFinishedGames 3, the text is "4" followed by the start_round string;
                // otherwise the plain start-game text is used.
                if (userWinCount + opponentWinCount > 0) {
                    findViewById<AppCompatTextView>(R.id.buttonGameStatus).text =
                            (gameResults.totalFinishedGames + 1).toString() + this.resources.getString(
                        R.string.start_round
                    )
                } else {
                    findViewById<AppCompatTextView>(R.id.buttonGameStatus).text =
                            resources.getString(R.string.txt_title_start_game)
                }
                // These copies feed the status 2 branch of the status button, which starts that
                // game.
                gameId = gameResults.games[0].gameId
                totalQuestions = gameResults.games[0].totalQuestions
                // Shows games[0].expiresInFormatted as received. Only statuses 1, 3 and 4 hide
                // this view; status 2 leaves its visibility untouched.
                findViewById<AppCompatTextView>(R.id.gameRemainingTime).text =
                        gameResults.games[0].expiresInFormatted
                findViewById<LinearLayout>(R.id.linearLayoutStatsButton).background =
                        ContextCompat.getDrawable(
                            applicationContext,
                            R.drawable.background_image_start_game
                        )
            }
            3 -> {
                findViewById<AppCompatTextView>(R.id.buttonGameStatus).text =
                        resources.getString(R.string.txt_title_waiting_opponent)
                findViewById<AppCompatTextView>(R.id.gameRemainingTime).visibility = View.GONE
            }
            // Status 4 gets the same text and hidden timer as status 3, and neither branch changes
            // the background.
            4 -> {
                findViewById<AppCompatTextView>(R.id.buttonGameStatus).text =
                        resources.getString(R.string.txt_title_waiting_opponent)
                findViewById<AppCompatTextView>(R.id.gameRemainingTime).visibility = View.GONE
            }
            else -> {
            }
        }

    }

    /**
     * Opens the profile for the user id the adapter reports, and this screen stays on the back
     * stack.
     */
    override fun userAvatarClicked(userId: String) {
        val intent = Intent(this, ProfileActivity::class.java).apply {
            putExtra("userId", userId)
        }
        startActivity(intent)
    }

    /**
     * Dispatches on the request id string given to sendRequest. Each branch casts data to the type
     * that request returns, so each id and its cast must stay paired.
     */
    override fun handleAPIRequest(data: Any, requestId: String) {
        when (requestId) {
            "getGameResult" -> {
                // Comparing sizes before and after the append tells whether this reply added any
                // games.
                val previousGameResultItemCount = gameResults.games.size
                gameResults.games.addAll((data as GameResults).games)
                gameResults.totalFinishedGames = data.totalFinishedGames
                gameResults.totalGames = data.totalGames
                // A reply with no new games leaves the list as it is and clears the adapter's
                // loadMoreListener.
                if (previousGameResultItemCount != gameResults.games.size) {
                    updateUI()
                } else {
                    gameResultAdapter.loadMoreListener = null
                }
            }
            "getOpponent" -> {
                val opponentObj = data as DorvaliaUser
                // This builds a new Opponent that keeps avatar, level, id and username. Any gameScore
                // set on the previous object is lost until the updateUI call below sets it again.
                opponent = Opponent().apply {
                    this.avatar = opponentObj.avatar
                    this.level = opponentObj.level
                    this.id = opponentObj.id
                    this.username = opponentObj.username
                }
                // Needed because the list's header object was just replaced; this call puts the
                // new opponent at position 0 with a fresh score.
                updateUI()
            }
            "challengeUser" -> {
                // Only code 8 is handled. It applies the same waiting text and background that the
                // click already set, and leaves the views disabled.
                when ((data as Response).code) {
                    8 -> {
                        findViewById<AppCompatTextView>(R.id.buttonGameStatus).text =
                                resources.getString(R.string.txt_title_waiting_opponent)
                        findViewById<LinearLayout>(R.id.linearLayoutStatsButton).background =
                                ContextCompat.getDrawable(
                                    applicationContext,
                                    R.drawable.background_image_button_waiting_opponent
                                )
                    }
                }
            }
        }
    }

    /**
     * The base call runs first. The extra step applies only when this screen was opened from a
     * notification and isInAppNotification is false.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        if (intent.getBooleanExtra("isNotification",false) && !DorvaliaSessionManager.instance.isInAppNotification) {
            val intent = Intent(this, InitialActivity::class.java)
            // CLEAR_TASK together with NEW_TASK empties the current task, so InitialActivity
            // becomes its only activity.
            intent.flags =
                    Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
            // Passing zero for both animations makes the switch to InitialActivity happen without
            // a transition.
            overridePendingTransition(0, 0)
            finish()
        }
    }
}

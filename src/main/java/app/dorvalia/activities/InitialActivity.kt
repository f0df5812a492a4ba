/*
 * Runs the home screen. On create it styles the views, starts the spinning background and the
 * splash logo, and wires the tiles to onClick. On each resume it reloads home and user data
 * through APIManager, watches connectivity and forwards a notification intent once. Responses
 * reach handleAPIRequest, which fills homeData, dailyQuiz and UserManager and calls updateUI;
 * apiCount and the requestId field decide when it redraws, and its first redraw schedules
 * makeItemsVisible. Game tiles set a mode before sending newGame, and the response opens the
 * matching game screen; failures go to apiRequestFailed.
 */
package app.dorvalia.activities

import android.app.AlertDialog
import android.content.Intent
import android.net.NetworkInfo
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation

import app.dorvalia.R
import app.dorvalia.activities.Announcements.AnnouncementsActivity
import app.dorvalia.activities.Arcade.ArcadeGameActivity
import app.dorvalia.activities.DailyQuiz.DailyQuizDetailActivity
import app.dorvalia.activities.TimeTrial.TimeTrialGameActivity
import app.dorvalia.activities.Versus.VersusFindOpponentActivity
import app.dorvalia.interfaces.APIInterface
import app.dorvalia.managers.APIManager
import app.dorvalia.managers.AnalyticsManager
import app.dorvalia.managers.DailyQuizManager
import app.dorvalia.managers.DataManager
import app.dorvalia.managers.GameMode
import app.dorvalia.managers.DorvaliaEventManager
import app.dorvalia.managers.DorvaliaSessionManager
import app.dorvalia.managers.TypeFaceManager
import app.dorvalia.managers.UserManager
import app.dorvalia.models.Announcement
import app.dorvalia.models.DailyQuiz
import app.dorvalia.models.Home
import app.dorvalia.models.Prize
import app.dorvalia.models.Response
import app.dorvalia.models.DorvaliaUser
import app.dorvalia.rewarded.RewardedVideoManager
import app.dorvalia.utils.HelperUtil

import com.briridex.ui.image.GlideHelper
import com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_dorvalia_initial.*

class InitialActivity : BaseActivity(), APIInterface, View.OnClickListener {

    // Counts API responses since the last redraw; updateUI redraws when it is 2 and the screen is
    // not paused, and resets it to 0 only when it does redraw.
    private var apiCount: Int = 0
    // Set true in onStop and false in onStart; while true the disconnect dialog is not shown and
    // the two-response redraw path in updateUI is held back.
    private var isActivityPaused: Boolean = false
    // Set by handleNotificationRedirection when it forwards a winners, prize or announcement
    // notification; from then on getDorvaliaUserData loads data for such intents.
    private var isAnnouncementNotificationOpened: Boolean = false
    // Once the announcements screen has been opened from here, updateUI stops showing the unread
    // count for the rest of this instance.
    private var isAnnouncementsClicked: Boolean = false
    // Set only by the OK button of the no-internet dialog in apiRequestFailed; the next CONNECTED
    // event clears it and reloads data.
    private var isApiFailed: Boolean = false
    // Besides keeping notification forwarding to one time, while true it makes updateUI hide the
    // unread announcement count.
    private var isComingFromNotification: Boolean = false
    private var isErrorDialogShown: Boolean = false
    // Becomes true on the first redraw, which starts makeItemsVisible; later redraws set the daily
    // quiz tile visibility directly instead.
    private var isItemsAnimated: Boolean = false
    private var isTooltipClicked: Boolean = false
    // Connectivity subscription made in onResume and disposed in onStop.
    private lateinit var network: Disposable
    private var prize: Prize? = null
    private lateinit var rotateBackgroundAnimation: Animation
    // Passed as an extra to AnnouncementsActivity.
    private var announcements = ArrayList<Announcement>()
    // Default instances let updateUI and the delayed steps in makeItemsVisible read these before
    // the first home response arrives.
    private var dailyQuiz = DailyQuiz()
    private var homeData = Home()
    // Holds "getHomeData" after a home response for a user not logged in, or "" after a user
    // response; while it holds "getHomeData" every updateUI call redraws.
    private var requestId = ""

    // Builds the static parts of the screen: fonts, the spinning lights, the logged-out avatar and
    // title, click listeners and the splash logo. Data loading starts in onResume.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AnalyticsManager.getInstance().logScreen(this, "home")
        RewardedVideoManager.getInstance().load(applicationContext)
        setContentView(R.layout.activity_dorvalia_initial)
        DorvaliaSessionManager.getInstance().isUserActive = true

        // Set font types
        textViewAnnouncements.typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.MEDIUM)
        textViewDailyQuizRemainingTime.typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.MEDIUM)
        textViewUserTitle.typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.SEMIBOLD)
        arcadeModeTitle.typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.SEMIBOLD)
        timeTrialModeTitle.typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.SEMIBOLD)
        versusModeTitle.typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.SEMIBOLD)
        textViewLeaderboard.typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.SEMIBOLD)
        textViewTitleDailyQuiz.typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.SEMIBOLD)
        textViewHowToPlay.typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.SEMIBOLD)
        textViewToolTip.typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.SEMIBOLD)
        versusPendingNotificationCount.typeface = TypeFaceManager.getPoetsenOne()
        textViewUserLevel.typeface = TypeFaceManager.getPoetsenOne()
        textViewDorvaliaMaintenance.typeface = TypeFaceManager.getPoetsenOne()

        // Set game background animation
        rotateBackgroundAnimation = RotateAnimation(0f, 360f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f)
        // The linear interpolator keeps the speed constant, so with INFINITE repeats and 8000 ms
        // per turn the lights make one full turn every 8 seconds around their centre (pivot 0.5,
        // 0.5 relative to the view).
        rotateBackgroundAnimation.interpolator = LinearInterpolator()
        rotateBackgroundAnimation.repeatCount = Animation.INFINITE
        rotateBackgroundAnimation.duration = 8000
        rotateBackgroundAnimation.start()
        imageViewTransparentLights.animation = rotateBackgroundAnimation
        imageViewTransparentLights.scaleX = 3f
        imageViewTransparentLights.scaleY = 3f

        // Set default user
        imageViewUser.setImageDrawable(ContextCompat.getDrawable(applicationContext, R.drawable.ic_login))
        // Shown until updateUI learns who the user is; onResume restores these whenever no one is
        // logged in.
        textViewUserTitle.text = resources.getString(R.string.txt_login)
        textViewUserLevel.visibility = View.GONE

        // Add listeners
        arcadeConstraintLayout.setOnClickListener(this)
        timeTrialConstraintLayout.setOnClickListener(this)
        versusConstraintLayout.setOnClickListener(this)
        linearLayoutLeaderboard.setOnClickListener(this)
        linearLayoutHowToPlay.setOnClickListener(this)
        textViewAnnouncements.setOnClickListener(this)
        linearLayoutDorvaliaUser.setOnClickListener(this)
        relativeLayoutDailyQuiz.setOnClickListener(this)

        // The logo slides down now and slides back up 2 seconds into makeItemsVisible, after the
        // first data load.
        showSplash()
    }

    // Runs on the first show and on every return to this screen, so data, connectivity watching
    // and the login state are refreshed each time.
    override fun onResume() {
        super.onResume()
        // On the first resume after a notification, this runs before handleNotificationRedirection
        // sets isAnnouncementNotificationOpened. Home data for winners, prize or announcement
        // notifications therefore loads on the resume after returning from that screen.
        getDorvaliaUserData()

        // A new subscription is made on every resume and disposed in onStop; one left by a resume
        // without a stop in between is disposed here first.
        if (this::network.isInitialized) network.dispose()
        network = ReactiveNetwork.observeNetworkConnectivity(applicationContext).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { networkConnectivity ->
                    if (networkConnectivity.state() == NetworkInfo.State.CONNECTED) {
                        // A reload runs only after the no-internet dialog was confirmed; other
                        // CONNECTED events leave the data as it is.
                        if (isApiFailed) {
                            isApiFailed = false
                            getDorvaliaUserData()
                        }
                    } else if (networkConnectivity.state() == NetworkInfo.State.DISCONNECTED) {
                        // A disconnect while the screen is stopped shows no dialog; states other
                        // than CONNECTED and DISCONNECTED are ignored.
                        if (!isActivityPaused) {
                            val alertDialog = AlertDialog.Builder(this).setTitle(R.string.txt_title_dorvalia)
                                    .setMessage(R.string.txt_title_no_internet)
                                    .setPositiveButton(R.string.ok) { _, _ -> }
                            alertDialog.show()
                        }
                    }
                }

        UserManager.getInstance().registerUser(contentResolver)
        // Re-enables the two links that showGameMode disables when it opens GameModeActivity.
        linearLayoutHowToPlay.isEnabled = true
        linearLayoutLeaderboard.isEnabled = true

        // The extra stays on the intent across resumes, so isComingFromNotification keeps later
        // resumes from opening the target screen again.
        if (intent.getBooleanExtra("isNotification", false) && !isComingFromNotification) {
            isComingFromNotification = true
            handleNotificationRedirection(intent)
        }

        // Resets the user area to the login prompt when no one is logged in, replacing whatever an
        // earlier redraw showed.
        if (!UserManager.isLoggedIn()) {
            textViewAnnouncements.visibility = View.GONE
            newAnnouncementIndicator.visibility = View.GONE
            imageViewUser.setImageDrawable(ContextCompat.getDrawable(applicationContext, R.drawable.ic_login))
            textViewUserTitle.text = resources.getString(R.string.txt_login)
        }
    }

    // The subscription is disposed before super so connectivity events stop while hidden; the
    // tooltip is hidden and the screen marked paused for the dialog and redraw checks.
    override fun onStop() {
        network.dispose()
        super.onStop()
        textViewToolTip.visibility = View.GONE
        isActivityPaused = true
    }

    override fun onStart() {
        super.onStart()
        isActivityPaused = false
    }

    private fun showSplash() {
        val animation = AnimationUtils.loadAnimation(this, R.anim.animation_slide_down_splash)
        imageViewDorvaliaLogo.visibility = View.VISIBLE
        imageViewDorvaliaLogo.startAnimation(animation)
    }

    // Opens at most one target screen per call. The winners and announcement screens receive
    // isNotification=true; the prize screen receives only the prize.
    private fun handleNotificationRedirection(intent: Intent) {
        if (intent.getBooleanExtra("isNotification", false)) {
            AnalyticsManager.getInstance().logNotificationOpen("notification_aws_open")
            // The checks run in order and the first true extra wins. Each branch also allows
            // getDorvaliaUserData to load data on the next resume.
            if (intent.getBooleanExtra("lastWeekWinnersNotification", false)) {
                isAnnouncementNotificationOpened = true
                val winnersIntent = Intent(applicationContext, WinnersActivity::class.java)
                winnersIntent.putExtra("jsonArray", intent.getStringExtra("jsonArray"))
                winnersIntent.putExtra("isNotification", true)
                startActivity(winnersIntent)
            } else if (intent.getBooleanExtra("prizeNotification", false)) {
                isAnnouncementNotificationOpened = true
                val prizes = Intent(applicationContext, PrizesActivity::class.java)
                prizes.putExtra("prize", intent.getSerializableExtra("prize"))
                startActivity(prizes)
            } else if (intent.getBooleanExtra("announcementNotification", false)) {
                isAnnouncementNotificationOpened = true
                val anouncementIntent = Intent(applicationContext, AnnouncementsActivity::class.java)
                anouncementIntent.putExtra("isNotification", true)
                anouncementIntent.putExtra("announcement", intent.getStringExtra("announcement"))
                startActivity(anouncementIntent)
            }
        }
    }

    // Reveals the home items in steps posted to the calling thread's looper: at 2 s the loading
    // layer fades out and the logo slides up, at 3 s the game modes fade in, at 4 s the daily quiz
    // tile, at 5 s the info area. Each step reads homeData and dailyQuiz when it runs, so data
    // that arrives in between is used.
    private fun makeItemsVisible() {
        val animationFade = AnimationUtils.loadAnimation(this, R.anim.animation_end_game_fade_in)
        val animationFadeBackground = AnimationUtils.loadAnimation(this, R.anim.animation_background_fade_out)
        val handler = Handler()
        handler.postDelayed({
            relativeLayoutLoading.startAnimation(animationFadeBackground)
            relativeLayoutLoading.visibility = View.INVISIBLE
            val animation = AnimationUtils.loadAnimation(this, R.anim.animation_slide_up_splash)
            imageViewDorvaliaLogo.startAnimation(animation)
        }, 2000)

        handler.postDelayed({
            relativeLayoutStartGame.startAnimation(animationFade)
            // The badge appears together with the game modes; updateUI has already set its text.
            if (homeData.pendingVersusGameCount > 0 || homeData.invitationCount > 0) {
                versusPendingNotificationCount.visibility = View.VISIBLE
            }
        }, 3000)

        handler.postDelayed({
            // With neither an active nor a next quiz, updateUI has already hidden the tile, so no
            // fade is started.
            if (dailyQuiz.active != null || dailyQuiz.next != null) {
                val animationFade = AnimationUtils.loadAnimation(this, R.anim.animation_end_game_fade_in)
                relativeLayoutDailyQuiz.startAnimation(animationFade)
            }
        }, 4000)

        handler.postDelayed({
            val animationFade = AnimationUtils.loadAnimation(this, R.anim.animation_end_game_fade_in)
            relativeLayoutDorvaliaInfo.startAnimation(animationFade)
        }, 5000)
    }

    /**
     * Loads the home and user data, unless the activity was opened from a notification
     * that leads to another screen and no announcement notification has been opened.
     */
    private fun getDorvaliaUserData() {
        if (intent.getBooleanExtra("isNotification", false)) {
            // The "home" or "mainPage" type always loads; any other type loads only once a
            // forwarded notification has set isAnnouncementNotificationOpened.
            if (intent.getStringExtra("notificationType") == "home" ||
                    intent.getStringExtra("notificationType") == "mainPage") {
                getDorvaliaUserRelatedData()
            } else if (isAnnouncementNotificationOpened) {
                getDorvaliaUserRelatedData()
            }
        } else {
            getDorvaliaUserRelatedData()
        }
    }

    // Requests data for the current login state; each response arrives in handleAPIRequest under
    // the request id passed here.
    private fun getDorvaliaUserRelatedData() {
        // The stored value is read as an Int; 0 is used when nothing is stored.
        val lastNotificationTimestamp = DataManager.getStoredData("last.seen.notification.timestamp", 0) as Int
        if (!UserManager.isLoggedIn()) {
            // A user not logged in gets a single request, so apiCount reaches only 1 and updateUI
            // redraws through the requestId field instead.
            APIManager.getInstance().sendRequest(this, APIManager.getInstance().getDorvaliaEndpoint().getHomeData("anonymous", lastNotificationTimestamp), "getHomeData")
        } else {
            APIManager.getInstance().sendRequest(this, APIManager.getInstance().getDorvaliaEndpoint().getHomeData(UserManager.getInstance().getDorvaliaUser().id, lastNotificationTimestamp), "getHomeData")
            // Logged in sends two requests that may return in either order; whichever returns
            // second brings apiCount to 2.
            APIManager.getInstance().sendRequest(this, APIManager.getInstance().getDorvaliaEndpoint().getDorvaliaUser(UserManager.getInstance().getDorvaliaUser().id), "getDorvaliaUser")
        }
    }

    // Used when a game tile is tapped with neither a logged-in nor an anonymous user; the response
    // signs the new user in and opens the game mode screen.
    private fun createAnonymousUser() {
        APIManager.getInstance().sendRequest(this, APIManager.getInstance().getDorvaliaEndpoint().createUser("anonymous", "", ""), "createAnonymousUser")
    }

    // Redraws the user area, announcements, versus badge and daily quiz tile from homeData,
    // dailyQuiz and UserManager, and starts the first reveal.
    private fun updateUI() {
        // && binds tighter than ||, so this reads (apiCount == 2 and not paused) or the requestId
        // field equals "getHomeData". Logged in: the home response makes the count 1 with the
        // field still "", so no redraw; the user response clears the field and makes the count 2,
        // so it redraws and resets the count. Not logged in: the home response sets the field and
        // redraws at once.
        if (apiCount == 2 && !isActivityPaused || requestId == "getHomeData") {
            // An anonymous user is checked first and keeps the login prompt even if UserManager
            // reports a login.
            if (UserManager.getInstance().getDorvaliaUser().anonymous) {
                imageViewUser.setImageDrawable(ContextCompat.getDrawable(applicationContext, R.drawable.ic_login))
                textViewUserTitle.text = resources.getString(R.string.txt_login)
                textViewUserLevel.visibility = View.GONE
                newAnnouncementIndicator.visibility = View.GONE
            } else if (UserManager.isLoggedIn()) {
                HelperUtil.loadImageViaActivity(this, imageViewUser, UserManager.getInstance().getDorvaliaUser().avatar, GlideHelper.Transformation.CIRCLE)
                textViewUserTitle.text = resources.getString(R.string.txt_profile)
                textViewUserLevel.text = UserManager.getInstance().getDorvaliaUser().level.toString()
                textViewUserLevel.visibility = View.VISIBLE
                val animation = AnimationUtils.loadAnimation(this, R.anim.animation_end_game_fade_in)
                textViewAnnouncements.startAnimation(animation)
                textViewAnnouncements.visibility = View.VISIBLE
            }
            // Example: 4 unread for a logged-in user who has not opened announcements and did not
            // arrive from a notification shows "4 " followed by the new-announcements text.
            if (homeData.unreadNotificationCount > 0 && !isAnnouncementsClicked && !isComingFromNotification
                    && UserManager.isLoggedIn()) {
                textViewAnnouncements.text = homeData.unreadNotificationCount.toString() + " " + resources.getString(R.string.txt_title_new_announcements)
                newAnnouncementIndicator.visibility = View.VISIBLE
            } else {
                textViewAnnouncements.text = ""
            }

            if (homeData.pendingVersusGameCount > 0 || homeData.invitationCount > 0) {
                // The badge shows the sum, e.g. 2 pending games and 1 invitation show 3; only the
                // pending game count is stored.
                versusPendingNotificationCount.text = (homeData.pendingVersusGameCount + homeData.invitationCount).toString()
                // The first load shows it with the game modes in makeItemsVisible.
                if (isItemsAnimated) versusPendingNotificationCount.visibility = View.VISIBLE
                DataManager.storeData("dorvalia.pending.versus.game.count", homeData.pendingVersusGameCount)
            } else {
                versusPendingNotificationCount.visibility = View.GONE
            }

            // An active quiz takes precedence over the next one.
            if (dailyQuiz.active != null) {
                // participated, remainingTimeFormatted and id of an active quiz are read with !!,
                // so each must be non-null here.
                if (dailyQuiz.active?.participated!!) {
                    textViewDailyQuizRemainingTime.text = resources.getString(R.string.txt_completed_daily_quiz)
                } else {
                    setDailyQuizRemainingTimeSpan(dailyQuiz.active?.remainingTimeFormatted!!)
                }
                // Copies the quiz id, progress, prize threshold and correct answers into the
                // DailyQuizManager singleton.
                DailyQuizManager.getInstance().quizId = dailyQuiz.active?.id!!
                DailyQuizManager.getInstance().completed = dailyQuiz.completed
                DailyQuizManager.getInstance().prizeCorrectAnswerThreshold = dailyQuiz.prizeCorrectAnswerThreshold
                DailyQuizManager.getInstance().correctAnswer = dailyQuiz.correctAnswers
                HelperUtil.loadImageViaContext(applicationContext, imageViewDailyQuizContentImage, dailyQuiz.active?.thumbnailImage, GlideHelper.Transformation.NONE)
                textViewTitleDailyQuiz.text = dailyQuiz.active?.title
                setDailyQuizComplete()
            } else if (dailyQuiz.next != null) {
                imageViewDailyQuizContentImage.setImageResource(R.drawable.background_image_daily_quiz_inactive)
                textViewTitleDailyQuiz.text = dailyQuiz.next!!.title
                val span = SpannableString(
                        resources.getString(R.string.txt_remaining_time_for_next_quiz) + " " + dailyQuiz.next!!.remainingTimeFormatted)
                val remainingTimeColor = ContextCompat.getColor(applicationContext, R.color.remainingTimeColor)
                // The colour runs from the end of the prefix to the end of the whole string, so it
                // covers the space and the time; with a 10-character prefix and a 5-character time
                // it spans indexes 10 to 16.
                span.setSpan(ForegroundColorSpan(remainingTimeColor),
                        resources.getString(R.string.txt_remaining_time_for_next_quiz).length,
                        (resources.getString(R.string.txt_remaining_time_for_next_quiz) + " " + dailyQuiz.next!!.remainingTimeFormatted).length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                textViewDailyQuizRemainingTime.text = span
                setDailyQuizComplete()
            } else {
                // Stops any fade running on the tile before hiding it.
                relativeLayoutDailyQuiz.clearAnimation()
                relativeLayoutDailyQuiz.visibility = View.GONE
            }

            // Only the first redraw starts the staggered reveal; later redraws show or hide the
            // tile at once.
            if (!isItemsAnimated) {
                isItemsAnimated = true
                makeItemsVisible()
            } else {
                if (dailyQuiz.active == null && dailyQuiz.next == null) {
                    relativeLayoutDailyQuiz.visibility = View.GONE
                } else {
                    relativeLayoutDailyQuiz.visibility = View.VISIBLE
                }
            }
            apiCount = 0
        }
    }

    // The plain text set first is replaced by the span right away. The span text is built from
    // dailyQuiz.active, so it matches remainingTime only when called with that same value, as
    // updateUI does.
    private fun setDailyQuizRemainingTimeSpan(remainingTime: String) {
        textViewDailyQuizRemainingTime.text = remainingTime
        val span = SpannableString(dailyQuiz.active?.remainingTimeFormatted + " " + resources.getString(R.string.txt_required_time_for_daily_quiz))
        val remainingTimeColor = ContextCompat.getColor(applicationContext, R.color.remainingTimeColor)
        // Only the leading time is coloured: a 6-character time gives a span over indexes 0 to 6,
        // leaving the space and the label plain.
        span.setSpan(ForegroundColorSpan(remainingTimeColor), 0, remainingTime.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        textViewDailyQuizRemainingTime.text = span
    }

    // Fills as many of the three popcorn icons as dailyQuiz.completed, so 2 fills the first two; a
    // value outside 0 to 3 fills all three.
    private fun setDailyQuizComplete() {
        when (dailyQuiz.completed) {
            0 -> {
                imageViewPopcorn1.setImageResource(R.drawable.ic_popcorn_unfilled)
                imageViewPopcorn2.setImageResource(R.drawable.ic_popcorn_unfilled)
                imageViewPopcorn3.setImageResource(R.drawable.ic_popcorn_unfilled)
            }
            1 -> {
                imageViewPopcorn1.setImageResource(R.drawable.ic_popcorn_filled)
                imageViewPopcorn2.setImageResource(R.drawable.ic_popcorn_unfilled)
                imageViewPopcorn3.setImageResource(R.drawable.ic_popcorn_unfilled)
            }
            2 -> {
                imageViewPopcorn1.setImageResource(R.drawable.ic_popcorn_filled)
                imageViewPopcorn2.setImageResource(R.drawable.ic_popcorn_filled)
                imageViewPopcorn3.setImageResource(R.drawable.ic_popcorn_unfilled)
            }
            3 -> {
                imageViewPopcorn1.setImageResource(R.drawable.ic_popcorn_filled)
                imageViewPopcorn2.setImageResource(R.drawable.ic_popcorn_filled)
                imageViewPopcorn3.setImageResource(R.drawable.ic_popcorn_filled)
            }
            else -> {
                imageViewPopcorn1.setImageResource(R.drawable.ic_popcorn_filled)
                imageViewPopcorn2.setImageResource(R.drawable.ic_popcorn_filled)
                imageViewPopcorn3.setImageResource(R.drawable.ic_popcorn_filled)
            }
        }
    }

    // Dispatches taps by view id; the arcade and time trial tiles share one flow that differs only
    // in the game mode and analytics labels.
    override fun onClick(v: View) {
        when (v.id) {
            R.id.arcadeConstraintLayout -> {
                AnalyticsManager.getInstance().logSelectContent("home", "arcade_start")
                AnalyticsManager.getInstance().logSelectContent("game_modes", "arcade_start")
                // The mode is set before newGame because handleAPIRequest reads it to pick the
                // arcade or time trial screen when the response arrives. With neither a login nor
                // an anonymous user, an anonymous user is created instead and this tap starts no
                // game.
                if (UserManager.isLoggedIn() || UserManager.getInstance().getDorvaliaUser().anonymous) {
                    DorvaliaSessionManager.getInstance().gameMode = GameMode.ARCADE
                    APIManager.getInstance().sendRequest(this,
                            APIManager.getInstance().getDorvaliaEndpoint().newGame(UserManager.getInstance().getDorvaliaUser().id,
                                    UserManager.getInstance().accessToken,
                                    DorvaliaSessionManager.getInstance().gameMode.value), "newGame")
                } else {
                    createAnonymousUser()
                }
            }
            R.id.timeTrialConstraintLayout -> {
                AnalyticsManager.getInstance().logSelectContent("home", "tt_start")
                AnalyticsManager.getInstance().logSelectContent("game_modes", "tt_start")
                if (UserManager.isLoggedIn() || UserManager.getInstance().getDorvaliaUser().anonymous) {
                    DorvaliaSessionManager.getInstance().gameMode = GameMode.TIME_TRIAL
                    APIManager.getInstance().sendRequest(this,
                            APIManager.getInstance().getDorvaliaEndpoint().newGame(UserManager.getInstance().getDorvaliaUser().id,
                                    UserManager.getInstance().accessToken,
                                    DorvaliaSessionManager.getInstance().gameMode.value), "newGame")
                } else {
                    createAnonymousUser()
                }
            }
            R.id.versusConstraintLayout -> {
                AnalyticsManager.getInstance().logSelectContent("home", "versus_enter")
                AnalyticsManager.getInstance().logSelectContent("game_modes", "versus")
                // Versus is refused only for anonymous users, who get a dialog asking them to log
                // in.
                if (!UserManager.getInstance().getDorvaliaUser().anonymous) {
                    DorvaliaSessionManager.getInstance().gameMode = GameMode.VERSUS
                    startActivity(Intent(this, VersusFindOpponentActivity::class.java))
                } else {
                    AlertDialog.Builder(this).setTitle(R.string.txt_title_dorvalia)
                            .setMessage(resources.getString(R.string.txt_title_versus_need_login))
                            .setPositiveButton(resources.getString(R.string.txt_positive)) { _, _ -> }
                            .show()
                }
            }
            R.id.linearLayoutHowToPlay -> {
                val intent = Intent(Intent.ACTION_VIEW)
                // Uses the URL from the last home response; before one arrives it comes from the
                // default Home.
                intent.data = Uri.parse(homeData.howToPlayURL)
                startActivity(intent)
            }
            R.id.linearLayoutLeaderboard -> startLeaderboardActivity()
            R.id.textViewAnnouncements -> startAnnouncementsActivity()
            R.id.linearLayoutDorvaliaUser -> {
                if (!UserManager.isLoggedIn()) {
                    startActivityForResult(Intent(this, LoginActivity::class.java), 0)
                } else {
                    val intent = Intent(this, ProfileActivity::class.java)
                    intent.putExtra("userId", UserManager.getInstance().getDorvaliaUser().id)
                    startActivity(intent)
                }
            }
            R.id.relativeLayoutDailyQuiz -> {
                if (UserManager.isLoggedIn()) {
                    DorvaliaSessionManager.getInstance().gameMode = GameMode.DAILY_QUIZ
                    AnalyticsManager.getInstance().logSelectContent("home", "daily_quiz_enter")
                    val intent = Intent(this, DailyQuizDetailActivity::class.java)
                    intent.putExtra("dailyQuiz", dailyQuiz)
                    startActivity(intent)
                } else {
                    // A tap by a user not logged in becomes a tap on the user area, which opens
                    // LoginActivity.
                    linearLayoutDorvaliaUser.performClick()
                }
            }
        }
    }

    // Called only after an anonymous user is created. It opens GameModeActivity and disables the
    // how-to-play and leaderboard links until onResume enables them again.
    private fun showGameMode() {
        AnalyticsManager.getInstance().logSelectContent("home", "game_start")
        if (UserManager.isLoggedIn() || UserManager.getInstance().getDorvaliaUser().anonymous) {
            startActivity(Intent(applicationContext, GameModeActivity::class.java))
            linearLayoutHowToPlay.isEnabled = false
            linearLayoutLeaderboard.isEnabled = false
        }
    }

    private fun startLeaderboardActivity() {
        startActivity(Intent(applicationContext, LeaderboardActivity::class.java))
    }

    // Marks announcements as seen: clears the count text, hides the dot and sets
    // isAnnouncementsClicked so later redraws keep them cleared.
    private fun startAnnouncementsActivity() {
        textViewAnnouncements.text = ""
        isAnnouncementsClicked = true
        newAnnouncementIndicator.visibility = View.GONE
        val intent = Intent(applicationContext, AnnouncementsActivity::class.java)
        intent.putExtra("announcements", announcements)
        startActivity(intent)
    }

    // Routes each successful response by its request id; ids not listed here are ignored.
    override fun handleAPIRequest(data: Any, requestId: String) {
        if (requestId == "getDorvaliaUser") {
            // The user is signed in before the redraw, so updateUI reads the fresh avatar and
            // level.
            UserManager.getInstance().signInUser(data as DorvaliaUser)
            // Each response adds one. A logged-in refresh sends both "getHomeData" and
            // "getDorvaliaUser", so updateUI waits until the count reaches 2.
            apiCount++
            this.requestId = ""
            updateUI()
        } else if (requestId == "createAnonymousUser") {
            // The new anonymous user counts as one response. updateUI redraws only if apiCount
            // reaches 2 or the requestId field holds "getHomeData", and showGameMode then opens
            // the mode screen.
            UserManager.getInstance().signInUser(data as DorvaliaUser)
            apiCount++
            updateUI()
            showGameMode()
        } else if (requestId == "getHomeData") {
            // The payload for this id is cast to Home, and the cast throws for any other type.
            homeData = data as Home

            // Users who are not logged in get no user data, so the UI is updated on home data alone
            if(!UserManager.isLoggedIn()) {
                // The requestId field is set only here and cleared only when a "getDorvaliaUser"
                // response arrives. While it is set, every response refreshes the UI without
                // waiting for a second one.
                this.requestId = requestId
            }

            dailyQuiz = homeData.dailyQuiz

            // The versus counts are copied into UserManager as well as kept in homeData.
            UserManager.getInstance().pendingVersusGameCount = homeData.pendingVersusGameCount
            UserManager.getInstance().pendingInvitationCount = homeData.invitationCount

            apiCount++
            updateUI()
        } else if (requestId == "newGame") {
            val response = data as Response
            DorvaliaSessionManager.getInstance().gameId = response.gameId
            // Only arcade and time trial open a game here; for any other mode the game id is
            // stored and nothing else happens.
            if (DorvaliaSessionManager.getInstance().gameMode == GameMode.ARCADE) {
                DorvaliaEventManager.sendStartGame()
                DorvaliaSessionManager.getInstance().startTimer()
                startActivity(Intent(this, ArcadeGameActivity::class.java))
            } else if (DorvaliaSessionManager.getInstance().gameMode == GameMode.TIME_TRIAL) {
                DorvaliaEventManager.sendStartGame()
                DorvaliaSessionManager.getInstance().startTimer()
                startActivity(Intent(this, TimeTrialGameActivity::class.java))
            }
        }
    }

    // The reaction is chosen from the error's localized message text; a null message matches
    // neither check and gets the generic dialog.
    override fun apiRequestFailed(error: Throwable, requestId: String) {
        val isMaintenanceError: Boolean? = error.localizedMessage?.contains("HTTP 503 Service Not Available")
        val isNoInternetError: Boolean? = error.localizedMessage?.contains("No address associated with hostname")
        // Maintenance replaces the home controls with the maintenance text, and nothing in this
        // method shows them again.
        if (isMaintenanceError == true) {
            textViewDorvaliaMaintenance.visibility = View.VISIBLE
            imageViewDorvaliaLogo.visibility = View.GONE
            linearLayoutHowToPlay.visibility = View.GONE
            linearLayoutLeaderboard.visibility = View.GONE
            linearLayoutDorvaliaUser.visibility = View.GONE
            textViewAnnouncements.visibility = View.GONE
            newAnnouncementIndicator.visibility = View.GONE
            relativeLayoutDailyQuiz.visibility = View.GONE
            textViewToolTip.visibility = View.GONE
        } else if (isNoInternetError == true) {
            // OK only sets isApiFailed; the reload waits for the next CONNECTED event from the
            // subscription made in onResume.
            AlertDialog.Builder(this)
                    .setTitle(R.string.txt_title_dorvalia)
                    .setMessage(R.string.txt_title_no_internet)
                    .setPositiveButton(R.string.txt_positive) { _, _ -> isApiFailed = true }.show()
        } else {
            // isErrorDialogShown keeps a second failure from stacking another generic error dialog;
            // Try again clears it, so a failed retry shows the dialog again.
            if (!isErrorDialogShown) {
                val alertDialog = AlertDialog.Builder(this).setTitle(R.string.txt_title_dorvalia)
                        .setMessage(R.string.txt_title_error_message)
                        .setPositiveButton(R.string.txt_try_again) { _, _ ->
                            isErrorDialogShown = false
                            val lastNotificationTimestamp = DataManager.getStoredData("last.seen.notification.timestamp", 0) as Int
                            // Only a failed home or user request is sent again; after a failed
                            // newGame or createAnonymousUser, Try again just closes the dialog.
                            if (requestId == "getHomeData") {
                                if (!UserManager.isLoggedIn()) {
                                    APIManager.getInstance().sendRequest(this, APIManager.getInstance().getDorvaliaEndpoint().getHomeData("anonymous", lastNotificationTimestamp), "getHomeData")
                                } else {
                                    APIManager.getInstance().sendRequest(this, APIManager.getInstance().getDorvaliaEndpoint().getHomeData(UserManager.getInstance().getDorvaliaUser().id, lastNotificationTimestamp), "getHomeData")

                                }
                            }
                            if (requestId == "getDorvaliaUser") {
                                APIManager.getInstance().sendRequest(this, APIManager.getInstance().getDorvaliaEndpoint().getDorvaliaUser(UserManager.getInstance().getDorvaliaUser().id), "getDorvaliaUser")
                            }
                        }
                alertDialog.show()
                // Set right after showing; only the Try again button clears it.
                isErrorDialogShown = true
            }
        }
    }
}

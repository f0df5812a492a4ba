/*
 * Shows a short pre-match intro between the signed-in player and an opponent passed in the intent,
 * then opens the versus game. onCreate fills both player panels from stored user data and the
 * Opponent extra, then runs two independent timelines: an animation chain (panels fade in, names
 * fade out a second later, panels cross) and a 3100 ms handler post that starts VersusGameActivity
 * for a result. The handler field is shared between onCreate and onDestroy so the queued launch is
 * dropped if the screen is destroyed first. Back presses are ignored, and the screen closes itself
 * only when the game returns RESULT_OK.
 */
package app.dorvalia.activities.Versus

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.RelativeLayout

import app.dorvalia.R
import app.dorvalia.activities.BaseActivity
import app.dorvalia.managers.AnalyticsManager
import app.dorvalia.managers.DataManager
import app.dorvalia.managers.TypeFaceManager
import app.dorvalia.managers.UserManager
import app.dorvalia.models.Opponent
import app.dorvalia.utils.HelperUtil

import com.briridex.ui.image.GlideHelper

import de.hdodenhof.circleimageview.CircleImageView

class VersusStartGameActivity : BaseActivity() {
    private lateinit var opponent: Opponent
    /**
     * Kept as a field, rather than created inline like the one in the fadeIn listener, so
     * onDestroy can clear what was posted on it.
     */
    private val handler = Handler()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Status bar colouring needs API 21 or later; older devices keep the theme's default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = ContextCompat.getColor(this, R.color.colorVersusStatus)
        }

        AnalyticsManager.getInstance().logSelectContent("versus", "vs_game_start")

        setContentView(R.layout.activity_versus_start_game)

        val textViewTitleStartGame = findViewById<AppCompatTextView>(R.id.textViewTitleStartGame)
        textViewTitleStartGame.typeface =
                TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.SEMIBOLD)

        val textViewPlayer1UserName = findViewById<AppCompatTextView>(R.id.textViewPlayer1UserName)
        textViewPlayer1UserName.typeface =
                TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.BOLD)
        val textViewPlayer2UserName = findViewById<AppCompatTextView>(R.id.textViewPlayer2UserName)
        textViewPlayer2UserName.typeface =
                TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.BOLD)

        // Precondition: the launching intent must carry a Serializable Opponent under
        // "opponentInfo"; the unchecked cast throws if it is missing or of another type.
        opponent = intent.getSerializableExtra("opponentInfo") as Opponent

        // One pending versus game is counted as used when this screen is first created, not when
        // it is recreated.
        if (savedInstanceState == null) UserManager.getInstance().pendingVersusGameCount--

        val imageViewPlayer = findViewById<CircleImageView>(R.id.imageViewPlayer)

        // Player 1 data comes from DataManager storage rather than from the intent; the casts
        // assume the avatar is stored as a String and the level as an Int.
        val imageViewPlayer1Url =
                DataManager.getStoredData("dorvalia.user.avatar", "") as String

        HelperUtil.loadImageViaContext(applicationContext, imageViewPlayer, imageViewPlayer1Url, GlideHelper.Transformation.NONE)

        textViewPlayer1UserName.text = UserManager.getInstance().dorvaliaUser.username


        val textViewPlayerXp = findViewById<AppCompatTextView>(R.id.textViewPlayerXp)
        textViewPlayerXp.text =
                (DataManager.getStoredData("dorvalia.user.level", 0) as Int)
                        .toString()

        val imageViewPlayer2 = findViewById<CircleImageView>(R.id.imageViewPlayer2)
        HelperUtil.loadImageViaContext(
                applicationContext,
                imageViewPlayer2,
                opponent.avatar,
                GlideHelper.Transformation.NONE
        )

        textViewPlayer2UserName.text = opponent.username

        val textViewPlayerXp2 = findViewById<AppCompatTextView>(R.id.textViewPlayerXp2)
        textViewPlayerXp2.text = opponent.level.toString()


        // Each animation is loaded once; fadeIn is shared by both player panels and fadeOut by
        // both name labels, so one listener per animation drives the next step for both sides.
        val fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in)
        val fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out)

        findViewById<RelativeLayout>(R.id.relativeLayoutPlayer1).startAnimation(fadeIn)
        // Visibility is set right after starting the animation so the panels stay shown once the
        // fade-in ends.
        findViewById<RelativeLayout>(R.id.relativeLayoutPlayer1).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.relativeLayoutPlayer2).startAnimation(fadeIn)
        findViewById<RelativeLayout>(R.id.relativeLayoutPlayer2).visibility = View.VISIBLE

        // Step two of the chain: one second after the panels finish fading in, both usernames fade
        // out and are left INVISIBLE.
        fadeIn.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}

            override fun onAnimationEnd(animation: Animation?) {
                Handler().postDelayed({
                    findViewById<AppCompatTextView>(R.id.textViewPlayer1UserName).startAnimation(fadeOut)
                    findViewById<AppCompatTextView>(R.id.textViewPlayer1UserName).visibility = View.INVISIBLE
                    findViewById<AppCompatTextView>(R.id.textViewPlayer2UserName).startAnimation(fadeOut)
                    findViewById<AppCompatTextView>(R.id.textViewPlayer2UserName).visibility = View.INVISIBLE

                }, 1000)
            }

            override fun onAnimationRepeat(animation: Animation?) {}
        })

        // Step three: when the names have faded, player 1's panel runs the cross-bottom animation
        // and player 2's the cross-top one.
        fadeOut.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}

            override fun onAnimationEnd(animation: Animation?) {
                val animationCrossBottom = AnimationUtils.loadAnimation(this@VersusStartGameActivity.applicationContext, R.anim.animation_cross_bottom)
                findViewById<RelativeLayout>(R.id.relativeLayoutPlayer1).startAnimation(animationCrossBottom)
                val animationCrossTop = AnimationUtils.loadAnimation(this@VersusStartGameActivity.applicationContext, R.anim.animation_cross_top)
                findViewById<RelativeLayout>(R.id.relativeLayoutPlayer2).startAnimation(animationCrossTop)
            }

            override fun onAnimationRepeat(animation: Animation?) {}
        })

        // A separate fade_out instance is used so the listener on fadeOut is not triggered;
        // fillAfter keeps the versus image at its end state, and its 1700 ms run ends 1400 ms
        // before the 3100 ms launch below.
        val alphaAnim = AnimationUtils.loadAnimation(applicationContext, R.anim.fade_out)
        alphaAnim.fillAfter = true
        alphaAnim.duration = 1700
        findViewById<AppCompatImageView>(R.id.imageViewVersus).startAnimation(alphaAnim)

        // Timed from onCreate, independent of the animation chain above. onDestroy removes it, so
        // only a live screen (a recreated one posts its own) opens the game.
        handler.postDelayed({
            val versusIntent = Intent(this@VersusStartGameActivity, VersusGameActivity::class.java)
            versusIntent.putExtra("opponent", opponent)
            // The notification flag is forwarded only when it is true; otherwise the game intent
            // carries no such extra.
            if (this@VersusStartGameActivity.intent.getBooleanExtra("isNotification", false)) {
                versusIntent.putExtra("isNotification", true)
            }
            // Request code 18 is the value onActivityResult checks before finishing.
            startActivityForResult(versusIntent, 18)
            // Zero animation resources turn off the default activity transition, so the game
            // appears directly over this screen.
            overridePendingTransition(0, 0)

        }, 3100)
    }

    override fun onDestroy() {
        // Passing null removes every callback and message queued on this handler, including the
        // pending game launch.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    /**
     * Left empty without calling super, so back does nothing and the intro cannot be dismissed
     * before the game opens.
     */
    override fun onBackPressed() {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful return from the game closes this screen; any other result leaves the
        // finished intro on screen.
        if (requestCode == 18
                && resultCode == Activity.RESULT_OK) {
            finish()
        }
    }
}

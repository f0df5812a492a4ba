/*
 * Shows the details of one daily quiz taken from the launching intent and renders it as a
 * single-item list. It styles the start button for three cases: an active quiz already played, an
 * active quiz still open, or no active quiz but a next one scheduled. Tapping start on an active
 * quiz sets the session game mode and sends a request tagged "newGame". handleAPIRequest reacts to
 * that tag by storing the game id and question count, starting the session timer and opening the
 * game screen in place of this one.
 */
package app.dorvalia.activities.DailyQuiz

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.LinearLayoutManager
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import app.dorvalia.R
import app.dorvalia.activities.BaseActivity
import app.dorvalia.adapters.DailyQuizDetailAdapter
import app.dorvalia.interfaces.APIInterface
import app.dorvalia.managers.APIManager
import app.dorvalia.managers.AnalyticsManager
import app.dorvalia.managers.DailyQuizManager
import app.dorvalia.managers.GameMode
import app.dorvalia.managers.DorvaliaSessionManager
import app.dorvalia.managers.TypeFaceManager
import app.dorvalia.managers.UserManager
import app.dorvalia.models.DailyQuiz
import app.dorvalia.models.Response
import com.briridex.ui.recyclerview.LinearLayoutManagerWrapper
import kotlinx.android.synthetic.main.activity_daily_quiz_detail.*

class DailyQuizDetailActivity : BaseActivity(), View.OnClickListener, APIInterface {

    // Replaced in onCreate by the quiz from the intent, so this default instance is only used
    // before that point.
    private var dailyQuiz: DailyQuiz = DailyQuiz()
    // Holds exactly that one quiz so the adapter can render it as a list.
    private var dailyQuizObjects = ArrayList<DailyQuiz>()

    private var dailyQuizAdapter: DailyQuizDetailAdapter? = null
    private var infoDialog: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_daily_quiz_detail)

        AnalyticsManager.getInstance().logSelectContent("game_modes", "daily_quiz_start")
        AnalyticsManager.getInstance().logScreen(this,"daily_quiz_details")

        val textViewRemainingTime: AppCompatTextView = findViewById(R.id.textViewRemainingTime)
        textViewRemainingTime.typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.MEDIUM)

        val buttonStartDailyQuiz: AppCompatButton = findViewById(R.id.buttonStartDailyQuiz)

        buttonStartDailyQuiz.typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.BOLD)

        val textViewTitleDailyQuiz: AppCompatTextView = findViewById(R.id.textViewTitleDailyQuiz)
        textViewTitleDailyQuiz.typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.SEMIBOLD)


        // The cast throws if the "dailyQuiz" extra is missing or of another type, so whoever
        // starts this screen must supply it.
        dailyQuiz = intent.getSerializableExtra("dailyQuiz") as DailyQuiz

        dailyQuizObjects.add(dailyQuiz)

        dailyQuizAdapter = DailyQuizDetailAdapter(dailyQuizObjects, applicationContext)

        val verticalLayoutManager = LinearLayoutManagerWrapper(this, LinearLayoutManager.VERTICAL, false)

        dailyQuizDetailRecyclerView.layoutManager = verticalLayoutManager
        dailyQuizDetailRecyclerView.setAdapter(dailyQuizAdapter)

        // Must run after dailyQuiz is assigned, because it reads the quiz's active and next parts.
        setDailyQuizInfo()

        buttonStartDailyQuiz.setOnClickListener(this)

        imageViewBackButton.setOnClickListener(this)

    }

    // An active quiz takes priority over next. If active and next are both null, the views keep
    // their layout defaults.
    private fun setDailyQuizInfo() {
        if (dailyQuiz.active != null) {
            // The !! throws if an active quiz has a null participated value. A participated quiz
            // gets the "completed" look and a disabled button.
            if(dailyQuiz.active?.participated!!) {

                textViewRemainingTime.visibility = View.GONE

                buttonStartDailyQuiz.background = ContextCompat.getDrawable(applicationContext, R.drawable.background_completed_daily_quiz)
                buttonStartDailyQuiz.setTextColor(ContextCompat.getColor(applicationContext, R.color.completed_game_text_color))
                buttonStartDailyQuiz.setSupportAllCaps(false)
                buttonStartDailyQuiz.text = resources.getString(R.string.txt_completed_daily_quiz)
                buttonStartDailyQuiz.isEnabled = false

            } else {
                // Not yet played, so the remaining time is shown and the button stays enabled for
                // onClick.
                textViewRemainingTime.visibility = View.VISIBLE
                buttonStartDailyQuiz.isEnabled = true
                textViewRemainingTime.text = dailyQuiz.active?.remainingTimeFormatted
            }
            textViewTitleDailyQuiz.text = dailyQuiz.active?.title
        } else if (dailyQuiz.next != null){


            textViewTitleDailyQuiz.text = dailyQuiz.next?.title
            textViewRemainingTime.visibility = View.GONE

            buttonStartDailyQuiz.background = ContextCompat.getDrawable(applicationContext, R.drawable.background_completed_daily_quiz)
            buttonStartDailyQuiz.setTextColor(ContextCompat.getColor(applicationContext, R.color.completed_game_text_color))
            buttonStartDailyQuiz.setAllCaps(false)
            buttonStartDailyQuiz.typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.LIGHT)
            buttonStartDailyQuiz.text = resources.getString(R.string.txt_remaining_time_for_next_quiz) + " " + dailyQuiz.next?.remainingTimeFormatted

            // Label part in the invitation color, remaining time part bold in its own color
            val remainingTimeText: Spannable = SpannableString(resources.getString(R.string.txt_remaining_time_for_next_quiz) + " " + dailyQuiz.next?.remainingTimeFormatted)
            // The bold span starts right after the label and runs to the end, so it covers the
            // space and the time. For example, with a 12-character label and the time "05:30", the
            // text has 18 characters and the bold span covers 12 to 18. A null time would appear
            // as the text "null", because Kotlin string concatenation renders it that way.
            remainingTimeText.setSpan(StyleSpan(Typeface.BOLD),(resources.getString(R.string.txt_remaining_time_for_next_quiz).length ),
                    (resources.getString(R.string.txt_remaining_time_for_next_quiz) + " " + dailyQuiz.next?.remainingTimeFormatted).length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            // Colors only the label, from index 0 up to the label length. Because the end is
            // exclusive, the space stays outside this span.
            remainingTimeText.setSpan(ForegroundColorSpan(ContextCompat.getColor(applicationContext, R.color.color_invitations_active)), (0),
                    resources.getString(R.string.txt_remaining_time_for_next_quiz).length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            // Uses the same range as the bold span, so the space and time get the remaining-time
            // color.
            remainingTimeText.setSpan(ForegroundColorSpan(ContextCompat.getColor(applicationContext, R.color.remainingTimeColor)), (resources.getString(R.string.txt_remaining_time_for_next_quiz).length),
                    (resources.getString(R.string.txt_remaining_time_for_next_quiz) + " " + dailyQuiz.next?.remainingTimeFormatted).length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            buttonStartDailyQuiz.text = remainingTimeText
        }
    }

    override fun onClick(v: View) {
        when (v.id) {

            // Acts only when a quiz is active; in the next-quiz case the tap does nothing.
            R.id.buttonStartDailyQuiz -> {

                if (dailyQuiz.active != null) {

                    // Set before the request because its value is sent as the mode argument below.
                    DorvaliaSessionManager.getInstance().gameMode = GameMode.DAILY_QUIZ

                    // The "newGame" tag must match the check in handleAPIRequest, or the response
                    // is ignored.
                    APIManager.getInstance()
                            .sendRequest(
                                    this,
                                    APIManager.getInstance().getDorvaliaEndpoint().newDailyQuizGame(
                                            UserManager.getInstance().getDorvaliaUser().id,
                                            UserManager.getInstance().accessToken,
                                            dailyQuiz.active!!.id,
                                            DorvaliaSessionManager.getInstance().gameMode.value),
                                    "newGame")

                }

            }

            R.id.imageViewBackButton -> {
                finish()
            }
        }
    }


    // Only "newGame" is handled; other tags fall through silently. The cast throws if the data is
    // not a Response.
    override fun handleAPIRequest(data: Any, requestId: String) {
        if (requestId == "newGame") {
            var response = data as Response
            DorvaliaSessionManager.getInstance().gameId = response.gameId
            DailyQuizManager.getInstance().totalQuestions = response.totalQuestions
            // The timer starts only once the game id is stored, just before the game screen opens.
            DorvaliaSessionManager.getInstance().startTimer()
            var intent = Intent(this, DailyQuizGameActivity::class.java)
            startActivity(intent)
            // Finishing removes this screen from the back stack, so going back from the game does
            // not return here.
            finish()
        }
    }

    // Only delegates to BaseActivity; this screen adds no handling of its own for failed requests.
    override fun apiRequestFailed(error: Throwable, requestId: String) {
        super.apiRequestFailed(error, requestId)
    }
}

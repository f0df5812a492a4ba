/*
 * Lets the user send a written report about one question, named by the "questionId" extra, and
 * then closes with a result for the caller. Tapping the send label posts the typed text through
 * APIManager under the request tag "sendFeedback". The activity is its own APIInterface callback,
 * and handleAPIRequest closes with RESULT_OK when that tag comes back. Pressing back closes with
 * RESULT_CANCELED instead.
 */
package app.dorvalia.activities

import android.app.Activity
import android.os.Bundle
import android.support.v7.widget.AppCompatEditText
import android.support.v7.widget.AppCompatTextView
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.RelativeLayout

import app.dorvalia.R
import app.dorvalia.interfaces.APIInterface
import app.dorvalia.managers.APIManager
import app.dorvalia.managers.TypeFaceManager
import app.dorvalia.managers.UserManager

class ReportErrorActivity: BaseActivity(), APIInterface {
    private var questionId = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_report_error)
        // Read once here and sent unchanged with every report made from this screen.
        questionId = intent.getStringExtra("questionId")
        findViewById<AppCompatTextView>(R.id.textViewReportErrorTitle).typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.REGULAR)
        findViewById<AppCompatTextView>(R.id.textViewSendReport).typeface = TypeFaceManager.getAmericanTypeWriter(TypeFaceManager.TypeFaceType.CONDENSEDBOLD)
        findViewById<AppCompatTextView>(R.id.textViewReportQuestion).typeface = TypeFaceManager.getAmericanTypeWriter(TypeFaceManager.TypeFaceType.CONDENSEDBOLD)
        findViewById<AppCompatTextView>(R.id.textViewSendReport)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        val errorMessage = findViewById<AppCompatEditText>(R.id.editTextUserReport).text.toString()
                        // Only text with at least one non-whitespace character is sent; otherwise
                        // the tap does nothing and the screen stays open.
                        if (errorMessage.isNotEmpty() && !errorMessage.isBlank()) {
                            // The screen stays open until the response arrives, so tapping again
                            // before then sends another report.
                            APIManager.instance.sendRequest(this@ReportErrorActivity,
                                    APIManager.instance.dorvaliaEndpoint.reportQuestion(
                                            UserManager.instance.dorvaliaUser.id,
                                            UserManager.instance.accessToken,
                                            questionId, errorMessage), "sendFeedback")
                        }
                    }

                })
        animateTicketCut()
    }

    override fun onBackPressed() {
        // The caller can tell a cancel apart from the RESULT_OK that is set after a report is
        // sent.
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    private fun animateTicketCut() {
        val rotateAbove = AnimationUtils.loadAnimation(applicationContext, R.anim.animation_rotate_end_game_above)
        findViewById<RelativeLayout>(R.id.relativeLayoutEndGameAbove).startAnimation(rotateAbove)
    }

    /**
     * Any other tag is ignored, and the activity then stays open with no result set.
     */
    override fun handleAPIRequest(data: Any, requestId: String) {
        if (requestId == "sendFeedback") {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

}

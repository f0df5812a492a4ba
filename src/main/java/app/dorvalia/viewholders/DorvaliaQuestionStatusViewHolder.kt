/*
 * Renders one cell of a question-status strip in a RecyclerView. The constructor sets a bold
 * typeface on the single text view once per holder. Each bind call then picks that view's
 * background drawable from the given status. Only the CURRENT status also writes text, the
 * question number, so in every other case the cell's look comes from its background alone.
 */
package app.dorvalia.viewholders

import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.RecyclerView
import android.view.View

import app.dorvalia.R
import app.dorvalia.adapters.QuestionStatusAdapter
import app.dorvalia.managers.TypeFaceManager

class DorvaliaQuestionStatusViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {


    /**
     * The typeface is set here rather than in bind because it never varies with the item, so a
     * recycled holder keeps it across binds.
     */
    init {
        itemView.findViewById<AppCompatTextView>(R.id.questionStatusItem).typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.BOLD)
    }

    fun bind(
            questionStatus: QuestionStatusAdapter.QuestionStatus,
            questionNumber: Int

    ) {

        // The branches other than CURRENT replace only the background and leave the view's text as
        // it already was.
        when (questionStatus) {
            QuestionStatusAdapter.QuestionStatus.BLANK -> {
                itemView.findViewById<AppCompatTextView>(R.id.questionStatusItem).background = ContextCompat.getDrawable(itemView.context, R.drawable.background_dorvalia_question_status_default)
            }
            QuestionStatusAdapter.QuestionStatus.CURRENT -> {
                // questionNumber is shown exactly as passed, with no offset added.
                itemView.findViewById<AppCompatTextView>(R.id.questionStatusItem).text = questionNumber.toString()
                itemView.findViewById<AppCompatTextView>(R.id.questionStatusItem).background = ContextCompat.getDrawable(itemView.context, R.drawable.background_dorvalia_question_status_current)
            }
            QuestionStatusAdapter.QuestionStatus.WRONG -> {
                itemView.findViewById<AppCompatTextView>(R.id.questionStatusItem).background = ContextCompat.getDrawable(itemView.context, R.drawable.ic_wrong)
            }
            QuestionStatusAdapter.QuestionStatus.PASS -> {
                itemView.findViewById<AppCompatTextView>(R.id.questionStatusItem).background = ContextCompat.getDrawable(itemView.context, R.drawable.ic_pass)
            }
            QuestionStatusAdapter.QuestionStatus.TRUE -> {
                itemView.findViewById<AppCompatTextView>(R.id.questionStatusItem).background = ContextCompat.getDrawable(itemView.context, R.drawable.ic_correct)
            }
        }
    }
}

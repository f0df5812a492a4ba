/*
 * Shows one daily-quiz question's state as a circular marker in a RecyclerView row, choosing the
 * circle's background drawable from DailyQuizQuestionStatusAdapter.DailyQuestionStatus.
 */
package app.dorvalia.viewholders

import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.View

import app.dorvalia.R
import app.dorvalia.adapters.DailyQuizQuestionStatusAdapter

import de.hdodenhof.circleimageview.CircleImageView

class DorvaliaDailyQuizQuestionStatusViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Every branch, including the fallback, assigns a background, so a recycled row never keeps
     * the drawable of the question it showed before.
     */
    fun bindDailyQuizQuestion(questionStatus: DailyQuizQuestionStatusAdapter.DailyQuestionStatus) {

        // Each status maps to its own oval drawable on the same questionStatusItem view; any value
        // outside these four cases falls back to the blank oval, the same as BLANK.
        when (questionStatus) {

            DailyQuizQuestionStatusAdapter.DailyQuestionStatus.BLANK -> itemView.findViewById<CircleImageView>(R.id.questionStatusItem).background = ContextCompat.getDrawable(itemView.context, R.drawable.ic_daily_quiz_oval_blank)

            DailyQuizQuestionStatusAdapter.DailyQuestionStatus.TRUE -> itemView.findViewById<CircleImageView>(R.id.questionStatusItem).background = ContextCompat.getDrawable(itemView.context, R.drawable.ic_daily_quiz_oval_true)

            DailyQuizQuestionStatusAdapter.DailyQuestionStatus.PASS -> itemView.findViewById<CircleImageView>(R.id.questionStatusItem).background = ContextCompat.getDrawable(itemView.context, R.drawable.ic_daily_quiz_oval_pass)

            DailyQuizQuestionStatusAdapter.DailyQuestionStatus.WRONG -> itemView.findViewById<CircleImageView>(R.id.questionStatusItem).background = ContextCompat.getDrawable(itemView.context, R.drawable.ic_daily_quiz_oval_wrong)
            else -> itemView.findViewById<CircleImageView>(R.id.questionStatusItem).background = ContextCompat.getDrawable(itemView.context, R.drawable.ic_daily_quiz_oval_blank)

        }

    }
}

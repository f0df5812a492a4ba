/*
 * Shows one card per daily-quiz question, with its status taken from the DailyQuestionStatus enum.
 * Each status's integer value doubles as the view type, and every status is bound through the same
 * holder method.
 */
package app.dorvalia.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import app.dorvalia.R
import app.dorvalia.viewholders.DorvaliaDailyQuizQuestionStatusViewHolder

class DailyQuizQuestionStatusAdapter(private var objects: ArrayList<DailyQuestionStatus>,
                                     private var context: Context) : RecyclerView.Adapter<DorvaliaDailyQuizQuestionStatusViewHolder>() {

    /**
     * Each value is an integer code: 0 blank, 1 true, 2 wrong, 3 pass.
     */
    enum class DailyQuestionStatus(val value: Int) {
        BLANK(0), TRUE(1), WRONG(2), PASS(3);

        companion object {
            /**
             * Returns the first constant whose value matches, e.g. from(2) gives WRONG; a value
             * outside 0–3 throws NoSuchElementException.
             */
            fun from(findValue: Int): DailyQuestionStatus = DailyQuestionStatus.values().first { it.value == findValue }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DorvaliaDailyQuizQuestionStatusViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_dorvalia_daily_quiz_question_card, parent, false)

        return DorvaliaDailyQuizQuestionStatusViewHolder(view)
    }

    override fun onBindViewHolder(holder: DorvaliaDailyQuizQuestionStatusViewHolder, position: Int) {
        val obj = objects[position]

        holder.bindDailyQuizQuestion(obj)
    }

    override fun getItemViewType(position: Int): Int {
        // The type is always 0–3, but onCreateViewHolder ignores viewType, so every status
        // inflates the same card layout.
        return objects[position].value
    }

    override fun getItemCount(): Int = objects.size


}

/*
 * Lists the status of each question in a round, giving the CURRENT entry its own layout and every
 * other status the card layout. The enum's value doubles as the view type. Each holder receives
 * both its status and the current question number.
 */
package app.dorvalia.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import app.dorvalia.R
import app.dorvalia.viewholders.DorvaliaQuestionStatusViewHolder

class QuestionStatusAdapter(private val objects: ArrayList<QuestionStatus>,
                            private val context: Context): RecyclerView.Adapter<DorvaliaQuestionStatusViewHolder>() {

    /**
     * Set on each bind of a CURRENT row: one more than the answered (non-blank) rows before it.
     */
    private var currentQuestionNumber: Int = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DorvaliaQuestionStatusViewHolder {
        return if (QuestionStatus.from(viewType) == QuestionStatus.CURRENT) {
            val view = LayoutInflater.from(context).inflate(R.layout.item_dorvalia_question_status_current, parent, false)
            DorvaliaQuestionStatusViewHolder(view)
        } else {
            val view = LayoutInflater.from(context).inflate(R.layout.item_dorvalia_question_status_card, parent, false)
            DorvaliaQuestionStatusViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: DorvaliaQuestionStatusViewHolder, position: Int) {
        if(objects[position] == QuestionStatus.CURRENT) {
            // Example: for [TRUE, BLANK, WRONG, CURRENT], the CURRENT row at position 3 counts
            // TRUE and WRONG, giving 2 + 1 = 3. Rows of other statuses get whatever number the
            // last CURRENT bind stored, or 0 if none has run yet.
            currentQuestionNumber = objects.subList(0, position).count { it != QuestionStatus.BLANK } + 1
        }
        holder.bind(objects[position], currentQuestionNumber)
    }

    override fun getItemCount(): Int {
        return objects.size
    }

    override fun getItemViewType(position: Int): Int {
        // The enum value is the view type, so from can turn it back into a status in
        // onCreateViewHolder.
        return objects[position].value
    }

    enum class QuestionStatus(val value: Int) {
        CURRENT(0),
        WRONG(1),
        TRUE(2),
        BLANK(3),
        PASS(4);

        companion object {
            /**
             * Returns the constant whose value matches; first throws if no constant has that
             * value.
             */
            fun from(value: Int) = values().first{ it.value == value}
        }
    }
}

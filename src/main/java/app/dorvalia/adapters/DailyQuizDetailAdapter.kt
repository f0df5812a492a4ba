/*
 * Renders each DailyQuiz in the list as one item_daily_quiz row, passing the quiz at each position
 * together with the adapter's context to the holder's bind.
 */
package app.dorvalia.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import app.dorvalia.R
import app.dorvalia.models.DailyQuiz
import app.dorvalia.viewholders.DailyQuizDetailViewHolder

/**
 * The list is kept by reference, so the row count follows whatever the caller has put in it.
 */
class DailyQuizDetailAdapter(private var dailyQuizObjects: ArrayList<DailyQuiz>,
                             private val context: Context) : RecyclerView.Adapter<DailyQuizDetailViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DailyQuizDetailViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_daily_quiz, parent, false)

        return DailyQuizDetailViewHolder(view)
    }

    override fun onBindViewHolder(holder: DailyQuizDetailViewHolder, position: Int) {
        val dailyQuiz = dailyQuizObjects[position]

        holder.bind(dailyQuiz, context)
    }

    override fun getItemCount(): Int = dailyQuizObjects.size
}

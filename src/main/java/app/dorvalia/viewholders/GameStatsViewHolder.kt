/*
 * Binds one GameStatus row of a RecyclerView list: the holder sets the typefaces of its two text
 * views once when it is created, and bind then fills or hides those views for each item the holder
 * is reused for. The divider line and both texts depend on the adapter position and on the item's
 * count and status, so bind has to set every view it may have changed on an earlier item.
 */
package app.dorvalia.viewholders

import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.RecyclerView
import android.view.View
import app.dorvalia.R
import app.dorvalia.managers.TypeFaceManager
import app.dorvalia.models.GameStatus

class GameStatsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Typefaces are applied once per created holder because they stay the same for every item it
     * shows.
     */
    init {
        itemView.findViewById<AppCompatTextView>(R.id.textViewGameCount).typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.REGULAR)
        itemView.findViewById<AppCompatTextView>(R.id.textViewGameStatus).typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.MEDIUM)
        itemView.findViewById<AppCompatTextView>(R.id.textViewGameCount).visibility = View.VISIBLE
        itemView.findViewById<AppCompatTextView>(R.id.textViewGameStatus).visibility = View.VISIBLE
    }

    fun bind(gameStatus: GameStatus) {
        // Only adapter position 1 hides the indicator line, and every other position shows it
        // again.
        if (adapterPosition == 1)
            itemView.findViewById<View>(R.id.indicatorLine).visibility = View.GONE
        else
            itemView.findViewById<View>(R.id.indicatorLine).visibility = View.VISIBLE

        if (gameStatus.gameCount > 0) {
            // A recycled holder may have had these hidden by an earlier bind
            itemView.findViewById<AppCompatTextView>(R.id.textViewGameCount).visibility = View.VISIBLE
            itemView.findViewById<AppCompatTextView>(R.id.textViewGameStatus).visibility = View.VISIBLE
            // The count is joined to the round string with no separator, so a count of 3 gives "3"
            // followed by the txt_round text.
            itemView.findViewById<AppCompatTextView>(R.id.textViewGameCount).text = gameStatus.gameCount.toString() + itemView.resources.getString(R.string.txt_round)
            // Status codes 1 to 5 each pick one title string, and any other code leaves the status
            // text as it was.
            if (gameStatus.gameStatus == 1)
                itemView.findViewById<AppCompatTextView>(R.id.textViewGameStatus).text = itemView.resources.getString(R.string.txt_title_you_win)
            else if (gameStatus.gameStatus == 2)
                itemView.findViewById<AppCompatTextView>(R.id.textViewGameStatus).text = itemView.resources.getString(R.string.txt_title_you_lose)
            else if (gameStatus.gameStatus == 3)
                itemView.findViewById<AppCompatTextView>(R.id.textViewGameStatus).text = itemView.context.resources.getString(R.string.txt_title_deuce_small)
            else if (gameStatus.gameStatus == 4)
                itemView.findViewById<AppCompatTextView>(R.id.textViewGameStatus).text = itemView.context.resources.getString(R.string.txt_title_start_game_small)
            else if (gameStatus.gameStatus == 5)
                itemView.findViewById<AppCompatTextView>(R.id.textViewGameStatus).text = itemView.context.resources.getString(R.string.txt_title_opponent_turn)
        } else {
            // A count of zero or below hides both texts.
            itemView.findViewById<AppCompatTextView>(R.id.textViewGameCount).visibility = View.GONE
            itemView.findViewById<AppCompatTextView>(R.id.textViewGameStatus).visibility = View.GONE
        }
    }
}

/*
 * Holds one row for a finished game against an opponent. The constructor sets the fonts once. bind
 * then reads the opponent's avatar, name and level and both players' scores from the FinishedGame
 * and writes them into the row. The avatar and level views sit inside a nested opponent view, so
 * they are found through that view, while the name and score views are looked up directly on the
 * row.
 */
package app.dorvalia.viewholders

import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.RecyclerView
import android.view.View
import app.dorvalia.R
import app.dorvalia.managers.TypeFaceManager
import app.dorvalia.models.FinishedGame
import app.dorvalia.utils.HelperUtil

import com.briridex.ui.image.GlideHelper
import de.hdodenhof.circleimageview.CircleImageView

class FinishedGameViewHolder (itemView: View): RecyclerView.ViewHolder(itemView) {

    init {
        itemView.findViewById<AppCompatTextView>(R.id.buttonGameStatus).typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.SEMIBOLD)

        itemView.findViewById<View>(R.id.opponent).findViewById<AppCompatTextView>(R.id.textViewPlayerXp).typeface = TypeFaceManager.poetsenOne
        itemView.findViewById<AppCompatTextView>(R.id.textViewGameScore).typeface = TypeFaceManager.poetsenOne
        itemView.findViewById<AppCompatTextView>(R.id.textViewOpponentName).typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.REGULAR)
    }

    fun bind(finishedGame: FinishedGame) {

        val context = itemView.context

        HelperUtil.loadImageViaContext(context, itemView.findViewById<View>(R.id.opponent).findViewById<CircleImageView>(R.id.imageViewPlayer), finishedGame.opponent.avatar, GlideHelper.Transformation.NONE)

        itemView.findViewById<AppCompatTextView>(R.id.textViewOpponentName).text = finishedGame.opponent.username
        itemView.findViewById<View>(R.id.opponent).findViewById<AppCompatTextView>(R.id.textViewPlayerXp).text = finishedGame.opponent.level.toString()

        // The user's score comes first and the opponent's second, so user 3 and opponent 1 show as
        // "3 : 1".
        itemView.findViewById<AppCompatTextView>(R.id.textViewGameScore).text = "${finishedGame.user.score} : ${finishedGame.opponent.score}"

        // Background, text and white text color are set on every bind. This means a recycled row
        // always ends up with the see-results look, whatever styling it had before.
        itemView.findViewById<AppCompatTextView>(R.id.buttonGameStatus).background = ContextCompat.getDrawable(itemView.context, R.drawable.background_button_challenge)
        itemView.findViewById<AppCompatTextView>(R.id.buttonGameStatus).text = itemView.resources.getString(R.string.txt_title_see_results)
        itemView.findViewById<AppCompatTextView>(R.id.buttonGameStatus).setTextColor(Color.WHITE)
    }
}

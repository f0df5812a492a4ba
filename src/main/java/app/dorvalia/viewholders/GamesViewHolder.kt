/*
 * Fills one row of a games list from a Game and styles its status button by the game's numeric
 * status. bind writes the opponent's avatar, name and level and the score. It then stores
 * gameCount before calling setStatusButton, which reads that field, so those two steps must stay
 * in that order. Three views forward clicks to the ActiveGamesClickListener with the game's data,
 * a view tag and the row's current adapter position. Fonts are set once in init, since a holder is
 * reused across rows while bind runs for each one.
 */
package app.dorvalia.viewholders

import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.View

import app.dorvalia.R
import app.dorvalia.interfaces.ActiveGamesClickListener
import app.dorvalia.managers.TypeFaceManager
import app.dorvalia.models.Game
import app.dorvalia.utils.HelperUtil

import com.briridex.ui.image.GlideHelper

import kotlinx.android.synthetic.main.item_game.view.*
import kotlinx.android.synthetic.main.layout_player.view.*

class GamesViewHolder (itemView: View) : RecyclerView.ViewHolder(itemView) {

    // Round number shown on the button: finished games plus one, set in bind and read only by
    // setStatusButton.
    var gameCount = 0

    // Sets every displayed value and listener again on each call, because a recycled holder still
    // carries the previous row's content.
    fun bind(game : Game ,   activeGameClickListener: ActiveGamesClickListener) {
        val ctx =  itemView.context
        HelperUtil.loadImageViaContext(ctx,itemView.opponent.imageViewPlayer,game.opponent.avatar, GlideHelper.Transformation.NONE)
        itemView.textViewOpponentName.text = game.opponent.username
        itemView.opponent.textViewPlayerXp.text = "${game.opponent.level}"
        // For example, 2 finished games gives 3, so a started game reads "3" followed by the
        // start_round text; with 0 finished games it is 1 and the plain start label is used.
        gameCount = game.totalFinishedGames+1
        itemView.textViewGameScore.text = "${game.user.score} : ${game.opponent.score}"
        setStatusButton(game.status , game.expireDateFormatted)
        itemView.buttonGameStatus.setOnClickListener {
            // adapterPosition is read when the click happens, not at bind time, so it follows
            // moves in the list and is RecyclerView.NO_POSITION (-1) if the row is no longer
            // bound.
            activeGameClickListener.onActiveGameClick(game.status,game.gameId,game.opponent, game.totalQuestions , "buttonGameStatus",adapterPosition)
        }
        itemView.gameRemainingTime.setOnClickListener {
            // Passes the same "buttonGameStatus" tag as the button, so tapping the remaining time
            // acts exactly like tapping the button.
            activeGameClickListener.onActiveGameClick(game.status,game.gameId,game.opponent, game.totalQuestions , "buttonGameStatus",adapterPosition)
        }
        itemView.relativeLayoutUserInfo.setOnClickListener {
            activeGameClickListener.onActiveGameClick(game.status,game.gameId,game.opponent, game.totalQuestions , "opponentName",adapterPosition)
        }

    }

    // Only status 2 shows the remaining time, and statuses 3 and 4 give the same waiting look. Any
    // other value hides the time and leaves the button's background, text and colour as they were.
    private fun setStatusButton (status : Int,formattedRemainingTime : String) {

        when(status) {
            //no one started the game yet
            1 -> {
                itemView.gameRemainingTime.visibility = View.GONE
                itemView.linearLayoutButtonGameStatus.background = ContextCompat.getDrawable(itemView.context,R.drawable.background_button_challenge)
                itemView.buttonGameStatus.text = itemView.resources.getString(R.string.txt_title_challenge)
                itemView.buttonGameStatus.setTextColor(Color.WHITE)
            }
            //Somebody started the game
            2 -> {
                itemView.gameRemainingTime.visibility = View.VISIBLE
                // A gameCount above 1 means at least one game is finished, so the label names the
                // next round number instead of using the generic start text.
                if(gameCount>1) {
                    itemView.linearLayoutButtonGameStatus.background = ContextCompat.getDrawable(itemView.context,R.drawable.background_button_start_game)
                    itemView.buttonGameStatus.text = "$gameCount${itemView.context.resources.getString(R.string.start_round)}"
                    itemView.buttonGameStatus.setTextColor(Color.WHITE)
                    itemView.gameRemainingTime.text = formattedRemainingTime

                }else {
                    itemView.linearLayoutButtonGameStatus.background = ContextCompat.getDrawable(itemView.context,R.drawable.background_button_start_game)
                    itemView.buttonGameStatus.text = itemView.context.resources.getString(R.string.txt_title_start_game)
                    itemView.buttonGameStatus.setTextColor(Color.WHITE)
                    itemView.gameRemainingTime.text = formattedRemainingTime
                }
            }
            //Waiting opponent to finish
            3  -> {
                itemView.gameRemainingTime.visibility = View.GONE
                itemView.linearLayoutButtonGameStatus.background = ContextCompat.getDrawable(itemView.context,R.drawable.background_button_waiting_opponent)
                itemView.buttonGameStatus.setTextColor(ContextCompat.getColor(itemView.context,R.color.color_versus_waiting_opponent))
                itemView.buttonGameStatus.text = itemView.context.resources.getString(R.string.txt_title_waiting_opponent)
            }
            //player finished the game,do not display any time
            4 -> {
                itemView.gameRemainingTime.visibility = View.GONE
                itemView.linearLayoutButtonGameStatus.background = ContextCompat.getDrawable(itemView.context,R.drawable.background_button_waiting_opponent)
                itemView.buttonGameStatus.text = itemView.context.resources.getString(R.string.txt_title_waiting_opponent)
                itemView.buttonGameStatus.setTextColor(ContextCompat.getColor(itemView.context,R.color.color_versus_waiting_opponent))
            }
            else -> itemView.gameRemainingTime.visibility = View.GONE


        }
    }

    init {
        itemView.buttonGameStatus.typeface = (TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.SEMIBOLD))
        itemView.gameRemainingTime.typeface = (TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.LIGHT))
        itemView.opponent.textViewPlayerXp.typeface = (TypeFaceManager.getPoetsenOne())
        itemView.textViewGameScore.typeface = (TypeFaceManager.getPoetsenOne())
        itemView.textViewOpponentName.typeface = (TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.REGULAR))

    }
}

/*
 * Binds one search result row: the user's avatar, name and level, plus a status button whose look
 * and text follow an integer status code. Fonts are set once in init. bind loads the data, then
 * calls setStatusButtonInfo, then wires the click. The avatar image and the level text sit inside
 * an included opponent sub-view. Clicking the button hands the row's status, position and user
 * back through SearchClickListener, leaving the action to the caller.
 */
package app.dorvalia.viewholders

import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.RecyclerView
import android.view.View

import app.dorvalia.R
import app.dorvalia.interfaces.SearchClickListener
import app.dorvalia.managers.TypeFaceManager
import app.dorvalia.models.DorvaliaUser
import app.dorvalia.utils.HelperUtil

import com.briridex.ui.image.GlideHelper

class SearchViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {


    init {
        itemView.findViewById<AppCompatButton>(R.id.buttonStatus).typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.SEMIBOLD)
        itemView.findViewById<AppCompatTextView>(R.id.textViewUserName).typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.REGULAR)
        itemView.findViewById<View>(R.id.opponent).findViewById<AppCompatTextView>(R.id.textViewPlayerXp).typeface = TypeFaceManager.getPoetsenOne()
    }

    /**
     * Called on each bind of a recycled row, so avatar, name, level, button and click listener are
     * all reassigned here. The avatar is loaded through HelperUtil with no Glide transformation.
     */
    fun bind(user: DorvaliaUser, listener: SearchClickListener) {

        val context = itemView.context
        HelperUtil.loadImageViaContext(context, itemView.findViewById<View>(R.id.opponent).findViewById(R.id.imageViewPlayer), user.avatar, GlideHelper.Transformation.NONE)

        itemView.findViewById<AppCompatTextView>(R.id.textViewUserName).text = user.username
        itemView.findViewById<AppCompatTextView>(R.id.textViewPlayerXp).text = user.level.toString()

        setStatusButtonInfo(user.status)
        // The status and user are captured at bind time, but adapterPosition is read when the
        // click happens. It therefore reflects the row's current place in the adapter, or
        // RecyclerView.NO_POSITION (-1) if the row is no longer bound to an item.
        itemView.findViewById<AppCompatButton>(R.id.buttonStatus).setOnClickListener { listener.searchStatusButtonClicked(user.status, adapterPosition, user) }
    }

    /**
     * Status codes are 0 challenge, 1 waiting approval, 2 and 3 start game, and 4 waiting
     * opponent. Any other value matches no branch and leaves the button's background, text and
     * colour as they were.
     */
    fun setStatusButtonInfo(status: Int) {

        when (status) {
            //Challenge
            0 -> {
                itemView.findViewById<AppCompatButton>(R.id.buttonStatus).background = ContextCompat.getDrawable(itemView.context, R.drawable.background_button_challenge)
                itemView.findViewById<AppCompatButton>(R.id.buttonStatus).text = itemView.resources.getString(R.string.txt_title_challenge)
                itemView.findViewById<AppCompatButton>(R.id.buttonStatus).setTextColor(Color.WHITE)
            }
            //Waiting approval
            1 -> {
                itemView.findViewById<AppCompatButton>(R.id.buttonStatus).background = ContextCompat.getDrawable(itemView.context, R.drawable.background_button_waiting_opponent)
                itemView.findViewById<AppCompatButton>(R.id.buttonStatus).text = itemView.context.resources.getString(R.string.txt_title_waiting_approval)
                itemView.findViewById<AppCompatButton>(R.id.buttonStatus).setTextColor(ContextCompat.getColor(itemView.context, R.color.color_versus_waiting_opponent))
            }
            //Start Game
            2 -> {
                itemView.findViewById<AppCompatButton>(R.id.buttonStatus).background = ContextCompat.getDrawable(itemView.context, R.drawable.background_button_start_game)
                itemView.findViewById<AppCompatButton>(R.id.buttonStatus).text = itemView.context.resources.getString(R.string.txt_title_start_game)
                itemView.findViewById<AppCompatButton>(R.id.buttonStatus).setTextColor(Color.WHITE)
            }
            // Code 3 is styled exactly like code 2, with the start-game background, text and white
            // colour.
            3 -> {
                itemView.findViewById<AppCompatButton>(R.id.buttonStatus).background = ContextCompat.getDrawable(itemView.context, R.drawable.background_button_start_game)
                itemView.findViewById<AppCompatButton>(R.id.buttonStatus).text = itemView.context.resources.getString(R.string.txt_title_start_game)
                itemView.findViewById<AppCompatButton>(R.id.buttonStatus).setTextColor(Color.WHITE)
            }
            // Code 4 reuses the waiting background and colour of code 1 but shows the
            // waiting-opponent text instead of waiting-approval.
            4 -> {
                itemView.findViewById<AppCompatButton>(R.id.buttonStatus).background = ContextCompat.getDrawable(itemView.context, R.drawable.background_button_waiting_opponent)
                itemView.findViewById<AppCompatButton>(R.id.buttonStatus).text = itemView.context.resources.getString(R.string.txt_title_waiting_opponent)
                itemView.findViewById<AppCompatButton>(R.id.buttonStatus).setTextColor(ContextCompat.getColor(itemView.context, R.color.color_versus_waiting_opponent))
            }
        }

    }
}

/*
 * Binds a DailyQuiz into a RecyclerView row. Fonts are set once when the holder is built, and each
 * bind fills the image, text, a progress bar with its ratio label, a campaign banner and three
 * popcorn icons. The text comes from the active quiz when there is one, otherwise from the next
 * one; if both are null, only the icons and click listeners are set. Two private methods build a
 * popup from a freshly inflated layout and show it in an AlertDialog. They use the context stored
 * by bind, so bind must run before either of them.
 */
package app.dorvalia.viewholders

import android.app.AlertDialog
import android.content.Context
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout

import app.dorvalia.R
import app.dorvalia.managers.TypeFaceManager
import app.dorvalia.models.DailyQuiz
import app.dorvalia.utils.HelperUtil

import com.briridex.ui.image.GlideHelper

/**
 * Views are looked up by id on every bind rather than cached, so each bind call rewrites every
 * view it touches from the given model alone.
 */
class DailyQuizDetailViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Assigned only by populatePopup, which replaces it on each popup; reading it before any popup
     * has been built throws UninitializedPropertyAccessException.
     */
    lateinit var popUpView: View
    /**
     * Replaced by each popup method; the Continue button's listener dismisses whichever dialog
     * this field holds when the button is clicked.
     */
    private lateinit var infoDialog: AlertDialog

    /**
     * Stored by bind and read by populatePopup and the dialog builders, so a popup shown before
     * the first bind would throw UninitializedPropertyAccessException.
     */
    private lateinit var context: Context

    /**
     * Typefaces do not depend on the model, so they are applied once per holder here, while bind
     * sets only content; the ratio label is found inside layoutStarChest, the same id the popup
     * looks up inside its own xp view.
     */
    init {
        itemView.findViewById<AppCompatTextView>(R.id.textViewDailyQuizCta).typeface = TypeFaceManager.getBarlowCondesed(
            TypeFaceManager.TypeFaceType.MEDIUM)
        itemView.findViewById<AppCompatTextView>(R.id.textViewDailyQuizContent).typeface = TypeFaceManager.getBarlowCondesed(
            TypeFaceManager.TypeFaceType.REGULAR)
        itemView.findViewById<AppCompatTextView>(R.id.textViewTitleSymbols).typeface = TypeFaceManager.getBarlowCondesed(
            TypeFaceManager.TypeFaceType.MEDIUM)
        itemView.findViewById<AppCompatTextView>(R.id.textViewTitleDailyQuizAnswerCount).typeface = TypeFaceManager.getBarlowCondesed(
            TypeFaceManager.TypeFaceType.MEDIUM)
        itemView.findViewById<View>(R.id.layoutStarChest).findViewById<AppCompatTextView>(R.id.textViewDailyQuizCorrectRatio).typeface = TypeFaceManager.getPoetsenOne()
        itemView.findViewById<AppCompatTextView>(R.id.textViewQualifiedForCampaign).typeface = TypeFaceManager.getBarlowCondesed(
            TypeFaceManager.TypeFaceType.SEMIBOLD)
    }


    /**
     * The active quiz takes precedence over the next one; the popcorn icons and listeners after
     * the branches are set whatever the model holds.
     */
    fun bind(dailyQuiz: DailyQuiz, context: Context) {
        this.context = context
        if (dailyQuiz.active != null) {
            // Loads through the item view's context, not the context argument, with the ROUNDED
            // transformation and an extra argument of 10 that the next-quiz branch does not pass.
            HelperUtil.loadImageViaContext(
                itemView.context,
                itemView.findViewById(R.id.imageViewDailyQuizDetail),
                dailyQuiz.active?.largeImage,
                GlideHelper.Transformation.ROUNDED, 10)

            itemView.findViewById<AppCompatTextView>(R.id.textViewDailyQuizCta).text = dailyQuiz.active?.cta
            itemView.findViewById<AppCompatTextView>(R.id.textViewDailyQuizContent).text = dailyQuiz.active?.description
            // Max is set before progress because ProgressBar clamps progress to its current max.
            // For example, a threshold of 20 and 12 correct answers give a 60% bar and the label
            // 12/20. If 25 answers were correct, the bar would stop at full while the label reads
            // 25/20.
            itemView.findViewById<View>(R.id.layoutStarChest).findViewById<ProgressBar>(R.id.progressBarUserDailyQuiz).max =
                dailyQuiz.prizeCorrectAnswerThreshold
            itemView.findViewById<View>(R.id.layoutStarChest).findViewById<ProgressBar>(R.id.progressBarUserDailyQuiz).progress =
                dailyQuiz.correctAnswers
            itemView.findViewById<View>(R.id.layoutStarChest).findViewById<AppCompatTextView>(R.id.textViewDailyQuizCorrectRatio).text =
                "${dailyQuiz.correctAnswers}/${dailyQuiz.prizeCorrectAnswerThreshold}"

            // Qualified after three completed quizzes with at least 15 correct answers
            if (dailyQuiz.completed >= 3 && dailyQuiz.correctAnswers >= 15) {
                itemView.findViewById<RelativeLayout>(R.id.relativeLayoutQualifiedForCampaign).visibility = View.VISIBLE
                itemView.findViewById<AppCompatTextView>(R.id.textViewQualifiedForCampaign).text = itemView.resources.getString(
                    R.string.txt_qualifed_for_campaign)
            } else if (dailyQuiz.active?.lastQuiz!! && dailyQuiz.active?.participated!!) {
                itemView.findViewById<RelativeLayout>(R.id.relativeLayoutQualifiedForCampaign).visibility = View.VISIBLE
                itemView.findViewById<AppCompatTextView>(R.id.textViewQualifiedForCampaign).text = itemView.resources.getString(
                    R.string.txt_not_qualifed_for_campaign)
            } else {
                // Hiding the banner here matters because holders are reused: without it, a banner
                // shown for an earlier item would stay on this row.
                itemView.findViewById<RelativeLayout>(R.id.relativeLayoutQualifiedForCampaign).visibility = View.GONE
            }

        } else if (dailyQuiz.next != null) {

            // Unlike the active branch, this branch has no not-qualified banner; it only ever
            // shows the qualified text or hides the banner.
            itemView.findViewById<AppCompatTextView>(R.id.textViewDailyQuizCta).text = dailyQuiz.next?.cta
            itemView.findViewById<AppCompatTextView>(R.id.textViewDailyQuizContent).text = dailyQuiz.next?.description
            // Max first, as in the active branch, so the bar agrees with the label.
            itemView.findViewById<View>(R.id.layoutStarChest).findViewById<ProgressBar>(R.id.progressBarUserDailyQuiz).max =
                dailyQuiz.prizeCorrectAnswerThreshold
            itemView.findViewById<View>(R.id.layoutStarChest).findViewById<ProgressBar>(R.id.progressBarUserDailyQuiz).progress =
                dailyQuiz.correctAnswers
            itemView.findViewById<View>(R.id.layoutStarChest).findViewById<AppCompatTextView>(R.id.textViewDailyQuizCorrectRatio).text =
                "${dailyQuiz.correctAnswers}/${dailyQuiz.prizeCorrectAnswerThreshold}"

            // Hidden otherwise, so a reused holder drops an earlier item's banner.
            if (dailyQuiz.completed >= 3 && dailyQuiz.correctAnswers >= 15) {
                itemView.findViewById<RelativeLayout>(R.id.relativeLayoutQualifiedForCampaign).visibility = View.VISIBLE
                itemView.findViewById<AppCompatTextView>(R.id.textViewQualifiedForCampaign).text = itemView.resources.getString(
                    R.string.txt_qualifed_for_campaign)
            } else {
                itemView.findViewById<RelativeLayout>(R.id.relativeLayoutQualifiedForCampaign).visibility = View.GONE
            }

            // The image is loaded after the text and without a transformation argument, so the
            // next quiz's image is not given the ROUNDED treatment the active one gets.
            HelperUtil.loadImageViaContext(
                itemView.context,
                itemView.findViewById(R.id.imageViewDailyQuizDetail),
                dailyQuiz.next?.largeImage)
        }

        // The number of filled icons equals completed, capped at three. Each branch sets all three
        // icons so a reused holder keeps none of an earlier state. Values above three fall to else
        // and show all filled, so 5 shows three; a negative value also lands in else and shows all
        // filled.
        when (dailyQuiz.completed) {
            1 -> {
                itemView.findViewById<AppCompatImageView>(R.id.imageViewPopcorn1).setImageResource(R.drawable.ic_popcorn_filled)
                itemView.findViewById<AppCompatImageView>(R.id.imageViewPopcorn2).setImageResource(R.drawable.ic_popcorn_unfilled)
                itemView.findViewById<AppCompatImageView>(R.id.imageViewPopcorn3).setImageResource(R.drawable.ic_popcorn_unfilled)

            }
            2 -> {
                itemView.findViewById<AppCompatImageView>(R.id.imageViewPopcorn1).setImageResource(R.drawable.ic_popcorn_filled)
                itemView.findViewById<AppCompatImageView>(R.id.imageViewPopcorn2).setImageResource(R.drawable.ic_popcorn_filled)
                itemView.findViewById<AppCompatImageView>(R.id.imageViewPopcorn3).setImageResource(R.drawable.ic_popcorn_unfilled)

            }
            3 -> {
                itemView.findViewById<AppCompatImageView>(R.id.imageViewPopcorn1).setImageResource(R.drawable.ic_popcorn_filled)
                itemView.findViewById<AppCompatImageView>(R.id.imageViewPopcorn2).setImageResource(R.drawable.ic_popcorn_filled)
                itemView.findViewById<AppCompatImageView>(R.id.imageViewPopcorn3).setImageResource(R.drawable.ic_popcorn_filled)
            }
            0 -> {
                itemView.findViewById<AppCompatImageView>(R.id.imageViewPopcorn1).setImageResource(R.drawable.ic_popcorn_unfilled)
                itemView.findViewById<AppCompatImageView>(R.id.imageViewPopcorn2).setImageResource(R.drawable.ic_popcorn_unfilled)
                itemView.findViewById<AppCompatImageView>(R.id.imageViewPopcorn3).setImageResource(R.drawable.ic_popcorn_unfilled)
            }

            else -> {
                itemView.findViewById<AppCompatImageView>(R.id.imageViewPopcorn1).setImageResource(R.drawable.ic_popcorn_filled)
                itemView.findViewById<AppCompatImageView>(R.id.imageViewPopcorn2).setImageResource(R.drawable.ic_popcorn_filled)
                itemView.findViewById<AppCompatImageView>(R.id.imageViewPopcorn3).setImageResource(R.drawable.ic_popcorn_filled)
            }
        }


        // Setting a listener marks each of these views clickable, and every bind replaces whatever
        // listener was set before.
        itemView.findViewById<AppCompatTextView>(R.id.textViewTitleSymbols).setOnClickListener {
        }

        itemView.findViewById<LinearLayout>(R.id.linearLayoutPopcorns).setOnClickListener {
        }

        itemView.findViewById<AppCompatTextView>(R.id.textViewTitleDailyQuizAnswerCount).setOnClickListener {
        }

        itemView.findViewById<View>(R.id.layoutStarChest).setOnClickListener {
        }

    }

    /**
     * Inflates a new view tree on every call with no parent, so each popup gets its own views and
     * the layout root's own layout parameters are not applied; it needs context from bind.
     */
    private fun populatePopup() {
        popUpView =
            (LayoutInflater.from(context)).inflate(R.layout.layout_pop_up_daily_quiz, null)
        // Only fonts are set here; each caller then fills the title, body, icons and button text
        // for its own kind of popup.
        popUpView.findViewById<View>(R.id.xpViewDailyQuizPopup).findViewById<AppCompatTextView>(R.id.textViewDailyQuizCorrectRatio).typeface = TypeFaceManager.getPoetsenOne()
        popUpView.findViewById<AppCompatTextView>(R.id.textViewDailyQuizPopupTitle).typeface = TypeFaceManager.getBarlowCondesed(
            TypeFaceManager.TypeFaceType.MEDIUM)
        popUpView.findViewById<AppCompatTextView>(R.id.textViewDailyQuizPopupContentDescription).typeface = TypeFaceManager.getBarlowCondesed(
            TypeFaceManager.TypeFaceType.REGULAR)
        popUpView.findViewById<AppCompatButton>(R.id.buttonDailyQuizContinue).typeface = TypeFaceManager.getBarlowCondesed(
            TypeFaceManager.TypeFaceType.BOLD)
    }

    /**
     * The popup layout is shared with the success popup, so this method switches on the symbols
     * row that the other one hides.
     */
    private fun showSymbolsPopUp(dailyQuiz: DailyQuiz) {

        populatePopup()
        popUpView.findViewById<AppCompatTextView>(R.id.textViewDailyQuizPopupTitle).text = itemView.context.resources.getString(
            R.string.txt_title_symbols)
        popUpView.findViewById<LinearLayout>(R.id.linearLayoutUserSymbols).visibility = View.VISIBLE
        // Unlike bind, anything other than 1, 2 or 3 lands in else and shows all unfilled, so
        // completed = 4 shows three filled icons in the row but none in this popup.
        when (dailyQuiz.completed) {
            1 -> {
                popUpView.findViewById<AppCompatImageView>(R.id.popcorn1).setImageResource(R.drawable.ic_popcorn_filled)
                popUpView.findViewById<AppCompatImageView>(R.id.popcorn2).setImageResource(R.drawable.ic_popcorn_unfilled)
                popUpView.findViewById<AppCompatImageView>(R.id.popcorn3).setImageResource(R.drawable.ic_popcorn_unfilled)

            }
            2 -> {
                popUpView.findViewById<AppCompatImageView>(R.id.popcorn1).setImageResource(R.drawable.ic_popcorn_filled)
                popUpView.findViewById<AppCompatImageView>(R.id.popcorn2).setImageResource(R.drawable.ic_popcorn_filled)
                popUpView.findViewById<AppCompatImageView>(R.id.popcorn3).setImageResource(R.drawable.ic_popcorn_unfilled)

            }
            3 -> {
                popUpView.findViewById<AppCompatImageView>(R.id.popcorn1).setImageResource(R.drawable.ic_popcorn_filled)
                popUpView.findViewById<AppCompatImageView>(R.id.popcorn2).setImageResource(R.drawable.ic_popcorn_filled)
                popUpView.findViewById<AppCompatImageView>(R.id.popcorn3).setImageResource(R.drawable.ic_popcorn_filled)
            }
            else -> {
                popUpView.findViewById<AppCompatImageView>(R.id.popcorn1).setImageResource(R.drawable.ic_popcorn_unfilled)
                popUpView.findViewById<AppCompatImageView>(R.id.popcorn2).setImageResource(R.drawable.ic_popcorn_unfilled)
                popUpView.findViewById<AppCompatImageView>(R.id.popcorn3).setImageResource(R.drawable.ic_popcorn_unfilled)
            }
        }
        popUpView.findViewById<AppCompatTextView>(R.id.textViewDailyQuizPopupContentDescription).text =
            itemView.context.resources.getString(R.string.txt_popup_symbols)
        popUpView.findViewById<AppCompatButton>(R.id.buttonDailyQuizContinue).text = itemView.context.getString(R.string.txt_title_continue)

        // A new dialog is created for every call. The view is attached after create and before
        // show, and the button listener is added once the dialog is showing.
        val dialogBuilder = AlertDialog.Builder(context, R.style.CustomAlertDialog)
        infoDialog = dialogBuilder.create()
        infoDialog.setView(popUpView)
        infoDialog.show()

        // The lambda reads the infoDialog field when clicked, so it dismisses the dialog most
        // recently stored there.
        popUpView.findViewById<AppCompatButton>(R.id.buttonDailyQuizContinue).setOnClickListener {
            infoDialog.dismiss()
        }
    }

    /**
     * Reuses the shared popup layout in its reward form: the symbols row is hidden, the chest
     * image is set, and the xp view is shown with its star chest icon hidden.
     */
    private fun showDailyQuizSuccessPopup(dailyQuiz: DailyQuiz) {
        populatePopup()
        popUpView.findViewById<AppCompatTextView>(R.id.textViewDailyQuizPopupTitle).text = itemView.resources.getString(R.string.txt_title_daily_quiz_xp)
        popUpView.findViewById<LinearLayout>(R.id.linearLayoutUserSymbols).visibility = View.GONE
        popUpView.findViewById<AppCompatImageView>(R.id.imageViewDailyQuizContentImage).setImageResource(R.drawable.ic_daily_quiz_chest)
        popUpView.findViewById<View>(R.id.xpViewDailyQuizPopup).visibility = View.VISIBLE
        popUpView.findViewById<View>(R.id.xpViewDailyQuizPopup).findViewById<AppCompatImageView>(R.id.imageViewStarChest).visibility = View.GONE
        itemView.findViewById<ProgressBar>(R.id.progressBarUserDailyQuiz).max = dailyQuiz.prizeCorrectAnswerThreshold
        itemView.findViewById<ProgressBar>(R.id.progressBarUserDailyQuiz).progress = dailyQuiz.correctAnswers
        // The popup label uses the same correct/threshold format as the row, for example 15/20 for
        // 15 correct answers against a threshold of 20.
        popUpView.findViewById<View>(R.id.xpViewDailyQuizPopup).findViewById<AppCompatTextView>(R.id.textViewDailyQuizCorrectRatio).text = "${dailyQuiz.correctAnswers}/${dailyQuiz.prizeCorrectAnswerThreshold}"
        popUpView.findViewById<AppCompatTextView>(R.id.textViewDailyQuizPopupContentDescription).text = itemView.resources.getString(R.string.txt_popup_success_chest)
        popUpView.findViewById<AppCompatButton>(R.id.buttonDailyQuizContinue).text = itemView.resources.getString(R.string.ok)

        // Same create, setView and show sequence as the symbols popup, again replacing infoDialog
        // with the new dialog.
        val dialogBuilder = AlertDialog.Builder(context, R.style.CustomAlertDialog)
        infoDialog = dialogBuilder.create()
        infoDialog.setView(popUpView)
        infoDialog.show()

        popUpView.findViewById<AppCompatButton>(R.id.buttonDailyQuizContinue).setOnClickListener {
            infoDialog.dismiss()
        }
    }

}

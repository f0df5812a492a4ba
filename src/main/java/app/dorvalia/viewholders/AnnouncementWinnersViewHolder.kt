/*
 * Holds one ranked row of a winners list, showing rank, avatar, level, name and points. Fonts are
 * set once in the constructor, and bind writes all five values each time the holder is reused. The
 * avatar is loaded through HelperUtil with no image transformation.
 */
package app.dorvalia.viewholders

import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.RecyclerView
import android.view.View
import app.dorvalia.R
import app.dorvalia.managers.TypeFaceManager
import app.dorvalia.utils.HelperUtil

import com.briridex.ui.image.GlideHelper
import de.hdodenhof.circleimageview.CircleImageView
import java.text.NumberFormat
import java.util.Locale

class AnnouncementWinnersViewHolder (itemView: View): RecyclerView.ViewHolder(itemView) {

    init {
        itemView.findViewById<AppCompatTextView>(R.id.textViewRank).typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.REGULAR)
        itemView.findViewById<AppCompatTextView>(R.id.textViewUserLevel).typeface = TypeFaceManager.poetsenOne
        itemView.findViewById<AppCompatTextView>(R.id.textViewUserName).typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.REGULAR)
        itemView.findViewById<AppCompatTextView>(R.id.textViewUserPoint).typeface = TypeFaceManager.poetsenOne
    }

    fun bind (avatar:String, level:Int, userName:String, userPoint:Int, rank:Int) {

        // The rank is shown as plain digits with no ordinal suffix.
        itemView.findViewById<AppCompatTextView>(R.id.textViewRank).text = rank.toString()

        val context = itemView.context

        HelperUtil.loadImageViaContext(context, itemView.findViewById<CircleImageView>(R.id.imageViewAvatar), avatar, GlideHelper.Transformation.NONE)

        itemView.findViewById<AppCompatTextView>(R.id.textViewUserLevel).text = level.toString()
        itemView.findViewById<AppCompatTextView>(R.id.textViewUserName).text = userName

        // A Turkish-locale NumberFormat groups thousands with dots, so a userPoint of 12345 shows
        // as "12.345". A new formatter is created on every bind.
        val format = NumberFormat.getInstance(Locale("tr"))
        itemView.findViewById<AppCompatTextView>(R.id.textViewUserPoint).text = format.format(userPoint)
    }
}

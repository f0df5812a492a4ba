/*
 * Shows one announcement fetched by id, laid out as a list of mixed rows. onCreate sends the
 * request and sets up the adapter, which shares the announcementDetailObjects list.
 * handleAPIRequest builds an Announcement from the reply, and updateUI then appends rows to that
 * shared list according to the announcement type and tells the adapter to refresh.
 */
package app.dorvalia.activities.Announcements

import android.os.Bundle
import android.widget.LinearLayout

import app.dorvalia.R
import app.dorvalia.activities.BaseActivity
import app.dorvalia.adapters.AnnouncementDetailAdapter
import app.dorvalia.interfaces.APIInterface
import app.dorvalia.managers.APIManager
import app.dorvalia.managers.TypeFaceManager
import app.dorvalia.models.Announcement
import app.dorvalia.models.ViewModels.AnnouncementInfoViewModel
import app.dorvalia.models.ViewModels.AnnouncementViewModel
import app.dorvalia.models.Winners

import com.briridex.ui.recyclerview.LinearLayoutManagerWrapper

import java.util.ArrayList
import java.util.LinkedHashMap

import kotlinx.android.synthetic.main.activity_announcement_detail.*

class AnnouncementDetailActivity : BaseActivity(), APIInterface {


    // Assigned only in handleAPIRequest, just before updateUI reads it.
    private lateinit var announcement: Announcement

    // Holds rows of mixed kinds: view models, section title strings, the "rankTitle" marker string
    // and winner entries. The adapter gets this same list instance, so rows added here appear once
    // the adapter is notified.
    private var announcementDetailObjects: ArrayList<Any?> = ArrayList<Any?>()
    private lateinit var announcementDetailAdapter: AnnouncementDetailAdapter


    // Adds nothing to the base class handling.
    override fun apiRequestFailed(error: Throwable, requestId: String) {
        super.apiRequestFailed(error, requestId)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_announcement_detail)

        textViewAnnouncements.typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.SEMIBOLD)


        // AnnouncementsActivity puts this extra before it starts this screen.
        val announcementId = intent.getStringExtra("announcementId")


        // The reply is handled in handleAPIRequest, which fills the adapter created further down
        // in this method.
        APIManager.instance.sendRequest(this, APIManager.instance.dorvaliaEndpoint.getAnnouncement(announcementId), "getAnnouncement")

        imageViewBackButton.setOnClickListener {
            finish()
        }

        announcementDetailAdapter = AnnouncementDetailAdapter(announcementDetailObjects, this.applicationContext)
        val linearLayoutManager = LinearLayoutManagerWrapper(this, LinearLayout.VERTICAL, false)
        announcementDetailRecyclerView.layoutManager = linearLayoutManager
        announcementDetailRecyclerView.adapter = announcementDetailAdapter


    }

    /////////////////   PRIVATE METHODS   ///////////////////
    private fun updateUI() {

        // Weekly winners are laid out as a header and then two sections, each made of a title, a
        // "rankTitle" marker and its entries. For example, 3 arcade and 2 time-trial winners give
        // 1 + 3 + 3 + 2 + 2 = 11 rows.
        if (announcement.type == "weekly-winners") {

            // The `!!` throws if the announcement has no image.
            announcementDetailObjects.add(AnnouncementInfoViewModel(announcement.image!!, announcement.title, announcement.dateFormatted, announcement.content))


            announcementDetailObjects.add(resources.getString(R.string.txt_title_arcade_mode));
            announcementDetailObjects.add("rankTitle")
            announcementDetailObjects.addAll((announcement.winners as Winners).arcade)


            announcementDetailObjects.add(resources.getString(R.string.txt_title_timetrial_mode));
            announcementDetailObjects.add("rankTitle")
            announcementDetailObjects.addAll((announcement.winners as Winners).timetrial)

        } else if (announcement.type == "quiz-prize-winners" || announcement.type == "prize-winners") {
            announcementDetailObjects.add(AnnouncementInfoViewModel(announcement.image!!, announcement.title, announcement.dateFormatted, announcement.content))

            announcementDetailObjects.add(resources.getString(R.string.txt_title_winner))
            // Here winners is added as a single row and is not spread into one row per entry.
            announcementDetailObjects.add(announcement.winners)
        } else {
            // Any other type becomes a single row.
            announcementDetailObjects.add(AnnouncementViewModel(announcement))
        }

        // The list is only appended to, so each reply adds its rows after any that are already
        // there.
        announcementDetailAdapter.notifyDataSetChanged()
    }

    override fun handleAPIRequest(data: Any, requestId: String) {
        when (requestId) {
            "getAnnouncement" -> {
                // The reply is expected to be a map, which the Announcement constructor reads.
                announcement = Announcement((data as LinkedHashMap<String, Any>))
                updateUI()
            }
        }
    }
}

/*
 * Lists announcements one page at a time and opens the detail screen for the one the user taps.
 * Each reply to "getAnnouncements" is appended to the announcements list shared with the adapter.
 * The adapter's loadMoreListener asks for the next page until a reply comes back shorter than
 * limit. When the screen is opened from a notification, onCreate fetches that single announcement
 * and opens it, and onResume loads the list. finish saves the newest timestamp through
 * DataManager.
 */
package app.dorvalia.activities.Announcements

import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout

import app.dorvalia.R
import app.dorvalia.activities.BaseActivity
import app.dorvalia.adapters.AnnouncementsAdapter
import app.dorvalia.interfaces.APIInterface
import app.dorvalia.interfaces.AnnouncementClickListener
import app.dorvalia.interfaces.LoadMoreInterface
import app.dorvalia.managers.APIManager
import app.dorvalia.managers.DataManager
import app.dorvalia.managers.TypeFaceManager
import app.dorvalia.managers.UserManager
import app.dorvalia.models.Announcement

import com.briridex.ui.recyclerview.LinearLayoutManagerWrapper
import com.briridex.ui.recyclerview.VerticalSpaceItemDecoration

import java.util.ArrayList
import java.util.LinkedHashMap

import kotlinx.android.synthetic.main.activity_announcements.*

class AnnouncementsActivity : BaseActivity(), APIInterface, AnnouncementClickListener {


    // Grows with each page loaded, and its first element supplies the timestamp saved in finish.
    private var announcements: ArrayList<Announcement> = ArrayList<Announcement>()

    // Pages are counted from 1, and each request asks for limit items.
    private var page = 1
    private var limit = 10

    private lateinit var announcementsAdapter: AnnouncementsAdapter

    // Set after the first list reply arrives. onResume checks it so that, on the notification
    // path, the list is requested only until that reply is in.
    private var isAnnouncementsGet = false

    override fun apiRequestFailed(error: Throwable, requestId: String) {
        super.apiRequestFailed(error, requestId)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_announcements)
        textViewAnnouncements.typeface = TypeFaceManager.getPoetsenOne()


        // On the notification path onCreate requests only the single announcement, and the list
        // request comes from onResume. The id is read from the "announcement" extra.
        if(intent.getBooleanExtra("isNotification", false)) {
            val announcementId = intent.getStringExtra("announcement")
            APIManager.instance.sendRequest(this, APIManager.instance.dorvaliaEndpoint.getAnnouncement(announcementId), "getAnnouncement")

        } else {
            APIManager.instance.sendRequest(this, APIManager.instance.dorvaliaEndpoint.getAnnouncements(UserManager.instance.dorvaliaUser.id, page, limit, UserManager.instance.accessToken), "getAnnouncements")
        }
        announcementsAdapter = AnnouncementsAdapter(this.applicationContext, announcements)
        announcementsAdapter.loadMoreListener = object : LoadMoreInterface {
            override fun loadMore() {
                // The page number goes up before the request, so the first load-more asks for page
                // 2.
                page ++
                APIManager.instance.sendRequest(this@AnnouncementsActivity, APIManager.instance.dorvaliaEndpoint.getAnnouncements(UserManager.instance.dorvaliaUser.id, page, limit, UserManager.instance.accessToken), "getAnnouncements")
            }
        }
        // Taps on rows reach onAnnouncementClicked.
        announcementsAdapter.announcementClickListener = this
        val linearLayoutManager = LinearLayoutManagerWrapper(this, LinearLayout.VERTICAL, false)

        recyclerViewAnnouncements.addItemDecoration(VerticalSpaceItemDecoration(30))
        recyclerViewAnnouncements.layoutManager = linearLayoutManager
        recyclerViewAnnouncements.adapter = announcementsAdapter

        imageViewBackButton.setOnClickListener {
            finish()
        }



    }

    override fun onResume() {
        super.onResume()

        // onResume also runs when the user returns from the detail screen. The flag stops another
        // list request once the list has arrived.
        if (intent.getBooleanExtra("isNotification", false) && isAnnouncementsGet == false)
            APIManager.instance.sendRequest(this, APIManager.instance.dorvaliaEndpoint.getAnnouncements(UserManager.instance.dorvaliaUser.id, page, limit, UserManager.instance.accessToken), "getAnnouncements")
    }

    override fun onAnnouncementClicked(announcement: Announcement) {

        // This local intent hides the activity's own intent inside this method.
        var intent = Intent(this, AnnouncementDetailActivity::class.java)
        intent.putExtra("announcementId", announcement.id)

        startActivity(intent)
    }

    override fun handleAPIRequest(data: Any, requestId: String) {
        when (requestId) {
            "getAnnouncements" -> {
                (data as ArrayList<LinkedHashMap<String, Any>>).forEach {
                    announcements.add(Announcement(it))
                }

                // Stores the number of announcements loaded so far in total, not the size of this
                // page.
                DataManager.storeData("last.seen.notification.count", announcements.size)

                // A page shorter than limit is taken as the last one, and removing the listener
                // stops further loads. With limit 10, a reply of 7 ends paging. A last page of
                // exactly 10 leads to one more request.
                if (data.size < limit) {
                    announcementsAdapter.loadMoreListener = null
                }
                isAnnouncementsGet = true

                announcementsAdapter.notifyDataSetChanged()
            }
            "getAnnouncement" -> {
                // Reuses the click path to open the detail screen for the notified announcement.
                onAnnouncementClicked(Announcement((data as LinkedHashMap<String, Any>)))
            }
        }
    }

    override fun finish() {
        super.finish()
        // Nothing is stored if no announcements were loaded.
        if (announcements.size > 0) {
            DataManager.storeData("last.seen.notification.timestamp", announcements[0].timestamp)
        }
    }
}

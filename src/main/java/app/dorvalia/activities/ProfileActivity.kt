/*
 * Shows a user's profile, loaded by the "userId" intent extra. onCreate sets up the list and back
 * button and sends a "getDorvaliaUser" request. The response arrives through handleAPIRequest,
 * which hands it to updateUI. updateUI logs the screen, sets the title, fills the adapter's rows
 * and loads the avatar. Tapping the avatar opens PhotoActivity with whatever avatar address
 * updateUI last stored.
 */
package app.dorvalia.activities

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView

import app.dorvalia.R
import app.dorvalia.adapters.ProfileAdapter
import app.dorvalia.interfaces.APIInterface
import app.dorvalia.managers.APIManager
import app.dorvalia.managers.AnalyticsManager
import app.dorvalia.managers.TypeFaceManager
import app.dorvalia.managers.UserManager
import app.dorvalia.models.DorvaliaUser
import app.dorvalia.utils.HelperUtil

import com.briridex.ui.image.GlideHelper
import com.briridex.ui.recyclerview.LinearLayoutManagerWrapper
import com.briridex.ui.recyclerview.VerticalSpaceItemDecoration

import de.hdodenhof.circleimageview.CircleImageView

class ProfileActivity : BaseActivity(), APIInterface {

    /**
     * Mixed row list shared with the adapter. It holds two view-holder marker strings, a section
     * title string, then the user's stats, all in that order.
     */
    private val profileObjects = ArrayList<Any>()
    private lateinit var profileAdapter: ProfileAdapter
    /**
     * Read by the avatar click handler. It keeps its initial value until updateUI has run.
     */
    private var userAvatar: String = ""

    /**
     * Failures are passed on to BaseActivity's handling.
     */
    override fun apiRequestFailed(error: Throwable, requestId: String) {
        super.apiRequestFailed(error, requestId)
    }


    /**
     * The response is cast straight to DorvaliaUser because the only request this screen sends is
     * "getDorvaliaUser".
     */
    override fun handleAPIRequest(data: Any, requestId: String) {

        updateUI(data as DorvaliaUser)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)

        profileAdapter = ProfileAdapter(profileObjects, applicationContext)


        // The request is tagged "getDorvaliaUser", the tag handleAPIRequest relies on when it
        // casts the response.
        APIManager.getInstance().sendRequest(this, APIManager.getInstance().dorvaliaEndpoint.getDorvaliaUser(intent.getStringExtra("userId")), "getDorvaliaUser")

        val textViewTitle: AppCompatTextView = findViewById<AppCompatTextView>(R.id.textViewTitleProfile)
        textViewTitle.typeface = TypeFaceManager.getBarlowCondesed(TypeFaceManager.TypeFaceType.SEMIBOLD)

        val layoutManager = LinearLayoutManagerWrapper(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recyclerViewUserProfile).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.recyclerViewUserProfile).addItemDecoration(VerticalSpaceItemDecoration(30))
        findViewById<RecyclerView>(R.id.recyclerViewUserProfile).adapter = profileAdapter

        // The handler reads userAvatar when tapped, not when registered, so it picks up the
        // address set later by updateUI.
        findViewById<CircleImageView>(R.id.imageViewUserAvatar).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                var intent = Intent(this@ProfileActivity, PhotoActivity::class.java)
                intent.putExtra("photo", userAvatar)
                startActivity(intent)
            }

        })

        val imageViewBackButton: ImageView = findViewById<ImageView>(R.id.imageViewBackButton)
        imageViewBackButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                finish()
            }

        })


    }


    fun updateUI(user: DorvaliaUser) {

        // The logged-in user's id decides the analytics screen name. A different id logs
        // "others_profile" and the same id logs "profile".
        if (UserManager.getInstance().dorvaliaUser.id != user.id) {
            AnalyticsManager.getInstance().logScreen(this, "others_profile")
        } else {
            AnalyticsManager.getInstance().logScreen(this, "profile")
        }

        val textViewTitle: AppCompatTextView = findViewById<AppCompatTextView>(R.id.textViewTitleProfile)
        textViewTitle.text = user.username

        profileAdapter.user = user

        // Rows are appended and the list is never cleared, so each call to updateUI adds another
        // full set. For example, a user with three stats yields six rows per call.
        profileObjects.add("ProfileLevelCoinInfoViewHolder")
        profileObjects.add("ProfileLeaderboardInfoViewHolder")
        profileObjects.add(resources.getString(R.string.txt_title_user_statistics))
        profileObjects.addAll(user.stats)
        // The adapter holds this same list, so it must be told to redraw after the rows are added.
        profileAdapter.notifyDataSetChanged()

        // Stored so the avatar click can pass it to PhotoActivity.
        userAvatar = user.avatar
        HelperUtil.loadImageViaContext(applicationContext, findViewById<CircleImageView>(R.id.imageViewUserAvatar), user.avatar, GlideHelper.Transformation.CIRCLE, 5)

    }
}

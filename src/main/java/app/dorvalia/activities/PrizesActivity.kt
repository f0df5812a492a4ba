/*
 * Shows the single prize passed in the intent under "prize" as a one-row vertical list and logs
 * the "prize_announcement" screen. The back button closes the screen, and finish then records the
 * prize's campaignStart under "last.seen.prize.timestamp". The API callbacks have empty bodies,
 * and this screen sends no requests.
 */
package app.dorvalia.activities

import android.os.Bundle
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import app.dorvalia.R
import app.dorvalia.adapters.PrizesAdapter
import app.dorvalia.interfaces.APIInterface
import app.dorvalia.managers.AnalyticsManager
import app.dorvalia.managers.DataManager
import app.dorvalia.managers.TypeFaceManager
import app.dorvalia.models.Prize

import com.briridex.ui.recyclerview.LinearLayoutManagerWrapper

class PrizesActivity : BaseActivity() , APIInterface{


    private lateinit var prizesAdapter: PrizesAdapter
    /**
     * Holds exactly one entry, the intent's prize, and is the same list the adapter reads.
     */
    private val prizesObjects = ArrayList<Prize>()
    private lateinit var prize: Prize


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_prizes)

        AnalyticsManager.getInstance().logScreen(this, "prize_announcement")

        // The cast throws if the extra is absent or is not a Prize, so the screen must be started
        // with it.
        prize = intent.getSerializableExtra("prize") as Prize

        prizesObjects.add(prize)

        prizesAdapter = PrizesAdapter(prizesObjects, applicationContext)

        val textViewTitle: AppCompatTextView = findViewById<AppCompatTextView>(R.id.textViewTitlePrizes)
        textViewTitle.typeface = TypeFaceManager.getPoetsenOne()

        val layoutManager = LinearLayoutManagerWrapper(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recyclerViewPrizes).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.recyclerViewPrizes).adapter = prizesAdapter


        val imageViewBackButton : AppCompatImageView = findViewById<AppCompatImageView>(R.id.imageViewBackButton)
        imageViewBackButton.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                finish()
            }
        })

    }

    override fun handleAPIRequest(data: Any, requestId: String) {

    }

    override fun apiRequestFailed(error: Throwable, requestId: String) {

    }


    override fun finish() {
        super.finish()
        // Each call to finish, including the one from the back button, stores this prize's
        // campaignStart. This runs after super.finish().
        DataManager.storeData("last.seen.prize.timestamp", prize.campaignStart)
    }





}

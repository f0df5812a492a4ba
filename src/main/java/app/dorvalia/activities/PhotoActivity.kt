/*
 * Displays the image named by the "photo" intent extra in imageViewPoster, loaded through
 * HelperUtil with no transformation.
 */
package app.dorvalia.activities

import android.os.Bundle

import app.dorvalia.R
import app.dorvalia.utils.HelperUtil

import com.briridex.ui.image.GlideHelper

class PhotoActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo)
        HelperUtil.loadImageViaContext(this, findViewById(R.id.imageViewPoster), intent.getStringExtra("photo"), GlideHelper.Transformation.NONE)
    }
}

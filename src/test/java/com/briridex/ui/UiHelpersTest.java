/*
 * Robolectric tests of shared UI helpers: GlideHelper loading images from a served URL, from a
 * file and through a fragment, with circle and rounded transformations; FragmentHelper's handling
 * of the back stack; the OpenSansLight field's back key; OnSwipeListener's fling direction; and
 * TouchTextView's link clicks. Images come from SERVER, and each load is waited for in real time
 * with waitUntil because Glide finishes asynchronously. The checks then read pixels, listener
 * calls, back stack entries or recorded clicks.
 */
package com.briridex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import app.dorvalia.AppTest;
import app.dorvalia.R;
import app.dorvalia.activities.PhotoActivity;
import app.dorvalia.utils.HelperUtil;
import com.briridex.ui.edittext.OpenSansLight;
import com.briridex.ui.edittext.listeners.EditTextOnBackPressedListener;
import com.briridex.ui.fragment.FragmentHelper;
import com.briridex.ui.image.GlideHelper;
import com.briridex.ui.image.GlideHelperListener;
import com.briridex.ui.swipe.OnSwipeListener;
import com.briridex.ui.textview.TouchTextView;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.module.ManifestParser;
import com.bumptech.glide.request.Request;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

public class UiHelpersTest extends AppTest {

    /**
     * Glide 3 wraps decoded bitmaps in a GlideBitmapDrawable; any other drawable in the view makes
     * this cast fail the test.
     */
    private static Bitmap shown(ImageView view) {
        return ((GlideBitmapDrawable) view.getDrawable()).getBitmap();
    }

    // Robolectric's legacy canvas draws no pixels, so the circle crop can only be seen natively
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test
    public void servedImageEndsUpInTheImageViewAndIsCroppedForTheCircle() throws Exception {
        String url = SERVER.baseUrl() + "avatars/ui-helpers.png";
        // The reference pixel is decoded the same 16-bit way, so both sides lose the same low bits
        // of each channel and the colours can be compared exactly.
        BitmapFactory.Options rgb565 = new BitmapFactory.Options();
        rgb565.inPreferredConfig = Bitmap.Config.RGB_565;   // as Glide 3 decodes opaque images
        int colour;
        try (InputStream in = new URL(url).openStream()) {
            // (24, 24) is also the centre pixel read from the 48×48 avatar below, the spot that a
            // circle crop keeps.
            colour = BitmapFactory.decodeStream(in, null, rgb565).getPixel(24, 24);
        }

        // the photo screen loads its "photo" untransformed
        PhotoActivity activity = Robolectric.buildActivity(PhotoActivity.class,
                new Intent().putExtra("photo", url)).setup().get();
        // imageViewPoster is where PhotoActivity shows the image named by its "photo" extra.
        ImageView poster = activity.findViewById(R.id.imageViewPoster);
        waitUntil("the photo", () -> poster.getDrawable() != null);
        Bitmap photo = shown(poster);
        // Centre and corner both match the reference colour: with no transformation the corner is
        // drawn, while a circle crop would clear it.
        assertEquals(colour, photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2));
        assertEquals(colour, photo.getPixel(0, 0));

        ImageView avatar = new ImageView(activity);
        // Glide sizes its target from the layout params when the view is not laid out, so the
        // avatar is decoded and cropped at 48×48.
        avatar.setLayoutParams(new ViewGroup.LayoutParams(48, 48));
        HelperUtil.Companion.loadImageViaContext(activity, avatar, url, GlideHelper.Transformation.CIRCLE, 0);
        waitUntil("the avatar", () -> avatar.getDrawable() != null);
        Bitmap circle = shown(avatar);
        assertEquals(colour, circle.getPixel(24, 24));
        // Worked: the corner (0, 0) lies about 34 px from the centre (24, 24), past the 24 px
        // radius, so its alpha must be 0. The corner (47, 47), about 32.5 px away, is checked the
        // same way.
        assertEquals(0, Color.alpha(circle.getPixel(0, 0)));
        assertEquals(0, Color.alpha(circle.getPixel(47, 47)));
    }

    @Test
    public void listenerHearsTheServedImageAndAFileAndNotAFailingUrl() throws Exception {
        // Glide finds GlideHelper's disk-cache module in the manifest
        assertTrue(new ManifestParser(RuntimeEnvironment.getApplication()).parse().stream().anyMatch(GlideHelper.class::isInstance));
        // With no photo extra, PhotoActivity here just gives the loads a live activity to bind to.
        Activity activity = Robolectric.buildActivity(PhotoActivity.class).setup().get();
        List<Object> heard = new ArrayList<>();
        String url = SERVER.baseUrl() + "img/ui-helpers.png";
        ImageView served = load(activity, GlideHelper.SourceType.URL, url, heard);
        waitUntil("the served image", () -> served.getDrawable() != null);
        // The listener has fired once, for the served URL, by the time the drawable is shown.
        assertEquals(1, heard.size());

        // a picture on the device, as the content generator's gallery preview loads it
        File file = new File(activity.getCacheDir(), "picked.png");
        try (InputStream in = new URL(url).openStream()) {
            // Files.copy throws FileAlreadyExistsException if picked.png is already there, so this
            // step expects a cache directory without that file.
            Files.copy(in, file.toPath());
        }
        ImageView fromFile = load(activity, GlideHelper.SourceType.FILE, file, heard);
        waitUntil("the file's image", () -> fromFile.getDrawable() != null);
        // The file load adds the second listener call.
        assertEquals(2, heard.size());

        ImageView failing = load(activity, GlideHelper.SourceType.URL, SERVER.baseUrl() + "no-such-image.png", heard);
        // Glide 3 keeps its Request in the target view's tag, so the test waits on that request's
        // failed state; a missing image never sets a drawable to wait for.
        waitUntil("the failure", () -> ((Request) failing.getTag()).isFailed());
        assertNull(failing.getDrawable());
        // Still 2 entries, because a failed load does not call onResourceReady.
        assertEquals(2, heard.size());
    }

    @Test
    public void fragmentHelperLeavesOnlyTheNewEntryWhoseFragmentLoadsARoundedImage() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentManager manager = activity.getSupportFragmentManager();
        // Three fragments, each committed with its own back stack entry a, b and c, give the
        // helper a stack to clear.
        for (String tag : new String[]{"a", "b", "c"}) {
            manager.beginTransaction().add(new Fragment(), tag).addToBackStack(tag).commit();
        }
        // executePendingTransactions runs the queued commits now, so the stack holds three entries
        // before the helper runs.
        manager.executePendingTransactions();
        Fragment shown = new Fragment();
        FragmentHelper.beginTransactionToFragment(android.R.id.content, "d", manager, shown);
        manager.executePendingTransactions();
        // From three entries down to one, named d: the helper leaves only its own entry.
        assertEquals(1, manager.getBackStackEntryCount());
        assertEquals("d", manager.getBackStackEntryAt(0).getName());

        // given only the fragment, the loader rounds the image's corners
        ImageView view = new ImageView(activity);
        view.setLayoutParams(new ViewGroup.LayoutParams(48, 48));
        // The builder gets a fragment but no activity, so the load binds to the fragment; the test
        // passes once any drawable appears.
        new GlideHelper.Builder().fragment(shown).sourceType(GlideHelper.SourceType.URL)
                .object(SERVER.baseUrl() + "img/ui-helpers.png").transformation(GlideHelper.Transformation.ROUNDED)
                .roundRadiusInDp(6).target(view).build().loadImage();
        waitUntil("the image", () -> view.getDrawable() != null);
    }

    /**
     * Builds an unattached 48×48 view and starts a rounded load into it, then returns at once
     * while the load runs, so callers wait for the drawable. The listener appends the source
     * object each time onResourceReady fires, which lets callers count successful loads in heard.
     */
    private static ImageView load(Activity activity, int sourceType, Object object, List<Object> heard) {
        ImageView view = new ImageView(activity);
        view.setLayoutParams(new ViewGroup.LayoutParams(48, 48));
        new GlideHelper.Builder()
                .activity(activity)
                .sourceType(sourceType)
                .object(object)
                .transformation(GlideHelper.Transformation.ROUNDED)
                .roundRadiusInDp(6)
                .target(view)
                .glideHelperListener(new GlideHelperListener() {
                    @Override
                    public void onResourceReady() {
                        heard.add(object);
                    }
                })
                .build()
                .loadImage();
        return view;
    }

    @Test
    public void fontEditTextReportsBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OpenSansLight editText = new OpenSansLight(activity);
        boolean[] back = {false};
        editText.setEditTextOnBackPressedListener(new EditTextOnBackPressedListener() {
            @Override
            public void onBackPressed() {
                back[0] = true;
            }
        });
        // Only the key-down is sent, so the field must both consume it, returning true, and call
        // the listener on that half alone.
        assertTrue(editText.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(back[0]);
    }

    @Test
    public void flingUpGivesUp() {
        OnSwipeListener.Direction[] heard = new OnSwipeListener.Direction[1];
        // The activity is only built, not set up, because the detector needs just a context.
        GestureDetector detector = new GestureDetector(Robolectric.buildActivity(Activity.class).get(),
                new OnSwipeListener() {
                    @Override
                    public boolean onSwipe(Direction direction) {
                        heard[0] = direction;
                        return true;
                    }
                });
        // Worked: down at (100, 300), a move to (105, 200) and up at (110, 100) within 20 ms give
        // 200 px upward against 10 px across, fast enough for a fling, and OnSwipeListener must
        // report it as up.
        long t = SystemClock.uptimeMillis();
        detector.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        detector.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 105, 200, 0));
        // The true returned by onSwipe comes back as the detector's result for the up event.
        assertTrue(detector.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 110, 100, 0)));
        assertEquals(OnSwipeListener.Direction.up, heard[0]);
    }

    @Test
    public void touchOnALinkClicksItAndOtherTouchesReachTheView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> clicks = new ArrayList<>();
        // The span covers offsets 0 to 5, the word "Rules"; the rest of the text has no link.
        SpannableString text = new SpannableString("Rules: read them before playing");
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                clicks.add("link");
            }
        }, 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView textView = new TextView(activity);
        textView.setText(text, TextView.BufferType.SPANNABLE);
        // TouchTextView handles touches on the span, while the click listener records any tap that
        // reaches the view itself.
        textView.setOnTouchListener(new TouchTextView(text));
        textView.setOnClickListener(v -> clicks.add("view"));
        activity.setContentView(textView);
        waitUntil("the text laid out", () -> textView.getLayout() != null && textView.getWidth() > 0);

        Layout layout = textView.getLayout();
        // y is the middle of the first line, measured from the view's top with the padding
        // included.
        float y = textView.getTotalPaddingTop() + (layout.getLineTop(0) + layout.getLineBottom(0)) / 2f;
        // x is halfway between the positions of offsets 0 and 5, inside "Rules", so the tap clicks
        // the link and the view's own click listener is not called.
        tap(textView, textView.getTotalPaddingLeft() + (layout.getPrimaryHorizontal(0) + layout.getPrimaryHorizontal(5)) / 2, y);
        assertEquals(List.of("link"), clicks);

        // past the end of the text: no link there
        tap(textView, textView.getWidth() - 1, y);
        assertEquals(List.of("link", "view"), clicks);
    }

    private static void tap(View view, float x, float y) {
        // Down and up at one point 50 ms apart make a tap, well short of a long press; View posts
        // its click on the up event, so the looper is idled to run it.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}

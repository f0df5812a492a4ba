/*
 * Robolectric tests that drive ThreeWayContentActivity through its three ways of making a post:
 * typed text, a camera photo or video, and a picture picked from the gallery. Each test opens the
 * composer with start(), clicks views by id through tap(), and runs the main looper's queued work
 * with idle(). It then reads what the composer left in the Constants singleton (type, text,
 * picture bytes or picture file) and in the "Analytics" log. Screens that the composer places from
 * timer threads are waited for in real time, because idling the looper does not run those threads.
 */
package com.briridex.content.generator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import app.dorvalia.AppTest;
import com.briridex.content.generator.activities.ThreeWayContentActivity;
import com.briridex.content.generator.fragments.BaseCameraFragment;
import com.briridex.content.generator.listeners.BaseCameraFragmentListener;
import com.briridex.content.generator.utils.Constants;
import com.briridex.content.generator.utils.ContentType;
import com.briridex.content.generator.utils.photopickerlib.PickPhotoActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Set;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;

public class ThreeWayContentActivityTest extends AppTest {

    /** How a caller starts the composer: its colour for the text screen and picker title. */
    private static ActivityController<ThreeWayContentActivity> start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThreeWayContentActivity.class)
                .putExtra("color", "#3F51B5");
        // setup() runs create, start, postCreate and resume in that order, and visible() attaches
        // the window so the views get laid out.
        ActivityController<ThreeWayContentActivity> controller =
                Robolectric.buildActivity(ThreeWayContentActivity.class, intent).setup().visible();
        // the composer polls every 500 ms on timer threads until its camera screen is up
        long polled = System.currentTimeMillis() + 1000;
        waitUntil("the camera screen placed", () -> System.currentTimeMillis() > polled);
        return controller;
    }

    private static void idle() {
        // The main looper is paused under Robolectric, so work posted by click handlers waits in
        // its queue until this call runs every task due at the current fake time, without moving
        // the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(Activity activity, int id) {
        // performClick returns true only when a click listener was called, so a view without one
        // fails here instead of quietly doing nothing.
        assertTrue(activity.findViewById(id).performClick());
        idle();
    }

    private static boolean logged(String line) {
        // Only entries under the "Analytics" tag are scanned, and a message must equal the line
        // exactly, so a longer log message does not count as a match.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            if (item.msg.equals(line)) return true;
        }
        return false;
    }

    private static void pressBack(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // Both halves of the press go through the decor view's pre-IME dispatch, the path a
        // focused text field sees before the keyboard does, not through Activity.onBackPressed.
        decor.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        decor.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    /** A layout pass of the bottom bar while a screen waits to be placed: its timer places it and ends with its thread. */
    private static void layoutPassEndsItsTimer(Activity activity) throws InterruptedException {
        // The thread set taken before the layout pass is what tells new timer threads apart from
        // threads that already existed.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        // The global-layout callback is what lets a waiting screen's timer place it, and here it
        // is fired by hand without a real layout.
        activity.findViewById(R.id.linearLayoutBottom).getViewTreeObserver().dispatchOnGlobalLayout();
        for (Thread timer : Thread.getAllStackTraces().keySet()) {
            // Only threads that started after the first snapshot and carry java.util.Timer's
            // "Timer-" names are checked; each gets up to 500 ms to end, so a timer thread still
            // running after placing its screen fails the assertion.
            if (!before.contains(timer) && timer.getName().startsWith("Timer-")) {
                timer.join(500);
                assertFalse(timer.isAlive());
            }
        }
    }

    @Test
    public void textPostEndsWithTheTypedTextAndTypeText() throws InterruptedException {
        ThreeWayContentActivity activity = start().get();
        // The status entry opens the text screen, which is placed only after the layout pass below
        // lets its timer run; idle() then runs whatever the placement posted.
        assertTrue(activity.findViewById(R.id.linearLayoutStatus).performClick());
        layoutPassEndsItsTimer(activity);
        idle();

        // the text field has the focus; back drops it and stays on the screen
        EditText editText = activity.findViewById(R.id.editText);
        assertTrue(editText.hasFocus());
        pressBack(activity);
        assertFalse(editText.hasFocus());
        assertFalse(activity.isFinishing());

        editText.setText("Hello quiz");
        // Idling lets any work queued by the text change run before Send reads the field.
        idle();
        tap(activity, R.id.textViewSend);

        // After Send the composer finishes itself and leaves its result in the Constants singleton
        // rather than in an activity result, so the asserts read that singleton.
        assertTrue(activity.isFinishing());
        assertEquals(ContentType.TEXT, Constants.getInstance().getType());
        assertEquals("Hello quiz", Constants.getInstance().getText());
        // The log line names the Firebase event and its content_type, which is add_status for a
        // text post.
        assertTrue(logged("Firebase: select_content: content_type = add_status"));
    }

    @Test
    public void aVideoStoppedByHandLetsTheNextOneRunItsFullDuration() {
        ThreeWayContentActivity activity = start().get();
        // The video entry switches the camera screen to video, so the capture button starts and
        // stops recordings.
        tap(activity, R.id.linearLayoutVideo);
        // The camera screen is whatever fragment sits in frameLayoutContainer; the cast fails if
        // another screen is there.
        BaseCameraFragment camera = (BaseCameraFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frameLayoutContainer);
        // a host that keeps the camera screen after a video
        camera.setBaseCameraFragmentListener(new BaseCameraFragmentListener());
        // The first tap starts a recording at fake time 0 s, and the second tap stops it by hand
        // at the same instant.
        tap(activity, R.id.imageViewCapture);
        tap(activity, R.id.imageViewCapture);
        // Calling onFragmentResume directly replays what the screen gets when it comes back to the
        // front after a video.
        camera.onFragmentResume();

        // 5 s after the first start, a new 10 s video
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        tap(activity, R.id.imageViewCapture);
        // Worked timeline: a 10 s limit left over from the first video would fall at 10 s, while
        // the second video starts at 5 s with its own limit at 15 s. Still recording at 11 s shows
        // the old limit did not stop the new video, and stopped at 15 s shows its own limit did.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(camera.isRecording());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(camera.isRecording());
    }

    @Test
    public void capturedPhotoEndsAsPhotoWithItsBytes_andBackFromThePreviewReturnsToTheCamera() throws InterruptedException {
        ThreeWayContentActivity activity = start().get();
        // In photo mode one tap takes a picture: its bytes land in Constants and the preview image
        // replaces the bottom bar.
        tap(activity, R.id.imageViewCapture);
        assertNotNull(Constants.getInstance().getPicture());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.linearLayoutBottom).getVisibility());

        // back from the preview: the camera again, ready to capture
        activity.onBackPressed();
        // The camera screen comes back unplaced; the layout pass and idle() place it before the
        // checks.
        layoutPassEndsItsTimer(activity);
        idle();
        assertNotNull(activity.findViewById(R.id.cameraView));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageViewCapture).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linearLayoutBottom).getVisibility());

        tap(activity, R.id.imageViewCapture);
        // The bytes of this second capture are kept so the test can check that Send hands over
        // this same array.
        byte[] picture = Constants.getInstance().getPicture();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageView).getVisibility());
        // The drawable is set asynchronously, so the test waits in real time before tapping Send.
        waitUntil("the photo shown", () -> ((ImageView) activity.findViewById(R.id.imageView)).getDrawable() != null);
        tap(activity, R.id.textViewSend);
        assertTrue(activity.isFinishing());
        assertEquals(ContentType.PHOTO, Constants.getInstance().getType());
        // assertSame, not assertEquals: Send must leave the very array captured above, not a copy
        // and not some other picture.
        assertSame(picture, Constants.getInstance().getPicture());
        assertTrue(logged("Firebase: select_content: content_type = add_photo"));
    }

    @Test
    public void pickedGalleryImageEndsAsGallery() throws Exception {
        // A real 4×4 JPEG in the cache directory gives the picker and the preview a file they can
        // decode.
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "beach.jpg");
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // the device's media store holds the image, and the user lets the picker read it
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new MediaStoreWithOneImage(image));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE");

        ActivityController<ThreeWayContentActivity> controller = start();
        ThreeWayContentActivity activity = controller.get();
        tap(activity, R.id.imageViewChooseFromGallery);

        // the picker covers the composer, which stops; its result arrives as the composer comes back
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Pausing, stopping and saving state follow what Android does to an activity that another
        // activity covers fully.
        controller.pause().stop().saveInstanceState(new Bundle());
        PickPhotoActivity picker = Robolectric.buildActivity(PickPhotoActivity.class, pick).setup().get();
        // The grid is the second child of the first view inside the picker's content frame, so a
        // change to the picker's layout breaks this path.
        GridView grid = (GridView) ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        // One item, matching the single row the provider returns.
        assertEquals(1, grid.getAdapter().getCount());
        // Clicking item 0 picks it; the picker sets its result and finishes, as the next assert
        // checks.
        grid.performItemClick(null, 0, 0);
        assertTrue(picker.isFinishing());

        // Restart, then the result, then resume: Android delivers onActivityResult before
        // onResume, so the composer sees the picked image as it returns.
        controller.restart();
        shadowOf(activity).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        controller.resume();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageView).getVisibility());
        waitUntil("the picture shown", () -> ((ImageView) activity.findViewById(R.id.imageView)).getDrawable() != null);
        // A gallery pick keeps no picture bytes; the composer hands over the file instead, which
        // is checked after Send.
        assertNull(Constants.getInstance().getPicture());

        tap(activity, R.id.textViewSend);
        assertTrue(activity.isFinishing());
        assertEquals(ContentType.GALLERY, Constants.getInstance().getType());
        // The file handed over must be the one written above, reached through the path the
        // provider returned.
        assertEquals(image, Constants.getInstance().getPictureFile());
    }

    /** The device's media store, holding one image. */
    private static class MediaStoreWithOneImage extends ContentProvider {
        private final File image;

        MediaStoreWithOneImage(File image) {
            this.image = image;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query gets the caller's projection but one value per row, the image path;
            // MatrixCursor.addRow throws IllegalArgumentException when the values do not match the
            // column count, so a query must ask for exactly one column. The uri, selection, args
            // and order are ignored.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{image.getPath()});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true tells the framework the provider loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes change nothing: insert gives no Uri, and delete and update report zero rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}

package app.dorvalia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.runner.RunWith;
import app.dorvalia.managers.UserManager;
import app.dorvalia.models.DorvaliaUser;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.provider.FirebaseInitProvider;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;
import stubs.server.GameServer;

/** Base of the app's tests, run against the one stand-in game server. */
@RunWith(AppTestRunner.class)
public abstract class AppTest {

    protected static final GameServer SERVER = AppTestRunner.SERVER;

    @Before
    public void deviceHasAnId() {
        // every device has one; the app registers itself under it
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "device-" + System.nanoTime());
        // Robolectric's MediaPlayer opens only sources it knows: each of the app's sounds lasts 1 s
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // a device's FirebaseInitProvider sets FirebaseApp up from google_app_id as the process starts;
        // Robolectric starts no providers, and each test's process keeps the last one's static fields
        for (FirebaseApp app : FirebaseApp.getApps(RuntimeEnvironment.getApplication())) {
            app.delete();
        }
        ReflectionHelpers.setStaticField(FirebaseInstanceId.class, "zzb", null); // firebase-iid 20.0.1's token store
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "app.dorvalia.firebaseinitprovider");
    }

    /** Nobody is signed in (the app keeps its user in a singleton that outlives a test). */
    protected static void signOut() {
        UserManager.instance.dorvaliaUser = new DorvaliaUser();
        UserManager.instance.setAccessToken("");
    }

    /** The server's user with this id is signed in, as after a sign-in. */
    protected static DorvaliaUser signIn(String id) {
        DorvaliaUser user = new DorvaliaUser();
        user.setId(id);
        user.setAccessToken(SERVER.user(id).accessToken);
        UserManager.instance.signInUser(user);
        return user;
    }

    /** A finger's tap: unlike performClick, it reaches the listener only where the view takes clicks. */
    protected static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The device loses its network, and the app's connectivity callbacks hear of it. */
    protected static void goOffline() {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        shadowOf(connectivity).getNetworkCallbacks().forEach(callback -> callback.onLost(null));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets the app run until the condition holds: the main looper's clock moves on with real time
     * (frames, delayed posts) while the server's replies arrive on other threads.
     */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}

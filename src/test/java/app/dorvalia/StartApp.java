/*
 * Boots the app under Robolectric with native graphics at a fixed phone size, lets the home screen
 * load, prints the texts it shows and saves a PNG of it. start works in a fixed order: build and
 * set up the activity, wait for the data, let the fade-ins finish, then walk and draw the decor
 * view.
 */
package app.dorvalia;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import app.dorvalia.activities.InitialActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README), not a test: runs Application and InitialActivity against the
 * stand-in game server, lets the home screen load, prints its visible texts and writes a
 * screenshot to target/home-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        InitialActivity activity = Robolectric.buildActivity(InitialActivity.class).setup().get();
        TextView quiz = activity.findViewById(R.id.textViewTitleDailyQuiz);
        // An empty daily quiz title means the home data has not arrived yet.
        waitUntil("the home screen", () -> quiz.getText().length() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6)); // the home screen's fade-ins

        View root = activity.getWindow().getDecorView();
        System.out.println("Home screen shows:");
        printTexts(root);
        // The bitmap takes the decor view's laid-out size, which the w360dp-h640dp-xhdpi
        // qualifiers fix at 2 pixels per dp, so 720 by 1280.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory; if the target folder is missing there,
        // FileOutputStream throws.
        File png = new File("target/home-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /**
     * Walks the view tree depth first in child order and prints each TextView that has text;
     * isShown also checks the ancestors, so a hidden view silences its whole subtree.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

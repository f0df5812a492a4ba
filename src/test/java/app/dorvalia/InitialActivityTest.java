package app.dorvalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import app.dorvalia.activities.InitialActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class InitialActivityTest extends AppTest {

    @Test
    public void homeScreenStartsInsideTheApplication() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof Application);
        InitialActivity activity = Robolectric.buildActivity(InitialActivity.class).setup().get();
        AppCompatTextView arcade = activity.findViewById(R.id.arcadeModeTitle);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.arcadeConstraintLayout).getVisibility());
        assertTrue(arcade.getText().length() > 0);
    }
}

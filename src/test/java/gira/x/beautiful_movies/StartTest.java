/*
 * Follows a first launch with no saved preferences: the launcher activity finishes and starts the
 * setup screen, which shows a dialog and is rendered with native graphics into target/start.png.
 * Pressing "Let's go" finishes setup and starts the list, checked for its default ranking and
 * title. A second launch must then stay open and start nothing, proving setup is remembered.
 */
package gira.x.beautiful_movies;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.util.Arrays;

import static gira.x.beautiful_movies.Screens.launcherIntent;
import static gira.x.beautiful_movies.Screens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a launcher does and saves the first screen to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void firstStartGoesThroughSetupThenStraightToTheList() throws Exception {
        Activity launcher = start(launcherIntent()).get();
        assertTrue(launcher.isFinishing());
        // getNextStartedActivity returns the intent the launcher started, which start then builds.
        Activity setup = start(shadowOf(launcher).getNextStartedActivity()).get();

        View window = setup.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        // GraphicsMode NATIVE on the class makes this draw real pixels; the window is already laid
        // out by setup().
        window.draw(new Canvas(bitmap));
        // FileOutputStream throws if the target folder does not exist.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Button letsGo = setup.findViewById(R.id.button_login);
        assertEquals("Let's go", letsGo.getText().toString());
        letsGo.performClick();
        assertTrue(setup.isFinishing());

        Activity list = start(shadowOf(setup).getNextStartedActivity()).get();
        assertFalse(list.isFinishing());
        assertEquals(Arrays.asList("1. The Godfather", "2. The Shawshank Redemption", "3. Casablanca"), Screens.rows(list));
        assertEquals("Reddit averaged Top 250", ((TextView) list.findViewById(R.id.textView_listTitle)).getText().toString());

        Activity secondStart = start(launcherIntent()).get();
        assertFalse(secondStart.isFinishing());
        // Null means the second launch started no further activity.
        assertNull(shadowOf(secondStart).getNextStartedActivity());
    }
}

package gira.x.beautiful_movies;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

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

    static Intent launcherIntent() {
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    @SuppressWarnings("unchecked")
    static Activity start(Intent intent) throws Exception {
        return Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    @Test
    public void firstStartGoesThroughSetupThenStraightToTheList() throws Exception {
        Activity launcher = start(launcherIntent());
        assertTrue(launcher.isFinishing());
        Activity setup = start(shadowOf(launcher).getNextStartedActivity());

        View window = setup.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Button letsGo = setup.findViewById(R.id.button_login);
        assertEquals("Let's go", letsGo.getText().toString());
        letsGo.performClick();
        assertTrue(setup.isFinishing());

        Activity list = start(shadowOf(setup).getNextStartedActivity());
        assertFalse(list.isFinishing());
        RecyclerView rows = list.findViewById(R.id.listView);
        assertEquals(6, rows.getAdapter().getItemCount());
        assertEquals("1. The Godfather", ((TextView) rows.getChildAt(0).findViewById(R.id.textView_movieName)).getText().toString());
        assertEquals("Reddit averaged Top 250", ((TextView) list.findViewById(R.id.textView_listTitle)).getText().toString());

        Activity secondStart = start(launcherIntent());
        assertFalse(secondStart.isFinishing());
        assertNull(shadowOf(secondStart).getNextStartedActivity());
    }
}

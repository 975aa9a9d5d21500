/*
 * Test helpers that launch the app's activities under Robolectric, read text off their screens,
 * and drive the movie list with made-up touch events. start builds whatever activity an intent
 * names and brings it up to the resumed state. startList first writes the two preferences that
 * skip the setup screen and keep the drawer from opening by itself. swipeLeft and tap send DOWN,
 * MOVE and UP events to the list view and then run the main looper, so posted work and short
 * animations finish before the caller asserts. The preferences file and the main looper are the
 * state shared between calls within a test.
 */
package gira.x.beautiful_movies;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.nispok.snackbar.SnackbarManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app's screens as a user reaches them and works them by touch.
 */
class Screens {

    /**
     * Writes made here change how the next started activity behaves, which is how tests pick a
     * user's state before launching.
     */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
    }

    static Intent launcherIntent() {
        Context context = RuntimeEnvironment.getApplication();
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    @SuppressWarnings("unchecked")
    static ActivityController<Activity> start(Intent intent) throws Exception {
        // Class.forName on the component's class name, so the intent must name an explicit
        // component; setup() runs create, start, postCreate, resume and visible, so the activity
        // is already laid out when the controller comes back.
        return Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
    }

    /** The list screen of a user who has been through setup and knows the drawer. */
    static ActivityController<Activity> startList() throws Exception {
        // apply() updates the in-memory preferences at once, so the activity started on the next
        // line already sees both flags.
        prefs().edit().putBoolean("beganUsingApp", true).putBoolean("userLearntDrawer", true).apply();
        return start(launcherIntent());
    }

    static void idle() {
        // Moves the paused main looper's clock two seconds forward and runs every message due in
        // that span, long enough for delayed posts and short animations.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Draws the window a second's worth of frames, as a screen would, so that drag animations settle. */
    static void drawFrames(Activity activity) {
        View window = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's size, so the window must already be laid out;
        // createBitmap throws on a zero width or height.
        Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        // 60 frames of 16 ms is about 960 ms; drawing each frame matters because DrawerLayout
        // moves its drawer from computeScroll, which runs during draw, so idling alone would leave
        // it part-way.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            window.draw(canvas);
        }
    }

    static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.listView);
    }

    static List<String> rows(Activity activity) {
        List<String> rows = new ArrayList<>();
        RecyclerView list = list(activity);
        // getChildCount covers only the rows laid out on screen, so the result holds the visible
        // rows in screen order, not everything in the adapter.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.textView_movieName)).getText().toString());
        }
        return rows;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String snackbarText() {
        return SnackbarManager.getCurrentSnackbar().getText().toString();
    }

    /**
     * position is a child index among the rows on screen, not an adapter position, and the row
     * must be laid out.
     */
    static void swipeLeft(Activity activity, int position) {
        View row = list(activity).getChildAt(position);
        float y = row.getTop() + row.getHeight() / 2f;
        float width = row.getWidth();
        long down = SystemClock.uptimeMillis();
        // Starts at 90% of the row's width; each of the ten moves goes 8% further left every 20
        // ms, so move 10 reaches 0.9 - 0.8 = 10% at 200 ms, and the UP at 220 ms ends there, an
        // 80% drag to the left.
        touch(activity, down, down, MotionEvent.ACTION_DOWN, width * 0.9f, y);
        for (int i = 1; i <= 10; i++) {
            touch(activity, down, down + i * 20, MotionEvent.ACTION_MOVE, width * (0.9f - i * 0.08f), y);
        }
        touch(activity, down, down + 220, MotionEvent.ACTION_UP, width * 0.1f, y);
        idle();
    }

    static void tap(Activity activity, int position) {
        View row = list(activity).getChildAt(position);
        long down = SystemClock.uptimeMillis();
        // DOWN and UP at the row's centre 50 ms apart, far below the long-press timeout, so the
        // list reads it as a tap.
        touch(activity, down, down, MotionEvent.ACTION_DOWN, row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f);
        touch(activity, down, down + 50, MotionEvent.ACTION_UP, row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f);
        idle();
    }

    private static void touch(Activity activity, long down, long time, int action, float x, float y) {
        // The coordinates are taken as relative to the list view because the event goes to it and
        // not to the window; metaState is 0.
        MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
        list(activity).dispatchTouchEvent(event);
        // recycle returns the event to MotionEvent's pool, so it must not be touched after this
        // line.
        event.recycle();
    }
}

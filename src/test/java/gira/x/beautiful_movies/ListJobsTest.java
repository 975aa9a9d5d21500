/*
 * Robolectric tests that drive the list screen through the Screens helpers. They check the rows,
 * the snackbars and the preference strings the screen writes. Each test starts the list with
 * startList, then swipes, taps or clicks drawer rows. It calls idle so posted work runs, then
 * reads the stored preferences through prefs. The watched and queue preferences are compared in
 * their comma-wrapped form, for example ",238," for one movie; the test data holds six movies.
 */
package gira.x.beautiful_movies;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.nispok.snackbar.SnackbarManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static gira.x.beautiful_movies.Screens.idle;
import static gira.x.beautiful_movies.Screens.list;
import static gira.x.beautiful_movies.Screens.prefs;
import static gira.x.beautiful_movies.Screens.rows;
import static gira.x.beautiful_movies.Screens.snackbarText;
import static gira.x.beautiful_movies.Screens.startList;
import static gira.x.beautiful_movies.Screens.swipeLeft;
import static gira.x.beautiful_movies.Screens.tap;
import static gira.x.beautiful_movies.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ListJobsTest {

    @Test
    public void browsingShowsUnwatchedMoviesAndTheWatchedAllViewOnceNoneAreLeft() throws Exception {
        // Ids 238 and 289 hide ranks 1 and 3, so the list starts at rank 2.
        prefs().edit().putString("watchedTraktTmdbIds", ",238,289,").apply();
        Activity activity = startList().get();
        assertEquals(Arrays.asList("2. The Shawshank Redemption", "4. The Godfather Part II", "5. Citizen Kane"), rows(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.relativeLayout_watchedAll).getVisibility());

        // With all six ids marked, the unwatched query is empty, so the watched-all view replaces
        // the list.
        prefs().edit().putString("watchedTraktTmdbIds", ",238,278,289,240,15,346,").apply();
        activity = startList().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.relativeLayout_watchedAll).getVisibility());
        assertEquals(View.GONE, list(activity).getVisibility());
    }

    @Test
    public void swipingLeftMarksWatchedAndUndoPutsItBack() throws Exception {
        Activity activity = startList().get();
        // Swiping row 0 marks the top movie watched and queues it for the next sync.
        swipeLeft(activity, 0);

        assertEquals(",238,", prefs().getString("watchedTraktTmdbIds", ""));
        assertEquals(",238,", prefs().getString("toSyncWatchedTraktMovies", ""));
        assertEquals("Watched \"The Godfather\"", snackbarText());
        assertEquals("2. The Shawshank Redemption", rows(activity).get(0));
        // One row fewer than the six, and the header counts 1 of 6.
        assertEquals(5, list(activity).getAdapter().getItemCount());
        assertEquals("1/6 watched", text(activity, R.id.textView_watched));

        SnackbarManager.getCurrentSnackbar().findViewById(com.nispok.snackbar.R.id.sb__action).performClick();
        idle();
        // Undo removes the id again but leaves the single comma, not an empty string.
        assertEquals(",", prefs().getString("watchedTraktTmdbIds", ""));
        assertEquals(",", prefs().getString("toSyncWatchedTraktMovies", ""));
        assertEquals("1. The Godfather", rows(activity).get(0));
        assertEquals("0/6 watched", text(activity, R.id.textView_watched));
        // A real swipe counts as having found it: no hint.
        assertTrue(prefs().getBoolean("userFiguredOutSwipe", false));
        assertEquals("Watched \"The Godfather\"", snackbarText());
    }

    @Test
    public void watchedFilterShowsOnlyWatchedMoviesAndSwipingThereUnwatches() throws Exception {
        // Only 289 is watched, so the watched filter should show a single row.
        prefs().edit().putString("watchedTraktTmdbIds", ",289,").apply();
        Activity activity = startList().get();
        RecyclerView drawer = activity.findViewById(R.id.navigationDrawerFragment);
        // Drawer row 1 is the watched filter; the click flips the preference and rebuilds the list
        // fragment.
        drawer.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        View toggle = drawer.findViewHolderForAdapterPosition(1).itemView;
        assertTrue(toggle.isSelected());
        assertEquals("Showing watched movies", ((TextView) toggle.findViewById(R.id.item_name)).getText().toString());
        assertEquals(Arrays.asList("3. Casablanca"), rows(activity));

        swipeLeft(activity, 0);
        assertEquals(",", prefs().getString("watchedTraktTmdbIds", ""));
        // Unwatching goes to its own queue, separate from toSyncWatchedTraktMovies.
        assertEquals(",289,", prefs().getString("toSyncUnwatchTraktMovies", ""));
        assertEquals("Removed \"Casablanca\"", snackbarText());
        // With no watched movies left, the filtered list is empty and its empty view shows.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyElement).getVisibility());

        drawer.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        assertFalse(drawer.findViewHolderForAdapterPosition(1).itemView.isSelected());
        // Toggling back shows all six rows, the unmarked movie included.
        assertEquals(6, list(activity).getAdapter().getItemCount());
    }

    @Test
    public void tappingARowOpensTheMovieDialogWhoseButtonMarksItWatchedAndHintsAtSwiping() throws Exception {
        Activity activity = startList().get();
        tap(activity, 1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("The Shawshank Redemption", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());

        // The dialog's button goes through the same path as a swipe.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(",278,", prefs().getString("watchedTraktTmdbIds", ""));
        assertEquals("Watched \"The Shawshank Redemption\"", snackbarText());

        // The swipe hint appears only after the first snackbar is dismissed.
        SnackbarManager.dismiss();
        idle();
        assertEquals("Try swiping the movie images in the list.\nIt does the same!", snackbarText());
        assertTrue(prefs().getBoolean("userFiguredOutSwipe", false));
    }

    @Test
    public void tappingARowOfflineAsksForAConnection() throws Exception {
        Activity activity = startList().get();
        // A null active network makes Network.isNetworkAvailable report offline.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tap(activity, 0);
        assertEquals("Internet connection required!", snackbarText());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void theListComesBackAtItsLastPositionExceptRightAfterAFilterToggle() throws Exception {
        ActivityController<Activity> controller = startList();
        list(controller.get()).scrollToPosition(5);
        idle();
        controller.pause().stop().destroy();
        // Destroying the activity stores the list's position under lastListFragmentItem.
        int saved = prefs().getInt("lastListFragmentItem", 0);
        assertTrue(saved > 0);

        Activity activity = startList().get();
        idle();
        LinearLayoutManager layout = (LinearLayoutManager) list(activity).getLayoutManager();
        // A fresh start scrolls back to the saved row.
        assertEquals(saved, layout.findFirstCompletelyVisibleItemPosition());

        RecyclerView drawer = activity.findViewById(R.id.navigationDrawerFragment);
        drawer.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        drawer.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        // After the filter is toggled twice, the list starts at the top instead of the saved row.
        assertEquals(0, ((LinearLayoutManager) list(activity).getLayoutManager()).findFirstCompletelyVisibleItemPosition());
        // The default true means this passes only if the flag was stored as false.
        assertFalse(prefs().getBoolean("ignoreNextPositionSave", true));
    }
}

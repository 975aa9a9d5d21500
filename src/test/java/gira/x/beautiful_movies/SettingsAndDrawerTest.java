/*
 * Robolectric tests of the settings screen reached from the drawer, and of how the drawer opens,
 * closes and scrolls the list. openSettings starts the list as a returning user, clicks the
 * drawer's third row and launches the activity that click requested for a result; returnToList
 * presses the settings screen's return button and then delivers RESULT_CANCELED to the list by
 * hand, since Robolectric does not pass results between activities itself. Each test checks both
 * the preferences the settings screen writes and what the list shows once the result is back.
 */
package gira.x.beautiful_movies;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static gira.x.beautiful_movies.Screens.idle;
import static gira.x.beautiful_movies.Screens.list;
import static gira.x.beautiful_movies.Screens.prefs;
import static gira.x.beautiful_movies.Screens.rows;
import static gira.x.beautiful_movies.Screens.start;
import static gira.x.beautiful_movies.Screens.startList;
import static gira.x.beautiful_movies.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndDrawerTest {

    /**
     * Set by openSettings and read by returnToList, so openSettings must run first in every test
     * that uses them.
     */
    private Activity list;
    private Intent settingsIntent;

    private static RecyclerView drawer(Activity activity) {
        // The drawer's rows live in a RecyclerView under this id and are reached by adapter
        // position: 0 is the header with the logo, 1 the row for watched movies, 2 "Adjust
        // settings".
        return activity.findViewById(R.id.navigationDrawerFragment);
    }

    /** Opens the settings through the drawer's "Adjust settings" row. */
    private Activity openSettings() throws Exception {
        list = startList().get();
        // findViewHolderForAdapterPosition returns only holders that are bound and laid out, which
        // setup() has already done for the drawer.
        drawer(list).findViewHolderForAdapterPosition(2).itemView.performClick();
        // Takes the intent the click recorded with startActivityForResult; it is kept so
        // returnToList can hand the result back for this same request.
        settingsIntent = shadowOf(list).getNextStartedActivityForResult().intent;
        return start(settingsIntent).get();
    }

    /** Presses "Return to list". */
    private void returnToList(Activity settings) {
        Button button = settings.findViewById(R.id.button_login);
        assertEquals("Return to list", button.getText().toString());
        button.performClick();
        assertTrue(settings.isFinishing());
        // receiveResult finds the request code from the intent, so it must be the exact one
        // openSettings recorded; idle then lets the list run its result handling and redraw.
        shadowOf(list).receiveResult(settingsIntent, Activity.RESULT_CANCELED, null);
        idle();
    }

    @Test
    public void pickingAListInTheSettingsShowsItsMoviesBackOnTheList() throws Exception {
        Activity settings = openSettings();
        assertEquals("Adjust settings", ((TextView) drawer(list).findViewHolderForAdapterPosition(2).itemView).getText().toString());
        settings.findViewById(R.id.imageView_list_logo).performClick();
        // The logo click shows an AlertDialog whose list view is the picker; it has four entries,
        // the last being "Blender's Open Projects".
        ListView picker = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(4, picker.getCount());
        assertEquals("Blender's Open Projects", picker.getItemAtPosition(3));
        // Clicking index 2 stores movieList 2; getInt's default of 1 means the assertion fails if
        // nothing was written, and the settings label shows "Rotten Tomatoes Top 100".
        shadowOf(picker).performItemClick(2);

        assertEquals(2, prefs().getInt("movieList", 1));
        assertTrue(prefs().getBoolean("pickedInitialMovieList", false));
        assertEquals("Rotten Tomatoes Top 100", text(settings, R.id.textView_pickedList));

        returnToList(settings);
        // The first three visible rows keep their rank numbers because ordered display is still
        // on.
        assertEquals(Arrays.asList("1. The Wizard of Oz", "2. Citizen Kane", "3. The Third Man"), rows(list));
        assertEquals("Rotten Tomatoes Top 100", text(list, R.id.textView_listTitle));
    }

    @Test
    public void switchingTheOrderOffShowsNamesAloneInAShuffledOrder() throws Exception {
        Activity settings = openSettings();
        // Seeded with 3 so that reading -1 after the switch proves that turning the order off
        // resets it.
        prefs().edit().putInt("lastListFragmentItem", 3).apply();
        ((CompoundButton) settings.findViewById(R.id.switch_randomOrder)).setChecked(false);
        // getBoolean's default of true means this passes only if the switch wrote false.
        assertFalse(prefs().getBoolean("displayInOrder", true));
        assertEquals(-1, prefs().getInt("lastListFragmentItem", 0));

        returnToList(settings);
        for (String row : rows(list)) {
            // The pattern matches ranked rows such as "1. The Wizard of Oz", so every row must
            // show a bare name.
            assertFalse(row, row.matches("\\d+\\. .*"));
        }
        assertEquals(6, list(list).getAdapter().getItemCount());
    }

    @Test
    public void theDrawerOpensByItselfUntilTheUserOpensItAndItsHeaderScrollsToTheTop() throws Exception {
        // Only beganUsingApp is set, not userLearntDrawer, so the list screen opens the drawer by
        // itself.
        prefs().edit().putBoolean("beganUsingApp", true).apply();
        Activity activity = start(Screens.launcherIntent()).get();
        DrawerLayout drawerLayout = activity.findViewById(R.id.drawer_layout);
        assertTrue(drawerLayout.isDrawerOpen(GravityCompat.START));
        drawerLayout.closeDrawer(GravityCompat.START);
        // closeDrawer animates, so frames must be drawn before isDrawerOpen turns false.
        Screens.drawFrames(activity);
        assertFalse(drawerLayout.isDrawerOpen(GravityCompat.START));

        activity.findViewById(R.id.button_open_drawer).performClick();
        Screens.drawFrames(activity);
        assertTrue(drawerLayout.isDrawerOpen(GravityCompat.START));
        // Opening the drawer through the button is what records that the user learnt it.
        assertTrue(prefs().getBoolean("userLearntDrawer", false));

        LinearLayoutManager layout = (LinearLayoutManager) list(activity).getLayoutManager();
        // Scrolling to item 5 moves the top away from 0, so the later check of 0 proves the header
        // logo scrolled the list back.
        list(activity).scrollToPosition(5);
        idle();
        assertTrue(layout.findFirstCompletelyVisibleItemPosition() > 0);
        // The logo in the drawer's header row both closes the drawer and scrolls the list to its
        // first item.
        drawer(activity).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageView_logo).performClick();
        Screens.drawFrames(activity);
        assertEquals(0, layout.findFirstCompletelyVisibleItemPosition());
        assertFalse(drawerLayout.isDrawerOpen(GravityCompat.START));

        // A fresh launch after the user learnt the drawer must keep it closed.
        assertFalse(((DrawerLayout) start(Screens.launcherIntent()).get().findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
    }
}

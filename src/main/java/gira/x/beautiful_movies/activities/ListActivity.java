/*
 * Decides at start whether to show the movie list or hand over to the setup screen. It then keeps
 * the list fragment in R.id.container in step with the navigation drawer and the settings screen.
 * setupViews puts a ListFragment in the container unless one was restored, and starts a trakt sync
 * on a background thread. Drawer rows arrive through onNavigationDrawerItemSelected, and
 * returnedFromSettings rebuilds both the list and the drawer's rows after settings close.
 */
package gira.x.beautiful_movies.activities;

import android.support.v7.app.AppCompatActivity;

import gira.x.beautiful_movies.R;
import gira.x.beautiful_movies.fragments.ListFragment;
import gira.x.beautiful_movies.fragments.ListFragment_;
import gira.x.beautiful_movies.navigationdrawer.NavigationDrawerCallbacks;
import gira.x.beautiful_movies.navigationdrawer.NavigationDrawerFragment;
import gira.x.beautiful_movies.preferences.Preferences_;
import gira.x.beautiful_movies.trakt.TraktTv;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.FragmentById;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * The app's start: the movie list with the navigation drawer. Until the user has begun using the
 * app it hands over to the setup screen.
 */
@EActivity(R.layout.activity_list)
public class ListActivity extends AppCompatActivity implements NavigationDrawerCallbacks {

    /**
     * Request code that ties the settings launch to returnedFromSettings.
     */
    private static final int SETTINGS = 1;

    @Pref Preferences_ prefs;
    @FragmentById public NavigationDrawerFragment navigationDrawerFragment;

    @AfterViews
    void setupViews() {
        if (!prefs.beganUsingApp().get()) {
            // The setup screen starts this activity again once the user is done there.
            FirstTimeActivity_.intent(this).start();
            // The return is what stops the rest of the method; finish() alone would still let the
            // list be built and a sync start.
            finish();
            return;
        }
        // After a recreation the fragment manager has put the list back itself.
        if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            showListFragment();
        }
        // Runs on every setup, recreations included, and TraktTv.sync itself returns at once
        // without a linked account or network.
        sync();
    }

    @Background
    void sync() {
        TraktTv.sync(this);
    }

    /**
     * A new fragment picks its cursor and empty view from the preferences at setup.
     */
    private void showListFragment() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, ListFragment_.builder().build())
                .commit();
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        switch (position) {
            case 0:
                ((ListFragment) getSupportFragmentManager().findFragmentById(R.id.container)).scrollToPosition(0);
                break;
            case 1:
                // The drawer adapter has already flipped "showOnlyWatchedMovies".
                showListFragment();
                break;
            case 2:
                FirstTimeActivity_.intent(this).startForResult(SETTINGS);
                break;
        }
        // Every position closes the drawer, including ones the switch does not handle.
        navigationDrawerFragment.closeDrawer();
    }

    @OnActivityResult(SETTINGS)
    void returnedFromSettings() {
        // The list or its order may have changed in the settings.
        showListFragment();
        navigationDrawerFragment.resettingAdapter();
    }
}

/*
 * Fills the drawer's list and opens or closes the activity's DrawerLayout for it. setupViews
 * builds the adapter once the fragment's views exist and wires its row taps to the host activity.
 * onActivityCreated then finds the DrawerLayout and shows the drawer by itself until the user has
 * opened it once, which the userLearntDrawer preference records. openDrawer and closeDrawer need
 * that DrawerLayout, so they work only after onActivityCreated.
 */
package gira.x.beautiful_movies.navigationdrawer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import gira.x.beautiful_movies.R;
import gira.x.beautiful_movies.preferences.Preferences_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * The drawer of the activity's DrawerLayout. Its rows report to the activity, which must implement
 * NavigationDrawerCallbacks.
 */
@EFragment(R.layout.fragment_navigation_drawer)
public class NavigationDrawerFragment extends Fragment {

    @ViewById RecyclerView drawerList;
    @Pref Preferences_ prefs;

    private NavigationDrawerAdapter adapter;
    private DrawerLayout drawerLayout;

    @AfterViews
    void setupViews() {
        adapter = new NavigationDrawerAdapter(getActivity());
        // The cast fails with ClassCastException if the host activity does not implement
        // NavigationDrawerCallbacks.
        adapter.setNavigationDrawerCallbacks((NavigationDrawerCallbacks) getActivity());
        drawerList.setLayoutManager(new LinearLayoutManager(getActivity()));
        drawerList.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The DrawerLayout holds this fragment, so it is found only once the activity's views are set.
        drawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
                if (newState == DrawerLayout.STATE_DRAGGING) {
                    // Only a drag counts; a drawer opened from code leaves the flag alone, except
                    // through openDrawer.
                    prefs.edit().userLearntDrawer().put(true).apply();
                }
            }
        });
        // Shows itself until the user has opened it once.
        if (!prefs.userLearntDrawer().get()) {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    public void openDrawer() {
        // Opening it from code through this method counts as learning the drawer too.
        prefs.edit().userLearntDrawer().put(true).apply();
        drawerLayout.openDrawer(GravityCompat.START);
    }

    public void closeDrawer() {
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * Rebinds the rows, so the header's title and watched count follow the data.
     */
    public void resettingAdapter() {
        adapter.notifyDataSetChanged();
    }
}

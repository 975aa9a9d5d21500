/*
 * Shows the movies from Database in a swipeable RecyclerView and opens a MovieDialog when an item
 * is tapped while online. setupViews builds the cursor adapter from the watched-only preference,
 * wraps it for swiping, and picks the matching empty view. The scroll position is kept in the
 * shared prefs: onPause stores the first fully visible item and onResume scrolls back to it,
 * unless the one-shot ignoreNextPositionSave flag asks to skip a single restore.
 */
package gira.x.beautiful_movies.fragments;

import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.h6ah4i.android.widget.advrecyclerview.animator.GeneralItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.animator.SwipeDismissItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.decoration.ItemShadowDecorator;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager;
import com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;

import gira.x.beautiful_movies.R;
import gira.x.beautiful_movies.activities.ListActivity;
import gira.x.beautiful_movies.adapters.ListCursorAdapter;
import gira.x.beautiful_movies.database.Database;
import gira.x.beautiful_movies.dialogs.MovieDialog;
import gira.x.beautiful_movies.preferences.Preferences_;
import gira.x.beautiful_movies.utilities.Network;
import gira.x.beautiful_movies.utilities.RecyclerItemClickListener;
import gira.x.beautiful_movies.views.EmptyRecyclerView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EFragment(R.layout.fragment_list)
public class ListFragment extends Fragment {

    private final Logger LOGGER = LoggerFactory.getLogger(ListFragment.class.getSimpleName());

    /**
     * Created in setupViews and read again in onPause to find the position to save.
     */
    public LinearLayoutManager layoutManager;
    @Pref Preferences_ prefs;
    @ViewById RelativeLayout relativeLayout_watchedAll;
    @ViewById TextView emptyElement;
    @ViewById EmptyRecyclerView listView;

    @Override
    public void onResume() {
        super.onResume();
        applyLastListViewPosition();
    }

    @Override
    public void onPause() {
        super.onPause();

        // This gives NO_POSITION when no item is fully visible, for example in an empty list; the
        // old saved value is then kept.
        int index = layoutManager.findFirstCompletelyVisibleItemPosition();
        if (index != RecyclerView.NO_POSITION) {
            prefs.edit().lastListFragmentItem().put(index).apply();
        }
    }

    @AfterViews
    void setupViews() {
        layoutManager = new LinearLayoutManager(getActivity());

        RecyclerViewTouchActionGuardManager guardManager = new RecyclerViewTouchActionGuardManager();

        // Blocks vertical scrolling while a swipe animation is still running.
        guardManager.setInterceptVerticalScrollingWhileAnimationRunning(true);
        guardManager.setEnabled(true);

        RecyclerViewSwipeManager recyclerViewSwipeManager = new RecyclerViewSwipeManager();

        final Database db = new Database(getActivity());

        // Check for user preferences
        final ListCursorAdapter adapter;
        // The watched-only preference picks the cursor here and also the empty view below, so the
        // two choices always match.
        if (prefs.showOnlyWatchedMovies().get()) {
            adapter = new ListCursorAdapter(getActivity(), db.getWatchedMoviesByPrefs(), this);
        }
        else {
            adapter = new ListCursorAdapter(getActivity(), db.getMoviesByPrefs(), this);
        }

        // The RecyclerView gets the swipe manager's wrapper, but taps still use the inner adapter
        // for item ids.
        RecyclerView.Adapter wrappedAdapter = recyclerViewSwipeManager.createWrappedAdapter(adapter);
        final GeneralItemAnimator animator = new SwipeDismissItemAnimator();

        // Without this, item updates would play a change animation on top of the swipe-dismiss
        // animation.
        animator.setSupportsChangeAnimations(false);

        listView.setLayoutManager(layoutManager);
        listView.setAdapter(wrappedAdapter);
        listView.setItemAnimator(animator);

        listView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(),
                new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        if (Network.isNetworkAvailable(getActivity())) {
                            // Passes the adapter and the position so the dialog can act on the
                            // tapped row.
                            MovieDialog.show((AppCompatActivity) getActivity(), adapter.getItemId(position), adapter, position);
                        }
                        else {
                            SnackbarManager.show(
                                    Snackbar.with(getActivity())
                                            .text("Internet connection required!")
                                            .duration(Snackbar.SnackbarDuration.LENGTH_SHORT), getActivity());
                        }
                    }
                }));

        if (prefs.showOnlyWatchedMovies().get()) {
            listView.setEmptyView(emptyElement);
        }
        else {
            listView.setEmptyView(relativeLayout_watchedAll);
        }

        // Before Lollipop (API 21) views have no elevation, so a nine-patch shadow is drawn behind
        // each item.
        if (!supportsViewElevation()) {
            listView.addItemDecoration(new ItemShadowDecorator((NinePatchDrawable) getResources().getDrawable(R.drawable.material_shadow_z1)));
        }

        // Both managers are attached last, after the wrapped adapter, layout manager and animator
        // are set.
        guardManager.attachRecyclerView(listView);
        recyclerViewSwipeManager.attachRecyclerView(listView);
    }

    @Click(R.id.button_open_drawer)
    void clickedDrawerButton() {
        ((ListActivity) getActivity()).navigationDrawerFragment.openDrawer();
    }

    /**
     * Scroll to a specific index in the list with smooth scroll animation
     *
     * @param index The index we are scrolling to
     */
    public void scrollToPosition(int index) {
        // Unlike applyLastListViewPosition, this scroll is animated.
        listView.smoothScrollToPosition(index);
    }

    private void applyLastListViewPosition() {
        // The flag skips exactly one restore and clears itself, so the next resume restores as
        // usual.
        if (prefs.ignoreNextPositionSave().get()) {
            prefs.edit().ignoreNextPositionSave().put(false).apply();
        }
        else {
            listView.scrollToPosition(prefs.lastListFragmentItem().get());
        }
    }

    private boolean supportsViewElevation() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
    }
}

/*
 * Binds a cursor of movies to swipeable list rows and turns a left swipe into a change of the
 * movie's watched state. Each row shows a name, optionally prefixed by its ranking, plus its first
 * backdrop image, and while Wi-Fi is connected the next rows' images are prefetched. A swipe edits
 * comma-delimited id lists kept in shared preferences: the watched list and the pending-sync lists
 * for marking or unmarking. When an account is linked and a network is available, it then starts a
 * background upload through TraktTv. The list is then requeried and the navigation drawer
 * refreshed, and a snackbar offers undo, which reverses the preference edits, queues the opposite
 * sync and restores the earlier cursor.
 */
package gira.x.beautiful_movies.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractSwipeableItemViewHolder;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.enums.SnackbarType;
import com.nispok.snackbar.listeners.ActionClickListener;
import com.nispok.snackbar.listeners.EventListener;
import com.squareup.picasso.Picasso;
import com.uwetrottmann.trakt.v2.exceptions.OAuthUnauthorizedException;

import gira.x.beautiful_movies.R;
import gira.x.beautiful_movies.activities.ListActivity;
import gira.x.beautiful_movies.database.Database;
import gira.x.beautiful_movies.fragments.ListFragment;
import gira.x.beautiful_movies.preferences.Preferences_;
import gira.x.beautiful_movies.trakt.TraktTv;
import gira.x.beautiful_movies.utilities.Network;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Swipe handling reads showOnlyWatchedMovies, so the same left swipe means "remove from watched"
 * in the watched-only list and "mark watched" in the full list.
 */
public class ListCursorAdapter extends CursorRecyclerViewAdapter<ListCursorAdapter.ViewHolder> implements SwipeableItemAdapter<ListCursorAdapter.ViewHolder> {

    private final Logger LOGGER = LoggerFactory.getLogger(ListCursorAdapter.class.getSimpleName());

    private final Context context;
    /**
     * Used to reach its activity when showing snackbars, and to check that the activity is still
     * attached before an undo refreshes the drawer.
     */
    private final ListFragment fragment;
    private final SharedPreferences prefs;
    /**
     * Created per adapter; supplies the movie name for snackbar text and the requeried cursors
     * loaded after each swipe.
     */
    private final Database database;
    /**
     * Taken from the fragment at construction, so the fragment must already be attached to a
     * ListActivity, otherwise the cast fails or this stays null.
     */
    private final ListActivity listActivity;

    /**
     * Static, so it outlives any one adapter; the constructor dismisses whatever it still holds,
     * and every swipe replaces it with a new undo bar.
     */
    public static Snackbar snackbar;
    /**
     * The undo listeners read this field when they run, not when they are created. They therefore
     * act on whichever item was swiped most recently. The upload threads copy it when started.
     */
    private long lastSwipedItem = 0; // Saving the last item swiped to work with snackbars (undo option)

    /**
     * The cursor goes to the base adapter, which owns it; this adapter later replaces it through
     * swapCursor after each swipe and on undo.
     */
    public ListCursorAdapter(Context context, Cursor cursor, ListFragment fragment){
        super(context, cursor);
        this.context = context;
        this.fragment = fragment;
        this.listActivity = (ListActivity) fragment.getActivity();

        database = new Database(context);
        // Any undo bar left by an earlier adapter instance is taken off screen, since its
        // listeners act on that instance's cursor and fields.
        if(snackbar != null) snackbar.dismiss();

        prefs = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        // getItemId is used as the movie id in every preference list and TraktTv call below, and
        // stable ids let RecyclerView keep row identity across swapCursor.
        setHasStableIds(true);
    }

    @Override
    public int onGetSwipeReactionType(ViewHolder viewHolder, int position, int x, int y) {
        // Items can only be swiped left
        return 2;
    }

    /**
     * Sets the background of itemView, which is uncovered while the container returned by
     * getSwipeableContainerView slides; watched-only mode uses the removal drawable, otherwise the
     * swipe-left drawable.
     */
    @Override
    public void onSetSwipeBackground(ViewHolder viewHolder, int position, int type) {
        if(prefs.getBoolean("showOnlyWatchedMovies", false)) {
            viewHolder.itemView.setBackgroundResource(R.drawable.bg_swipe_remove_watched_item);
        } else {
            viewHolder.itemView.setBackgroundResource(R.drawable.bg_swipe_item_left);
        }
    }

    /**
     * Maps the library's swipe result to the reaction later passed to onPerformAfterSwipeReaction:
     * result 2 gives reaction 2, the only value that method acts on, and any other result gives 0,
     * so the item is left unchanged.
     */
    @Override
    public int onSwipeItem(ViewHolder viewHolder, int position, int result) {
        switch (result) {
            // Swiped left
            case 2:
                return 2;
            default:
                return 0;
        }
    }

    /**
     * Normalises an id list so every entry is enclosed in commas, which makes ",id," matching
     * exact: "12,34" becomes ",12,34,", while null or "" becomes ",". Appending "id," then keeps
     * the form, e.g. ",12,34," plus 56 gives ",12,34,56,".
     */
    private String processTmdbIds(String tmdbIds) {
        if(tmdbIds == null) tmdbIds = "";
        if(! tmdbIds.startsWith(",")) tmdbIds = "," + tmdbIds;
        if(! tmdbIds.endsWith(",")) tmdbIds = tmdbIds + ",";
        return tmdbIds;
    }

    /**
     * Runs after the swipe animation. Both branches follow the same order: edit preference lists,
     * record lastSwipedItem, optionally upload on a new thread, capture the current cursor, build
     * and show the undo snackbar, refresh the drawer, then requery the list.
     */
    @Override
    public void onPerformAfterSwipeReaction(final ViewHolder viewHolder, final int position, final int result, int reaction) {

        // Reaction after a left swipe
        if (reaction == 2) {

            //Using the Preferences_ for the edit method rather than "prefs"
            final Preferences_ pref = new Preferences_(listActivity);

            // Watched-only mode: the swiped movie is taken out of the watched list and queued as
            // pending "unwatch".
            if(prefs.getBoolean("showOnlyWatchedMovies", false)) {
                //Remove from watched movies list
                String watchedTraktTmdbIds = prefs.getString("watchedTraktTmdbIds", "");
                watchedTraktTmdbIds = processTmdbIds(watchedTraktTmdbIds);
                // Replacing ",id," with "," removes the entry without touching ids that merely
                // contain its digits, e.g. removing 34 from ",12,345,34," gives ",12,345,".
                watchedTraktTmdbIds = watchedTraktTmdbIds.replace("," + getItemId(position) + ",", ",");
                prefs.edit().putString("watchedTraktTmdbIds", watchedTraktTmdbIds).apply();

                String toSyncUnwatchTraktMovies = pref.toSyncUnwatchTraktMovies().get();
                toSyncUnwatchTraktMovies = processTmdbIds(toSyncUnwatchTraktMovies);
                // Queued before any upload starts, so the change is still recorded for a later
                // sync if no network or no account is available now.
                toSyncUnwatchTraktMovies = toSyncUnwatchTraktMovies + getItemId(position) + ",";
                pref.edit().toSyncUnwatchTraktMovies().put(toSyncUnwatchTraktMovies).apply();

                // Set only after both lists are edited; the undo listener below reads it at click
                // time.
                lastSwipedItem = getItemId(position);

                //Upload to trakt
                if(TraktTv.hasAccountLinked(listActivity) && Network.isNetworkAvailable(listActivity)) {
                    // Copied into a final local so the thread keeps the id even if another swipe
                    // changes lastSwipedItem meanwhile.
                    final long swipedItem = lastSwipedItem;
                    (new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Snapshot of the pending list, restored if the upload is rejected as
                            // unauthorized, so the id stays queued.
                            String oldState = pref.toSyncUnwatchTraktMovies().get();

                            // Removing from to sync list
                            String toSyncUnwatchTraktMovies = oldState;
                            toSyncUnwatchTraktMovies = processTmdbIds(toSyncUnwatchTraktMovies);
                            toSyncUnwatchTraktMovies = toSyncUnwatchTraktMovies.replace("," + swipedItem + ",", ",");
                            // The id is dequeued before the network call; only the
                            // OAuthUnauthorizedException path puts it back, by writing the whole
                            // snapshot.
                            pref.edit().toSyncUnwatchTraktMovies().put(toSyncUnwatchTraktMovies).apply();

                            try {
                                TraktTv.deleteFromWatched(listActivity, (int) swipedItem);
                            } catch (OAuthUnauthorizedException e) {
                                LOGGER.error(e.getMessage());
                                pref.edit().toSyncUnwatchTraktMovies().put(oldState).apply();
                            }
                        }
                    })).start();
                }

                // Captured before the requery below replaces it, so undo can swap the previous
                // rows back in.
                final Cursor oldCursor = getCursor();

                // The movie name is looked up while position still refers to the swiped row,
                // before the cursor is swapped.
                snackbar = Snackbar.with(context)
                        .text("Removed \"" + database.getMovieName(getItemId(position)) + "\"")
                        .actionLabel("Undo").actionListener(new ActionClickListener() {
                            // Undo for removal: the id is added back to the watched list, then the
                            // pending unwatch is resolved.
                            @Override
                            public void onActionClicked(Snackbar snackbar) {
                            //Changing preferences back
                            String watchedTraktTmdbIds = prefs.getString("watchedTraktTmdbIds", "");
                            watchedTraktTmdbIds = processTmdbIds(watchedTraktTmdbIds);
                            watchedTraktTmdbIds = watchedTraktTmdbIds + lastSwipedItem + ",";
                            prefs.edit().putString("watchedTraktTmdbIds", watchedTraktTmdbIds).apply();

                            String toSyncUnwatchTraktMovies = pref.toSyncUnwatchTraktMovies().get();
                            toSyncUnwatchTraktMovies = processTmdbIds(toSyncUnwatchTraktMovies);
                            // If the id is still pending, no upload has succeeded yet, so
                            // dequeuing it is enough; otherwise the removal already reached the
                            // server and an opposite "watched" entry is queued and, when possible,
                            // uploaded.
                            if (toSyncUnwatchTraktMovies.contains("," + lastSwipedItem + ",")) {
                                toSyncUnwatchTraktMovies = toSyncUnwatchTraktMovies.replace("," + lastSwipedItem + ",", ",");
                                pref.edit().toSyncUnwatchTraktMovies().put(toSyncUnwatchTraktMovies).apply();
                            } else {
                                String toSyncWatchedTraktMovies = pref.toSyncWatchedTraktMovies().get();
                                toSyncWatchedTraktMovies = processTmdbIds(toSyncWatchedTraktMovies);
                                toSyncWatchedTraktMovies = toSyncWatchedTraktMovies + lastSwipedItem + ",";
                                pref.edit().toSyncWatchedTraktMovies().put(toSyncWatchedTraktMovies).apply();

                                //Update to trakt
                                if(TraktTv.hasAccountLinked(listActivity) && Network.isNetworkAvailable(listActivity)) {

                                // Same copy-to-final pattern as the first upload, reading
                                // lastSwipedItem at click time.
                                final long swipedItem = lastSwipedItem;
                                (new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Snapshot for restoring the pending watched list if the
                                        // add is rejected as unauthorized.
                                        String oldState = pref.toSyncWatchedTraktMovies().get();

                                        String toSyncWatchedTraktMovies = oldState;
                                        toSyncWatchedTraktMovies = processTmdbIds(toSyncWatchedTraktMovies);
                                        toSyncWatchedTraktMovies = toSyncWatchedTraktMovies.replace("," + swipedItem + ",", ",");
                                        pref.edit().toSyncWatchedTraktMovies().put(toSyncWatchedTraktMovies).apply();

                                        try {
                                            TraktTv.addToWatched(listActivity, (int) swipedItem);
                                        } catch (OAuthUnauthorizedException e) {
                                            LOGGER.error(e.getMessage());
                                            pref.edit().toSyncWatchedTraktMovies().put(oldState).apply();
                                        }
                                    }
                                })).start();
                                }

                            }

                            //Notify navigationDrawer
                            if (fragment.getActivity() != null) {
                                // Skipped when the fragment has detached, since the drawer belongs
                                // to the activity.
                                listActivity.navigationDrawerFragment.resettingAdapter();
                            }

                            // Restores the rows that were shown before the swipe.
                            swapCursor(oldCursor);
                            }
                        });

                //Show snackbar
                SnackbarManager.show(snackbar, fragment.getActivity());

                //Update the navigation drawer list
                ((ListActivity)fragment.getActivity()).navigationDrawerFragment.resettingAdapter();

                //Update the list
                if (prefs.getBoolean("showOnlyWatchedMovies", false)) {
                    // The requery reflects the lists just edited, so the removed movie no longer
                    // appears.
                    swapCursor(database.getWatchedMoviesByPrefs());
                } else {
                    swapCursor(database.getMoviesByPrefs());
                }
            }
            else {
                //Adding to watched movie list and updating trakt tv
                String watchedTraktTmdbIds = prefs.getString("watchedTraktTmdbIds", "");
                // Full-list mode: the swiped movie is appended to the watched list and queued as
                // pending "watched".
                watchedTraktTmdbIds = processTmdbIds(watchedTraktTmdbIds);
                watchedTraktTmdbIds = watchedTraktTmdbIds + getItemId(position) + ",";
                prefs.edit().putString("watchedTraktTmdbIds", watchedTraktTmdbIds).apply();

                // Adding to updating list
                String toSyncTraktMovies = prefs.getString("toSyncWatchedTraktMovies", "");
                toSyncTraktMovies = processTmdbIds(toSyncTraktMovies);
                toSyncTraktMovies = toSyncTraktMovies + getItemId(position) + ",";
                // Written through the raw preferences under the key that the Preferences_ wrapper
                // reads as toSyncWatchedTraktMovies in the undo below.
                prefs.edit().putString("toSyncWatchedTraktMovies", toSyncTraktMovies).apply();

                // Recorded for the undo listener, as in the removal branch.
                lastSwipedItem = getItemId(position);

                //Upload to trakt
                if(TraktTv.hasAccountLinked(listActivity) && Network.isNetworkAvailable(listActivity)) {
                    // Copied so the upload thread is unaffected by later swipes.
                    final long swipedItem = lastSwipedItem;
                    (new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Snapshot restored on OAuthUnauthorizedException so the id stays
                            // queued for a later sync.
                            String oldState = prefs.getString("toSyncWatchedTraktMovies", "");

                            // Removing from to sync list
                            String toSyncTraktMovies = oldState;
                            toSyncTraktMovies = processTmdbIds(toSyncTraktMovies);
                            toSyncTraktMovies = toSyncTraktMovies.replace("," + swipedItem + ",", ",");
                            // Dequeued before calling TraktTv; a successful call leaves it
                            // dequeued.
                            prefs.edit().putString("toSyncWatchedTraktMovies", toSyncTraktMovies).apply();

                            try {
                                TraktTv.addToWatched(listActivity, (int) swipedItem);
                            } catch (OAuthUnauthorizedException e) {
                                LOGGER.error(e.getMessage());
                                prefs.edit().putString("toSyncWatchedTraktMovies", oldState).apply();
                            }
                        }
                    })).start();
                }

                // Saved so undo can restore the list as it was before the swipe.
                final Cursor oldCursor = getCursor();

                snackbar = Snackbar.with(context)
                        .text("Watched \"" + database.getMovieName(getItemId(position)) + "\"")
                        .actionLabel("Undo").actionListener(new ActionClickListener() {
                        // Undo for marking watched: the id leaves the watched list, then the
                        // pending "watched" entry is either dropped or countered.
                        @Override
                        public void onActionClicked(Snackbar snackbar) {
                            //Changing preferences back
                            String watchedTraktTmdbIds = prefs.getString("watchedTraktTmdbIds", "");
                            watchedTraktTmdbIds = processTmdbIds(watchedTraktTmdbIds);
                            watchedTraktTmdbIds = watchedTraktTmdbIds.replace("," + lastSwipedItem + ",", ",");
                            prefs.edit().putString("watchedTraktTmdbIds", watchedTraktTmdbIds).apply();

                            String toSyncWatchedTraktMovies = pref.toSyncWatchedTraktMovies().get();
                            toSyncWatchedTraktMovies = processTmdbIds(toSyncWatchedTraktMovies);
                            // Still pending means the add was never uploaded, so removing it from
                            // the queue cancels it; otherwise an unwatch is queued and uploaded
                            // when an account and a network are available.
                            if (toSyncWatchedTraktMovies.contains("," + lastSwipedItem + ",")) {
                                toSyncWatchedTraktMovies = toSyncWatchedTraktMovies.replace("," + lastSwipedItem + ",", ",");
                                pref.edit().toSyncWatchedTraktMovies().put(toSyncWatchedTraktMovies).apply();
                            } else {
                                String toSyncUnwatchTraktMovies = pref.toSyncUnwatchTraktMovies().get();
                                toSyncUnwatchTraktMovies = processTmdbIds(toSyncUnwatchTraktMovies);
                                toSyncUnwatchTraktMovies = toSyncUnwatchTraktMovies + lastSwipedItem + ",";
                                pref.edit().toSyncUnwatchTraktMovies().put(toSyncUnwatchTraktMovies).apply();

                                //Update to trakt
                                if(TraktTv.hasAccountLinked(listActivity) && Network.isNetworkAvailable(listActivity)) {

                                    // Final copy of the id as of the undo click.
                                    final long swipedItem = lastSwipedItem;
                                    (new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Snapshot for restoring the pending unwatch list if
                                            // deletion is rejected as unauthorized.
                                            String oldState = pref.toSyncUnwatchTraktMovies().get();

                                            String toSyncUnwatchTraktMovies = oldState;
                                            toSyncUnwatchTraktMovies = processTmdbIds(toSyncUnwatchTraktMovies);
                                            toSyncUnwatchTraktMovies = toSyncUnwatchTraktMovies.replace("," + swipedItem + ",", ",");
                                            pref.edit().toSyncUnwatchTraktMovies().put(toSyncUnwatchTraktMovies).apply();

                                            try {
                                                TraktTv.deleteFromWatched(listActivity, (int) swipedItem);
                                            } catch (OAuthUnauthorizedException e) {
                                                LOGGER.error(e.getMessage());
                                                pref.edit().toSyncUnwatchTraktMovies().put(oldState).apply();
                                            }
                                        }
                                    })).start();
                                }
                            }

                            //Notify navigationDrawer
                            if (fragment.getActivity() != null) {
                                // Guards against a detached fragment before touching the
                                // activity's drawer.
                                listActivity.navigationDrawerFragment.resettingAdapter();
                            }

                            // Brings back the cursor captured at swipe time.
                            swapCursor(oldCursor);
                        }
                });

                // Only onDismiss does any work; the other callbacks are required by EventListener.
                snackbar.eventListener(new EventListener() {
                    @Override
                    public void onShow(Snackbar snackbar) {

                    }

                    @Override
                    public void onShowByReplace(Snackbar snackbar) {

                    }

                    @Override
                    public void onShown(Snackbar snackbar) {

                    }

                    @Override
                    public void onDismiss(Snackbar snackbar) {
                	// When the swipe result passed in equals -10, a one-time hint is shown,
                	// guarded by userFiguredOutSwipe; any other result only sets the flag, so the
                	// hint never appears afterwards.
                	if(result == -10) {
                            if(! prefs.getBoolean("userFiguredOutSwipe", false)) {
                                SnackbarManager.show(
                                        Snackbar.with(context)
                                                .type(SnackbarType.MULTI_LINE)
                                                .text("Try swiping the movie images in the list.\nIt does the same!")
                                                .duration(Snackbar.SnackbarDuration.LENGTH_LONG),
                                        fragment.getActivity()
                                );
                                // Set immediately after showing, so the hint appears at most once.
                                prefs.edit().putBoolean("userFiguredOutSwipe", true).apply();
                            }
                        } else {
                            prefs.edit().putBoolean("userFiguredOutSwipe", true).apply();
                        }
                    }

                    @Override
                    public void onDismissByReplace(Snackbar snackbar) {

                    }

                    @Override
                    public void onDismissed(Snackbar snackbar) {

                    }
                });
                //Show snackbar
                SnackbarManager.show(snackbar, fragment.getActivity());

                //Update the navigation drawer list
                ((ListActivity)fragment.getActivity()).navigationDrawerFragment.resettingAdapter();

                //Update the list
                if (prefs.getBoolean("showOnlyWatchedMovies", false)) {
                    swapCursor(database.getWatchedMoviesByPrefs());
                } else {
                    swapCursor(database.getMoviesByPrefs());
                }
            }
        }
    }

    /**
     * Holds the row's views; the swipe library slides mContainer while itemView stays put and
     * shows the swipe background.
     */
    public static class ViewHolder extends AbstractSwipeableItemViewHolder {
        public final TextView textView;
        public final ImageView imageView;
        public final ViewGroup mContainer;
        public final View mDragHandle;

        public ViewHolder(View view){
            super(view);
            textView = (TextView) view.findViewById(R.id.textView_movieName);
            imageView = (ImageView) view.findViewById(R.id.imageView_movie_logo);
            mContainer = (ViewGroup) view.findViewById(R.id.container);
            // The drag handle is looked up only to be hidden, since rows here are swiped, not
            // dragged.
            mDragHandle = view.findViewById(R.id.drag_handle);

            //Set the last icon image invisible of the row
            mDragHandle.setVisibility(View.GONE);
        }

        /**
         * Tells the swipe library which view to move; itemView stays put so its background shows
         * underneath.
         */
        @Override
        public View getSwipeableContainerView() {
            return mContainer;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching, as RecyclerView adds the view itself.
        View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, parent, false);
        return new ViewHolder(itemLayoutView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Cursor cursor) {

        // displayInOrder defaults to true, giving text such as "3. Name" from the ranking and name
        // columns.
        if(prefs.getBoolean("displayInOrder", true)) {
            viewHolder.textView.setText(cursor.getString(cursor.getColumnIndex("ranking")) + ". " + cursor.getString(cursor.getColumnIndex("name")));
        } else {
            viewHolder.textView.setText(cursor.getString(cursor.getColumnIndex("name")));
        }

        // set background resource (target view ID: container)
        final int swipeState = viewHolder.getSwipeStateFlags();

        // State flags: 0x80000000 = updated, 2 = active, 1 = swiping
        if ((swipeState & 0x80000000) != 0) {
            // Background changes only when the library flags the swipe state as updated, leaving
            // the container's current drawable otherwise.
            int bgResId;

            if ((swipeState & 2) != 0) {
                bgResId = R.drawable.bg_item_swiping_active_state;
            } else if ((swipeState & 1) != 0) {
                bgResId = R.drawable.bg_item_swiping_state;
            } else {
                bgResId = R.drawable.bg_item_normal_state;
            }

            viewHolder.mContainer.setBackgroundResource(bgResId);
        }

        // Resets the slide offset so a recycled holder does not keep the previous row's
        // displacement.
        viewHolder.setSwipeItemSlideAmount(0);

        //Loading the first backdrop
        String[] backdrops = cursor.getString(cursor.getColumnIndex("backdrops")).split(",", -1);
        // split with limit -1 keeps empty fields, so an empty column yields [""]; only a non-empty
        // first entry is loaded, the rest is logged.
        if(backdrops.length > 0 && !backdrops[0].isEmpty()) {
            Picasso.with(context).load("https://image.tmdb.org/t/p/w780" + backdrops[0]).fit().into(viewHolder.imageView);
        } else {
            LOGGER.debug("broken bd: " + cursor.getInt(cursor.getColumnIndex("_id")));
        }

        // Preloading runs only when the Wi-Fi network info exists and reports connected.
        ConnectivityManager connectivityManager = (ConnectivityManager) listActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // If the wifi is on and ImageView is in binding process, download next images
        if(wifi != null && wifi.isConnected()) {
            //Loading next row images
            try {
                // Up to three following rows are prefetched; stepping past the last row makes
                // getString throw CursorIndexOutOfBoundsException, which ends the loop early.
                for(int i=0; i<=2; i++) {
                    preloadNextRowImage(cursor);
                }
            } catch (CursorIndexOutOfBoundsException e) {
                // Reached the end of the cursor
            }
        }
    }

    /**
     * Advances the cursor passed in by one row, so consecutive calls walk forward from the bound
     * row.
     */
    private void preloadNextRowImage(Cursor cursor) {
        //Move to next item and download the images
        cursor.moveToNext();
        // Same first-backdrop rule as binding: the column is split with empty fields kept.
        String[] backdrops = cursor.getString(cursor.getColumnIndex("backdrops")).split(",", -1);

        if(backdrops.length > 0 && !backdrops[0].isEmpty()) {
            // fetch downloads into Picasso's cache without a target view, so the later bind of
            // that row can load faster.
            Picasso.with(context).load("https://image.tmdb.org/t/p/w780" + backdrops[0]).fetch();
        } else {
            LOGGER.debug("broken bd: " + cursor.getString(cursor.getColumnIndex("backdrops")));
        }
    }
}

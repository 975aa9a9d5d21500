/*
 * Declares the app's stored settings, one accessor per key in the shared "Preferences" file.
 * Annotations set defaults for most int and boolean keys. The five string keys and
 * "lastListFragmentItem" carry no default annotation.
 */
package gira.x.beautiful_movies.preferences;

import org.androidannotations.annotations.sharedpreferences.DefaultBoolean;
import org.androidannotations.annotations.sharedpreferences.DefaultInt;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref(SharedPref.Scope.UNIQUE)
public interface Preferences {

    @DefaultInt(1)
    int movieList();

    @DefaultBoolean(true)
    boolean displayInOrder();

    String accessToken();

    String traktUserName();

    String watchedTraktTmdbIds();

    String toSyncUnwatchTraktMovies();

    String toSyncWatchedTraktMovies();

    @DefaultBoolean(false)
    boolean beganUsingApp();

    @DefaultBoolean(false)
    boolean userLearntDrawer();

    @DefaultBoolean(false)
    boolean showOnlyWatchedMovies();

    @DefaultBoolean(false)
    boolean pickedInitialMovieList();

    /**
     * No default is declared here. Preferences_ falls back to 0 for this key, while the drawer
     * adapter writes -1 to it when the watched filter is toggled.
     */
    int lastListFragmentItem();

    @DefaultBoolean(false)
    boolean ignoreNextPositionSave();

    @DefaultBoolean(false)
    boolean userFiguredOutSwipe();
}

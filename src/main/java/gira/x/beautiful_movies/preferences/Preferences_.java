/*
 * Typed access to the "Preferences" shared-preferences file, with one read accessor per key plus
 * an editor that has matching write accessors. Each read accessor passes its key and fallback
 * value to SharedPreferencesHelper, which wraps them in a field object. Writes go through edit(),
 * which builds a fresh PreferencesEditor_ over the same file. The key strings and defaults must
 * match what other code uses directly. For example, the drawer adapter reads "movieList" with the
 * same default of 1 and "showOnlyWatchedMovies" with false.
 */
package gira.x.beautiful_movies.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class Preferences_ extends SharedPreferencesHelper {

  /**
   * Opens the file by the same name and mode that the drawer adapter uses, so both see the same
   * stored values.
   */
  public Preferences_(Context context) {
    super(context.getSharedPreferences("Preferences", Context.MODE_PRIVATE));
  }

  /**
   * Each call creates a new editor on the file. Changes made through one editor do not carry over
   * to another.
   */
  public PreferencesEditor_ edit() {
    return new PreferencesEditor_(getSharedPreferences());
  }

  public IntPrefField movieList() {
    // The fallback of 1 is used while the key has never been stored, and it selects the second
    // entry of Info.lists.
    return intField("movieList", 1);
  }

  public BooleanPrefField displayInOrder() {
    return booleanField("displayInOrder", true);
  }

  public StringPrefField accessToken() {
    // Every string key falls back to an empty string rather than null.
    return stringField("accessToken", "");
  }

  public StringPrefField traktUserName() {
    return stringField("traktUserName", "");
  }

  public StringPrefField watchedTraktTmdbIds() {
    return stringField("watchedTraktTmdbIds", "");
  }

  public StringPrefField toSyncUnwatchTraktMovies() {
    return stringField("toSyncUnwatchTraktMovies", "");
  }

  public StringPrefField toSyncWatchedTraktMovies() {
    return stringField("toSyncWatchedTraktMovies", "");
  }

  public BooleanPrefField beganUsingApp() {
    return booleanField("beganUsingApp", false);
  }

  public BooleanPrefField userLearntDrawer() {
    return booleanField("userLearntDrawer", false);
  }

  public BooleanPrefField showOnlyWatchedMovies() {
    return booleanField("showOnlyWatchedMovies", false);
  }

  public BooleanPrefField pickedInitialMovieList() {
    return booleanField("pickedInitialMovieList", false);
  }

  public IntPrefField lastListFragmentItem() {
    // Falls back to 0 when nothing has been stored. After the drawer toggle runs, the stored value
    // is -1 instead.
    return intField("lastListFragmentItem", 0);
  }

  public BooleanPrefField ignoreNextPositionSave() {
    return booleanField("ignoreNextPositionSave", false);
  }

  public BooleanPrefField userFiguredOutSwipe() {
    return booleanField("userFiguredOutSwipe", false);
  }

  /**
   * The self-typed EditorHelper parameter lets each field setter return this editor, so several
   * keys can be chained in one edit.
   */
  public static final class PreferencesEditor_ extends EditorHelper<PreferencesEditor_> {

    /**
     * Package-private, so outside the package editors are obtained only through edit().
     */
    PreferencesEditor_(SharedPreferences sharedPreferences) {
      super(sharedPreferences);
    }

    public IntPrefEditorField<PreferencesEditor_> movieList() {
      // Editor accessors take only the key; fallbacks are relevant only to reads.
      return intField("movieList");
    }

    public BooleanPrefEditorField<PreferencesEditor_> displayInOrder() {
      return booleanField("displayInOrder");
    }

    public StringPrefEditorField<PreferencesEditor_> accessToken() {
      return stringField("accessToken");
    }

    public StringPrefEditorField<PreferencesEditor_> traktUserName() {
      return stringField("traktUserName");
    }

    public StringPrefEditorField<PreferencesEditor_> watchedTraktTmdbIds() {
      return stringField("watchedTraktTmdbIds");
    }

    public StringPrefEditorField<PreferencesEditor_> toSyncUnwatchTraktMovies() {
      return stringField("toSyncUnwatchTraktMovies");
    }

    public StringPrefEditorField<PreferencesEditor_> toSyncWatchedTraktMovies() {
      return stringField("toSyncWatchedTraktMovies");
    }

    public BooleanPrefEditorField<PreferencesEditor_> beganUsingApp() {
      return booleanField("beganUsingApp");
    }

    public BooleanPrefEditorField<PreferencesEditor_> userLearntDrawer() {
      return booleanField("userLearntDrawer");
    }

    public BooleanPrefEditorField<PreferencesEditor_> showOnlyWatchedMovies() {
      // Writes the same key that the drawer adapter flips directly through SharedPreferences.
      return booleanField("showOnlyWatchedMovies");
    }

    public BooleanPrefEditorField<PreferencesEditor_> pickedInitialMovieList() {
      return booleanField("pickedInitialMovieList");
    }

    public IntPrefEditorField<PreferencesEditor_> lastListFragmentItem() {
      // This key has no declared default, and the drawer adapter also writes -1 to it.
      return intField("lastListFragmentItem");
    }

    public BooleanPrefEditorField<PreferencesEditor_> ignoreNextPositionSave() {
      return booleanField("ignoreNextPositionSave");
    }

    public BooleanPrefEditorField<PreferencesEditor_> userFiguredOutSwipe() {
      // The key here must stay identical to the one in the read accessor above, or reads and
      // writes would use different entries.
      return booleanField("userFiguredOutSwipe");
    }
  }
}

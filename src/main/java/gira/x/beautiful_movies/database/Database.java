/*
 * Answers every movie query the list screens need, from a SQLite file built once from a raw SQL
 * script. Each query first reads the shared preferences to choose the table, the sort column and
 * the watched ids. A change to those preferences therefore shows on the next query without any
 * call here. Watched rows are told apart only by the WATCHED condition, bound to the comma-wrapped
 * string from watchedIds.
 */
package gira.x.beautiful_movies.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import gira.x.beautiful_movies.R;
import gira.x.beautiful_movies.movie.Info;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The movie lists, one table per Info.lists entry, created on first use from res/raw/movies.sql.
 * Every query works on the list picked in the "movieList" preference.
 */
public class Database extends SQLiteOpenHelper {

    private final Logger LOGGER = LoggerFactory.getLogger(Database.class.getSimpleName());

    // Matches any row whose id is in the watched preference, which is kept as ",12,34,".
    private static final String WATCHED = "? LIKE '%,' || _id || ',%'";

    private final Context context;
    private final SharedPreferences prefs;

    public Database(Context context) {
        // Version 1: onCreate runs only when the file does not exist yet.
        super(context, "movies.db", null, 1);
        this.context = context;
        prefs = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(R.raw.movies), "UTF-8"))) {
            // One statement a line
            for (String line; (line = reader.readLine()) != null; ) {
                if (!line.trim().isEmpty()) db.execSQL(line);
            }
        } catch (IOException e) {
            LOGGER.error(e.getMessage());
            // Rethrown so that opening the database fails rather than going on with missing
            // tables.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private String table() {
        // Index 1 of Info.lists is used until a list is picked.
        return Info.lists.get(prefs.getInt("movieList", 1)).tableName;
    }

    private String watchedIds() {
        String ids = prefs.getString("watchedTraktTmdbIds", "");
        // Example: a stored ",238,289," becomes ",,238,289,,". For _id 238, WATCHED tests it
        // against '%,238,%' and matches. An empty preference gives ",," and matches no row.
        return "," + ids + ",";
    }

    private String order() {
        // The shuffled column holds the random keys that shuffleMovies writes.
        return prefs.getBoolean("displayInOrder", true) ? "ranking" : "shuffled";
    }

    private Cursor first(Cursor cursor) {
        cursor.moveToFirst();
        // The cursor is returned even when it has no rows, so callers check getCount before
        // reading.
        return cursor;
    }

    public Cursor getMoviesByPrefs() {
        return getReadableDatabase().rawQuery("SELECT * FROM " + table() + " WHERE NOT " + WATCHED + " ORDER BY " + order(), new String[]{watchedIds()});
    }

    public Cursor getWatchedMoviesByPrefs() {
        return getReadableDatabase().rawQuery("SELECT * FROM " + table() + " WHERE " + WATCHED + " ORDER BY " + order(), new String[]{watchedIds()});
    }

    public String getMovieName(long id) {
        // stringForQuery throws SQLiteDoneException when no row has this id.
        return DatabaseUtils.stringForQuery(getReadableDatabase(), "SELECT name FROM " + table() + " WHERE _id = ?", new String[]{String.valueOf(id)});
    }

    public Cursor getRandomMovie() {
        return first(getReadableDatabase().rawQuery("SELECT * FROM " + table() + " ORDER BY random() LIMIT 1", null));
    }

    /**
     * The list's cover: its first movie by ranking.
     */
    public Cursor getSingleMovie() {
        return first(getReadableDatabase().rawQuery("SELECT * FROM " + table() + " ORDER BY ranking LIMIT 1", null));
    }

    public long getMovieCount() {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), table());
    }

    public long getWatchedMovieCount() {
        // Uses the same condition and argument as getWatchedMoviesByPrefs, so the count and that
        // list agree.
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), table(), WATCHED, new String[]{watchedIds()});
    }

    public void shuffleMovies() {
        // Gives each row a new random key; the new order shows on the next query made while
        // displayInOrder is false.
        getWritableDatabase().execSQL("UPDATE " + table() + " SET shuffled = random()");
    }
}

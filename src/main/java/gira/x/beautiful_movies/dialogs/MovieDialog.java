/*
 * Builds a dialog from the adapter's cursor row at position: the movie's name as title and its
 * backdrop images stacked in a scroll view. The positive button hands position back to the
 * adapter's swipe handler, so marking from the dialog and swiping share one path. The button's
 * label follows the showOnlyWatchedMovies preference, since the same call unmarks in that view.
 */
package gira.x.beautiful_movies.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.squareup.picasso.Picasso;

import gira.x.beautiful_movies.adapters.ListCursorAdapter;

/**
 * A movie's name and backdrops, with a button that does what a left swipe on its row does.
 */
public class MovieDialog {

    public static void show(AppCompatActivity activity, long movieId, final ListCursorAdapter adapter, final int position) {
        Cursor movie = adapter.getCursor();
        // This moves the adapter's own cursor; the row is read right away, before the list can
        // bind another row.
        movie.moveToPosition(position);

        LinearLayout images = new LinearLayout(activity);
        images.setOrientation(LinearLayout.VERTICAL);
        for (String backdrop : movie.getString(movie.getColumnIndex("backdrops")).split(",")) {
            // Empty pieces, as from leading or doubled commas or an empty column, are skipped.
            if (backdrop.isEmpty()) continue;
            ImageView imageView = new ImageView(activity);
            imageView.setAdjustViewBounds(true);
            images.addView(imageView);
            // Picasso loads each image off the main thread and fills the view when it arrives.
            Picasso.with(activity).load("https://image.tmdb.org/t/p/w780" + backdrop).into(imageView);
        }
        ScrollView scrollView = new ScrollView(activity);
        scrollView.addView(images);

        boolean showOnlyWatchedMovies = activity.getSharedPreferences("Preferences", Context.MODE_PRIVATE)
                .getBoolean("showOnlyWatchedMovies", false);

        new AlertDialog.Builder(activity)
                .setTitle(movie.getString(movie.getColumnIndex("name")))
                .setView(scrollView)
                .setPositiveButton(showOnlyWatchedMovies ? "Mark as not watched" : "Mark as watched", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // -10 tells the adapter that no swipe happened.
                        adapter.onPerformAfterSwipeReaction(null, position, -10, 2);
                    }
                })
                .show();
    }
}

/*
 * Feeds a four-row navigation drawer: a header, a watched-movies toggle, a settings row and a
 * closing row. Each position has its own view type. Rows report clicks through
 * NavigationDrawerCallbacks with their position. The adapter reads and writes the "Preferences"
 * shared-preferences file, which it shares with the Preferences_ helper. The toggle flips
 * "showOnlyWatchedMovies" and then rebinds every row. A flag kept between the click and the next
 * header bind stops that rebind from loading a new header image.
 */
package gira.x.beautiful_movies.navigationdrawer;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import gira.x.beautiful_movies.R;
import gira.x.beautiful_movies.database.Database;
import gira.x.beautiful_movies.movie.Info;
import gira.x.beautiful_movies.utilities.Utilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NavigationDrawerAdapter
        extends RecyclerView.Adapter<NavigationDrawerAdapter.ViewHolder>{

    private final Logger LOGGER = LoggerFactory.getLogger(NavigationDrawerAdapter.class.getSimpleName());

    /**
     * Every holder looks up all four ids. Android's findViewById returns null for an id that is
     * missing from the inflated layout, so each row type uses only the fields its layout provides.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView textView;
        public final TextView textView_watched;
        public final ImageView imageView_headerLogo;//header
        public final TextView textView_listTitle;//header

        public ViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.item_name);
            textView_watched = (TextView) itemView.findViewById(R.id.textView_watched);
            imageView_headerLogo = (ImageView) itemView.findViewById(R.id.imageView_logo);
            textView_listTitle = (TextView) itemView.findViewById(R.id.textView_listTitle);
        }
    }

    private NavigationDrawerCallbacks mNavigationDrawerCallbacks;
    private View selectedView;
    private final Context context;
    private final Database db;
    private final SharedPreferences prefs;
    /**
     * The pixel value for 280 dp divided by 16/9 gives a 16:9 header image, then truncates to an
     * int. For example, 560 px becomes 315.
     */
    private int imageView_height;
    /**
     * Set by the watched-toggle click and cleared by the next header bind. It lets exactly one
     * header rebind skip reloading the image.
     */
    private boolean ignoreNextWatchedMovieState = false;

    public NavigationDrawerAdapter(Context context) {
        this.context = context;
        db = new Database(context);
        prefs = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        imageView_height = (int) (Utilities.convertDpToPixels(context, 280) / (16.0 / 9.0));
    }

    public void setNavigationDrawerCallbacks(NavigationDrawerCallbacks navigationDrawerCallbacks) {
        mNavigationDrawerCallbacks = navigationDrawerCallbacks;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v;
        ViewHolder holder = null;
        // The view type equals the position (see getItemViewType), so cases 0 to 3 map one-to-one
        // to the drawer rows. Any other type returns a null holder.
        switch (viewType) {
            case 0:
                v = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.drawer_header, viewGroup, false);
                // Only the header image is clickable, not the whole header row, and it always
                // reports position 0.
                v.findViewById(R.id.imageView_logo).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (mNavigationDrawerCallbacks != null) {
                                    mNavigationDrawerCallbacks.onNavigationDrawerItemSelected(0);
                                }
                            }
                        }
                );
                holder = new ViewHolder(v);
                break;
            case 1: {
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.drawer_row, viewGroup, false);
                holder = new ViewHolder(v);
                holder.itemView.setClickable(true);
                final ViewHolder viewHolder = holder;
                holder.itemView.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Before the toggle, the click stores two values: it asks for the
                                // next position save to be skipped and resets the remembered list
                                // item to -1.
                                prefs.edit().putBoolean("ignoreNextPositionSave", true).apply();
                                prefs.edit().putInt("lastListFragmentItem", -1).apply();
                                // The toggle flips the stored flag. Turning it off clears the
                                // highlight on the previously selected row; turning it on
                                // highlights the clicked row. For example, false becomes true, and
                                // after the rebind the row reads "Showing watched movies".
                                if (prefs.getBoolean("showOnlyWatchedMovies", false)) {
                                    prefs.edit().putBoolean("showOnlyWatchedMovies", false).apply();
                                    if (selectedView != null) {
                                        selectedView.setSelected(false);
                                    }
                                } else {
                                    prefs.edit().putBoolean("showOnlyWatchedMovies", true).apply();
                                    view.setSelected(true);
                                }
                                // Must be set before notifyDataSetChanged. Otherwise the header
                                // bind that the rebind triggers would load a new random backdrop.
                                ignoreNextWatchedMovieState = true;
                                notifyDataSetChanged();
                                selectedView = view;

                                if (mNavigationDrawerCallbacks != null) {
                                    // getPosition gives the holder's position at click time, which
                                    // for this row is 1.
                                    mNavigationDrawerCallbacks
                                            .onNavigationDrawerItemSelected(viewHolder.getPosition());
                                }
                            }
                        }
                );
                holder.itemView.setBackgroundResource(R.drawable.row_selector);
                break;
            }
            case 2:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.drawer_row, viewGroup, false);
                holder = new ViewHolder(v);
                holder.itemView.setClickable(true);
                final ViewHolder viewHolder = holder;
                holder.itemView.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (mNavigationDrawerCallbacks != null) {
                                    mNavigationDrawerCallbacks
                                            .onNavigationDrawerItemSelected(viewHolder.getPosition());
                                }
                            }
                        }
                );
                break;
            case 3:
                v = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.drawer_with_love, viewGroup, false);
                holder = new ViewHolder(v);
                break;
            default:
                break;
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int i) {
        switch (i) {
            case 0: {
                // The stored index must be 0 to 3 to match Info.lists; it defaults to 1.
                viewHolder.textView_listTitle.setText(Info.lists.get(prefs.getInt("movieList", 1)).listName);
                // This is a separate Database instance, opened and closed around the single
                // random-movie query. The field db stays open for the counts below.
                Database database = new Database(context);
                Cursor movie = database.getRandomMovie();
                // The "backdrops" column is split on commas, and only the first path is appended
                // to the TMDB w780 base URL.
                String backdrop = "https://image.tmdb.org/t/p/w780"
                        + movie.getString(movie.getColumnIndex("backdrops")).split(",")[0];
                movie.close();
                database.close();
                // Sets the header image to the 16:9 height computed in the constructor, before any
                // image loads into it.
                viewHolder.imageView_headerLogo.getLayoutParams().height = imageView_height;
                // Keep the current header image when the rebind comes from toggling the watched filter
                if (ignoreNextWatchedMovieState) {
                    ignoreNextWatchedMovieState = false;
                } else {
                    Picasso.with(context).load(backdrop).into(viewHolder.imageView_headerLogo);
                }
                // Renders watched over total, for example "12/250 watched", read fresh on every
                // header bind.
                viewHolder.textView_watched.setText(db.getWatchedMovieCount() + "/" + db.getMovieCount() + " "
                        + "watched");
                break;
            }
            case 1:
                // Restores the highlight and selectedView from the stored flag, so the row stays
                // correct after rebinds. The other branch changes only the text.
                if (prefs.getBoolean("showOnlyWatchedMovies", false)) {
                    viewHolder.itemView.setSelected(true);
                    selectedView = viewHolder.itemView;
                    viewHolder.textView.setText("Showing watched movies");
                } else {
                    viewHolder.textView.setText("Show watched movies");
                }
                viewHolder.textView.setCompoundDrawablesWithIntrinsicBounds(context.getResources()
                        .getDrawable(R.drawable.ic_movie_white_24dp), null, null, null);
                break;
            case 2:
                viewHolder.textView.setText("Adjust settings");
                viewHolder.textView.setCompoundDrawablesWithIntrinsicBounds(context.getResources()
                        .getDrawable(R.drawable.ic_settings_white_24dp), null, null, null);
                break;
            // The last row has no content to bind; its layout is shown as inflated.
            case 3:
                break;
        }
    }

    /**
     * Rebinds only the toggle row, so its label and highlight follow a "showOnlyWatchedMovies"
     * value changed elsewhere.
     */
    public void notifyWatchedItemSelected() {
        notifyItemChanged(1);
    }

    @Override
    public int getItemCount() {
        return 4;
    }
}

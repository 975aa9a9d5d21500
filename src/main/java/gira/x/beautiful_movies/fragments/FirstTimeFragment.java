/*
 * Lets the user pick the movie list, sign in to or out of trakt.tv, and choose between original
 * and shuffled order, storing every choice in the shared Preferences_. When the views are ready,
 * setupViews wires the listeners, draws the current list's cover, and on first launch opens the
 * list picker straight away. setupLogo records a new list choice, loads that list's cover with
 * Picasso and reshuffles the movies when needed. setupTraktViews runs again on every resume, so
 * the login status refreshes after returning from the login screen. The bottom button either
 * starts the list screen for a new user or goes back.
 */
package gira.x.beautiful_movies.fragments;

import android.database.Cursor;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.gc.materialdesign.views.ButtonFlat;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.enums.SnackbarType;
import com.squareup.picasso.Picasso;

import gira.x.beautiful_movies.R;
import gira.x.beautiful_movies.activities.ListActivity_;
import gira.x.beautiful_movies.activities.LoginActivity_;
import gira.x.beautiful_movies.database.Database;
import gira.x.beautiful_movies.dialogs.ListDialog;
import gira.x.beautiful_movies.movie.Info;
import gira.x.beautiful_movies.preferences.Preferences_;
import gira.x.beautiful_movies.utilities.Network;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EFragment(R.layout.fragment_first_time)
public class FirstTimeFragment extends Fragment {

    private final Logger LOGGER = LoggerFactory.getLogger(FirstTimeFragment.class.getSimpleName());

    @ViewById ImageView imageView_list_logo;
    @ViewById TextView textView_pickedList;
    @ViewById TextView textView_trakt;
    @ViewById TextView textView_traktStatus;
    @ViewById SwitchCompat switch_randomOrder;
    @ViewById ButtonFlat button_login;
    @Pref Preferences_ prefs;

    @AfterViews
    void setupViews() {
        // Picked list setup
        imageView_list_logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wantsToPickOtherList();
            }
        });
        // Passing true skips the same-list check in setupLogo, so the cover is drawn even though
        // the stored list has not changed.
        setupLogo(prefs.movieList().get(), true);

        setupTraktViews();
        button_login.setRippleSpeed(20);

        textView_trakt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wantsToAuthTrakt();
            }
        });

        textView_traktStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wantsToAuthTrakt();
            }
        });

        // Display order switch
        switch_randomOrder.setChecked(prefs.displayInOrder().get());
        switch_randomOrder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.edit().displayInOrder().put(isChecked).apply();
                // Resetting the saved position to -1 means ListFragment's next resume uses -1
                // instead of an index from the old order.
                prefs.edit().lastListFragmentItem().put(-1).apply();
                if (!isChecked) {
                    // Turning the switch off shuffles the movies right away, so the shuffled order
                    // is ready before the list is shown again.
                    new Database(getActivity()).shuffleMovies();
                }
            }
        });

        // Setting up the login button text
        if (!prefs.beganUsingApp().get() && !prefs.pickedInitialMovieList().get()) {
            // Should choose a different list than the standard
            wantsToPickOtherList();

            button_login.setText("Let's go");
        }
        else {
            button_login.setText("Return to list");
        }

        // Check for internet connection
        if (!Network.isNetworkAvailable(getActivity())) {
            SnackbarManager.show(
                    Snackbar.with(getActivity())
                            .type(SnackbarType.MULTI_LINE)
                            .duration(Snackbar.SnackbarDuration.LENGTH_LONG)
                            .text("Internet connection required to download movie images!"), getActivity());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume so that a login finished in LoginActivity shows up when the user
        // comes back.
        setupTraktViews();
    }

    @Click(R.id.button_login)
    void clickedLogin() {
        // For a first-time user the flag is set before ListActivity starts, and this activity
        // finishes so Back cannot return to setup; later visits just go back.
        if (!prefs.beganUsingApp().get()) {
            prefs.edit().beganUsingApp().put(true).apply();
            ListActivity_.intent(getActivity()).start();
            getActivity().finish();
        }
        else {
            getActivity().onBackPressed();
        }
    }

    private void setupTraktViews() {
        // An empty access token is the only sign of being logged out; the user name is shown only
        // when a token exists.
        if (prefs.accessToken().get().isEmpty()) {
            textView_traktStatus.setText("Not logged in");
            textView_traktStatus.setTextColor(Color.parseColor("#6d6d6d"));
        }
        else {
            textView_traktStatus.setText("Logged in as " + prefs.traktUserName().get());
            textView_traktStatus.setTextColor(Color.parseColor("#8BC34A"));
        }
    }

    private void wantsToAuthTrakt() {
        // The three branches are offline and logged out, online and logged out, and logged in;
        // signing out needs no network check.
        if (prefs.accessToken().get().isEmpty() && !Network.isNetworkAvailable(getActivity())) {
            new MaterialDialog.Builder(getActivity())
                    .content("You need an internet connection to sign in to your trakt.tv account.")
                    .positiveText("Okay")
                    .show();
        }
        else if (prefs.accessToken().get().isEmpty()) {
            // Start auth intent
            new MaterialDialog.Builder(getActivity())
                    .title("Trakt.tv login")
                    .content("You can login with your trakt.tv account to sync your watched movies to this app.")
                    .positiveText("Sign in")
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            LoginActivity_.intent(getActivity()).start();
                        }
                    })
                    .show();
        }
        else {
            // Start unauth intent
            new MaterialDialog.Builder(getActivity())
                    .title("Trakt.tv")
                    .content("You are logged in to your trakt.tv account. Would you like to sign out?")
                    .positiveText("Sign out")
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            // Log out from Trakt.tv and delete token
                            prefs.edit().accessToken().put("").traktUserName().put("").apply();
                            CookieManager.getInstance().removeAllCookie();
                            // Refreshes the status text at once, since onResume does not run while
                            // the dialog is shown.
                            setupTraktViews();
                        }
                    })
                    .show();
        }
    }

    public void setupLogo(int listNumber, boolean force) {
        // With force false, picking the list that is already stored does nothing, so no cover
        // reload and no reshuffle happen.
        if ((!force) && (prefs.movieList().get() == listNumber)) { return; }

        // The old list number is read before the new one is written, because the reshuffle check
        // below compares the two.
        int lastMovieList = prefs.movieList().get();

        Database db = new Database(getActivity());

        prefs.edit().movieList().put(listNumber).apply();
        textView_pickedList.setText(Info.lists.get(listNumber).listName);

        Cursor movie = db.getSingleMovie();
        // The backdrops column holds comma-separated paths and only the first one is used; the
        // path is then appended to the TMDb w780 image base.
        String coverURL = movie.getString(movie.getColumnIndex("backdrops")).split(",")[0];
        coverURL = "https://image.tmdb.org/t/p/w780" + coverURL;
        movie.close();

        Picasso
                .with(getActivity())
                .load(coverURL)
                .into(imageView_list_logo);

        // Example: moving from list 0 to list 2 with displayInOrder false reshuffles, while a
        // forced redraw of the same list never does.
        if (lastMovieList != prefs.movieList().get() && !prefs.displayInOrder().get()) {
            // Need to re-randomize movies if the user hasn't set them to show in original order
            db.shuffleMovies();
        }
        db.close();
    }

    private void wantsToPickOtherList() {
        String[] listNames = new String[Info.lists.size()];
        for (int i = 0; i < listNames.length; i++) {
            listNames[i] = Info.lists.get(i).listName;
        }


        // Passes this fragment and the prefs to the dialog that shows the list choice.
        ListDialog.show(getActivity(), this, prefs);
    }

}

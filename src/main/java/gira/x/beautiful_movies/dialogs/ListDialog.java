/*
 * Shows the list picker. A tap hands the chosen index to FirstTimeFragment.setupLogo and records
 * that an initial list was picked. The row index equals the Info.lists index because the names are
 * copied in that order.
 */
package gira.x.beautiful_movies.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import gira.x.beautiful_movies.fragments.FirstTimeFragment;
import gira.x.beautiful_movies.movie.Info;
import gira.x.beautiful_movies.preferences.Preferences_;

/**
 * Picker of the movie list, one row for each entry of Info.lists.
 */
public class ListDialog {

    public static void show(Activity activity, final FirstTimeFragment fragment, final Preferences_ prefs) {
        String[] listNames = new String[Info.lists.size()];
        for (int i = 0; i < listNames.length; i++) {
            listNames[i] = Info.lists.get(i).listName;
        }

        new AlertDialog.Builder(activity)
                .setTitle("Pick a movie list")
                .setItems(listNames, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        fragment.setupLogo(which, false);
                        // Set only on a tap and after setupLogo; dismissing the dialog leaves the
                        // flag as it was.
                        prefs.edit().pickedInitialMovieList().put(true).apply();
                    }
                })
                .show();
    }
}

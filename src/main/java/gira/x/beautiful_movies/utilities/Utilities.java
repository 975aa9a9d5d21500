/*
 * Converts dp to pixels by the screen density: 8 dp at density 2.0 gives 16.0 px.
 */
package gira.x.beautiful_movies.utilities;

import android.content.Context;

public class Utilities {

    public static float convertDpToPixels(Context context, int dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}

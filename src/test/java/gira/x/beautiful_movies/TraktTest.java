/*
 * Tests the app's trakt.tv sign-in, sign-out and syncing of watched movies against a local
 * TraktServer. Each test starts a server for the user "alice" and points the app at its url
 * through the trakt.site and trakt.api system properties, which are cleared afterwards. Sign-in
 * follows the OAuth redirect with a plain HTTP request instead of a real page load, then hands the
 * code to the app. Results arrive asynchronously, so tests poll with waitFor, checking the
 * server's watched set and preference queues kept as comma-delimited ids such as ",15,", where a
 * lone "," is an empty queue.
 */
package gira.x.beautiful_movies;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.nispok.snackbar.SnackbarManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.concurrent.Callable;

import gira.x.beautiful_movies.trakt.TraktTv;
import traktserver.TraktServer;

import static gira.x.beautiful_movies.Screens.idle;
import static gira.x.beautiful_movies.Screens.prefs;
import static gira.x.beautiful_movies.Screens.start;
import static gira.x.beautiful_movies.Screens.startList;
import static gira.x.beautiful_movies.Screens.swipeLeft;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's trakt.tv code against the stand-in trakt server in stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class TraktTest {

    private TraktServer server;

    @Before
    public void startServer() throws Exception {
        // "alice" is the account name the tests later expect the app to store and show.
        server = new TraktServer(0, "alice");
        // Set in @Before so both properties are in place before any activity starts.
        System.setProperty("trakt.site", server.url());
        System.setProperty("trakt.api", server.url());
    }

    @After
    public void stopServer() {
        System.clearProperty("trakt.site");
        System.clearProperty("trakt.api");
        server.stop();
    }

    /** Follows the authorize page's redirect, as the WebView would. */
    private static String redirectOf(String authorizeUrl) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(authorizeUrl).openConnection();
        // Without this, HttpURLConnection would follow the redirect itself and the Location
        // header, which carries the authorization code, would be lost.
        connection.setInstanceFollowRedirects(false);
        return connection.getHeaderField("Location");
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 500 rounds of 10 ms real sleep, about 5 seconds, each also advancing the main
        // looper two seconds; the final assert fails if the condition never became true.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.call());
    }

    private static String token() {
        // An empty string is read as signed out; the sign-out test expects exactly "".
        return prefs().getString("accessToken", "");
    }

    private static void setOnline(Context context, boolean online) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // Changes the active NetworkInfo in place, which is what the app's connectivity check
        // reads.
        shadowOf(network).setConnectionStatus(online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    private static String status(Activity settings) {
        return ((TextView) settings.findViewById(R.id.textView_traktStatus)).getText().toString();
    }

    private static AlertDialog tapStatus(Activity settings) {
        // The status text opens a different dialog by state: an offline message, the login prompt,
        // or a sign-out choice.
        settings.findViewById(R.id.textView_traktStatus).performClick();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private void signIn() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String redirect = redirectOf(TraktTv.getAuthorizationUrl(context, "state"));
        // Calls the app's sign-in directly with the code from the redirect, skipping the login
        // screen.
        TraktTv.signIn(context, Uri.parse(redirect).getQueryParameter("code"));
    }

    private static Activity settings() throws Exception {
        Activity list = startList().get();
        ((RecyclerView) list.findViewById(R.id.navigationDrawerFragment)).findViewHolderForAdapterPosition(2).itemView.performClick();
        return start(shadowOf(list).getNextStartedActivityForResult().intent).get();
    }

    @Test
    public void signingInStoresTheAccountAndSyncsTheQueuedMovies() throws Exception {
        // Queued before sign-in so the test can check that signing in uploads movies marked
        // earlier.
        prefs().edit().putString("toSyncWatchedTraktMovies", ",15,").apply();
        ActivityController<Activity> controller = Screens.startList();
        ((RecyclerView) controller.get().findViewById(R.id.navigationDrawerFragment)).findViewHolderForAdapterPosition(2).itemView.performClick();
        ActivityController<Activity> settingsController = start(shadowOf(controller.get()).getNextStartedActivityForResult().intent);
        Activity settings = settingsController.get();

        // Offline, tapping the status shows only the message and starts no login.
        setOnline(settings, false);
        assertEquals("You need an internet connection to sign in to your trakt.tv account.", message(tapStatus(settings)));
        setOnline(settings, true);

        AlertDialog dialog = tapStatus(settings);
        assertEquals("Trakt.tv login", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The dialog's positive button started the login activity, which is built here so its
        // WebView can be checked.
        Activity login = start(shadowOf(settings).getNextStartedActivity()).get();
        WebView webView = login.findViewById(R.id.webView);
        String authorizeUrl = shadowOf(webView).getLastLoadedUrl();
        assertTrue(authorizeUrl, authorizeUrl.startsWith(server.url() + "/oauth/authorize?"));

        // Hands the redirect to the WebViewClient as if the page had gone there; true means the
        // client takes it over and signs in with the code.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirectOf(authorizeUrl)));
        waitFor(login::isFinishing);
        assertEquals("alice", prefs().getString("traktUserName", ""));
        // After sign-in the server holds 15, the upload queue is back to "," and 15 is recorded
        // locally as watched.
        assertEquals(Collections.singleton(15), server.watched(token()));
        assertEquals(",", prefs().getString("toSyncWatchedTraktMovies", ""));
        assertEquals(",15,", prefs().getString("watchedTraktTmdbIds", ""));

        // Pausing and resuming makes the settings screen refresh its status line.
        settingsController.pause().resume();
        assertEquals("Logged in as alice", status(settings));
    }

    @Test
    public void signingOutClearsTheAccountAndTheCookies() throws Exception {
        signIn();
        // A cookie is set so the test can show that signing out removes it.
        CookieManager.getInstance().setCookie(server.url(), "session=1");
        Activity settings = settings();
        assertEquals("Logged in as alice", status(settings));

        AlertDialog dialog = tapStatus(settings);
        assertEquals("Sign out", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("", token());
        assertEquals("", prefs().getString("traktUserName", ""));
        assertNull(CookieManager.getInstance().getCookie(server.url()));
        assertEquals("Not logged in", status(settings));
    }

    @Test
    public void swipesGoUpAtOnceAndStayQueuedWhenTheServerRefusesTheToken() throws Exception {
        signIn();
        final String token = token();
        Activity list = startList().get();
        // Waits for the list's start-up sync of watched ids; "," means the server reported none.
        waitFor(() -> ",".equals(prefs().getString("watchedTraktTmdbIds", "")));

        // The first row is tmdb id 238; a swipe marks it watched and it reaches the server at
        // once, leaving the queue empty.
        swipeLeft(list, 0);
        waitFor(() -> server.watched(token).contains(238));
        waitFor(() -> ",".equals(prefs().getString("toSyncWatchedTraktMovies", "")));

        // In watched-only mode a swipe removes it there.
        ((RecyclerView) list.findViewById(R.id.navigationDrawerFragment)).findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        swipeLeft(list, 0);
        waitFor(() -> server.watched(token).isEmpty());
        waitFor(() -> ",".equals(prefs().getString("toSyncUnwatchTraktMovies", "")));

        // Undo after the upload sends the reverse.
        SnackbarManager.getCurrentSnackbar().findViewById(com.nispok.snackbar.R.id.sb__action).performClick();
        waitFor(() -> server.watched(token).contains(238));

        // The server refuses this token, so the next swipe's upload fails.
        prefs().edit().putString("accessToken", "refused").apply();
        swipeLeft(list, 0);
        Thread.sleep(500);
        // After a fixed half-second wait the removal is still queued as ",238," and the server
        // still holds 238.
        assertEquals(",238,", prefs().getString("toSyncUnwatchTraktMovies", ""));
        assertEquals(Collections.singleton(238), server.watched(token));
    }

    @Test
    public void moviesQueuedOfflineGoUpAtTheNextStart() throws Exception {
        signIn();
        String token = token();
        // Adds 424 on the server side directly, so the list's start-up sync must bring it down.
        server.watched(token).add(424);
        Activity list = startList().get();
        waitFor(() -> ",424,".equals(prefs().getString("watchedTraktTmdbIds", "")));
        setOnline(list, false);
        swipeLeft(list, 0);
        // Offline, the swipe is only queued and checked at once, with no wait.
        assertEquals(",238,", prefs().getString("toSyncWatchedTraktMovies", ""));

        setOnline(list, true);
        // A new list activity runs the start-up sync, which uploads the queued 238.
        startList();
        waitFor(() -> server.watched(token).contains(238));
        // Either order is accepted, as the sync may append ids in any order.
        waitFor(() -> ",424,238,".equals(prefs().getString("watchedTraktTmdbIds", "")) || ",238,424,".equals(prefs().getString("watchedTraktTmdbIds", "")));
        assertEquals(",", prefs().getString("toSyncWatchedTraktMovies", ""));
    }
}

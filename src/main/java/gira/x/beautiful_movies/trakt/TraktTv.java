/*
 * Talks to trakt.tv for the app. It builds the authorization URL, trades the returned code for a
 * token, and adds or removes single movies in the account's watched history by TMDB id. Every API
 * client is built fresh by trakt() from the client id resource and the access token in
 * Preferences_, so a token stored by signIn is used by the very next call. sync drains the two
 * comma-separated queues, then overwrites watchedTraktTmdbIds with the account's full watched
 * history.
 */
package gira.x.beautiful_movies.trakt;

import android.content.Context;

import com.uwetrottmann.trakt.v2.TraktHttpClient;
import com.uwetrottmann.trakt.v2.TraktV2;
import com.uwetrottmann.trakt.v2.entities.BaseMovie;
import com.uwetrottmann.trakt.v2.entities.MovieIds;
import com.uwetrottmann.trakt.v2.entities.SyncItems;
import com.uwetrottmann.trakt.v2.entities.SyncMovie;
import com.uwetrottmann.trakt.v2.exceptions.OAuthUnauthorizedException;

import org.androidannotations.api.sharedpreferences.StringPrefField;
import org.apache.oltu.oauth2.client.OAuthClient;
import org.apache.oltu.oauth2.client.request.OAuthClientRequest;
import org.apache.oltu.oauth2.common.exception.OAuthProblemException;
import org.apache.oltu.oauth2.common.exception.OAuthSystemException;
import org.apache.oltu.oauth2.common.message.types.GrantType;
import org.apache.oltu.oauth2.common.message.types.ResponseType;

import gira.x.beautiful_movies.R;
import gira.x.beautiful_movies.preferences.Preferences_;
import gira.x.beautiful_movies.utilities.Network;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

/**
 * The trakt.tv account: sign-in, watched history and the sync of the queued changes. The site and
 * API base URLs come from the system properties "trakt.site" and "trakt.api", defaulting to
 * trakt's own.
 */
public class TraktTv {

    private static final Logger LOGGER = LoggerFactory.getLogger(TraktTv.class.getSimpleName());

    private static String siteUrl() {
        return System.getProperty("trakt.site", TraktV2.SITE_URL);
    }

    private static String apiUrl() {
        return System.getProperty("trakt.api", TraktV2.API_URL);
    }

    public static boolean hasAccountLinked(Context context) {
        // An empty stored token means no account is linked.
        return !new Preferences_(context).accessToken().get().isEmpty();
    }

    private static TraktV2 trakt(Context context) {
        // The builder subclass ignores the endpoint TraktV2 passes and always uses apiUrl, so the
        // trakt.api property redirects every call.
        TraktV2 trakt = new TraktV2() {
            @Override
            protected RestAdapter.Builder newRestAdapterBuilder() {
                return new RestAdapter.Builder() {
                    @Override
                    public RestAdapter.Builder setEndpoint(String endpoint) {
                        return super.setEndpoint(apiUrl());
                    }
                };
            }
        };
        // The token is read from preferences on each call, so no client outlives a sign-in.
        return trakt.setApiKey(context.getString(R.string.trakt_client_id))
                .setAccessToken(new Preferences_(context).accessToken().get());
    }

    private static SyncItems movie(int tmdbId) {
        // The payload names the movie only by its TMDB id.
        return new SyncItems().movies(new SyncMovie().id(MovieIds.tmdb(tmdbId)));
    }

    public static void addToWatched(Context context, int tmdbId) throws OAuthUnauthorizedException {
        trakt(context).sync().addItemsToWatchedHistory(movie(tmdbId));
    }

    public static void deleteFromWatched(Context context, int tmdbId) throws OAuthUnauthorizedException {
        trakt(context).sync().deleteItemsFromWatchedHistory(movie(tmdbId));
    }

    public static String getAuthorizationUrl(Context context, String state) throws OAuthSystemException {
        // Standard OAuth 2 authorization-code request; the state travels out and comes back on the
        // redirect.
        return OAuthClientRequest.authorizationLocation(siteUrl() + "/oauth/authorize")
                .setResponseType(ResponseType.CODE.toString())
                .setClientId(context.getString(R.string.trakt_client_id))
                .setRedirectURI(context.getString(R.string.trakt_redirect_uri))
                .setState(state)
                .buildQueryMessage().getLocationUri();
    }

    /**
     * Exchanges the code of the authorize redirect for an access token and stores it with the
     * account's user name. Runs off the main thread.
     */
    public static void signIn(Context context, String code) throws OAuthSystemException, OAuthProblemException, OAuthUnauthorizedException {
        OAuthClientRequest request = OAuthClientRequest.tokenLocation(siteUrl() + "/oauth/token")
                .setGrantType(GrantType.AUTHORIZATION_CODE)
                .setCode(code)
                .setRedirectURI(context.getString(R.string.trakt_redirect_uri))
                .setClientId(context.getString(R.string.trakt_client_id))
                .setClientSecret(context.getString(R.string.trakt_client_secret))
                .buildQueryMessage();
        String accessToken = new OAuthClient(new TraktHttpClient()).accessToken(request).getAccessToken();

        Preferences_ prefs = new Preferences_(context);
        // The token must be stored before the next line, because trakt(context) reads it from
        // preferences to fetch the user's settings. apply() makes it visible in memory at once.
        prefs.edit().accessToken().put(accessToken).apply();
        prefs.edit().traktUserName().put(trakt(context).users().settings().user.username).apply();
    }

    /**
     * Sends the queued watched and unwatched movies, each leaving its queue once it went out, then
     * takes the account's watched movies as the watched list. Runs off the main thread; does
     * nothing without a linked account or a network.
     */
    public static void sync(Context context) {
        if (!hasAccountLinked(context) || !Network.isNetworkAvailable(context)) return;
        Preferences_ prefs = new Preferences_(context);
        try {
            // split drops the trailing empty string, so ",12,34," yields "", "12" and "34"; the
            // leading empty one is skipped.
            for (String id : prefs.toSyncWatchedTraktMovies().get().split(",")) {
                if (id.isEmpty()) continue;
                addToWatched(context, Integer.parseInt(id));
                // Each id leaves its queue right after it is sent, so a failure later in the loop
                // leaves only unsent ids for the next sync.
                dequeue(prefs.toSyncWatchedTraktMovies(), id);
            }
            for (String id : prefs.toSyncUnwatchTraktMovies().get().split(",")) {
                if (id.isEmpty()) continue;
                deleteFromWatched(context, Integer.parseInt(id));
                dequeue(prefs.toSyncUnwatchTraktMovies(), id);
            }

            // Runs after both queues went out, so the fetched history already includes them. An
            // account with no watched movies gives ",".
            StringBuilder watched = new StringBuilder(",");
            for (BaseMovie movie : trakt(context).sync().watchedMovies(null)) {
                watched.append(movie.movie.ids.tmdb).append(",");
            }
            // Replaces the local list outright; for example, movies 12 and 34 give ",12,34,".
            prefs.edit().watchedTraktTmdbIds().put(watched.toString()).apply();
        } catch (OAuthUnauthorizedException | RetrofitError e) {
            // What did not go out stays queued for the next sync.
            LOGGER.error(e.getMessage());
        }
    }

    /**
     * The adapter keeps each queue in the ",12,34," form.
     */
    private static void dequeue(StringPrefField queue, String id) {
        // Example: removing "12" from ",12,34," turns ",12," into "," and leaves ",34,"; removing
        // the last id leaves ",".
        queue.put(queue.get().replace("," + id + ",", ","));
    }
}

/*
 * Signs the user in to trakt.tv inside a WebView and closes itself when done. setupViews installs
 * a WebViewClient that watches every navigation for the redirect URI, then loads the authorization
 * URL with a fresh random state. When the redirect arrives, its code goes to signIn on a
 * background thread. signIn stores the token, runs a first sync and always ends with finishLogin
 * on the main thread.
 */
package gira.x.beautiful_movies.activities;

import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.UUID;

import gira.x.beautiful_movies.R;
import gira.x.beautiful_movies.trakt.TraktTv;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * trakt.tv sign-in: the authorize page in a WebView, whose redirect to the app's redirect URI
 * carries the code that is exchanged for the access token.
 */
@EActivity(R.layout.activity_login)
public class LoginActivity extends AppCompatActivity {

    private final Logger LOGGER = LoggerFactory.getLogger(LoginActivity.class.getSimpleName());

    @ViewById WebView webView;

    @AfterViews
    void setupViews() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!url.startsWith(getString(R.string.trakt_redirect_uri))) {
                    // Any other page, such as the sign-in form itself, loads in the WebView as
                    // usual.
                    return false;
                }
                String code = Uri.parse(url).getQueryParameter("code");
                // Without a code the user has denied the access.
                if (code == null) {
                    finish();
                } else {
                    signIn(code);
                }
                // Returning true keeps the WebView from loading the redirect URI itself.
                return true;
            }
        });

        try {
            webView.loadUrl(TraktTv.getAuthorizationUrl(this, UUID.randomUUID().toString()));
        } catch (Exception e) {
            LOGGER.error(e.getMessage());
            finish();
        }
    }

    @Background
    void signIn(String code) {
        try {
            TraktTv.signIn(this, code);
            TraktTv.sync(this);
        } catch (Exception e) {
            // A failure is only logged; the activity still closes.
            LOGGER.error(e.getMessage());
        }
        finishLogin();
    }

    @UiThread
    void finishLogin() {
        finish();
    }
}

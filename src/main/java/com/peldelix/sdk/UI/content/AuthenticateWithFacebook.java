package com.peldelix.sdk.UI.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.peldelix.sdk.Peldelix;
import com.peldelix.sdk.UI.ContentView;
import com.peldelix.sdk.UI.components.EmptyView;
import com.peldelix.sdk.plugins.AuthPlugin;
import com.peldelix.sdk.plugins.utils.AuthPluginUtils;
import com.peldelix.sdk.strings.Localisation;

import org.json.JSONObject;

/**
 * Facebook login in a web view (OAuth dialog, token flow). The dialog ends by loading
 * REDIRECT_URI with the token in the fragment, or with an error in the query; handleRedirect
 * reads it and hands the token to verifyUserIdentity. The page closes itself once that is done and
 * it is on top, as Authenticate does. Leaving the page before the redirect reports a cancel to the
 * observer.
 */
@SuppressLint("ViewConstructor")
public class AuthenticateWithFacebook extends ContentView {

    /**
     * The game's Facebook app id; replace it in a build for a real app.
     */
    public static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";
    public static final String REDIRECT_URI = "https://www.facebook.com/connect/login_success.html";

    private AuthPlugin.VerifyIdentityObserver observer;
    /**
     * Set once the observer has been given the result, so it is given only one.
     */
    private boolean reported;
    /**
     * Set once the result is known; the page then leaves when it is on top.
     */
    private volatile boolean done;
    /**
     * True between onResume and onPause, i.e. while this page is the one on top.
     */
    private boolean active;

    @SuppressLint("SetJavaScriptEnabled")
    public AuthenticateWithFacebook(Context context, AuthPlugin.VerifyIdentityObserver observer) {
        super(context);
        this.observer = observer;
        setTitle(Localisation.getStrings().LogInConnectWithFacebook);

        // No earlier Facebook login may be reused from the cookies.
        CookieManager.getInstance().removeAllCookie();

        LinearLayout.LayoutParams frameParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
        frameParams.weight = 1;
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setLayoutParams(frameParams);
        addStaticView(frameLayout);

        final EmptyView emptyView = new EmptyView(context);
        emptyView.setEmptyImage("/com/peldelix/sdk/assets/connectionPlaceholder.png");
        emptyView.setEmptyTitle(Localisation.getStrings().ConnectionLostTitle);
        emptyView.setEmptyText(Localisation.getStrings().ConnectionLostMessage);
        emptyView.setVisibility(View.GONE);
        frameLayout.addView(emptyView);

        final WebView webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleRedirect(url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                emptyView.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                setLoading(false);
            }
        });
        frameLayout.addView(webView);

        webView.loadUrl("https://www.facebook.com/dialog/oauth?client_id=" + FACEBOOK_APP_ID
                + "&redirect_uri=" + Uri.encode(REDIRECT_URI)
                + "&response_type=token,signed_request&scope=user_friends&display=touch");
        setLoading(true);
    }

    /**
     * Handles the URL the login dialog ends on, e.g.
     * REDIRECT_URI#access_token=T&expires_in=5183999&signed_request=S (S = signature "." payload,
     * the payload being base64url JSON holding user_id), or REDIRECT_URI?error=access_denied&...
     * Any other URL is left to the web view.
     *
     * @return true if the URL was the redirect and was consumed
     */
    public boolean handleRedirect(String url) {
        if (reported || url == null || !url.startsWith(REDIRECT_URI)) {
            return false;
        }
        reported = true;

        Uri uri = Uri.parse(url);
        // The fragment is read like a query by putting it behind "?".
        Uri fragment = Uri.parse("?" + (uri.getEncodedFragment() != null ? uri.getEncodedFragment() : ""));
        String accessToken = fragment.getQueryParameter("access_token");
        String userId = readUserId(fragment.getQueryParameter("signed_request"));

        if (accessToken != null && userId != null) {
            String expiresIn = fragment.getQueryParameter("expires_in");
            // expires_in counts seconds from now; the expiration date is in epoch seconds.
            long expiration = System.currentTimeMillis() / 1000 + (expiresIn != null ? Long.parseLong(expiresIn) : 0);
            setLoading(true);
            // The page stays until the identity is verified: a page the login opens is pushed
            // above it then, not while it slides out.
            Peldelix.getInstance().verifyUserIdentity("facebook", AuthPluginUtils.createMap(userId, accessToken, userId, expiration), new AuthPlugin.VerifyIdentityObserver() {
                @Override
                public void onComplete() {
                    observer.onComplete();
                    leave();
                }

                @Override
                public void onError(Exception e) {
                    observer.onError(e);
                    leave();
                }
            });
        } else {
            String error = uri.getQueryParameter("error_description");
            observer.onError(new Exception(error != null ? error : "Facebook login failed"));
            leave();
        }
        return true;
    }

    private void leave() {
        done = true;
        leaveIfDone();
    }

    @Override
    public void onResume() {
        active = true;
        leaveIfDone();
    }

    @Override
    public void onPause() {
        active = false;
    }

    /**
     * Posted, as in Authenticate: a removal still finishing is over first, and a page covered
     * meanwhile (by the page the login opened) waits for its next onResume.
     */
    private void leaveIfDone() {
        Peldelix.getController().post(new Runnable() {
            @Override
            public void run() {
                if (active && done) {
                    active = false;
                    previous();
                }
            }
        });
    }

    private static String readUserId(String signedRequest) {
        try {
            String payload = signedRequest.substring(signedRequest.indexOf('.') + 1);
            return new JSONObject(new String(Base64.decode(payload, Base64.URL_SAFE), "UTF-8")).getString("user_id");
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onDestroy() {
        // Closed with back or close before the dialog ended.
        if (!reported) {
            reported = true;
            observer.onError(new Exception("Facebook login cancelled"));
        }
    }
}

/*
 * Shows a web page under a title inside a content view, with a connection-lost placeholder in
 * place of the page when loading fails. The constructor clears every stored cookie, then stacks a
 * hidden placeholder and the web view in one frame and starts loading the URL with the loading
 * indicator on. The web view client clears the indicator when a page finishes, and on an error it
 * hides the web view and shows the placeholder. The nested web view lets the back key step back
 * through page history before falling back to default key handling.
 */
package com.peldelix.sdk.UI.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.peldelix.sdk.UI.ContentView;
import com.peldelix.sdk.UI.components.EmptyView;
import com.peldelix.sdk.strings.Localisation;

@SuppressLint("ViewConstructor")
public class FloatingWebView extends ContentView {

    private SafeWebView webView;
    private EmptyView emptyView;

    @SuppressLint("SetJavaScriptEnabled")
    public FloatingWebView(Context context, String title, String url) {
        super(context);
        this.setTitle(title);

        // The sync manager instance is created before the cookie manager is used, and
        // removeAllCookie then drops every stored cookie, so the page loads without cookies left
        // from earlier sessions.
        CookieSyncManager.createInstance(getContext());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();

        // A height of 0 with weight 1 makes the frame fill whatever vertical space is left, but
        // only when its parent lays it out as a LinearLayout.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
        lp.weight = 1;
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setLayoutParams(lp);
        addStaticView(frameLayout);

        emptyView = new EmptyView(context);
        // The placeholder stays hidden until onReceivedError swaps it in for the web view.
        emptyView.setVisibility(View.GONE);
        frameLayout.addView(emptyView);

        emptyView.setEmptyImage("/com/peldelix/sdk/assets/connectionPlaceholder.png");
        emptyView.setEmptyTitle(Localisation.getStrings().ConnectionLostTitle);
        emptyView.setEmptyText(Localisation.getStrings().ConnectionLostMessage);

        webView = new SafeWebView(getContext());
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);

        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(relativeLayoutParams);
        webView.requestFocus(View.FOCUS_DOWN | View.FOCUS_UP);
        frameLayout.addView(webView);
        webView.loadUrl(url);
        // The indicator stays on until onPageFinished turns it off.
        setLoading(true);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                emptyView.setVisibility(View.VISIBLE);
                FloatingWebView.this.webView.setVisibility(View.GONE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                setLoading(false);
            }

        });
    }

    /**
     * Web view whose back key goes to the previous page while there is history.
     */
    class SafeWebView extends WebView {

        public SafeWebView(Context context) {
            super(context);
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            // Only a back key-down with history to return to is consumed here; every other key, or
            // back on the first page, goes to the default handling, so back can still leave the
            // view.
            boolean handled = false;
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (canGoBack()) {
                        goBack();
                        handled = true;
                    }
                }
            }
            if (!handled) {
                return super.onKeyDown(keyCode, event);
            } else {
                return true;
            }
        }
    }
}

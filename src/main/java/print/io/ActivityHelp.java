/*
 * Shows the help page from the config's help URL in a WebView with JavaScript on, keeping every
 * link inside that view. Back first steps through the WebView's history and leaves the screen with
 * a slide-out animation only when there is no page to go back to. A screen view is reported each
 * time the activity resumes.
 */
package print.io;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import unnamed.Analytics;

@SuppressLint("SetJavaScriptEnabled")
public class ActivityHelp extends ActivitySideMenu {

    // ==========================================================================================
    // PRIVATE MEMBERS
    // ==========================================================================================

    private WebView webView;

    // ==========================================================================================
    // ACTIVITY LIFECYCLE
    // ==========================================================================================

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            onClickBack(webView);
        }
    }

    // ==========================================================================================
    // ON CLICK LISTENERS
    // ==========================================================================================

    public void onClickBack(View v) {
        // Calls the base onBackPressed directly, because this class's own override would check the
        // WebView history again instead of closing.
        super.onBackPressed();

        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    // ==========================================================================================
    // ACTIVITY LIFECYCLE
    // ==========================================================================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_help);

        webView = (WebView) findViewById(R.id.webview);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.requestFocus(View.FOCUS_DOWN);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webView.loadUrl(getPioConfig().getHelpUrl());
    }

    @Override
    protected void onResume() {
        super.onResume();

        Analytics.sendScreenView(ActivityHelp.this, "Help");
    }
}

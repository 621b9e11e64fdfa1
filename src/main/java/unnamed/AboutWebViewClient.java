/*
 * Decides where each link clicked in the About WebView goes, and always returns true so the
 * WebView never loads a link on its own.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

/**
 * Keeps the app's own pages (assets) in the About view; mail links go to a mail app and other
 * links to the browser.
 */
public final class AboutWebViewClient extends WebViewClient {
    public final Fragment fragment;
    public final WebView webView;

    public AboutWebViewClient(Fragment fragment, WebView webView) {
        this.fragment = fragment;
        this.webView = webView;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        if (url.startsWith("file:///android_asset/")) {
            // Loaded into the stored webView explicitly; returning true stops the WebView from
            // loading the same URL a second time.
            webView.loadUrl(url);
            return true;
        }
        // mailto: links use ACTION_SENDTO so they open a mail composer; every other scheme, such
        // as http or https, uses ACTION_VIEW.
        Intent intent = new Intent(url.startsWith("mailto:") ? Intent.ACTION_SENDTO : Intent.ACTION_VIEW, Uri.parse(url));
        try {
            fragment.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w("AboutWebViewClient", "no app for " + url);
        }
        // True even when no app was found, so an unhandled link leaves the current page showing.
        return true;
    }
}

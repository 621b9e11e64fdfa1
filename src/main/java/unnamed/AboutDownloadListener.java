/*
 * Rather than downloading inside the WebView, passes the URL to whatever app answers ACTION_VIEW,
 * started from the fragment.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.DownloadListener;

import androidx.fragment.app.Fragment;

/**
 * A download started from the About page is handed to another app.
 */
public final class AboutDownloadListener implements DownloadListener {
    public final Fragment fragment;

    public AboutDownloadListener(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        try {
            // The user agent, disposition, MIME type and length are ignored; only the URL goes
            // into the intent.
            fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Log.w("AboutDownloadListener", "no app for " + url);
        }
    }
}

/*
 * Builds the About page HTML from a raw resource and shows it in a WebView. loadAboutHtml reads
 * the resource byte by byte, then fills its MessageFormat placeholders with a stylesheet name
 * chosen by the current theme and a fixed version string. onCreateView inflates the layout,
 * attaches the download and page listeners, and loads that HTML with the asset folder as base URL.
 */
package com.talviro.chessdojo.ui;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.talviro.chessdojo.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;

import unnamed.AboutDownloadListener;
import unnamed.AboutWebViewClient;
import unnamed.BitUtils;

/*
 * A fragment to display an "About" page
 */
public class AboutFragment extends Fragment {

  public final String loadAboutHtml() {
    Resources res = getResources();

    InputStream inputStream = res.openRawResource(R.raw.about);
    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
    int nextByte;
    // Read errors are only logged, so the page is built from whatever bytes were read before the
    // failure.
    try {
      nextByte = inputStream.read();
      while (nextByte != -1) {
        byteArrayOutputStream.write(nextByte);
        nextByte = inputStream.read();
      }
      inputStream.close();
    } catch (IOException e) {
      Log.e("AboutFragment", "Error reading about.html", e);
    }
    // toString() decodes the bytes with the platform default charset.
    String html = byteArrayOutputStream.toString();

    String css = BitUtils.isDarkTheme(getContext()) ? "styledark.css" : "stylelight.css";

    String version = "1.1.6";

    // Any {0} in the HTML becomes the stylesheet name and any {1} the version; MessageFormat also
    // treats single quotes in the HTML as quoting characters.
    return MessageFormat.format(html, css, version);
  }

  @Override
  public final View onCreateView(LayoutInflater inflater,
                                 ViewGroup container,
                                 Bundle savedInstanceState) {
    View view =
        inflater.inflate(R.layout.fragment_about,
                         container,
                         false);

    WebView webView = view.findViewById(R.id.webView);
    webView.setDownloadListener(new AboutDownloadListener(this));
    webView.setWebViewClient(new AboutWebViewClient(this,
                                                    webView));
    webView.clearCache(true);
    // With the asset folder as base URL, relative references such as the chosen stylesheet name
    // resolve against the app's assets.
    webView.loadDataWithBaseURL("file:///android_asset/",
                                loadAboutHtml(),
                                "text/html", "utf-8", "");

    return view;
  }
}

/*
 * Attaches AboutFragment to a bare AppCompatActivity and checks two things about its WebView. The
 * page is loaded as data with the asset folder as base URL, in the light style. AboutWebViewClient
 * hands mail and web links to other apps but loads asset links in place.
 */
package com.talviro.chessdojo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.talviro.chessdojo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;

import unnamed.AboutWebViewClient;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    @Test
    public void aboutLoadsItsPageWithTheDayStyle() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow creates the fragment's view synchronously, so the WebView can be found on the
        // next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new AboutFragment()).commitNow();
        WebView webView = activity.findViewById(R.id.webView);
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(webView).getLastLoadDataWithBaseURL();
        // With the asset folder as base URL, the relative stylesheet link in the page resolves to
        // a bundled asset.
        assertTrue(page.baseUrl.equals("file:///android_asset/"));
        assertTrue(page.data.contains("href=\"stylelight.css\""));
        assertTrue(page.data.contains("Version 1.1.6"));
    }

    private static WebResourceRequest request(String url) {
        // A main-frame GET with a user gesture and no headers; only the URL differs between the
        // calls below.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    @Test
    public void linksLeaveTheAppOnlyForMailAndTheWeb() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AboutFragment about = new AboutFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, about).commitNow();
        WebView webView = activity.findViewById(R.id.webView);
        AboutWebViewClient client = new AboutWebViewClient(about, webView);
        // A mailto link is handled by the client, which returns true and starts an ACTION_SENDTO
        // activity.
        assertTrue(client.shouldOverrideUrlLoading(webView, request("mailto:someone@example.com")));
        assertEquals(Intent.ACTION_SENDTO, shadowOf(activity).getNextStartedActivity().getAction());
        // For a web link only the started ACTION_VIEW intent is checked, not the return value.
        client.shouldOverrideUrlLoading(webView, request("https://example.com/"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        client.shouldOverrideUrlLoading(webView, request("file:///android_asset/stylelight.css"));
        // An asset URL starts no activity; the client loads it into the same WebView instead.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertEquals("file:///android_asset/stylelight.css", shadowOf(webView).getLastLoadedUrl());
    }
}

package com.talviro.chessdojo.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.talviro.chessdojo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    @Test
    public void aboutLoadsItsPageWithTheDayStyle() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new AboutFragment()).commitNow();
        WebView webView = activity.findViewById(R.id.webView);
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(webView).getLastLoadDataWithBaseURL();
        assertTrue(page.baseUrl.equals("file:///android_asset/"));
        assertTrue(page.data.contains("href=\"stylelight.css\""));
        assertTrue(page.data.contains("Version 1.1.6"));
    }
}

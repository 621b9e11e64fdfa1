/*
 * Runs MainActivity through its real lifecycle on the host that StartApp.prepareHost sets up, and
 * checks the shell around the screens. That covers the start destination and title, the drawer's
 * items and header, Up opening the drawer, first-run preference defaults, background extraction of
 * engine data, the round trip to SettingsActivity, the night-mode preference applied at start, and
 * premium status when the board service binds. controller is a field so finish can tear down
 * whichever activity a test built. Every test must assign it, and finish also resets the static
 * night mode.
 */
package com.talviro.chessdojo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.talviro.chessdojo.ui.SettingsActivity;
import com.talviro.chessdojo.ui.SettingsFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.time.Duration;

import unnamed.PreferencesHelper;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    ActivityController<MainActivity> controller;

    @After
    public void finish() {
        // Destroying the activity runs its cleanup before the next test; this throws if a test
        // never set controller.
        controller.pause().stop().destroy();
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    MainActivity start() throws Exception {
        // The host must be prepared before setup() runs onCreate, so the unbindable services and
        // the library directory are already in place.
        StartApp.prepareHost();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    @Test
    public void startsOnThePlayScreenWithToolbarAndDrawer() throws Exception {
        MainActivity activity = start();
        assertEquals(R.id.nav_play, activity.navController.getCurrentDestination().getId());
        // The play screen titles the game: on first start, the empty finished game (a draw).
        assertEquals("Beginner \u00bd\u2013\u00bd Player", activity.getSupportActionBar().getTitle().toString());
        assertEquals(5, activity.navigationView.getMenu().size());
        assertEquals("Chess Dojo", ((TextView) activity.navigationView.getHeaderView(0).findViewById(R.id.nav_header_text)).getText().toString());
        // Without a purchase token the billing entry stays visible.
        assertTrue(activity.navigationView.getMenu().findItem(R.id.nav_billing).isVisible());
        // Up at a top-level destination opens the drawer.
        assertTrue(activity.onSupportNavigateUp());
        View screen = activity.getWindow().getDecorView();
        // DrawerLayout settles the drawer from computeScroll, which runs during draw. Each loop
        // therefore advances the looper 50 ms and draws a frame: 20 frames give one second of
        // animation time.
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 20; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            screen.draw(canvas);
        }
        assertTrue(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(activity.navigationView));
        // The defaults MainActivity writes.
        SharedPreferences prefs = PreferencesHelper.defaultPreferences(activity);
        // MainActivity writes these defaults on first start when nothing is stored yet.
        assertEquals("cburnett", prefs.getString("pieceStyle", null));
        assertTrue(prefs.getBoolean("soundEffects", false));
        // The engine data is extracted once, on its own thread.
        File version = new File(activity.getCacheDir(), "rodentdata.version");
        // Extraction runs on its own thread, so this polls up to 100 times, 20 ms apart (about two
        // seconds), until the version file holds at least four bytes.
        for (int i = 0; i < 100 && version.length() < 4; i++) {
            Thread.sleep(20);
        }
        assertEquals(1, MainActivity.readDataVersion(version));
    }

    @Test
    public void drawerSettingsOpensSettingsAndComingBackChecksPlay() throws Exception {
        MainActivity activity = start();
        Menu menu = activity.navigationView.getMenu();
        // Firing the settings item starts SettingsActivity for a result instead of navigating, so
        // the current destination stays on play.
        menu.performIdentifierAction(R.id.nav_settings, 0);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), started.intent.getComponent().getClassName());
        // The result is recognised by this request code, 17.
        assertEquals(17, started.requestCode);
        assertEquals(R.id.nav_play, activity.navController.getCurrentDestination().getId());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started.intent).setup().get();
        assertTrue(settings.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof SettingsFragment);
        // Up in SettingsActivity finishes it rather than navigating.
        assertTrue(settings.onSupportNavigateUp());
        assertTrue(settings.isFinishing());

        // A click on the row checks it, as NavigationView does.
        menu.findItem(R.id.nav_settings).setChecked(true);
        // A cancelled result with no data is enough to trigger the check reset.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertTrue(menu.findItem(R.id.nav_play).isChecked());
        assertFalse(menu.findItem(R.id.nav_settings).isChecked());
    }

    @Test
    public void nightModeSettingIsAppliedOnStart() throws Exception {
        // The value is committed synchronously before the activity is built, so onCreate reads it.
        PreferencesHelper.defaultPreferences(RuntimeEnvironment.getApplication()).edit().putString("modeNight", "2").commit();
        MainActivity activity = start();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // Checking the configuration's night bits shows the activity's resources were really built
        // in night mode, not only that the static setting changed.
        assertEquals(Configuration.UI_MODE_NIGHT_YES, activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
    }

    @Test
    public void onAChessnutBoardTheAppIsPremiumWithoutBilling() throws Exception {
        // The Chessnut Evo service binds, as on the board itself.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(StartApp.CHESSNUT_SERVICE, null);
        shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceCallsOnServiceDisconnected(false);
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.chessnut.chessnutnext.clock.UsbClockService");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Binding the service stores a fixed device token as the purchase token. No billing flow
        // is pending, and the drawer drops the billing item and uses the premium header.
        assertEquals("chessnutDevice", activity.settings.preferences.getString("purchaseToken", ""));
        assertFalse(activity.pendingBilling.isPresent());
        assertFalse(activity.navigationView.getMenu().findItem(R.id.nav_billing).isVisible());
        assertEquals(activity.getString(R.string.nav_header_title_premium),
                ((TextView) activity.navigationView.getHeaderView(0).findViewById(R.id.nav_header_text)).getText().toString());
    }
}

/*
 * Drives the settings screen the way the drawer opens it, then reads each changed value back from
 * SharedPreferences, from AppCompatDelegate's night mode and from a newly built Board. Setup has a
 * fixed order. MainActivity starts with the vendor board service and the clock action made
 * unbindable. The drawer's settings action records an intent started for a result, and
 * SettingsActivity is built from that intent. The main looper is idled before the fragment is
 * looked up. Teardown restores the process-wide night mode, because it is static and would
 * otherwise carry into later tests.
 */
package com.talviro.chessdojo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.TwoStatePreference;

import com.talviro.chess.view.Board;
import com.talviro.chessdojo.ui.SettingsActivity;
import com.talviro.chessdojo.ui.SettingsFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.PreferencesHelper;

/** Each setting changed on the screen the drawer opens, and read back where the program reads it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFromDrawerTest {
    private MainActivity main;
    private SettingsFragment settings;
    private SharedPreferences prefs;

    @Before
    public void openSettingsFromTheDrawer() {
        // These three calls make the board service component and the clock action fail to bind, so
        // MainActivity starts as it would on a device without them.
        ComponentName chessnut = new ComponentName(
                "com.chessnutech.chessnutevo.launcher", "com.chessnutech.chessnutevo.chessnutservice.ChessnutService");
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(chessnut);
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.chessnut.chessnutnext.clock.UsbClockService");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(chessnut, null);
        // setup() runs create, start and resume, so navigationView and the drawer's menu exist
        // before the action below fires.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.navigationView.getMenu().performIdentifierAction(R.id.nav_settings, 0);
        // The intent only exists after the drawer action; building SettingsActivity from it gives
        // the settings screen whatever MainActivity put on that intent.
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        // The fragment transaction is posted, so the looper has to run it before findFragmentById
        // can return the fragment.
        shadowOf(Looper.getMainLooper()).idle();
        settings = (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // This is the same preferences file the fragment writes, so the asserts read what the
        // screen stored.
        prefs = PreferencesHelper.defaultPreferences(main);
    }

    @After
    public void dayAgain() {
        // setDefaultNightMode is global state, so it is reset here to keep a night setting from
        // leaking into other tests.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    /** What the list dialog does when the user picks an entry. */
    private void pick(String key, String value) {
        ListPreference list = settings.findPreference(key);
        // This mirrors the list dialog: the value is stored only when the change listener accepts
        // it. A rejected value leaves the old one in place.
        if (list.callChangeListener(value)) {
            list.setValue(value);
        }
    }

    @Test
    public void nightModeFollowsTheSetting() {
        // The asserts show that list value "2" selects MODE_NIGHT_YES and "1" selects
        // MODE_NIGHT_NO, and that the change applies at once without recreating anything.
        pick("modeNight", "2");
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        pick("modeNight", "1");
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void playerNameIsStoredNormalised() {
        EditTextPreference name = settings.findPreference("playerName");
        // Before any edit, the field shows the default player string resource.
        assertEquals(main.getString(R.string.player), name.getText());
        // Example: surrounding spaces are trimmed, square brackets are removed and double quotes
        // become single quotes, so the stored text matches the value asserted next.
        name.setText("  Anna [B] \"Lee\" ");
        assertEquals("Anna B 'Lee'", prefs.getString("playerName", ""));
    }

    @Test
    public void boardAppearanceReachesTheBoard() {
        // One list value carries both colours separated by a space, dark first. The asserts show
        // it is split into two int preferences.
        pick("boardColors", "#ffb58863 #fff0d9b5");
        pick("coordinates", "2");
        pick("moveIndicator", "1");
        ((TwoStatePreference) settings.findPreference("sideToMoveIndicator")).setChecked(true);
        ((TwoStatePreference) settings.findPreference("soundEffects")).setChecked(false);
        pick("pieceStyle", "NONE");
        assertEquals(Color.parseColor("#ffb58863"), prefs.getInt("colorDarkSquares", 0));
        assertEquals(Color.parseColor("#fff0d9b5"), prefs.getInt("colorLightSquares", 0));
        // The Board is created after every setting was stored and is checked immediately, so its
        // constructor is where it reads these preferences.
        Board board = new Board(main, null);
        assertEquals(Color.parseColor("#ffb58863"), board.darkSquarePaint.getColor());
        assertEquals(Color.parseColor("#fff0d9b5"), board.lightSquarePaint.getColor());
        assertEquals(2, board.coordinatesMode);
        assertEquals(1, board.moveIndicatorMode);
        assertTrue(board.showSideToMove);
        assertFalse(board.soundEnabled);
        // loadPieceBitmaps is called directly with a square size set. With piece style NONE it
        // leaves pieceBitmaps empty.
        board.squareSize = 40;
        board.loadPieceBitmaps();
        assertFalse(board.pieceBitmaps.isPresent());
    }
}

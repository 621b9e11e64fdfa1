/*
 * Builds SettingsActivity on its own and exercises its SettingsFragment against the default shared
 * preferences. Choosing an e-board enables its move delay. A stored device purchase token hides
 * the e-board choice and shows the LED setting. Reset rating changes nothing until its
 * confirmation dialog's positive button is pressed. Values a test depends on are committed before
 * open(), because the fragment reads them when it is built.
 */
package com.talviro.chessdojo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    private SettingsFragment open() {
        // No intent extras are given, so the screen opens as from a plain launch.
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The fragment is committed through posted work, so the looper is idled before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        return (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** What the list dialog does when the user picks an entry. */
    private static void pick(ListPreference list, String value) {
        // Like the list dialog, the value is stored only if the change listener accepts it.
        if (list.callChangeListener(value)) {
            list.setValue(value);
        }
    }

    @Test
    public void choosingAnEBoardEnablesItsMoveDelay() {
        SettingsFragment settings = open();
        Preference delay = settings.findPreference("eBoardMoveDelay");
        // With no e-board chosen, the delay is disabled and the LED setting is hidden.
        assertFalse(delay.isEnabled());
        assertFalse(settings.findPreference("chessnutEvoLedIntensity").isVisible());
        pick(settings.findPreference("eBoard"), "3");
        assertTrue(delay.isEnabled());
        assertEquals("3", prefs.getString("eBoard", ""));
        // An empty value means no e-board, and the delay is disabled again.
        pick(settings.findPreference("eBoard"), "");
        assertFalse(delay.isEnabled());
    }

    @Test
    public void onAChessnutDeviceTheBoardIsFixed() {
        // The token is committed before the screen opens because the fragment decides visibility
        // while it is built.
        prefs.edit().putString("purchaseToken", "chessnutDevice").commit();
        SettingsFragment settings = open();
        assertFalse(settings.findPreference("eBoard").isVisible());
        assertTrue(settings.findPreference("chessnutEvoLedIntensity").isVisible());
        // With the board fixed, the e-board screen's summary is an empty string.
        assertEquals("", settings.findPreference("EBoardPreferencesScreen").getSummary());
    }

    @Test
    public void resetRatingAsksThenResets() {
        prefs.edit().putFloat("playerRating", 1650f).putFloat("playerRatingDeviation", 80f).commit();
        SettingsFragment settings = open();
        settings.findPreference("reset_rating").performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // While the dialog is showing, the stored rating is still the old value.
        assertEquals(1650f, prefs.getFloat("playerRating", 0f), 0f);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets any work posted by the button run before the stored values are read.
        shadowOf(Looper.getMainLooper()).idle();
        // After confirmation, the rating becomes 1200 and the deviation 350.
        assertEquals(1200f, prefs.getFloat("playerRating", 0f), 0f);
        assertEquals(350f, prefs.getFloat("playerRatingDeviation", 0f), 0f);
    }
}

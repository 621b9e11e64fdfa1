/*
 * Robolectric test that opens the engine options screen for a configured engine path and checks
 * which announced UCI options become preferences, and of what kind.
 */
package com.talviro.chess.controller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.SeekBarPreference;

import com.talviro.chessdojo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.PreferencesHelper;

@RunWith(RobolectricTestRunner.class)
public class UciEngineOptionsTest {
    @Test
    public void theEnginesOptionsBecomePreferences() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Preference fragments need an activity theme that supplies a preference theme.
        activity.setTheme(R.style.SettingsTheme);
        PreferencesHelper.defaultPreferences(activity).edit().putString("uciEngineFile", "/usr/games/stockfish").commit();
        UciEngineOptionsPrefsFragment options = new UciEngineOptionsPrefsFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, options).commitNow();
        // The options fill in asynchronously. The loop waits up to 200 rounds of 25 ms, about 5 s,
        // idling the main looper each round so posted work runs, and stops once the category holds
        // any preference.
        for (int i = 0; i < 200 && options.optionsCategory.getPreferenceCount() == 0; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        SeekBarPreference threads = options.findPreference("uciOption_Threads");
        // Threads is capped at one less than the processor count and never goes below 1, so 8
        // processors give a maximum of 7.
        assertEquals(Math.max(1, Runtime.getRuntime().availableProcessors() - 1), threads.getMax());
        assertNull(options.findPreference("uciOption_MultiPV"));
        // A check option becomes a checkbox, and a string option becomes a text field.
        assertTrue(options.findPreference("uciOption_Ponder") instanceof CheckBoxPreference);
        assertTrue(options.findPreference("uciOption_Debug Log File") instanceof EditTextPreference);
        SeekBarPreference hash = options.findPreference("uciOption_Hash");
        assertEquals("16", hash.getSummary().toString());
    }
}

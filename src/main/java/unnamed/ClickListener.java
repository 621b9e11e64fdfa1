/*
 * Handles a click on a settings entry by showing a confirmation dialog. Only the OK button writes
 * anything: it resets the player's stored rating values in the default shared preferences.
 */
package unnamed;

import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import com.talviro.chessdojo.R;
import com.talviro.chessdojo.ui.SettingsFragment;

/**
 * Click on a settings entry. Kind 5 (reset rating) asks first, then puts the player's rating back
 * to the start value.
 */
public final class ClickListener implements Preference.OnPreferenceClickListener {
    public final int kind;
    public final SettingsFragment fragment;

    public ClickListener(int kind, SettingsFragment fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // The same dialog is shown whatever the kind value is; returning true tells the preference
        // framework the click was handled.
        new AlertDialog.Builder(fragment.requireContext())
                .setMessage(R.string.pref_reset_rating_confirm)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // Preferences are looked up when OK is pressed, and apply saves them without
                    // blocking the UI thread; Cancel closes the dialog and changes nothing.
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(fragment.requireContext()).edit();
                    editor.putFloat("playerRating", 1200.0F);
                    editor.putFloat("playerRatingDeviation", 350.0F);
                    editor.apply();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
        return true;
    }
}

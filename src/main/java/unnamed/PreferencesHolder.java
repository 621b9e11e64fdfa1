/*
 * Wraps the default SharedPreferences and exposes it under four aliases that are the same object,
 * so a write through one is seen through all. Reads decode stored strings, and the save methods
 * write with apply. Apply updates memory at once and writes to disk in the background.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings: the default shared preferences and what the screens read from them. The
 * preferences go under the four names the screens use.
 */
public final class PreferencesHolder {
    public final Context context;
    public final SharedPreferences preferences;
    public final SharedPreferences prefs;
    public final SharedPreferences psettings;
    public final SharedPreferences state;

    public PreferencesHolder(Context context) {
        this.context = context;
        this.preferences = PreferencesHelper.defaultPreferences(context);
        this.prefs = preferences;
        this.psettings = preferences;
        this.state = preferences;
    }

    public boolean hasPurchaseToken() {
        // Any non-empty token counts, including the device marker that isChessnutDevice checks
        // for.
        return !preferences.getString("purchaseToken", "").isEmpty();
    }

    // MainActivity stores this token when the app runs on a Chessnut Evo.
    public boolean isChessnutDevice() {
        return "chessnutDevice".equals(preferences.getString("purchaseToken", ""));
    }

    public int getCoordinatesMode() {
        // The mode is stored as a string; when unset, tablets get "1" and other devices "0".
        return Integer.parseInt(preferences.getString("coordinates", ExportFile.isTablet(context) ? "1" : "0"));
    }

    // modeNight holds an AppCompatDelegate night mode: 1 light, 2 dark, -1 as the system.
    public boolean useDarkTheme() {
        String mode = preferences.getString("modeNight", "-1");
        // "-1" follows the system through BitUtils.isDarkTheme, "2" gives dark, and "1" or any
        // other value gives light.
        return "-1".equals(mode) ? BitUtils.isDarkTheme(context) : "2".equals(mode);
    }

    public void saveString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void saveBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void saveInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }
}

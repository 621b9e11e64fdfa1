/*
 * Opens the app's private SharedPreferences, named after the package, on first use, and hands out
 * editors for it. It also provides a thread-safe counter for ids. With batchEditing set, getEditor
 * returns one shared editor instead of a new one per call.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

public final class PreferencesHelper {
    public final Context context;
    public SharedPreferences.Editor editor;
    public long idCounter = 0;
    public SharedPreferences preferences;
    public final String preferencesName;
    public PreferenceFragmentCompat lastFragment;
    public boolean batchEditing;
    public PreferenceScreen preferenceScreen;
    public PreferenceFragmentCompat pendingFragment;
    public PreferenceFragmentCompat rootFragment;

    public PreferencesHelper(Context context) {
        this.context = context;
        this.preferencesName = defaultPreferencesName(context);
        this.preferences = null;
    }

    public static SharedPreferences defaultPreferences(Context context) {
        return context.getSharedPreferences(defaultPreferencesName(context), Context.MODE_PRIVATE);
    }

    public static String defaultPreferencesName(Context context) {
        // A package named p gives the file name p_preferences.
        return context.getPackageName() + "_preferences";
    }

    public final SharedPreferences.Editor getEditor() {
        // While batch editing, one shared editor is reused
        if (this.batchEditing) {
            if (this.editor == null) {
                // The editor is created only when the field is null and is reused by later batch
                // calls; its edits take effect only once apply or commit is called on it.
                this.editor = getPreferences().edit();
            }
            return this.editor;
        }
        return getPreferences().edit();
    }

    public final long nextId() {
        long id;
        // The lock makes the read and the increment one step, so concurrent callers get distinct
        // ids: 0, then 1, then 2.
        synchronized (this) {
            id = this.idCounter;
            this.idCounter = 1 + id;
        }
        return id;
    }

    public final SharedPreferences getPreferences() {
        if (this.preferences == null) {
            this.preferences = this.context.getSharedPreferences(this.preferencesName, Context.MODE_PRIVATE);
        }
        return this.preferences;
    }
}

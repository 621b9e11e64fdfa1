package unnamed;

import androidx.preference.Preference;

/**
 * Change listener of the e-board settings. Kind 1 (on the e-board choice) enables the target only
 * while a board is chosen; kind 0 accepts the new value as it is.
 */
public final class ValueListener implements Preference.OnPreferenceChangeListener {
    public final Preference target;
    public final int kind;

    public ValueListener(Preference target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        if (kind == 1 && target != null) {
            target.setEnabled(!((String) newValue).isEmpty());
        }
        return true;
    }
}

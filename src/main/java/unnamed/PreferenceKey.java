package unnamed;

import android.text.TextUtils;

import androidx.preference.Preference;

/**
 * Equality key built from class name, order and widgetLayoutRes. Distinct preferences with the
 * same three values are equal.
 */
public final class PreferenceKey {
    public final String className;
    public final int order;
    public final int widgetLayoutRes;

    public PreferenceKey(Preference preference) {
        this.className = preference.getClass().getName();
        this.order = preference.getLayoutResource();
        this.widgetLayoutRes = preference.getWidgetLayoutResource();
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if ((obj instanceof PreferenceKey) && this.order == ((PreferenceKey) obj).order && this.widgetLayoutRes == ((PreferenceKey) obj).widgetLayoutRes && TextUtils.equals(this.className, ((PreferenceKey) obj).className)) {
            return true;
        }
        return false;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // With order 0 and widgetLayoutRes 0 this is 527*31*31 = 506447 plus the class name's
        // hash.
        return ((((527 + this.order) * 31) + this.widgetLayoutRes) * 31) + this.className.hashCode();
    }
}

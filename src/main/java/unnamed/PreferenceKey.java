package unnamed;

import android.text.TextUtils;

import androidx.preference.Preference;

/**
 * Equality key built from class name, layoutResource and widgetLayoutRes. Distinct preferences with the
 * same three values are equal.
 */
public final class PreferenceKey {
    public final String className;
    public final int layoutResource;
    public final int widgetLayoutRes;

    public PreferenceKey(Preference preference) {
        this.className = preference.getClass().getName();
        this.layoutResource = preference.getLayoutResource();
        this.widgetLayoutRes = preference.getWidgetLayoutResource();
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if ((obj instanceof PreferenceKey) && this.layoutResource == ((PreferenceKey) obj).layoutResource && this.widgetLayoutRes == ((PreferenceKey) obj).widgetLayoutRes && TextUtils.equals(this.className, ((PreferenceKey) obj).className)) {
            return true;
        }
        return false;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // With layoutResource 0 and widgetLayoutRes 0 this is 527*31*31 = 506447 plus the class name's
        // hash.
        return ((((527 + this.layoutResource) * 31) + this.widgetLayoutRes) * 31) + this.className.hashCode();
    }
}

/*
 * Reads, writes and compares one value of a View: checked state, text, TextView text or enabled
 * state, chosen by kind. The inherited id, type, hashCode and flags fields are set in the
 * constructor. getValue, setValue and valuesEqual all use the same mapping of kind: 0, 1 and 2 are
 * listed, and any other kind means enabled state.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;

public final class ViewValueProperty extends ViewProperty {
    public final int kind;

    public ViewValueProperty(int id, Class type, int hashCode, int flags, int kind) {
        // The superclass gets 0, and the inherited fields are then filled in directly.
        super(0);
        this.kind = kind;
        this.id = id;
        this.type = type;
        this.hashCode = hashCode;
        this.flags = flags;
    }

    @Override
    public final Object getValue(View view) {
        switch (kind) {
            case 0:
                return ViewValueUtils.getChecked(view);
            case 1:
                return ViewValueUtils.getText(view);
            case 2:
                return TextViewUtils.getText(view);
            default:
                return ViewValueUtils.getEnabled(view);
        }
    }

    @Override
    public final void setValue(View view, Object value) {
        switch (kind) {
            case 0:
                // The value is cast to the type that matches kind, so a wrong type throws
                // ClassCastException.
                ViewValueUtils.setChecked(view, (Boolean) value);
                break;
            case 1:
                ViewValueUtils.setText(view, (CharSequence) value);
                break;
            case 2:
                TextViewUtils.setText(view, (CharSequence) value);
                break;
            default:
                ViewValueUtils.setEnabled(view, (Boolean) value);
                break;
        }
    }

    @Override
    public final boolean valuesEqual(Object v1, Object v2) {
        // Despite its name, this returns true only when the two values differ; textChanged holds
        // whether they are equal.
        boolean textChanged;
        switch (kind) {
            case 0: {
                Boolean t1 = (Boolean) v1;
                Boolean t2 = (Boolean) v2;
                boolean b1 = false;
                boolean b2 = false;
                // For Boolean values null counts as false: null versus FALSE gives false, and null
                // versus TRUE gives true.
                if (t1 != null && t1) b1 = true;
                if (t2 != null && t2) b2 = true;
                textChanged = b1 == b2;
                return !textChanged;
            }
            case 1: {
                // TextUtils.equals compares characters, and two null values count as equal, so
                // they give false.
                textChanged = TextUtils.equals((CharSequence) v1, (CharSequence) v2);
                return !textChanged;
            }
            case 2: {
                textChanged = TextUtils.equals((CharSequence) v1, (CharSequence) v2);
                return !textChanged;
            }
            default: {
                Boolean t1 = (Boolean) v1;
                Boolean t2 = (Boolean) v2;
                boolean b1 = false;
                boolean b2 = false;
                if (t1 != null && t1) b1 = true;
                if (t2 != null && t2) b2 = true;
                textChanged = b1 == b2;
                return !textChanged;
            }
        }
    }
}

/*
 * Holds either a loaded typeface with result code 0, or a null typeface with a failure code.
 */
package unnamed;

import android.graphics.Typeface;

public final class TypefaceResult {
    public final Typeface typeface;
    public final int resultCode;

    public TypefaceResult(int failReason) {
        this.typeface = null;
        this.resultCode = failReason;
    }

    public TypefaceResult(Typeface typeface) {
        this.typeface = typeface;
        this.resultCode = 0;
    }
}

/*
 * Font-loading callback whose mode picks the target. Mode 0 treats target as a Chip and refreshes
 * its text and layout when a font arrives. Any other mode treats target as a TextLayoutState: it
 * marks widthDirty and calls notifyFailed on the FontCallback held by callbackRef, if one is
 * present.
 */
package unnamed;

import android.graphics.Typeface;

import com.google.android.material.chip.Chip;

public final class FontLoadCallback extends CollectionsBase {
    public final int mode;
    public final Object target;

    public FontLoadCallback(int mode, Object target) {
        super(0);
        this.mode = mode;
        this.target = target;
    }

    private final void ignoreFailure(int reason) {
    }

    @Override
    public final void onFontLoadFailed(int reason) {
        // Mode 0 ignores failures, and the chip keeps its current text.
        switch (this.mode) {
            case 0:
                return;
            default:
                TextLayoutState textLayoutState = (TextLayoutState) this.target;
                textLayoutState.widthDirty = true;
                // callbackRef may yield null, in which case only widthDirty is set.
                FontCallback fontCallback = (FontCallback) textLayoutState.callbackRef.get();
                if (fontCallback != null) {
                    fontCallback.notifyFailed();
                    return;
                }
                return;
        }
    }

    @Override
    public final void onFontRetrieved(Typeface typeface, boolean fontResolvedSynchronously) {
        switch (this.mode) {
            case 0:
                Chip chip = (Chip) this.target;
                ChipSettings chipSettings = chip.f;
                // With useFontText set, the stored fontText replaces the text; otherwise the
                // current text is set again before layout and redraw are requested.
                chip.setText(chipSettings.useFontText ? chipSettings.fontText : chip.getText());
                chip.requestLayout();
                chip.invalidate();
                return;
            default:
                // In other modes a font retrieved with fontResolvedSynchronously true changes nothing; with fontResolvedSynchronously false it is
                // handled like a failure.
                if (!fontResolvedSynchronously) {
                    TextLayoutState textLayoutState = (TextLayoutState) this.target;
                    textLayoutState.widthDirty = true;
                    FontCallback fontCallback = (FontCallback) textLayoutState.callbackRef.get();
                    if (fontCallback != null) {
                        fontCallback.notifyFailed();
                    }
                }
                return;
        }
    }
}

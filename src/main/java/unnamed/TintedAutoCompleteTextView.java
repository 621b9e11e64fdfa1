/*
 * A multi-autocomplete text field that wires in three helpers. BackgroundTintHelper handles the
 * background tint, CompoundDrawableTintHelper handles compound drawables, and an
 * AppBarConfiguration held as emojiHelper wraps key listeners and input connections. The
 * constructor loads each helper from the same style attribute. Overrides forward background,
 * drawable, state and text-appearance changes so the tints are reapplied. Several overrides
 * null-check the helpers because the superclass constructor calls methods such as
 * setBackgroundDrawable and setCompoundDrawables before these fields are assigned.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.method.KeyListener;
import android.text.method.NumberKeyListener;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.MultiAutoCompleteTextView;

import com.talviro.chessdojo.R;

/**
 * A {@link android.widget.MultiAutoCompleteTextView} with background tint, compound drawable tint
 * and emoji support.
 */
public final class TintedAutoCompleteTextView extends MultiAutoCompleteTextView implements TintableTextView {
    /**
     * There is a single attribute here, so index 0 in the typed array below is popupBackground.
     */
    public static final int[] POPUP_BACKGROUND_ATTRS = new int[]{
            android.R.attr.popupBackground};
    public final CompoundDrawableTintHelper compoundDrawableHelper;
    public final BackgroundTintHelper backgroundHelper;
    public final AppBarConfiguration emojiHelper;

    public TintedAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs, R.attr.autoCompleteTextViewStyle);
        ContextUtils.checkContext(context);
        ViewCompatInit.init(this, getContext());
        EngineCallbackHandler obtainTintedStyledAttributes = EngineCallbackHandler.obtain(getContext(), attrs, POPUP_BACKGROUND_ATTRS,
                R.attr.autoCompleteTextViewStyle);
        // The dropdown background is replaced only when the style or XML supplies one.
        if (((TypedArray) obtainTintedStyledAttributes.typedArray).hasValue(0)) {
            setDropDownBackgroundDrawable(
                    obtainTintedStyledAttributes.getDrawable(0));
        }
        // The typed array is recycled once reading is done, and it must not be read after this.
        obtainTintedStyledAttributes.recycle();
        BackgroundTintHelper backgroundTintHelper = new BackgroundTintHelper(this);
        this.backgroundHelper = backgroundTintHelper;
        backgroundTintHelper.loadFromAttributes(attrs, R.attr.autoCompleteTextViewStyle);
        CompoundDrawableTintHelper compoundDrawableTintHelper = new CompoundDrawableTintHelper(this);
        this.compoundDrawableHelper = compoundDrawableTintHelper;
        compoundDrawableTintHelper.loadFromAttributes(attrs, R.attr.autoCompleteTextViewStyle);
        // The compound tint is applied right away, so drawables set by the superclass constructor
        // are tinted too.
        this.compoundDrawableHelper.applyCompoundDrawablesTint();
        AppBarConfiguration emojiTextHelper = new AppBarConfiguration(this, 7);
        this.emojiHelper = emojiTextHelper;
        emojiTextHelper.loadFromAttributes(attrs, R.attr.autoCompleteTextViewStyle);
        KeyListener keyListener = getKeyListener();
        // Number key listeners are left unwrapped.
        if (!(keyListener instanceof NumberKeyListener)) {
            // Setting a key listener also resets the input type and the focusable and clickable
            // flags. These values are captured first and restored after the swap.
            boolean focusable = isFocusable();
            boolean clickable = isClickable();
            boolean longClickable = isLongClickable();
            int inputType = getInputType();
            KeyListener wrapKeyListener = this.emojiHelper.wrapKeyListener(keyListener);
            if (wrapKeyListener != keyListener) {
                // super is called directly so the override below does not wrap the already wrapped
                // listener a second time.
                super.setKeyListener(wrapKeyListener);
                setRawInputType(inputType);
                setFocusable(focusable);
                setClickable(clickable);
                setLongClickable(longClickable);
            }
        }
    }

    @Override
    public final void drawableStateChanged() {
        super.drawableStateChanged();
        BackgroundTintHelper backgroundTintHelper = this.backgroundHelper;
        if (backgroundTintHelper != null) {
            backgroundTintHelper.applyTint();
        }
        CompoundDrawableTintHelper compoundDrawableTintHelper = this.compoundDrawableHelper;
        if (compoundDrawableTintHelper != null) {
            compoundDrawableTintHelper.applyCompoundDrawablesTint();
        }
    }

    /**
     * Returns null when the helper is not yet assigned.
     */
    public ColorStateList getSupportBackgroundTintList() {
        BackgroundTintHelper backgroundTintHelper = this.backgroundHelper;
        if (backgroundTintHelper != null) {
            return backgroundTintHelper.getTintList();
        }
        return null;
    }

    public PorterDuff.Mode getSupportBackgroundTintMode() {
        BackgroundTintHelper backgroundTintHelper = this.backgroundHelper;
        if (backgroundTintHelper != null) {
            return backgroundTintHelper.getTintMode();
        }
        return null;
    }

    /**
     * There is no null check here, so this is valid only after construction has finished.
     */
    public ColorStateList getSupportCompoundDrawablesTintList() {
        return this.compoundDrawableHelper.getTintList();
    }

    public PorterDuff.Mode getSupportCompoundDrawablesTintMode() {
        return this.compoundDrawableHelper.getTintMode();
    }

    @Override // android.widget.TextView
    public final InputConnection onCreateInputConnection(EditorInfo editorInfo) {
        // EmojiEditorInfo.update adjusts editorInfo for the superclass connection. The connection
        // returned is whatever emojiHelper gives back for it.
        InputConnection onCreateInputConnection = super.onCreateInputConnection(editorInfo);
        EmojiEditorInfo.update(editorInfo, onCreateInputConnection, this);
        return this.emojiHelper.onCreateInputConnection(onCreateInputConnection, editorInfo);
    }

    @Override
    public void setBackgroundDrawable(Drawable drawable) {
        // The helper is told about the new background so its tint settings follow the change.
        super.setBackgroundDrawable(drawable);
        BackgroundTintHelper backgroundTintHelper = this.backgroundHelper;
        if (backgroundTintHelper != null) {
            backgroundTintHelper.onSetBackgroundDrawable();
        }
    }

    @Override
    public void setBackgroundResource(int i) {
        // The helper receives the resource id along with the change.
        super.setBackgroundResource(i);
        BackgroundTintHelper backgroundTintHelper = this.backgroundHelper;
        if (backgroundTintHelper != null) {
            backgroundTintHelper.onSetBackgroundResource(i);
        }
    }

    @Override // android.widget.TextView
    public final void setCompoundDrawables(Drawable drawable, Drawable drawable2, Drawable drawable3, Drawable drawable4) {
        // New compound drawables start untinted, so the current tint is applied to them straight
        // away.
        super.setCompoundDrawables(drawable, drawable2, drawable3, drawable4);
        CompoundDrawableTintHelper compoundDrawableTintHelper = this.compoundDrawableHelper;
        if (compoundDrawableTintHelper != null) {
            compoundDrawableTintHelper.applyCompoundDrawablesTint();
        }
    }

    @Override // android.widget.TextView
    public final void setCompoundDrawablesRelative(Drawable drawable, Drawable drawable2, Drawable drawable3, Drawable drawable4) {
        // The same tint reapplication is done for relative (start/end) drawables.
        super.setCompoundDrawablesRelative(drawable, drawable2, drawable3, drawable4);
        CompoundDrawableTintHelper compoundDrawableTintHelper = this.compoundDrawableHelper;
        if (compoundDrawableTintHelper != null) {
            compoundDrawableTintHelper.applyCompoundDrawablesTint();
        }
    }

    @Override
    public void setDropDownBackgroundResource(int id) {
        // The id is resolved to a drawable through ExportFile.getDrawable with this view's
        // context.
        setDropDownBackgroundDrawable(ExportFile.getDrawable(getContext(), id));
    }

    public void setEmojiCompatEnabled(boolean enabled) {
        this.emojiHelper.setEnabled(enabled);
    }

    @Override // android.widget.TextView
    public void setKeyListener(KeyListener keyListener) {
        // Every listener set after construction is wrapped as well. Unlike the constructor path,
        // no input type or focus flags are restored here.
        super.setKeyListener(this.emojiHelper.wrapKeyListener(keyListener));
    }

    public void setSupportBackgroundTintList(ColorStateList colorStateList) {
        BackgroundTintHelper backgroundTintHelper = this.backgroundHelper;
        if (backgroundTintHelper != null) {
            // Without a helper, the call is ignored.
            backgroundTintHelper.setTintList(colorStateList);
        }
    }

    public void setSupportBackgroundTintMode(PorterDuff.Mode mode) {
        BackgroundTintHelper backgroundTintHelper = this.backgroundHelper;
        if (backgroundTintHelper != null) {
            backgroundTintHelper.setTintMode(mode);
        }
    }

    @Override // TintableTextView
    public void setSupportCompoundDrawablesTintList(ColorStateList colorStateList) {
        // The tint is stored and then applied at once, so the change shows without waiting for a
        // state change.
        this.compoundDrawableHelper.setTintList(colorStateList);
        this.compoundDrawableHelper.applyCompoundDrawablesTint();
    }

    @Override // TintableTextView
    public void setSupportCompoundDrawablesTintMode(PorterDuff.Mode mode) {
        // The mode is stored and then applied at once, the same way as the tint list.
        this.compoundDrawableHelper.setTintMode(mode);
        this.compoundDrawableHelper.applyCompoundDrawablesTint();
    }

    @Override // android.widget.TextView
    public final void setTextAppearance(Context context, int i) {
        super.setTextAppearance(context, i);
        CompoundDrawableTintHelper compoundDrawableTintHelper = this.compoundDrawableHelper;
        // The compound helper receives the appearance so it can pick up any tint the appearance
        // defines.
        if (compoundDrawableTintHelper != null) {
            compoundDrawableTintHelper.onSetTextAppearance(context, i);
        }
    }
}

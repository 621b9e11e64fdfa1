/*
 * Builds a colour-picker alert dialog. createView moves colorPickerView and its alpha and
 * brightness slide bars into the containers held by binding, links each bar and the picker to each
 * other, and sets binding's scroll view as the dialog's view before the parent builds it.
 * alphaEnabled, brightnessEnabled and sliderHeight are read there, so they must be set first. The
 * overridden button setters drop their listeners, and setNegativeButton drops its text too, so
 * setDefaultPositive and setNegativeWithCallback are the ways to attach actions.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.Space;

import androidx.appcompat.app.AlertDialog;

import com.skydoves.colorpickerview.ColorPickerView;
import com.skydoves.colorpickerview.sliders.AlphaSlideBar;
import com.skydoves.colorpickerview.sliders.BrightnessSlideBar;

public final class ColorPickerDialog extends AlertDialog.Builder {
    public EventBuilder binding;
    public ColorPickerView colorPickerView;

    @Override
    public final AlertDialogWrapper createView() {
        // Without a picker the containers are left as they are, and only the scroll view is
        // attached.
        if (this.colorPickerView != null) {
            ((FrameLayout) this.binding.colorPickerContainer).removeAllViews();
            ((FrameLayout) this.binding.colorPickerContainer).addView(this.colorPickerView);

            // Each container is cleared before adding, so it holds only the current view when
            // createView runs again.
            AlphaSlideBar alphaSlideBarView = this.colorPickerView.getAlphaSlideBar();
            if (this.alphaEnabled && alphaSlideBarView != null) {
                ((FrameLayout) this.binding.alphaContainer).removeAllViews();
                ((FrameLayout) this.binding.alphaContainer).addView(alphaSlideBarView);
                ColorPickerView pickerView = this.colorPickerView;
                // The picker and the bar each keep a reference to the other, and the picker's
                // preference name, if it has one, is copied to the bar.
                pickerView.i = alphaSlideBarView;
                alphaSlideBarView.b = pickerView;
                alphaSlideBarView.d();
                if (pickerView.getPreferenceName() != null) {
                    alphaSlideBarView.setPreferenceName(pickerView.getPreferenceName());
                }
            } else if (!this.alphaEnabled) {
                ((FrameLayout) this.binding.alphaContainer).removeAllViews();
            }


            BrightnessSlideBar brightnessSlideBarView = this.colorPickerView.getBrightnessSlider();
            if (this.brightnessEnabled && brightnessSlideBarView != null) {
                ((FrameLayout) this.binding.brightnessContainer).removeAllViews();
                ((FrameLayout) this.binding.brightnessContainer).addView(brightnessSlideBarView);
                ColorPickerView pickerView = this.colorPickerView;
                pickerView.j = brightnessSlideBarView;
                brightnessSlideBarView.b = pickerView;
                brightnessSlideBarView.d();
                if (pickerView.getPreferenceName() != null) {
                    brightnessSlideBarView.setPreferenceName(pickerView.getPreferenceName());
                }
            } else if (!this.brightnessEnabled) {
                ((FrameLayout) this.binding.brightnessContainer).removeAllViews();
            }

            // 8 is View.GONE and 0 is View.VISIBLE. The spacer takes sliderHeight only when at
            // least one slider is shown.
            if ((!this.alphaEnabled) && (!this.brightnessEnabled)) {
                ((Space) this.binding.sliderSpacer).setVisibility(8);
            } else {
                ((Space) this.binding.sliderSpacer).setVisibility(0);
                ((Space) this.binding.sliderSpacer).getLayoutParams().height = this.sliderHeight;
            }
        }


        ScrollView scrollView = (ScrollView) this.binding.scrollView;
        ((DialogParams) this.params).view = scrollView;
        return super.createView();
    }

    @Override
    public final void setPositiveButton(CharSequence str, DialogInterface.OnClickListener onClickListener) {

        // The text is kept, but the listener is replaced by null.
        super.setPositiveButton(str, null);

    }

    @Override
    public final void setNegativeButton(CharSequence str, DialogInterface.OnClickListener onClickListener) {
        super.setNegativeButton(null, null);
    }

    public final void setDefaultPositive(CharSequence text) {
        super.setPositiveButton(text, DialogHelper.NO_OP_LISTENER);
    }

    public final void setNegativeWithCallback(CharSequence text, ColorChangeCallback callback) {
        // The negative button is the one bound to the colour callback, through
        // ColorEnvelopeConfirmListener.
        super.setNegativeButton(text, new ColorEnvelopeConfirmListener(this, callback));
    }


    public boolean alphaEnabled;
    public boolean brightnessEnabled;

    public int sliderHeight;


    public ColorPickerDialog(Context context) {
        super(context);
    }
}

/*
 * Shows the slider value as a whole number; the cast truncates, so 1487.9 shows as 1487. The kind
 * argument is not kept.
 */
package unnamed;

import android.widget.TextView;

import com.google.android.material.slider.Slider;

import java.util.Locale;

/** Shows the engine rating slider's value in its label. */
public final class RatingChangeListener implements Slider.OnChangeListener {
    public final TextView label;

    public RatingChangeListener(int kind, TextView label) {
        this.label = label;
    }

    @Override
    public void onValueChange(Slider slider, float value, boolean fromUser) {
        label.setText(String.format(Locale.US, "%d", (int) value));
    }
}

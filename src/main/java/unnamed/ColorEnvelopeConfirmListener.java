/*
 * When the dialog is confirmed, the handler reads the color envelope currently shown by the picker
 * view and hands it to the callback. Then, if the picker view is still set, it attaches that view
 * to the wrapped binding root.
 */
package unnamed;

import android.content.DialogInterface;

public final class ColorEnvelopeConfirmListener
        implements DialogInterface.OnClickListener {
    public final ColorPickerDialog dialog;
    public final ColorChangeCallback callback;

    public ColorEnvelopeConfirmListener(ColorPickerDialog colorPickerDialog, ColorChangeCallback colorChangeCallback) {
        this.dialog = colorPickerDialog;
        this.callback = colorChangeCallback;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        ColorPickerDialog colorPickerDialog = this.dialog;
        ColorEnvelope colorEnvelope = colorPickerDialog.colorPickerView.getColorEnvelope();
        // The callback gets the envelope before the view is attached again.
        this.callback.onColorChanged(colorEnvelope);
        if (colorPickerDialog.colorPickerView == null) {
            return;
        }
        // The binding must be a DialogParams; its root is wrapped, and the picker view is attached
        // to that wrapper.
        ArrayBuffer.wrap(((DialogParams) colorPickerDialog.binding).root).attach(colorPickerDialog.colorPickerView);
    }
}

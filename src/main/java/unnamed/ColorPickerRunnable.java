/*
 * Runnable that selects its stored color on a ColorPickerView when it runs. The two kind branches
 * are identical: each calls selectByHsvColor and prints the stack trace if it throws
 * IllegalAccessException, so kind never changes the behaviour.
 */
package unnamed;

import com.skydoves.colorpickerview.ColorPickerView;

public final class ColorPickerRunnable implements Runnable {
    public final int kind;
    public final int color;
    public final ColorPickerView view;

    /**
     * The parameters come in a different order from the fields: view, then color, then kind.
     */
    public ColorPickerRunnable(ColorPickerView view, int color, int kind) {
        this.kind = kind;
        this.view = view;
        this.color = color;
    }

    @Override
    public final void run() {
        ColorPickerView colorPickerView = this.view;
        switch (this.kind) {
            case 0:
                try {
                    int selected = this.color;
                    colorPickerView.selectByHsvColor(selected);
                    break;
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    break;
                }
            default:
                try {
                    int selected = this.color;
                    colorPickerView.selectByHsvColor(selected);
                    break;
                } catch (IllegalAccessException e2) {
                    e2.printStackTrace();
                    break;
                }
        }
    }
}

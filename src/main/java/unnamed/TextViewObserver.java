/*
 * Observes LiveData and puts each new value into its TextView. The kind is stored but never read,
 * so every kind behaves the same.
 */
package unnamed;

import android.widget.TextView;

import androidx.lifecycle.Observer;

/** Shows each new value in the text view; kind 0, 1 and 2 are the clock, name and move-list views alike. */
public final class TextViewObserver implements Observer<CharSequence> {
    public final TextView textView;
    public final int kind;

    public TextViewObserver(TextView textView, int kind) {
        this.textView = textView;
        this.kind = kind;
    }

    @Override
    public void onChanged(CharSequence value) {
        textView.setText(value);
    }
}

package unnamed;

import android.widget.TextView;

import androidx.lifecycle.Observer;

/** Shows a LiveData value in a TextView. */
public final class TextViewUpdater implements Observer<CharSequence> {
    public final TextView textView;

    public TextViewUpdater(TextView textView, int kind) {
        this.textView = textView;
    }

    @Override
    public void onChanged(CharSequence text) {
        textView.setText(text);
    }
}

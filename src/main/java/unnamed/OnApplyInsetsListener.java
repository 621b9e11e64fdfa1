/*
 * Callback given a view and its insets wrapper, returning an insets wrapper.
 */
package unnamed;

import android.view.View;

public interface OnApplyInsetsListener {
    WindowInsetsWrapper onApplyWindowInsets(View view, WindowInsetsWrapper insets);
}

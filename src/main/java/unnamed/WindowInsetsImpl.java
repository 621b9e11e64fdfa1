/*
 * Wraps platform WindowInsets, building the stable insets from them on first request and caching
 * them until setStableInsets replaces the value.
 */
package unnamed;

import android.view.WindowInsets;

public class WindowInsetsImpl extends WindowInsetsBase
{
    public InsetValues stableInsets;

    public WindowInsetsImpl(final InsetsWrapper insetsWrapper, final WindowInsets windowInsets) {
        super(insetsWrapper, windowInsets);
        this.stableInsets = null;
    }

    @Override
    public final InsetValues getStableInsets() {
        if (this.stableInsets == null) {
            final WindowInsets insets = this.insets;
            this.stableInsets = InsetValues.of(insets.getStableInsetLeft(), insets.getStableInsetTop(), insets.getStableInsetRight(), insets.getStableInsetBottom());
        }
        return this.stableInsets;
    }

    @Override
    public boolean isConsumed() {
        return this.insets.isConsumed();
    }

    @Override
    public void setStableInsets(final InsetValues stableInsets) {
        this.stableInsets = stableInsets;
    }

    @Override
    public InsetsWrapper consumeStableInsets() {
        // Each consume call returns a new wrapper around the platform's consumed copy with null as
        // the first argument; this object and its cached value stay as they were.
        return InsetsWrapper.wrap(null, this.insets.consumeStableInsets());
    }

    @Override
    public InsetsWrapper consumeSystemWindowInsets() {
        return InsetsWrapper.wrap(null, this.insets.consumeSystemWindowInsets());
    }
}

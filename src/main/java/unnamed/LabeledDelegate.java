/*
 * Adds one labelled accessibility action to a view's node, on top of whatever the wrapped delegate
 * supplies.
 */
package unnamed;

import android.content.Context;
import android.view.View;

/**
 * Accessibility delegate that labels the view's click action (id 16) with a string resource.
 */
public abstract class LabeledDelegate extends ViewDelegate {
    public final AccessibilityAction description;

    public LabeledDelegate(final Context context, final int label) {
        // The label text is looked up once here and kept for the delegate's lifetime.
        this.description = new AccessibilityAction(context.getString(label), 16);
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(final View view, final AccessibilityNodeInfoCompat accessibilityNodeInfo) {
        // The original delegate fills the node first, so its default content is kept before this
        // action is added.
        originalDelegate.onInitializeAccessibilityNodeInfo(view, accessibilityNodeInfo.info);
        accessibilityNodeInfo.addAction(this.description);
    }
}

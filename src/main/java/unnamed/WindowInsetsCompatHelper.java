/*
 * Static view helpers for window insets. They dispatch insets to a listener kept in a view tag,
 * compute consumed system insets, install an apply-insets listener, read root insets from the root
 * view's attach info through reflected fields, and forward simple view properties. The tags
 * connect the methods: dispatchInsets and setApplyInsetsListener both read
 * tag_window_insets_animation_callback. setApplyInsetsListener touches the platform listener only
 * while tag_compat_insets_dispatch is empty.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.WindowInsets;

import com.talviro.chessdojo.R;

public abstract class WindowInsetsCompatHelper {

    public static void dispatchInsets(WindowInsets windowInsets, View view) {
        View.OnApplyWindowInsetsListener onApplyWindowInsetsListener =
                (View.OnApplyWindowInsetsListener) (view.getTag(R.id.tag_window_insets_animation_callback));
        // Does nothing when no listener is stored in the tag.
        if (onApplyWindowInsetsListener != null) {
            onApplyWindowInsetsListener.onApplyWindowInsets(view, windowInsets);
        }
    }

    public static WindowInsetsWrapper computeInsets(View view, WindowInsetsWrapper compat, Rect outLocalInsets) {
        WindowInsets insets = compat.toWindowInsets();
        // With platform insets, the view computes the system-window insets. outLocalInsets
        // receives the part applied locally, and the rest is returned wrapped. Without platform
        // insets, outLocalInsets is emptied and the input is returned.
        if (insets != null) {
            return WindowInsetsWrapper.wrap(view, view.computeSystemWindowInsets(insets, outLocalInsets));
        } else {
            outLocalInsets.setEmpty();
            return compat;
        }
    }

    public static void setApplyInsetsListener(View view, OnApplyInsetsListener listener) {
        InsetsListenerWrapper wrapper = null;
        // A null listener means removal; the wrapper stays null.
        if (listener != null) {
            wrapper = new InsetsListenerWrapper(view, listener);
        }

        // Below API 30 the wrapper, or null, is also kept in a tag for later lookup.
        if (Build.VERSION.SDK_INT < 30) {
            view.setTag(R.id.tag_on_apply_window_listener, wrapper);
        }
        Object tag = view.getTag(R.id.tag_compat_insets_dispatch);
        // When tag_compat_insets_dispatch holds anything, the platform listener is left untouched.
        if (tag == null) {
            if (wrapper != null) {

                view.setOnApplyWindowInsetsListener(wrapper);
            } else {

                // Removing the listener restores the listener stored in the animation-callback
                // tag. If that tag is empty, the platform listener is cleared.
                view.setOnApplyWindowInsetsListener(((View.OnApplyWindowInsetsListener) view.getTag(R.id.tag_window_insets_animation_callback)));
            }
        }
    }

    /**
     * This and the following helpers forward directly to the matching View methods.
     */
    public static ColorStateList getBackgroundTintList(View view) {
        return view.getBackgroundTintList();
    }

    public static PorterDuff.Mode getBackgroundTintMode(View view) {
        return view.getBackgroundTintMode();
    }

    public static float getElevationValue(View view) {
        return view.getElevation();
    }

    public static String getTransitionNameValue(View view) {
        return view.getTransitionName();
    }

    public static float getZValue(View view) {
        return view.getZ();
    }

    public static boolean isNestedScrollingOn(View view) {
        return view.isNestedScrollingEnabled();
    }

    public static void setBackgroundTintList(View view, ColorStateList tintList) {
        view.setBackgroundTintList(tintList);
    }


    public static void setBackgroundTintMode(View view, PorterDuff.Mode mode) {
        view.setBackgroundTintMode(mode);

    }

    public static void setElevationValue(View view, float value) {
        view.setElevation(value);
    }

    public static void stopNestedScrolling(View view) {
        view.stopNestedScroll();

    }

    public static WindowInsetsWrapper getRootInsets(View view) {
        // Reflection is tried only when AttachInfoFields resolved its fields and the view is
        // attached. Otherwise the method returns null.
        if (AttachInfoFields.available && view.isAttachedToWindow()) {
            View rootView = view.getRootView();
            try {
                Object attachInfo = AttachInfoFields.attachInfo.get(rootView);
                if (attachInfo != null) {
                    Rect stableInsets;
                    Rect visibleInsets;

                    visibleInsets = (Rect) AttachInfoFields.visibleInsets.get(attachInfo);
                    stableInsets = (Rect) AttachInfoFields.stableInsets.get(attachInfo);
                    // Both the visible and stable rects must be present; if either is missing,
                    // null is returned.
                    if (visibleInsets != null && stableInsets != null) {

                        InsetsBuilder builder;
                        int sdkInt = Build.VERSION.SDK_INT;
                        // The builder follows the SDK level: 34 and up, 30–33, 29, then everything
                        // older.
                        if (sdkInt >= 34) {
                            builder = new InsetsBuilderApi34();
                        } else if (sdkInt >= 30) {
                            builder = new InsetsBuilderApi30();
                        } else if (sdkInt >= 29) {
                            builder = new InsetsBuilderApi29();
                        } else {
                            builder = new InsetsBuilderLegacy();
                        }
                        // Each Rect becomes an InsetsValue in left, top, right, bottom order.
                        builder.setVisibleInsets(InsetsValue.of(visibleInsets.left, visibleInsets.top, visibleInsets.right, visibleInsets.bottom));
                        builder.setStableInsets(InsetsValue.of(stableInsets.left, stableInsets.top, stableInsets.right, stableInsets.bottom));

                        WindowInsetsWrapper insets = builder.build();

                        // The built insets are set as their own root insets before the root view
                        // is attached to their implementation.
                        insets.impl.setRootInsets(insets);
                        View root = view.getRootView();
                        insets.impl.onRootViewAttached(root);
                        return insets;
                    }

                }
            } catch (IllegalAccessException e) {
                // A failed reflective read is logged, and the method falls through to return null.
                Log.w("WindowInsetsCompat", "Failed to get insets from AttachInfo. " + e.getMessage(), e);
            }
        }
        return null;
    }
}

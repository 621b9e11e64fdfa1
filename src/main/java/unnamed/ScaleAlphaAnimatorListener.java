/*
 * Applies each animated Float to an AnimatedItem's view: kind 0 sets alpha, and any other kind
 * sets the X and Y scale. The holder is cast to AnimatedItem in both branches, so it must be one.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.view.View;

public final class ScaleAlphaAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final int kind;
    public final AnimationHolder holder;

    public ScaleAlphaAnimatorListener(AnimationHolder holder, int kind) {
        this.kind = kind;
        this.holder = holder;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        switch (this.kind) {
            case 0:
                float alphaValue = ((Float)valueAnimator.getAnimatedValue()).floatValue();
                View alphaView = ((AnimatedItem)holder).view;
                alphaView.setAlpha(alphaValue);
                break;
            default:
                float scaleValue = ((Float)valueAnimator.getAnimatedValue()).floatValue();
                View view = ((AnimatedItem)holder).view;
                // Using the same value on both axes keeps the view's proportions.
                view.setScaleX(scaleValue);
                view.setScaleY(scaleValue);
                break;
        }
    }
}

package unnamed;

import android.animation.ValueAnimator;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;
import com.talviro.chess.view.Board;
import com.talviro.chess.view.EngineEvaluationView;
import com.talviro.chessdojo.R;

import java.util.ArrayList;
import java.util.WeakHashMap;

/**
 * One update listener shared by several animations; kind picks the branch, and target must be the
 * type that branch casts to, or a ClassCastException follows.
 */
public final class AnimatorUpdateDispatcher implements ValueAnimator.AnimatorUpdateListener {
    public final int kind;
    public final Object target;

    public AnimatorUpdateDispatcher(int k, Object t) {
        this.kind = k;
        this.target = t;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        int idx = 0;
        switch (this.kind) {
            case 0:
                float alpha = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                com.google.android.material.slider.a slider = (com.google.android.material.slider.a) this.target;
                ArrayList listM = slider.m;
                int listSize = listM.size();
                while (idx < listSize) {
                    Object obj = listM.get(idx);
                    idx++;
                    AnimatedDrawable animatedDrawable = (AnimatedDrawable) obj;
                    // Every frame resets peakScale and applies the raw value to scale, while alpha
                    // goes through an easing curve of the same value.
                    animatedDrawable.peakScale = 1.2f;
                    animatedDrawable.scaleX = alpha;
                    animatedDrawable.scaleY = alpha;
                    animatedDrawable.alpha = EasingUtils.cubicBezier(0.0f, 1.0f, 0.19f, 1.0f, alpha);
                    animatedDrawable.invalidateSelf();
                }
                WeakHashMap weakHashMap = ViewStateCache.states;
                slider.postInvalidateOnAnimation();
                return;
            case 1:
                Board board = (Board) this.target;
                board.animProgress = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                // Fires once progress passes 0.4: at 0.4 the remaining 250 - 100 = 150 is not
                // below 150. suppressLastMove is set first so later frames skip the sound.
                if (!board.suppressLastMove && 250.0f - (250.0f * board.animProgress) < 150.0f) {
                    board.suppressLastMove = true;
                    boolean wasCapture = board.lastMoveWasCapture;
                    if (board.soundEnabled) {
                        if (wasCapture) {
                            SoundPlayer.play(board.getContext(), R.raw.capture);
                        } else {
                            SoundPlayer.play(board.getContext(), R.raw.move);
                        }
                    }
                }
                board.invalidate();
                return;
            case 2:
                float requestedProgress = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                ShapeDrawable shapeDrawable = ((BottomSheetBehavior) this.target).j;
                // With no shape drawable there is nothing to update; invalidation happens only
                // when the progress value actually changed.
                if (shapeDrawable != null) {
                    ShapeState shapeState = shapeDrawable.state;
                    if (shapeState.progress != requestedProgress) {
                        shapeState.progress = requestedProgress;
                        shapeDrawable.needsRedraw = true;
                        shapeDrawable.invalidateSelf();
                        return;
                    }
                    return;
                }
                return;
            case 3:
                float currentValue = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                EngineEvaluationView engineEvaluationView = (EngineEvaluationView) this.target;
                engineEvaluationView.evaluation = currentValue;
                engineEvaluationView.invalidate();
                return;
            case 4:
                // Maps 0..1 to 0..255 by truncation, so 0.5 gives 127.
                int alpha2 = (int) (((Float) valueAnimator.getAnimatedValue()).floatValue() * 255.0f);
                BoardOverlay boardOverlay = (BoardOverlay) this.target;
                boardOverlay.fillDrawable.setAlpha(alpha2);
                boardOverlay.strokeDrawable.setAlpha(alpha2);
                boardOverlay.hostView.invalidate();
                return;
            case 5:
                ((TextInputLayout) this.target).w0.k(((Float) valueAnimator.getAnimatedValue()).floatValue());
                return;
            // Every kind other than 0 to 5 scales a TextView uniformly.
            default:
                float currentValue2 = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                TextView textView = (TextView) this.target;
                textView.setScaleX(currentValue2);
                textView.setScaleY(currentValue2);
                return;
        }
    }
}

/*
 * Routes each ValueAnimator frame to one target chosen by kind. Kind 1 advances a Board's move
 * animation and plays one move or capture sound partway through. Kind 3 pushes the value into an
 * EngineEvaluationView. Any other kind scales a TextView. The target is held as Object and cast
 * inside each branch, so the kind given to the constructor must match the target's real type or
 * the cast throws ClassCastException. Every branch reads the animated value as a Float.
 */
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

public final class AnimatorUpdateDispatcher implements ValueAnimator.AnimatorUpdateListener {
    public final int kind;
    public final Object target;

    public AnimatorUpdateDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        switch (this.kind) {
            case 1:
                Board board = (Board) this.target;
                board.animProgress = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                // 250 − 250·progress drops below 150 once progress passes 0.4; for example,
                // progress 0.5 gives 125. suppressLastMove is set before the sound plays, so later
                // frames skip this block until the flag is cleared again.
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
                // The Board is redrawn on every frame, including the frames that play no sound.
                board.invalidate();
                return;
            case 3:
                float currentValue = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                EngineEvaluationView engineEvaluationView = (EngineEvaluationView) this.target;
                engineEvaluationView.evaluation = currentValue;
                engineEvaluationView.invalidate();
                return;
            // Every kind other than 1 and 3 scales a TextView uniformly.
            default:
                float scale = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                TextView textView = (TextView) this.target;
                textView.setScaleX(scale);
                textView.setScaleY(scale);
                return;
        }
    }
}

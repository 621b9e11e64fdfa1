/*
 * Draws an evaluation bar that maps a score in [-4, 4] to the share of the bar that is light,
 * animating between values. animateTo retargets one reusable ValueAnimator; its updates write
 * evaluation and invalidate, and onDraw reads evaluation and flipped. A view wider than it is tall
 * fills light from the left. A taller view fills light from the top when flipped and from the
 * bottom otherwise. Grid lines split the bar into eighths, and the center line takes the place of
 * the middle one.
 */
package com.talviro.chess.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

public class EngineEvaluationView extends View {
    public final Paint backgroundPaint;
    public final Paint gridPaint;
    public final Paint barPaint;
    public final Paint borderPaint;
    public final Paint centerLinePaint;

    /**
     * The value currently shown, stepped by the animator, not the final target.
     */
    public float evaluation = 0f;

    /**
     * Set from the whitePOV argument of animateTo; only the tall layout reads it.
     */
    public boolean flipped = false;

    public ValueAnimator valueAnimator;

    public EngineEvaluationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.rgb(246, 246, 246));
        barPaint = new Paint();
        barPaint.setColor(Color.rgb(68, 68, 68));
        centerLinePaint = new Paint();
        centerLinePaint.setColor(Color.rgb(204, 86, 0));
        centerLinePaint.setStrokeWidth(2);
        gridPaint = new Paint();
        gridPaint.setColor(Color.LTGRAY);
        gridPaint.setStrokeWidth(2);
        borderPaint = new Paint();
        borderPaint.setColor(Color.BLACK);
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Each animation starts from the value currently shown, so retargeting mid-animation continues
     * from where the bar is instead of jumping.
     */
    public final void animateTo(float newValue, boolean whitePOV) {
        flipped = whitePOV;
        if (valueAnimator == null) {
            valueAnimator = ValueAnimator.ofFloat(evaluation, newValue)
                    .setDuration(500);

            valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            valueAnimator.addUpdateListener(animation -> {
                evaluation = (float) animation.getAnimatedValue();
                invalidate();
            });
        } else {
            // cancel stops the running animation before the new endpoints are set, and the update
            // listener added at creation stays attached.
            valueAnimator.cancel();
            valueAnimator.setFloatValues(evaluation, newValue);
        }

        valueAnimator.start();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // The light share in percent: 0 gives 50, 2 gives 75, and -4 or below gives 0.
        double percentage = 0;
        if (evaluation > -4) {
            percentage = (evaluation + 4) * 100f / 8f;
        }

        int width = getWidth();
        int height = getHeight();


        if (width >= height) {
            // Here fuelHeight is the light length along the width, and space is the dark remainder
            // on the right.
            int fuelHeight = (int) (((double) (getMeasuredWidth())) * percentage / 100);
            int space = getMeasuredWidth() - fuelHeight;

            canvas.drawRect(0, 0, fuelHeight, getMeasuredHeight() - 1, backgroundPaint); // white
            canvas.drawRect(fuelHeight, 0, fuelHeight + space, getMeasuredHeight() - 1, barPaint);

            canvas.drawLine(getMeasuredWidth() / 2, 0, getMeasuredWidth() / 2, getMeasuredHeight() - 1, centerLinePaint);

            // fuelHeight is reused as the spacing of the eighths.
            fuelHeight = getMeasuredWidth() / 8;

            for (int i = 1; i < 8; i++) {
                if (i != 4) {
                    canvas.drawLine(fuelHeight * i, 0, fuelHeight * i, getMeasuredHeight() - 1, gridPaint);
                }
            }
            canvas.drawRect(0, 0, getMeasuredWidth() - 1, getMeasuredHeight() - 1, borderPaint);
        } else {
            int fuelHeight = (int) (((double) getMeasuredHeight()) * percentage / 100);
            int space = getMeasuredHeight() - fuelHeight;

            // When flipped the light part is drawn from the top; otherwise the dark part comes
            // first and the light part fills the bottom.
            if(flipped) {
                canvas.drawRect(0, 0, getMeasuredWidth() - 1, fuelHeight, backgroundPaint); // white
                canvas.drawRect(0, fuelHeight, getMeasuredWidth() - 1, fuelHeight + space, barPaint);
            } else {
                canvas.drawRect(0, 0, getMeasuredWidth() - 1, space, barPaint);
                canvas.drawRect(0, space, getMeasuredWidth() - 1, fuelHeight + space, backgroundPaint); // white

            }

            canvas.drawLine(0, getMeasuredHeight() / 2, getMeasuredWidth() - 1, getMeasuredHeight() / 2, centerLinePaint);

            // Horizontal grid lines at each eighth of the height, skipping the middle one, which
            // the center line already marks.
            fuelHeight = getMeasuredHeight() / 8;
            for (int i = 1; i < 8; i++) {
                if (i != 4) {
                    canvas.drawLine(0, fuelHeight * i, getMeasuredWidth() - 1, fuelHeight * i, gridPaint);
                }
            }
            canvas.drawRect(0, 0, getMeasuredWidth() - 1, getMeasuredHeight() - 1, borderPaint);
        }
    }
}

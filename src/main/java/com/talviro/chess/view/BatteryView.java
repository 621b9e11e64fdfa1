/*
 * Draws a battery icon: a rounded body with a level bar, a head on its right, and either the level
 * number or a bolt drawable when charging. onSizeChanged derives every rectangle from the padded
 * size and the current level, and onDraw only paints those rectangles, choosing warningColor when
 * the level is at or below warningLevel. Each setter updates its field and the matching Paint,
 * then calls invalidate. setBatteryLevel also reruns onSizeChanged so the level bar follows the
 * new value. The constructor applies the XML attributes through these setters before it sets the
 * paint styles.
 */
package com.talviro.chess.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.talviro.chessdojo.R;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;
import unnamed.ThemeAttrs;

/**
 * A custom View to display a charging battery or battery level.
 */
public final class BatteryView extends View {

    /**
     * Usable size inside the padding, written by onSizeChanged and zero until the first size
     * change; onDraw uses it to place the text and the bolt.
     */
    public int batteryHeight = 0;
    public int batteryWidth = 0;
    /**
     * Recomputed in onSizeChanged and only read by onDraw.
     */
    public final Rect batteryBounds = new Rect();
    public final Rect levelBounds = new Rect();
    public final Rect headBounds = new Rect();

    /**
     * The color setters keep each paint in step with its color field below, except levelPaint,
     * which switches between batteryLevelColor and warningColor depending on the level.
     */
    public final Paint bodyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint headPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint levelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint chargingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public int batteryLevelColor = Color.GREEN;
    public int warningColor = Color.RED;
    public int backgroundRectColor = Color.LTGRAY;
    public int outlineColor = Color.BLACK;
    public int batteryHeadColor = Color.DKGRAY;
    public int chargingColor = Color.DKGRAY;
    public int textColor = Color.DKGRAY;

    public boolean charging = false;
    /**
     * Kept in 0..100 by setBatteryLevel; a level at or below warningLevel is drawn in
     * warningColor.
     */
    public int batteryLevel = 70;
    public int warningLevel = 25;

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attributes are read by index into R.styleable.BatteryView, so each index must match that
        // array's order. The second argument is the fallback when the attribute is absent.
        TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.BatteryView, 0, 0);
        setCharging(attributes.getBoolean(R.styleable.BatteryView_charging, false));
        // Runs before warningLevel is read below, so its color choice uses the default 25. At
        // construction the width and height are still 0, so the bounds it computes stand only
        // until layout calls onSizeChanged.
        setBatteryLevel(attributes.getInteger(R.styleable.BatteryView_batteryLevel, 70));
        this.warningLevel = attributes.getInteger(R.styleable.BatteryView_warningLevel, 25);
        setBatteryLevelColor(attributes.getColor(R.styleable.BatteryView_levelColor, Color.GREEN));
        setBackgroundRectColor(attributes.getColor(R.styleable.BatteryView_backgroundRectColor, Color.LTGRAY));
        setOutlineColor(attributes.getColor(R.styleable.BatteryView_outlineColor, Color.BLACK));
        setWarningColor(attributes.getColor(R.styleable.BatteryView_warningColor, Color.RED));
        setBatteryHeadColor(attributes.getColor(R.styleable.BatteryView_batteryHeadColor, Color.DKGRAY));
        setChargingColor(attributes.getColor(R.styleable.BatteryView_chargingColor, Color.DKGRAY));
        setTextColor(attributes.getColor(R.styleable.BatteryView_textColor, Color.DKGRAY));
        attributes.recycle();

        // The setters above leave levelPaint in warningColor, because setWarningColor ran after
        // setBatteryLevelColor, so it is reset here; onDraw picks the final color on each frame
        // anyway.
        levelPaint.setStyle(Paint.Style.FILL);
        levelPaint.setColor(this.batteryLevelColor);

        bodyPaint.setStyle(Paint.Style.FILL);
        bodyPaint.setColor(backgroundRectColor);

        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(2);
        outlinePaint.setColor(outlineColor);

        headPaint.setStyle(Paint.Style.FILL);
        headPaint.setColor(batteryHeadColor);

        chargingPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        chargingPaint.setColor(chargingColor);
        chargingPaint.setStrokeWidth(5);

        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(textColor);
    }

    public final int getBatteryLevel() {
        return batteryLevel;
    }

    public final int getTextColor() {
        return textColor;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // The body is filled as a sharp rectangle under a rounded outline of radius 10; the head
        // is rounded with radius 2.
        canvas.drawRect(batteryBounds, bodyPaint);
        canvas.drawRoundRect(new RectF(batteryBounds), 10, 10, outlinePaint);
        canvas.drawRoundRect(new RectF(headBounds), 2, 2, headPaint);
        // The choice is repeated on every frame because setBatteryLevelColor and setWarningColor
        // overwrite levelPaint whatever the level is.
        int warning = this.warningLevel;
        //set color to warning level
        if(getBatteryLevel() <= warning){
            levelPaint.setColor(warningColor);
        }
        //or handle by the batteryLevelColor
        else{
            levelPaint.setColor(batteryLevelColor);
        }
        //draw the level on the new rect
        if (getBatteryLevel() > 0) {
            // At level 0 levelRight is 0, left of levelLeft, so the bar is skipped.
            canvas.drawRoundRect(new RectF(levelBounds), 10, 10, levelPaint);
        }

        //Charging Icon
        if(charging) {
            Context context = this.getContext();
            if(context != null) {
                // The drawable is inflated on each frame drawn while charging, then inset by a
                // quarter of the usable size. For example, at 120x40 the body is (3,3,107,37) and
                // the bolt gets (33,13,77,27).
                VectorDrawableCompat chargingDrawable = VectorDrawableCompat.create(context.getResources(), R.drawable.ic_charging_bolt, null);
                if(chargingDrawable != null) {
                    chargingDrawable.setBounds(
                            batteryBounds.left + batteryWidth / 4,
                            batteryBounds.top + batteryHeight / 4,
                            batteryBounds.right  - batteryWidth / 4,
                            batteryBounds.bottom - batteryHeight / 4);
                    // SRC_IN tints only the opaque pixels of the bolt with chargingColor.
                    chargingDrawable.setColorFilter(chargingColor, PorterDuff.Mode.SRC_IN);
                    chargingDrawable.draw(canvas);
                }
            }
        }else {
            //display percentage left
            String levelText = String.valueOf(getBatteryLevel());
            // The text is centered horizontally at 45% of the usable width, near the middle of the
            // body, which takes about 11/12 of the width; its baseline sits at 75% of the height.
            canvas.drawText(levelText, (float) (batteryWidth * 0.45), (float) (batteryHeight * 0.75), textPaint);
        }
    }

    /**
     * Worked example with no padding, w=120, h=40, level 70: the text size is 28, the body is
     * (3,3,107,37), the head is (107,13,120,33), and the level bar is (5,5,73,35).
     */
    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {

        // Getting the usable height and width (in pixels).
        batteryWidth  = (w - getPaddingLeft() - getPaddingRight());
        batteryHeight = (h - getPaddingTop() - getPaddingBottom());

        // The text size is going to be 70% of the height of the view.
        textPaint.setTextSize(batteryHeight*0.7f);

        // Write new dimensions of battery.
        batteryBounds.set(3, 3, batteryWidth - (int) (batteryWidth * (1f / 12f)) - 3, batteryHeight-3);

        // The battery head sits right of the body, over the middle half of its height.
        headBounds.set(batteryBounds.right, batteryBounds.top + (batteryHeight / 4), batteryWidth, batteryBounds.top + batteryHeight * 3 / 4);

        // placed at the top left and just 2 pixels from the outside battery line.
        int levelLeft = batteryBounds.left + 2;

        // similar to levelLeft but distance from the top.
        int levelTop = batteryBounds.top + 2;

        // right edge scaled by the battery level, at most 2 pixels from the outside battery line.
        int levelRight = (int) ( (double) (batteryBounds.right - 2) * (double) (((double) getBatteryLevel()) / 100.0) );

        // similar to levelLeft but distance from the bottom.
        int levelBottom = batteryBounds.bottom - 2;

        // levelRight scales from x=0 rather than from levelLeft, so at 100 it reaches body.right -
        // 2 and at 70 it reaches (int)(105 * 0.7) = 73.
        levelBounds.set(levelLeft, levelTop, levelRight, levelBottom);
    }

    /**
     * Each color setter stores the field, recolors its paint and requests a redraw.
     */
    public final void setBackgroundRectColor(int color) {
        this.backgroundRectColor = color;
        bodyPaint.setColor(color);
        invalidate();
    }

    public final void setBatteryHeadColor(int color) {
        this.batteryHeadColor = color;
        headPaint.setColor(color);
        invalidate();
    }

    /**
     * The level is clamped to 0..100, so 130 becomes 100 and -5 becomes 0.
     */
    public final void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = Math.min(100, Math.max(batteryLevel, 0));
        int warning = this.warningLevel;
        //set color to warning level
        if(this.batteryLevel <= warning){
            levelPaint.setColor(warningColor);
        }
        //or handle by the batteryLevelColor
        else{
            levelPaint.setColor(batteryLevelColor);
        }
        // The level bar's bounds follow the new level.
        onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
        invalidate();
    }

    public final void setBatteryLevelColor(int color) {
        this.batteryLevelColor = color;
        levelPaint.setColor(color);
        invalidate();
    }

    public final void setCharging(boolean charging) {
        this.charging = charging;
        invalidate();
    }

    public final void setChargingColor(int color) {
        this.chargingColor = color;
        chargingPaint.setColor(color);
        invalidate();
    }

    public final void setOutlineColor(int color) {
        this.outlineColor = color;
        outlinePaint.setColor(color);
        invalidate();
    }

    public final void setTextColor(int color) {
        this.textColor = color;
        textPaint.setColor(color);
        invalidate();
    }

    /**
     * levelPaint is recolored even when the level is above the warning threshold; onDraw restores
     * the right color on the next frame.
     */
    public final void setWarningColor(int color) {
        this.warningColor = color;
        levelPaint.setColor(color);
        invalidate();
    }

    /**
     * This does not invalidate, so the new threshold shows only at the next redraw.
     */
    public final void setWarningLevel(int warningLevel) {
        this.warningLevel = warningLevel;
    }
}

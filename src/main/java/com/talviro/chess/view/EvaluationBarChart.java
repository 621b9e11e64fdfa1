/*
 * Draws one bar per evaluation entry, each a light and dark split on the same [-4, 4] scale. Bars
 * are laid out as rows when the view is taller than it is wide, and as columns otherwise. The
 * entry at position selectedIndex - 1 gets a translucent highlight colored by its flags. In the
 * column layout, flagged entries also get an arrow marker at the top or bottom edge. barWidth,
 * barHeight and totalLength are recomputed on each onDraw from the entry count, and touches go to
 * a BarTouchListener built with this view.
 */
package com.talviro.chess.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

import unnamed.BarTouchListener;
import unnamed.EvaluationEntry;
import unnamed.SelectListener;

public class EvaluationBarChart extends View {
    public final Paint backgroundPaint;
    public final Paint blackPaint;
    public final Paint centerLinePaint;
    public final Paint gridPaint;
    public final Paint borderPaint;
    public final Paint translucentBluePaint;
    public final Paint translucentYellowPaint;
    public final Paint translucentRedPaint;
    public final Paint yellowMarkerPaint;
    public final Paint redMarkerPaint;
    /**
     * A null entry keeps its slot but draws nothing.
     */
    public final ArrayList<EvaluationEntry> evaluations = new ArrayList<>();
    public float barWidth = 0f;
    public float barHeight = 0f;
    /**
     * One-based: the entry at index i is highlighted when selectedIndex equals i + 1, so 0
     * highlights none.
     */
    public int selectedIndex = 0;
    public SelectListener selectListener = null;
    /**
     * The span covered by the columns; it can be less than the view width when maxBarWidth caps
     * barWidth, and the horizontal grid and border stop there.
     */
    public float totalLength = 0;

    public EvaluationBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.rgb(246, 246, 246));
        blackPaint = new Paint();
        blackPaint.setColor(Color.rgb(0, 0, 0));
        centerLinePaint = new Paint();
        centerLinePaint.setColor(Color.rgb(204, 86, 0));
        centerLinePaint.setStrokeWidth(2);
        gridPaint = new Paint();
        gridPaint.setColor(Color.LTGRAY);
        gridPaint.setStrokeWidth(1);
        borderPaint = new Paint();
        borderPaint.setColor(Color.BLACK);
        borderPaint.setStyle(Paint.Style.STROKE);

        translucentBluePaint = new Paint();
        translucentBluePaint.setColor(Color.parseColor("#c08797e1"));
        translucentYellowPaint = new Paint();
        translucentYellowPaint.setColor(Color.parseColor("#c0ffe000"));
        translucentRedPaint = new Paint();
        translucentRedPaint.setColor(Color.parseColor("#c0ff4444"));

        yellowMarkerPaint = new Paint();
        yellowMarkerPaint.setColor(Color.parseColor("#ffffe000"));
        yellowMarkerPaint.setAntiAlias(true);
        yellowMarkerPaint.setStyle(Paint.Style.FILL);

        redMarkerPaint = new Paint();
        redMarkerPaint.setColor(Color.parseColor("#ffff4444"));
        redMarkerPaint.setAntiAlias(true);
        redMarkerPaint.setStyle(Paint.Style.FILL);

        setOnTouchListener(new BarTouchListener(0, this));
    }

    /**
     * Fills a pentagon hanging from the top edge: a block one stroke wide and 1.1 strokes tall,
     * centered in the bar, ending in a point below it. Example: height 120 and barWidth 30 give
     * stroke 10 and triangleSide 10, a block from x 10 to 20, and a point at (15, 21), all shifted
     * by barOffset. When barWidth is at most height/12, the stroke equals barWidth and the block
     * spans the whole bar.
     */
    public final void drawUpArrow(Canvas canvas, Paint markerPaint, float barWidth, float barOffset){
        float arrowStroke = Math.min(barWidth, getMeasuredHeight() / 12f);
        float triangleSide;
        if(barWidth-getMeasuredHeight() / 12f > 0){
            triangleSide = ((barWidth-getMeasuredHeight() / 12f)/2);
        }
        else{
            triangleSide = 0;
        }
        Path arrowPath = new Path();
        arrowPath.reset();
        arrowPath.moveTo((barWidth/2)+barOffset, (triangleSide+arrowStroke)/2+arrowStroke*1.1f);

        arrowPath.lineTo((arrowStroke+triangleSide)+barOffset, arrowStroke*1.1f);
        arrowPath.lineTo((arrowStroke+triangleSide)+barOffset, 0);
        arrowPath.lineTo(0+triangleSide+barOffset, 0);
        arrowPath.lineTo(0+triangleSide+barOffset, arrowStroke*1.1f);

        arrowPath.close();
        canvas.drawPath(arrowPath, markerPaint);
        arrowPath.reset();
    }

    /**
     * The same shape as drawUpArrow, mirrored to stand on the bottom edge with its point upward.
     */
    public final void drawDownArrow(Canvas canvas, Paint markerPaint, float barWidth, float barOffset) {
        float arrowStroke = Math.min(barWidth, getMeasuredHeight() / 12f);
        float triangleSide;
        if(barWidth-getMeasuredHeight() / 12f > 0){
            triangleSide = ((barWidth-getMeasuredHeight() / 12f)/2);
        }
        else{
            triangleSide = 0;
        }
        Path arrowPath = new Path();
        arrowPath.reset();
        arrowPath.moveTo((barWidth/2)+barOffset, getMeasuredHeight()-arrowStroke*1.1f-(triangleSide+arrowStroke)/2);

        arrowPath.lineTo((arrowStroke+triangleSide)+barOffset, getMeasuredHeight()-arrowStroke*1.1f);
        arrowPath.lineTo((arrowStroke+triangleSide)+barOffset, getMeasuredHeight());
        arrowPath.lineTo(0+triangleSide+barOffset, getMeasuredHeight());
        arrowPath.lineTo(0+triangleSide+barOffset, getMeasuredHeight()-arrowStroke*1.1f);

        // dont forget to close the path
        arrowPath.close();
        canvas.drawPath(arrowPath, markerPaint);
        arrowPath.reset();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // Bars are at most a sixth of the height wide. For example, 600x120 with 10 entries gives
        // maxBarWidth 20 against a width share of 60, so barWidth is 20 and totalLength is 200.
        final float maxBarWidth = getMeasuredHeight() / 6f;
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        // With no entries the float divisions give infinity, so barWidth falls back to
        // maxBarWidth, totalLength becomes 0 and the loop draws no bars.
        barWidth = Math.min(maxBarWidth, (float) width / evaluations.size());
        totalLength = barWidth * evaluations.size();
        barHeight = (float) height / evaluations.size();
        int index = 0;

        boolean vertical = false;
        boolean flipped;

        if (getWidth() < getHeight()) {
            vertical = true;
        }

        for(EvaluationEntry entry : evaluations){
            if(entry == null){
                index++;
                continue;
            }

            boolean redFlag = entry.redFlag;
            boolean yellowFlag = entry.yellowFlag;
            float value = entry.evaluation;
            double percentage = 0;

            if (value > -4) {
                percentage = (value + 4) * 100f / 8f;
            }

            // Compares against index + 1 because selectedIndex is one-based.
            flipped = selectedIndex == index + 1;

            Paint whitePaint = this.backgroundPaint;
            Paint blackPaint = this.blackPaint;
            if (vertical) {
                // In rows, the light part runs from the left for the percentage of the width, and
                // the dark part fills the rest.
                int barLength = (int) (((double) (getMeasuredWidth())) * percentage / 100);
                int blackLength = getMeasuredWidth() - barLength;

                canvas.drawRect(0, barHeight * index, barLength, barHeight * index + barHeight, whitePaint); // white
                canvas.drawRect(barLength, barHeight * index, barLength + blackLength, barHeight * index + barHeight, blackPaint);

                if (flipped) {
                    Paint flipPaint;
                    // Yellow takes precedence over red when both flags are set; a highlighted
                    // entry with neither flag is tinted blue.
                    if(yellowFlag){
                        flipPaint = translucentYellowPaint;
                    }
                    else if(redFlag){
                        flipPaint = translucentRedPaint;
                    }
                    else{
                        flipPaint = translucentBluePaint;
                    }
                    canvas.drawRect(0, barHeight * index, getMeasuredWidth(), barHeight * index + barHeight, flipPaint);
                }

            } else {
                // In columns, the dark part is on top and the light part fills the bottom, so a
                // higher evaluation gives a taller light part.
                int barLength = (int) (((double) getMeasuredHeight()) * percentage / 100);
                int blackLength = getMeasuredHeight() - barLength;

                canvas.drawRect(barWidth*index, 0, barWidth*index+barWidth, blackLength, blackPaint);
                canvas.drawRect(barWidth*index, blackLength, barWidth*index+barWidth, barLength + blackLength, whitePaint); // white

                if (flipped) {
                    Paint flipPaint;
                    if(yellowFlag){
                        flipPaint = translucentYellowPaint;
                    }
                    else if(redFlag){
                        flipPaint = translucentRedPaint;
                    }
                    else{
                        flipPaint = translucentBluePaint;
                    }
                    canvas.drawRect(barWidth*index, 0, barWidth*index+barWidth, getMeasuredHeight(), flipPaint);
                }
                boolean arrowDown = entry.arrowDown;
                Paint yellowPaint = yellowMarkerPaint;
                Paint redPaint = redMarkerPaint;
                // Arrow markers are drawn only in the column layout and only for flagged entries,
                // yellow first; arrowDown picks the bottom edge over the top edge.
                if(arrowDown){

                    if(yellowFlag){
                        drawDownArrow(canvas, yellowPaint, barWidth, barWidth*index);
                    }
                    else if(redFlag){
                        drawDownArrow(canvas, redPaint, barWidth, barWidth*index);
                    }
                }
                else{
                    if(yellowFlag){
                        drawUpArrow(canvas, yellowPaint, barWidth, barWidth*index);
                    }
                    else if(redFlag){
                        drawUpArrow(canvas, redPaint, barWidth, barWidth*index);
                    }
                }

            }

            index++;
        }

        if (vertical) {
            canvas.drawLine(getMeasuredWidth() / 2, 0, getMeasuredWidth() / 2, getMeasuredHeight() - 1, centerLinePaint);

            // Vertical grid lines at each eighth of the width, the middle one replaced by the
            // center line.
            float gridStep = (float) getMeasuredWidth() / 8;

            for (int i = 1; i < 8; i++) {
                if (i != 4) {
                    canvas.drawLine((int) (gridStep * i), 0, (int) (gridStep * i), getMeasuredHeight() - 1, gridPaint);
                }
            }

        } else {
            // Horizontal lines stop at totalLength so they span only the drawn columns.
            canvas.drawLine(0, getMeasuredHeight() / 2, totalLength - 1, getMeasuredHeight() / 2, centerLinePaint);

            float gridStep = (float) getMeasuredHeight() / 8;
            for (int i = 1; i < 8; i++) {
                if (i != 4) {
                    canvas.drawLine(0, (int) (gridStep * i), totalLength - 1, (int) (gridStep * i), gridPaint);
                }
            }
        }

        // The border follows the full width for rows but only totalLength for columns.
        canvas.drawRect(0, 0, (vertical ? getMeasuredWidth() : totalLength) - 1, getMeasuredHeight() - 1, borderPaint);
    }

    /**
     * Only stores the listener; this class never calls it.
     */
    public void setSelectListener(SelectListener listener) {
        selectListener = listener;
    }

}

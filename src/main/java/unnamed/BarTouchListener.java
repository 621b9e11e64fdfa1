/*
 * Turns a touch on the evaluation chart into a selected bar. On touch-down and move, it divides
 * the touch position by the bar size to get a bar index. If the index falls inside the
 * evaluations, it stores it, redraws the chart and notifies the chart's selectListener.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.talviro.chess.view.EvaluationBarChart;

/**
 * Highlights the bar of the evaluation chart under the finger.
 */
public final class BarTouchListener implements View.OnTouchListener {
    public final EvaluationBarChart chart;

    public BarTouchListener(int kind, EvaluationBarChart chart) {
        this.chart = chart;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // Rows when the chart is taller than wide, columns otherwise, as onDraw lays them out.
            float index = chart.getWidth() < chart.getHeight()
                    ? event.getY() / chart.barHeight
                    : event.getX() / chart.barWidth;
            if (index >= 0 && index < chart.evaluations.size()) {
                // The stored index is the bar position plus one. For example, y 130 with barHeight
                // 50 gives 2.6, which truncates to 2 and is stored as 3.
                chart.selectedIndex = (int) index + 1;
                chart.invalidate();
                if (chart.selectListener != null) {
                    chart.selectListener.onMoveSelected(null);
                }
            }
        }
        // Returning true for every event keeps the whole gesture coming to this listener, so the
        // MOVE events that follow a DOWN arrive here.
        return true;
    }
}

/*
 * The base decoration gives all-zero item offsets, and its attach and draw hooks are empty.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class RecyclerItemDecoration {
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent) {
        ((LayoutParamsWithBehavior) view.getLayoutParams()).behavior.getClass();
        outRect.set(0, 0, 0, 0);
    }

    public void onAttached(RecyclerView recyclerView) {
    }

    public void drawDecorations(Canvas canvas, RecyclerView recyclerView) {
    }
}

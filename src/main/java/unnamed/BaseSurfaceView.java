/*
 * A SurfaceView drawn on top of the window with translucent pixels, and registered as its own
 * holder callback. Whenever the surface is created or changed, or the selection changes, it calls
 * the subclass's drawSurface with the smaller of width and height, so drawing stays square. The
 * highlighted field mirrors the selection so that drawSurface can read it.
 */
package unnamed;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * A translucent SurfaceView that redraws itself, at the size of its smaller side, whenever the
 * surface is created or changed, or the view is selected.
 */
public abstract class BaseSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    public boolean highlighted;

    public BaseSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The surface sits above the window, and the translucent format lets whatever lies behind
        // it show through the undrawn pixels.
        setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        // Without this registration surfaceCreated and surfaceChanged would never be called, and
        // nothing would be drawn.
        getHolder().addCallback(this);
    }

    public abstract void drawSurface(SurfaceHolder holder, int size);

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Set before drawing, so that drawSurface already sees the new selection state.
        highlighted = selected;
        drawSurface(getHolder(), Math.min(getWidth(), getHeight()));
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        drawSurface(holder, Math.min(getWidth(), getHeight()));
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Uses the sizes passed with the change, because they are the surface's new dimensions.
        drawSurface(holder, Math.min(width, height));
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}

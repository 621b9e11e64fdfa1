/*
 * Paints an image resource onto a surface, scaled so its height matches the view height with the
 * aspect ratio kept, and anchored at the top left. drawSurface locks the canvas, clears it,
 * decodes and scales the bitmap on every call, and then posts it. With imageResId at 0 the canvas
 * is posted without being cleared or drawn on.
 */
package com.talviro.chess.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import unnamed.BaseSurfaceView;

/**
 * Displays an image resource scaled to the height of the surface.
 */
public class ImageSurfaceView extends BaseSurfaceView {
    public int imageResId = 0;

    public ImageSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void drawSurface(SurfaceHolder holder, int width) {
        Canvas canvas = holder.lockCanvas();
        if (canvas != null) {
            if (imageResId != 0) {
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), imageResId);

                // For example, a 400x200 bitmap on a view 100 pixels high gives ratio 2 and is
                // drawn at 200x100.
                float ratio = ((float) bitmap.getHeight() / (float) getHeight());
                int imageWidth = Math.round((float) bitmap.getWidth() / ratio);
                int imageHeight = Math.round((float) bitmap.getHeight() / ratio);
                Bitmap result = Bitmap.createScaledBitmap(bitmap, imageWidth, imageHeight, true);
                canvas.drawBitmap(result, 0.0f, 0.0f, null);

            }
            holder.unlockCanvasAndPost(canvas);
        }
    }

    public void setImageId(int id) {
        imageResId = id;
    }
}

/*
 * Turns the mistake and blunder SVG assets into bitmaps for one square size and keeps them in
 * markerBitmaps under their Marker type. The constructor sets markerHalf before rendering, because
 * renderMarker uses it for the bitmap size. Each bitmap is half a square wide, so a 90-pixel
 * square gives 45×45 bitmaps.
 */
package com.talviro.chess.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Prepared quality-marker bitmaps.
 */
public class MoveMarkers {

    public final Map<Marker, Bitmap> markerBitmaps = new HashMap<>();
    public final int markerSize;
    public final float markerHalf;

    // The set the boards share, made again when the square size changes.
    public static MoveMarkers cached;

    public MoveMarkers(Context context, int squareWidth) {
        int side = squareWidth;
        this.markerSize = side;
        this.markerHalf = (float) side / 2;

        renderMarker(context, Marker.MISTAKE, "mistake_marker.svg");
        renderMarker(context, Marker.BLUNDER, "blunder_marker.svg");
    }

    public final void renderMarker(Context context, Marker type, String filename) {
        try {
            SVG svg = SVG.getFromAsset(context.getAssets(), filename);
            // Math.max keeps the size at least 1, because createBitmap rejects zero. For example,
            // a square width of 1 gives a half of 0.5, which truncates to 0.
            Bitmap bmp = Bitmap.createBitmap(
                    Math.max(1, (int) markerHalf),
                    Math.max(1, (int) markerHalf),
                    Bitmap.Config.ARGB_8888
            );

            Canvas canvas = new Canvas(bmp);
            svg.renderToCanvas(canvas);
            markerBitmaps.put(type, bmp);
        } catch (SVGParseException | IOException e) {
            // If parsing or reading fails, that marker is left out of the map, so looking it up
            // returns null.
            e.printStackTrace();
        }
    }

    /**
     * Keys of markerBitmaps, one per rendered asset.
     */
    public enum Marker {
        MISTAKE,
        BLUNDER
    }

}

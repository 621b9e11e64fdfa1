/*
 * Draws one piece bitmap on a surface. The bitmap is chosen by the piece code and by the style
 * read from shared preferences. An optional square border is drawn in red when the inherited
 * highlighted flag is set and in grey otherwise. setPiece and setBorder only store values, which
 * take effect on the next drawSurface.
 */
package com.talviro.chess.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import unnamed.ArrayBuffer;
import unnamed.BaseSurfaceView;

public class PieceSurfaceView extends BaseSurfaceView {

	public boolean border = true;
	public int piece;
	public String style;
	public final Context context;

	public PieceSurfaceView(final Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		style = prefs.getString("pieceStyle", "MeridaSimple");
		// A missing style or "NONE" falls back to "MeridaSimple", so drawing always has a style.
		if (style == null || style.equals("NONE")) {
			style = "MeridaSimple";
		}
	}

	@Override
	public final void drawSurface(final SurfaceHolder holder, int size) {
		// lockCanvas returns null when the surface is not ready; the whole draw is then skipped.
		Canvas canvas = holder.lockCanvas();
		if (canvas != null) {
			// Clearing first removes any earlier piece, so an unknown code leaves the surface
			// empty.
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			// A negative size draws nothing, but the cleared canvas is still posted.
			if (size >= 0) {
				// PieceSet.get reuses the cached set, so repeated redraws do not parse the SVGs
				// again.
				final PieceSet bitmaps = PieceSet.get(size, context, style);
				final Bitmap bmp = bitmaps.bitmaps.get(piece);
				if (bmp != null) {
					Paint paint = new Paint();
					paint.setAntiAlias(true);
					canvas.drawBitmap(bmp, 0, 0, paint);
					if (border) {
						paint = new Paint();
						if (highlighted) {
							paint.setColor(Color.rgb(200, 0, 0));
						} else {
							paint.setColor(Color.rgb(200, 200, 200));
						}
						paint.setStrokeWidth(4);
						paint.setStyle(Paint.Style.STROKE);
						// The border square uses the shorter side, inset by one pixel, with a
						// 4-pixel stroke.
						float m = Math.min(getWidth(), getHeight());
						canvas.drawRect(1, 1, m - 1, m - 1, paint);
					}
				}
			}
			holder.unlockCanvasAndPost(canvas);
		}
	}

	public void setBorder(boolean border) {
		this.border = border;
	}

	public void setPiece(int piece) {
		this.piece = piece;
	}
}

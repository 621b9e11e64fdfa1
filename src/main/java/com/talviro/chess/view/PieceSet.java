package com.talviro.chess.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.caverock.androidsvg.SVGParseException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import com.caverock.androidsvg.SVG;

/**
 * One bitmap per piece code for a style at one pixel size. Pieces whose asset fails to load or
 * parse get no entry, so lookups for them return null.
 */
public final class PieceSet {

	public final HashMap<Integer, Bitmap> bitmaps = new HashMap<Integer, Bitmap>();
	public final String styleName;
	public final int size;

	public PieceSet(final int size, final Context context, final String styleName) {
		this.styleName = styleName;
		this.size = size;
		final PieceSet$1 factory = new PieceSet$1(this, styleName);
		for (final Map.Entry<Integer, String> entry : factory.entrySet()) {
			final Integer piece = entry.getKey();
			final String resourceName = entry.getValue();
			try {
				final SVG svg = SVG.getFromAsset(context.getAssets(), resourceName);
				// ARGB_8888 keeps the transparency around the piece. createBitmap rejects a size
				// of zero or less.
				final Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
				final Canvas canvas = new Canvas(bitmap);
				svg.renderToCanvas(canvas);
				bitmaps.put(piece, bitmap);
			} catch (SVGParseException | IOException ex) {
				ex.printStackTrace();
			}
		}
	}

	// Sets already made, by style and size.
	public static final HashMap<String, PieceSet> cache = new HashMap<String, PieceSet>();

	public static PieceSet get(final int size, final Context context, final String styleName) {
		final String key = styleName + "/" + size;
		PieceSet set = cache.get(key);
		if (set == null) {
			set = new PieceSet(size, context, styleName);
			cache.put(key, set);
		}
		return set;
	}
}

/*
 * Renders one style's piece SVG assets into square bitmaps of a single size, keyed by piece code.
 * get() caches each set under its style and size, so the assets are parsed once per pair. The
 * constructor walks every path from AssetPaths. An asset that fails to load or parse is logged and
 * left out, so bitmaps.get for that code returns null and callers must check.
 */
package com.talviro.chess.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.caverock.androidsvg.SVGParseException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import com.caverock.androidsvg.SVG;

public final class PieceSet {

	/**
	 * Keys are the piece codes from AssetPaths; a code is missing when its asset failed.
	 */
	public final HashMap<Integer, Bitmap> bitmaps = new HashMap<Integer, Bitmap>();
	public final String styleName;
	public final int size;

	public PieceSet(final int size, final Context context, final String styleName) {
		this.styleName = styleName;
		this.size = size;
		final AssetPaths assetPaths = new AssetPaths(this, styleName);
		for (final Map.Entry<Integer, String> entry : assetPaths.entrySet()) {
			final Integer piece = entry.getKey();
			final String resourceName = entry.getValue();
			try {
				final SVG svg = SVG.getFromAsset(context.getAssets(), resourceName);
				// Each bitmap is size by size pixels with an alpha channel, so it starts
				// transparent behind the piece.
				final Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
				final Canvas canvas = new Canvas(bitmap);
				svg.renderToCanvas(canvas);
				bitmaps.put(piece, bitmap);
			} catch (SVGParseException | IOException ex) {
				// One failed piece does not stop the others from loading.
				ex.printStackTrace();
			}
		}
	}

	// Sets already made, by style and size.
	public static final HashMap<String, PieceSet> cache = new HashMap<String, PieceSet>();

	public static PieceSet get(final int size, final Context context, final String styleName) {
		// For example, style "MeridaSimple" at size 64 uses key "MeridaSimple/64". Entries are
		// never removed, so every style and size used stays in memory.
		final String key = styleName + "/" + size;
		PieceSet set = cache.get(key);
		if (set == null) {
			set = new PieceSet(size, context, styleName);
			cache.put(key, set);
		}
		return set;
	}

	/**
	 * Maps piece codes to SVG asset paths under the folder name. Codes 1..6 map to white pieces
	 * and 129..134 to black ones, each black code being 128 above its white counterpart.
	 */
	static final class AssetPaths extends HashMap<Integer, String>
	{
		final PieceSet owner;
		final String name;

		AssetPaths(PieceSet owner, String name)
		{
			this.owner = owner;
			this.name = name;
			// For example, name "classic" maps key 1 to "classic/white_pawn.svg".
			put(Integer.valueOf(1), (new StringBuilder()).append(name).append("/white_pawn.svg").toString());
			put(Integer.valueOf(2), (new StringBuilder()).append(name).append("/white_rook.svg").toString());
			put(Integer.valueOf(3), (new StringBuilder()).append(name).append("/white_knight.svg").toString());
			put(Integer.valueOf(4), (new StringBuilder()).append(name).append("/white_bishop.svg").toString());
			put(Integer.valueOf(5), (new StringBuilder()).append(name).append("/white_queen.svg").toString());
			put(Integer.valueOf(6), (new StringBuilder()).append(name).append("/white_king.svg").toString());
			put(Integer.valueOf(129), (new StringBuilder()).append(name).append("/black_pawn.svg").toString());
			put(Integer.valueOf(130), (new StringBuilder()).append(name).append("/black_rook.svg").toString());
			put(Integer.valueOf(131), (new StringBuilder()).append(name).append("/black_knight.svg").toString());
			put(Integer.valueOf(132), (new StringBuilder()).append(name).append("/black_bishop.svg").toString());
			put(Integer.valueOf(133), (new StringBuilder()).append(name).append("/black_queen.svg").toString());
			put(Integer.valueOf(134), (new StringBuilder()).append(name).append("/black_king.svg").toString());
		}
	}
}

package com.talviro.chess.view;

import java.util.HashMap;

/**
 * Maps piece codes to SVG asset paths under the folder val$name. Codes 1..6 map to white pieces
 * and 129..134 to black ones, each black code being 128 above its white counterpart.
 */
class PieceSet$1 extends HashMap<Integer, String>
{
	final PieceSet this$0;
	final String val$name;

	public PieceSet$1(PieceSet this$0, String s)
	{
		this.this$0 = this$0;
		val$name = s;
		// For example, val$name "classic" maps key 1 to "classic/white_pawn.svg".
		put(Integer.valueOf(1), (new StringBuilder()).append(val$name).append("/white_pawn.svg").toString());
		put(Integer.valueOf(2), (new StringBuilder()).append(val$name).append("/white_rook.svg").toString());
		put(Integer.valueOf(3), (new StringBuilder()).append(val$name).append("/white_knight.svg").toString());
		put(Integer.valueOf(4), (new StringBuilder()).append(val$name).append("/white_bishop.svg").toString());
		put(Integer.valueOf(5), (new StringBuilder()).append(val$name).append("/white_queen.svg").toString());
		put(Integer.valueOf(6), (new StringBuilder()).append(val$name).append("/white_king.svg").toString());
		put(Integer.valueOf(129), (new StringBuilder()).append(val$name).append("/black_pawn.svg").toString());
		put(Integer.valueOf(130), (new StringBuilder()).append(val$name).append("/black_rook.svg").toString());
		put(Integer.valueOf(131), (new StringBuilder()).append(val$name).append("/black_knight.svg").toString());
		put(Integer.valueOf(132), (new StringBuilder()).append(val$name).append("/black_bishop.svg").toString());
		put(Integer.valueOf(133), (new StringBuilder()).append(val$name).append("/black_queen.svg").toString());
		put(Integer.valueOf(134), (new StringBuilder()).append(val$name).append("/black_king.svg").toString());
	}
}

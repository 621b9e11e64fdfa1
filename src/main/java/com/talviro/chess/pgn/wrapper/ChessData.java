/*
 * Precomputes the bitboard tables a chess move generator reads, one bit per square with index rank
 * * 8 + file. The constructor fills pawn, en-passant, knight and king attack sets, file and rank
 * masks, rook and bishop rays, between-square masks and direction steps. It then calls initMagics
 * twice to build the sliding-piece tables. bishopAttacks and rookAttacks read those tables
 * afterwards: they hash the board occupancy with the per-square magic multiplier and shift to pick
 * a precomputed attack set. computeRayAttacks, onBoard, squareMask and addSquare are the helpers
 * the tables are built from.
 */
package com.talviro.chess.pgn.wrapper;

import java.util.HashMap;
import java.util.Map;

import util.BitScanner;

public class ChessData {

	public static enum Piece {
		NONE, PAWN, ROOK, KNIGHT, BISHOP, QUEEN, KING, MAXPIECES
	};

	/**
	 * First index is the side: entries at 0 hold the two diagonal squares one rank up, entries at
	 * 1 the two one rank down; off-board targets are left out.
	 */
	public long[][] pawnAttacks = new long[2][64];
	/**
	 * Filled only for squares 32-39 (index 0) and 24-31 (index 1); every other entry stays 0.
	 */
	public long[][] enPassantAttacks = new long[2][64];
	public long[] knightAttacks = new long[64];
	public long[] kingAttacks = new long[64];
	public long[] fileMasks = new long[8];
	public long[] rankMasks = new long[8];
	/**
	 * Both of these hold whole ranks: ranks 1 and 8 here, ranks 2 and 7 in the next field.
	 */
	public long fileEdgeMask;
	public long fileNearEdgeMask;
	public long[] rookRays = new long[64];
	public long[] bishopRays = new long[64];
	/**
	 * Squares strictly between two squares on a shared rank, file or diagonal; zero for adjacent,
	 * equal or unaligned pairs.
	 */
	public long[][] betweenMasks = new long[64][64];
	/**
	 * Index step from the first square toward the second (±1, ±7, ±8, ±9), or 0 when the squares
	 * share no line or are equal.
	 */
	public int[][] directions = new int[64][64];

	public long[] rookMagics = { 756607761056301088L, 4917965982829391872L,
			-9187308055195215744L, 252227969560612864L, 1873504042192277572L,
			4683744712145502216L, -7710155964921380608L, 72060078754236160L,
			140880296050688L, 36239972015016000L, 288793611754082336L,
			-7466405197325926320L, 281562084086016L, 7219973898715005952L,
			288511855423520780L, 703743277449344L, -8016406786955268030L,
			4616189892934762561L, 845524712292416L, 738733825827278848L,
			81910317868647472L, 10133648984637568L, 27025995828578306L,
			24807181388087505L, 4611826895502458880L, 290517918687560456L,
			436853014294175744L, 3891391591680573472L, 8798240768384L,
			54608346652868736L, 36037885170811138L, 4621327094725559297L,
			18020034588704898L, 794920529348804608L, 38984971611803648L,
			4611765185420464128L, 653444742557733889L, -9067434693565081452L,
			4616304006254301322L, 5089704017996L, 2305983773545627684L,
			1478940450466431008L, 282162185437249L, 36310615627333664L,
			145241122350858244L, 563259460157452L, 77124178800672772L,
			2533275872591874L, 306325047602086400L, -8570279653420302272L,
			7206920489413936256L, 5440992801384890624L, 290490978518433920L,
			4400196747392L, -9069114948960754688L, 4611734676179550720L,
			72093878194930306L, 1299358895885811745L, 3603162595299696641L,
			1424967491126529L, 72339077738795013L, 563518231807746L,
			4505833060814860L, 4684308548237328530L };
	/**
	 * Sized to the sum of 1 << (64 - rookShifts[s]) over all squares: 4 corners × 4096 + 24 edges
	 * × 2048 + 36 inner × 1024 = 102400.
	 */
	public long[] rookTable = new long[102400];
	public int[] rookShifts = { 52, 53, 53, 53, 53, 53, 53, 52, 53, 54, 54,
			54, 54, 54, 54, 53, 53, 54, 54, 54, 54, 54, 54, 53, 53, 54, 54, 54,
			54, 54, 54, 53, 53, 54, 54, 54, 54, 54, 54, 53, 53, 54, 54, 54, 54,
			54, 54, 53, 53, 54, 54, 54, 54, 54, 54, 53, 52, 53, 53, 53, 53, 53,
			53, 52 };
	public long[] rookMasks = new long[64];
	public int[] rookOffsets = new int[64];

	public long[] bishopMagics = { 306249795545277056L, 1162212637740662848L,
			289360676286103624L, 5243390635171676304L, 2882603104200097792L,
			4683893164334123008L, 108369034312966208L, -7998111183991206400L,
			1315196812053775361L, 2305865171916357668L, 17609404534784L,
			72625234104025600L, -9149044466163572736L, -6304897082691944378L,
			4613938402373935104L, 27171286031832064L, 73254000197371920L,
			2814889423077888L, 4515730770891008L, 1134704608805121L,
			19140850330107904L, 35330409635840L, 5766296684326815752L,
			35185530243074L, 37735239604241921L, -6340496485803545598L,
			36100342987360512L, 563639429922976L, -7349592017379246080L,
			11259548875620480L, 148902530494497815L, 288512132585228294L,
			36680056869494790L, 5642702541828096L, 39754220437632L,
			54641884442132992L, 2607584742593274368L, 1157442701017251904L,
			-9133013067477415870L, 143076114908165L, -9219989259404965884L,
			5333392267665213472L, 9576754884907520L, 243352993028900865L,
			612947504647898112L, 27056971119068192L, 1298237361628779520L,
			2278464086360128L, 28151908957946880L, 864973187564767744L,
			578713668826696704L, 288309750402252864L, 36029140650033236L,
			4611699299675931792L, 4591564869607496L, 1157442705014538240L,
			109989843701824L, 11003723073600L, 37155258123751426L,
			72075753168315402L, 297307978783131144L, -8268570415630114560L,
			5332297169252787209L, 722917911187031552L };
	public int[] bishopShifts = { 58, 59, 59, 59, 59, 59, 59, 58, 59, 59, 59,
			59, 59, 59, 59, 59, 59, 59, 57, 57, 57, 57, 59, 59, 59, 59, 57, 55,
			55, 57, 59, 59, 59, 59, 57, 55, 55, 57, 59, 59, 59, 59, 57, 57, 57,
			57, 59, 59, 59, 59, 59, 59, 59, 59, 59, 59, 58, 59, 59, 59, 59, 59,
			59, 58 };
	public long[] bishopMasks = new long[64];
	public int[] bishopOffsets = new int[64];
	/**
	 * Likewise sized from bishopShifts: 4 × 64 + 44 × 32 + 12 × 128 + 4 × 512 = 5248 slots.
	 */
	public long[] bishopTable = new long[5248];

	/**
	 * MAXPIECES has no mapping in either direction, and 'X' stands for NONE.
	 */
	public static final Map<Character, Piece> charToPiece = new HashMap<Character, Piece>() {
		{
			put('X', Piece.NONE);
			put('P', Piece.PAWN);
			put('R', Piece.ROOK);
			put('N', Piece.KNIGHT);
			put('B', Piece.BISHOP);
			put('Q', Piece.QUEEN);
			put('K', Piece.KING);
		}
	};

	public static final Map<Piece, Character> pieceToChar = new HashMap<Piece, Character>() {
		{
			put(Piece.NONE, 'X');
			put(Piece.PAWN, 'P');
			put(Piece.ROOK, 'R');
			put(Piece.KNIGHT, 'N');
			put(Piece.BISHOP, 'B');
			put(Piece.QUEEN, 'Q');
			put(Piece.KING, 'K');
		}
	};

	public static final BitScanner bitScanner = new BitScanner();

	// # Board squares are assumed to have the following orientation,
	// # with square index = rank * 8 + file
	// #
	// # black side (8)
	// # 8 | 56 57 58 59 60 61 62 63
	// # 7 | 48 49 50 51 52 53 54 55
	// # 6 | 40 41 42 43 44 45 46 47
	// # 5 | 32 33 34 35 36 37 38 39
	// # 4 | 24 25 26 27 28 29 30 31
	// # 3 | 16 17 18 19 20 21 22 23
	// # 2 | 8 9 10 11 12 13 14 15
	// # 1 | 0 1 2 3 4 5 6 7
	// # +----------------------------
	// # a b c d e f g h
	// # white side (1)
	public ChessData() {

		// # pawn attacks from a given square
		for (int square = 0; square < 64; square++) {
			// Example: square 29 gives file 5 and rank 3.
			int file = square & 7;
			int rank = square >> 3;

			long mask = 0;

			// # pawn attacks
			mask = addSquare(file - 1, rank + 1, mask);
			mask = addSquare(file + 1, rank + 1, mask);
			pawnAttacks[0][square] = mask;

			// Restarts from 0 so the side-1 mask holds only the two squares one rank down.
			mask = addSquare(file - 1, rank - 1, 0);
			mask = addSquare(file + 1, rank - 1, mask);
			pawnAttacks[1][square] = mask;
		}

		// # en-passant attacks
		for (int file = 0; file <= 7; file++) {
			long mask = addSquare(file - 1, 4, 0);
			mask = addSquare(file + 1, 4, mask);
			// Neighbours on the same rank are stored under the centre square; for file 0 only
			// square 33 is set, because file -1 is off the board.
			enPassantAttacks[0][file + (32)] = mask;

			mask = addSquare(file - 1, 3, 0);
			mask = addSquare(file + 1, 3, mask);
			enPassantAttacks[1][file + (24)] = mask;
		}
		// # knight attacks from a given square
		for (int square = 0; square < 64; square++) {
			int file = square & 7;
			int rank = square >> 3;

			long mask = 0;

			// Eight offsets; addSquare drops those off the board, so a corner square keeps just
			// two.
			mask = addSquare(file - 2, rank + 1, mask);
			mask = addSquare(file - 1, rank + 2, mask);
			mask = addSquare(file + 1, rank + 2, mask);
			mask = addSquare(file + 2, rank + 1, mask);
			mask = addSquare(file + 2, rank - 1, mask);
			mask = addSquare(file - 1, rank - 2, mask);
			mask = addSquare(file + 1, rank - 2, mask);
			mask = addSquare(file - 2, rank - 1, mask);

			knightAttacks[square] = mask;
		}

		// # initialize the king attack table
		for (int square = 0; square < 64; square++) {
			int file = square & 7;
			int rank = square >> 3;
			long mask = 0;

			// # squares horizontally
			mask = addSquare(file - 1, rank, mask);
			mask = addSquare(file + 1, rank, mask);

			// # squares vertically/diagonally
			for (int i = 0; i < 2; i++) {
				int row = i == 0 ? 1 : -1;
				mask = addSquare(file - 1, rank + row, mask);
				mask = addSquare(file, rank + row, mask);
				mask = addSquare(file + 1, rank + row, mask);
			}

			kingAttacks[square] = mask;
		}

		// # initialize the file and rank masks
		long mask = 0x0101010101010101L;

		for (int file = 0; file < 8; file++) {
			// The start value sets bit 0 of every byte, which is file a; each shift moves it one
			// file right.
			fileMasks[file] = mask;
			mask <<= 1;
		}

		mask = 0xFF;

		for (int rank = 0; rank < 8; rank++) {
			rankMasks[rank] = mask;
			mask <<= 8;
		}

		// first and last rank
		fileEdgeMask = rankMasks[0] | rankMasks[7];
		// second and second-to-last rank
		fileNearEdgeMask = rankMasks[1] | rankMasks[rankMasks.length - 2];

		// # initialize the ray attacks
		for (int square = 0; square < 64; square++) {
			int file = square & 7;
			int rank = square >> 3;

			mask = 0;

			// # left
			int cursor = file;

			// The cursor moves before adding, so the start square is never included, and the final
			// step off the board adds nothing because addSquare skips it.
			while (onBoard(cursor, rank)) {
				cursor--;
				mask = addSquare(cursor, rank, mask);
			}

			// # right
			cursor = file;

			while (onBoard(cursor, rank)) {
				cursor++;
				mask = addSquare(cursor, rank, mask);
			}

			// # up
			cursor = rank;

			while (onBoard(file, cursor)) {
				cursor++;
				mask = addSquare(file, cursor, mask);
			}

			// # down
			cursor = rank;

			while (onBoard(file, cursor)) {
				cursor--;
				mask = addSquare(file, cursor, mask);
			}

			rookRays[square] = mask;
		}

		for (int square = 0; square < 64; square++) {
			int file = square & 7;
			int rank = square >> 3;

			for (int dest = 0; dest < 64; dest++) {
				int dfile = dest & 7;
				int drank = dest >> 3;

				long betweenMask = 0;

				// The do/while(false) lets break leave the case analysis early; every path still
				// reaches the store below.
				do {
					if (file == dfile) {
						// Comparing with drank - 1 rather than drank leaves adjacent squares with
						// an empty mask.
						if (rank < drank - 1) {
							for (int s = rank + 1; s < drank; s++)
								betweenMask |= squareMask(dfile, s);
						} else if (rank > drank + 1) {
							for (int s = rank - 1; s > drank; s--)
								betweenMask |= squareMask(dfile, s);
						}
						break;
					}

					if (rank == drank) {
						if (file < dfile - 1) {
							for (int s = file + 1; s < dfile; s++)
								betweenMask |= squareMask(s, drank);
						} else if (file > dfile + 1) {
							for (int s = file - 1; s > dfile; s--)
								betweenMask |= squareMask(s, drank);
						}
						break;
					}

					int df = Math.abs(file - dfile);
					int dr = Math.abs(rank - drank);

					// Not on a shared rank, file or diagonal, so the mask stays 0.
					if (df != dr)
						break;

					// Example: square 0 to 27 has df = dr = 3 and takes the third branch, setting
					// squares 9 and 18.
					if (file < dfile - 1 && rank > drank + 1) {
						for (int s = 1; s <= df - 1; s++)
							betweenMask |= squareMask(file + s, rank - s);
					} else if (file > dfile + 1 && rank > drank + 1) {
						for (int s = 1; s <= df - 1; s++)
							betweenMask |= squareMask(file - s, rank - s);
					} else if (file < dfile - 1 && rank < drank - 1) {
						for (int s = 1; s <= df - 1; s++)
							betweenMask |= squareMask(file + s, rank + s);
					} else if (file > dfile + 1 && rank < drank - 1) {
						for (int s = 1; s <= df - 1; s++)
							betweenMask |= squareMask(file - s, rank + s);
					}
				} while (false);

				betweenMasks[square][dest] = betweenMask;
			}
		}

		// # initialize the ray attacks
		for (int square = 0; square < 64; square++) {
			int file = square & 7;
			int rank = square >> 3;

			mask = 0;

			// # left + up
			int rayFile = file;
			int rayRank = rank;

			while (onBoard(rayFile, rayRank)) {
				rayFile--;
				rayRank++;
				mask = addSquare(rayFile, rayRank, mask);
			}

			// # right + up
			rayFile = file;
			rayRank = rank;

			while (onBoard(rayFile, rayRank)) {
				rayFile++;
				rayRank++;
				mask = addSquare(rayFile, rayRank, mask);
			}

			// # left + down
			rayFile = file;
			rayRank = rank;

			while (onBoard(rayFile, rayRank)) {
				rayFile--;
				rayRank--;
				mask = addSquare(rayFile, rayRank, mask);
			}

			// # right + down
			rayFile = file;
			rayRank = rank;

			while (onBoard(rayFile, rayRank)) {
				rayFile++;
				rayRank--;
				mask = addSquare(rayFile, rayRank, mask);
			}

			bishopRays[square] = mask;

		}

		for (int square = 0; square < 64; square++) {
			int file = square & 7;
			int rank = square >> 3;

			for (int dest = 0; dest < 64; dest++) {
				int df = dest & 7;
				int dr = dest >> 3;

				// Example: from 0 to 27 gives 9, the amount added to the index to move one square
				// toward dest.
				int dir = 0; // # illegal
				if (file == df) {
					if (rank < dr) {
						dir = 8; // # up
					} else if (rank > dr) {
						dir = -8; // # down
					} else {
						dir = 0; // # ILLEGAL
					}
				}

				else if (rank == dr) {
					if (file < df) {
						dir = 1; // # right
					} else if (file > df) {
						dir = -1; // # left
					} else {
						dir = 0; // # ILLEGAL
					}
				}

				else if (Math.abs(file - df) == Math.abs(rank - dr)) {
					if (file > df && rank < dr) {
						dir = 7; // # NW
					} else if (file < df && rank < dr) {
						dir = 9; // # NE
					} else if (file < df && rank > dr) {
						dir = -7; // # SE
					} else if (file > df && rank > dr) {
						dir = -9; // # SW
					} else {
						dir = 0; // # ILLEGAL
					}
				} else {
					dir = 0; // # ILLEGAL
				}

				directions[square][dest] = dir;
			}
		}

		// Bishop deltas are the four diagonal steps and rook deltas the four orthogonal ones; the
		// shift arrays fix how many slots each square gets.
		initMagics(bishopTable, bishopOffsets, bishopMasks, bishopShifts,
				bishopMagics, new int[] { 9, 7, -7, -9 });
		initMagics(rookTable, rookOffsets, rookMasks, rookShifts, rookMagics,
				new int[] { 1, -1, 8, -8 });
	}

	/**
	 * Keeps only the blockers inside the square's relevant mask, multiplies by its magic, and uses
	 * the top 64 - shift bits as an index into the block starting at bishopOffsets[index].
	 */
	public long bishopAttacks(int index, long occ) {
		return bishopTable[bishopOffsets[index]
				+ (int) ((((occ & bishopMasks[index]) * bishopMagics[index]) >>> (bishopShifts[index])))];
	}

	/**
	 * Same lookup as bishopAttacks, over the rook tables.
	 */
	public long rookAttacks(int index, long occ) {
		return rookTable[rookOffsets[index]
				+ (int) ((((occ & rookMasks[index]) * rookMagics[index]) >>> (rookShifts[index])))];
	}

	public final void initMagics(long[] table, int[] offsets, long[] masks,
			int[] magicShifts, long[] magics, int[] deltas) {
		// bScans carries the scanner state from one nextSquare call to the next across the whole
		// build.
		int index = 0, type = 1, offset = 0;
		long occ = 0, bScans = 0;

		for (int square = 0; square < 64; square++) {
			// Each square gets a contiguous block of maxIndex slots starting here.
			offsets[square] = offset;

			// # initialize the mask for 'square'
			masks[square] = computeRayAttacks(square, 0, deltas, 1, 6, 1, 6);

			// Example: shift 52 gives 4096 = 2^12, one slot per subset of those 12 squares.
			int maxIndex = 1 << (64 - magicShifts[square]);

			// # for each combination of bits in the mask
			for (index = 0; index < maxIndex; index++) {
				type = 1;
				occ = 0;

				for (long mask = masks[square]; mask != 0;) {
					BitScanner.ScanResult res = bitScanner.nextSquare(mask, bScans);
					mask = res.remaining;
					bScans = res.state;

					int bSquare = res.square;

					if ((type & index) != 0)
						occ |= (1L << bSquare);

					type <<= 1;
				}

				// Stores the full attack set with bounds 0..7, so rays reach the board edge and
				// include the first blocker.
				table[offset
						+ (int) (((occ * magics[square]) >>> (magicShifts[square])))] = computeRayAttacks(
						square, occ, deltas, 0, 7, 0, 7);
			}

			offset += maxIndex;
		}
	}

	public final long computeRayAttacks(int square, long occ, int[] deltas,
			int fileMin, int fileMax, int rankMin, int rankMax) {
		long attacks = 0;
		int df = 0;
		int dr = 0;
		int r = square / 8;
		int f = square % 8;
		int nf, nr;

		for (int i = 0; i < 4; i++) {
			// The expression parses as ((d + 9) & 7) - 1 and yields the file step: 9 → 1, 7 → -1,
			// 8 → 0, -1 → -1. Integer division truncates to the rank step: -9 → -1, 1 → 0, 8 → 1.
			df = (deltas[i] + 9 & 7) - 1;
			dr = deltas[i] / 7;

			nf = f + df;
			nr = r + dr;

			// Only the axes that move are bounds-checked, so with bounds 1..6 a rook on rank 0
			// still walks along rank 0.
			while ((df == 0 || (nf >= fileMin && nf <= fileMax))
					&& (dr == 0 || (nr >= rankMin && nr <= rankMax))) {
				long sq = 1L << (nr * 8 + nf);

				attacks |= sq;

				// The blocking square is added before stopping, so it stays part of the attack
				// set.
				if ((occ & sq) != 0)
					break;
				nf += df;
				nr += dr;
			}
		}
		return attacks;
	}

	/**
	 * is passed square on board?
	 */
	public final boolean onBoard(int file, int rank) {
		// Any bit above the low three means below 0 or above 7, and negatives such as -1 have
		// those bits set.
		return ((file & ~7) | (rank & ~7)) == 0;
	}

	public final long squareMask(int file, int rank) {
		// No bounds check; callers pass on-board coordinates or go through addSquare.
		return (1L << ((rank << 3) + file));
	}

	public final long addSquare(int file, int rank, long mask) {
		if (!onBoard(file, rank))
			return mask;
		return mask | squareMask(file, rank);
	}

}

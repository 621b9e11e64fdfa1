/*
 * Holds one position as a flat 64-int array with side, castling rook squares, en passant square
 * and clocks, and answers every rules question by scanning that array. Moves come from
 * pseudoLegalMoves and are filtered by getLegalMoves, which plays each on a copy with makeMove and
 * tests the mover's king with isAttacked; doMove, parseMove, toSan and isDelayable all work from
 * that legal list. Castling is stored as rook squares rather than flags, so standard chess and
 * Chess960 share one path through setCastling, addCastling and makeMove.
 */
package com.talviro.chess.pgn.wrapper;

import com.talviro.util.Optional;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A chess position with its rules: FEN in and out, legal moves (Chess960 castling too), SAN and
 * UCI notation, check and the endings. Squares are rank * 8 + file; a piece code is the
 * ChessData.Piece ordinal plus 128 for black; colour 0 is white, 1 black, -1 empty.
 * equals and hashCode compare placement, side to move, castling rights and en passant square,
 * not the clocks.
 */
public class ChessPosition implements Serializable {

    public static final String START_FEN = "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1";

    /**
     * These must equal the ChessData.Piece ordinals, because codes are built from ordinals and
     * read back through Piece.values().
     */
    private static final int PAWN = 1, ROOK = 2, KNIGHT = 3, BISHOP = 4, QUEEN = 5, KING = 6;
    /**
     * Each pair is a file step followed by a rank step.
     */
    private static final int[][] KNIGHT_STEPS = {{1, 2}, {2, 1}, {2, -1}, {1, -2}, {-1, -2}, {-2, -1}, {-2, 1}, {-1, 2}};
    private static final int[][] KING_STEPS = {{1, 0}, {1, 1}, {0, 1}, {-1, 1}, {-1, 0}, {-1, -1}, {0, -1}, {1, -1}};
    private static final int[][] ROOK_DIRS = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
    private static final int[][] BISHOP_DIRS = {{1, 1}, {1, -1}, {-1, 1}, {-1, -1}};
    /**
     * A promoting pawn move is generated once per piece in this order, queen first.
     */
    private static final ChessData.Piece[] PROMOTIONS = {ChessData.Piece.QUEEN, ChessData.Piece.ROOK,
            ChessData.Piece.BISHOP, ChessData.Piece.KNIGHT};
    private static final Pattern UCI_MOVE = Pattern.compile("([a-h][1-8])([a-h][1-8])([qrbnQRBN]?)");
    /**
     * Groups: piece letter, origin file, origin rank, target square, promotion piece; the capture
     * mark and "=" are optional and not checked.
     */
    private static final Pattern SAN_MOVE = Pattern.compile("([KQRBN])?([a-h])?([1-8])?x?([a-h][1-8])(?:=?([QRBNqrbn]))?");

    private int[] board = new int[64];
    private int side;
    /** Castling rook squares by colour; index 0 the king side (h side), 1 the queen side; -1 none. */
    private int[][] castleRooks = {{-1, -1}, {-1, -1}};
    /**
     * The square a pawn can be taken on en passant, -1 when there is none.
     */
    private int ep = -1;
    private int halfMoveClock;
    /**
     * Half-moves since the game's start; its parity matches side, and ply / 2 + 1 is the FEN move
     * number.
     */
    private int ply;
    /**
     * Set by setCastling whenever a right uses a non-standard king or rook file; nothing in the
     * class clears it.
     */
    private boolean chess960;

    public ChessPosition() {
        this(START_FEN);
    }

    public ChessPosition(ChessPosition p) {
        // The arrays are copied, so moves played on the copy leave this position alone;
        // getLegalMoves and toSan depend on that.
        board = p.board.clone();
        side = p.side;
        castleRooks = new int[][]{p.castleRooks[0].clone(), p.castleRooks[1].clone()};
        ep = p.ep;
        halfMoveClock = p.halfMoveClock;
        ply = p.ply;
        chess960 = p.chess960;
    }

    /**
     * Reads FEN, X-FEN or Shredder-FEN. Missing clock fields default to 0 and 1.
     */
    public ChessPosition(String fen) {
        if (fen == null)
            throw new IllegalArgumentException("no FEN");
        // Fields are split on any run of whitespace; only the placement field is required.
        String[] f = fen.trim().split("\\s+");
        String[] ranks = f[0].split("/");
        if (ranks.length != 8)
            throw new IllegalArgumentException("bad FEN: " + fen);
        for (int i = 0; i < 8; i++) {
            // FEN lists rank 8 first, so line i fills rank 7 - i.
            int rank = 7 - i, file = 0;
            for (char c : ranks[i].toCharArray()) {
                if (c >= '1' && c <= '8') {
                    // A digit skips that many empty squares.
                    file += c - '0';
                    continue;
                }
                ChessData.Piece p = ChessData.charToPiece.get(Character.toUpperCase(c));
                // Checking the file before writing keeps an overlong rank from spilling onto the
                // next one.
                if (p == null || p == ChessData.Piece.NONE || file > 7)
                    throw new IllegalArgumentException("bad FEN: " + fen);
                board[rank * 8 + file++] = PieceCodes.codeFor(p.ordinal(), Character.isLowerCase(c) ? 1 : 0);
            }
            // Every rank must cover exactly eight files.
            if (file != 8)
                throw new IllegalArgumentException("bad FEN: " + fen);
        }
        if (f.length > 1 && !f[1].equals("w") && !f[1].equals("b"))
            throw new IllegalArgumentException("bad FEN: " + fen);
        // Without a side field white moves.
        side = f.length > 1 && f[1].equals("b") ? 1 : 0;
        // Castling is read after the board, since setCastling looks up kings and rooks on it.
        setCastling(f.length > 2 ? f[2] : "-");
        if (f.length > 3 && !f[3].equals("-")) {
            ep = squareOf(f[3]);
            if (ep < 0)
                throw new IllegalArgumentException("bad FEN: " + fen);
        }
        // A non-numeric clock makes parseInt throw NumberFormatException.
        halfMoveClock = f.length > 4 ? Integer.parseInt(f[4]) : 0;
        int fullMove = f.length > 5 ? Integer.parseInt(f[5]) : 1;
        // Example: "b" with move 1 gives ply 1, "w" with move 10 gives 18; a move number of 0
        // counts as 1.
        ply = 2 * (Math.max(fullMove, 1) - 1) + side;
    }

    /**
     * A scanned board of 64 codes: white to move, castling where king and rooks stand on their
     * standard squares.
     */
    public ChessPosition(int[] squares) {
        // copyOf pads a short array with empty squares and cuts a long one; side, clocks and en
        // passant keep their defaults.
        board = Arrays.copyOf(squares, 64);
        String c = "";
        // Only the standard squares e1, h1, a1, e8, h8 and a8 are looked at.
        if (board[4] == KING) {
            if (board[7] == ROOK) c += "K";
            if (board[0] == ROOK) c += "Q";
        }
        if (board[60] == KING + 128) {
            if (board[63] == ROOK + 128) c += "k";
            if (board[56] == ROOK + 128) c += "q";
        }
        setCastling(c.isEmpty() ? "-" : c);
    }

    /**
     * The start position of Chess960 with the given number (0..959, 518 is the standard one).
     */
    public static String chess960Fen(int id) {
        // The id is read in mixed radix 4, 4, 6, 10. Example: 518 % 4 = 2 puts one bishop on file
        // index 5 (f); 129 % 4 = 1 puts the other on 2 (c); 32 % 6 = 2 puts the queen on the third
        // empty square (d); 5 picks knights {1, 3}, landing on b and g; rook, king, rook then fill
        // a, e and h.
        char[] rank = new char[8];
        int n = id;
        // One bishop gets an odd file index and the other an even one, so they stand on opposite
        // colours.
        rank[2 * (n % 4) + 1] = 'b';
        n /= 4;
        rank[2 * (n % 4)] = 'b';
        n /= 4;
        placeOnEmpty(rank, n % 6, 'q');
        n /= 6;
        // The ten ways to choose two of the five squares still empty.
        int[][] knights = {{0, 1}, {0, 2}, {0, 3}, {0, 4}, {1, 2}, {1, 3}, {1, 4}, {2, 3}, {2, 4}, {3, 4}};
        // The higher knight goes first, so the lower one keeps its index among the empty squares.
        placeOnEmpty(rank, knights[n][1], 'n');
        placeOnEmpty(rank, knights[n][0], 'n');
        // Rook, king, rook take the last three empty squares in order, so the king always stands
        // between the rooks.
        placeOnEmpty(rank, 0, 'r');
        placeOnEmpty(rank, 0, 'k');
        placeOnEmpty(rank, 0, 'r');
        String black = new String(rank);
        // "KQkq" fits every layout because setCastling maps K and Q to the outermost rook on each
        // side of the king.
        return black + "/pppppppp/8/8/8/8/PPPPPPPP/" + black.toUpperCase() + " w KQkq - 0 1";
    }

    private static void placeOnEmpty(char[] rank, int index, char piece) {
        for (int i = 0; i < 8; i++) {
            // The index counts empty squares only. Example: with squares 2 and 5 taken, index 3
            // lands on square 4.
            if (rank[i] == 0 && index-- == 0) {
                rank[i] = piece;
                return;
            }
        }
    }

    private static int squareOf(String name) {
        // Gives -1 for anything but a file a-h followed by a rank 1-8.
        if (name.length() != 2 || name.charAt(0) < 'a' || name.charAt(0) > 'h' || name.charAt(1) < '1' || name.charAt(1) > '8')
            return -1;
        return (name.charAt(1) - '1') * 8 + name.charAt(0) - 'a';
    }

    private static int colorOf(int code) {
        // Bit 128 marks black, so codes 128 and above are black and 0 is empty.
        return code == 0 ? -1 : (code >= 128 ? 1 : 0);
    }

    // ---- board and FEN ----

    public String getFen() {
        StringBuilder sb = new StringBuilder();
        // Ranks run from 8 down to 1, as FEN writes them.
        for (int rank = 7; rank >= 0; rank--) {
            int empty = 0;
            for (int file = 0; file < 8; file++) {
                int code = board[rank * 8 + file];
                if (code == 0) {
                    empty++;
                    continue;
                }
                // A pending run of empty squares is written before the piece, then reset.
                if (empty > 0) sb.append(empty);
                empty = 0;
                // Masking with 127 drops the colour bit to leave the Piece ordinal.
                char c = ChessData.pieceToChar.get(ChessData.Piece.values()[code & 127]);
                sb.append(code >= 128 ? Character.toLowerCase(c) : c);
            }
            if (empty > 0) sb.append(empty);
            if (rank > 0) sb.append('/');
        }
        sb.append(side == 0 ? " w " : " b ");
        String castling = castlingString();
        sb.append(castling.isEmpty() ? "-" : castling);
        sb.append(' ').append(ep < 0 ? "-" : ChessMove.squareName(ep));
        // Example: ply 0 or 1 writes move 1, ply 2 writes move 2.
        sb.append(' ').append(halfMoveClock).append(' ').append(ply / 2 + 1);
        return sb.toString();
    }

    public String toFen() {
        return getFen();
    }

    /**
     * X-FEN rights: K/Q for the outermost rook on that side, else the rook's file letter.
     */
    private String castlingString() {
        StringBuilder sb = new StringBuilder();
        for (int color = 0; color < 2; color++) {
            for (int s = 0; s < 2; s++) {
                int rook = castleRooks[color][s];
                if (rook < 0) continue;
                // Example: with the king on e1 and rooks on g1 and h1, a right on the h1 rook
                // writes K but one on the g1 rook writes G, because h1 is the outermost.
                char c = rook == outermostRook(color, s) ? (s == 0 ? 'K' : 'Q') : (char) ('A' + (rook & 7));
                sb.append(color == 0 ? c : Character.toLowerCase(c));
            }
        }
        return sb.toString();
    }

    private int outermostRook(int color, int s) {
        int king = getKingSquare(color);
        int back = color * 56;
        // Without its king on the back rank a colour has no outermost rook.
        if (king < 0 || king >> 3 != color * 7) return -1;
        int rook = ROOK + 128 * color;
        if (s == 0) {
            // The king side scans from the h file inward and the queen side from the a file,
            // stopping at the first rook of that colour.
            for (int q = back + 7; q > king; q--) if (board[q] == rook) return q;
        } else {
            for (int q = back; q < king; q++) if (board[q] == rook) return q;
        }
        return -1;
    }

    /**
     * Sets the rights from the FEN castling field ("KQkq", X-FEN or Shredder letters, or "-").
     * Rights naming no rook of that colour are dropped.
     */
    public void setCastling(String rights) {
        // Starts from no rights, so the call replaces the rights rather than adding to them.
        castleRooks = new int[][]{{-1, -1}, {-1, -1}};
        if (rights.equals("-"))
            return;
        for (char c : rights.toCharArray()) {
            int color = Character.isUpperCase(c) ? 0 : 1;
            char u = Character.toUpperCase(c);
            int king = getKingSquare(color);
            // A colour whose king is not on its back rank gets no rights.
            if (king < 0 || king >> 3 != color * 7)
                continue;
            int s, rook;
            if (u == 'K' || u == 'Q') {
                s = u == 'K' ? 0 : 1;
                rook = outermostRook(color, s);
            } else if (u >= 'A' && u <= 'H') {
                rook = color * 56 + (u - 'A');
                // The side follows the rook's file compared with the king's. Example: king on f1
                // with letter B names the b1 rook, a queen-side right.
                s = (rook & 7) > (king & 7) ? 0 : 1;
                // A file letter whose square holds no rook of that colour is dropped.
                if (board[rook] != ROOK + 128 * color) rook = -1;
            } else {
                // Any other character, such as a digit, throws.
                throw new IllegalArgumentException("bad castling rights: " + rights);
            }
            if (rook >= 0) {
                castleRooks[color][s] = rook;
                // Any right other than king on e with rook on a or h marks the position as
                // Chess960.
                if ((king & 7) != 4 || (rook & 7) != (s == 0 ? 7 : 0))
                    chess960 = true;
            }
        }
    }

    public boolean isChess960() {
        return chess960;
    }

    public int[] getSquares() {
        // A copy, so callers cannot change the board through it.
        return board.clone();
    }

    public int[] getBoard() {
        return getSquares();
    }

    public int[] getBoardState() {
        return getSquares();
    }

    public int[] toSquares() {
        return getSquares();
    }

    public void setBoard(int[] squares) {
        // Only the placement changes; castling rights and en passant square stay as they are until
        // normalize is called.
        board = Arrays.copyOf(squares, 64);
    }

    /** The piece code on a square; 0 (empty) off the board, where the board view's touches may point. */
    public int getPiece(int square) {
        return square < 0 || square > 63 ? 0 : board[square];
    }

    public void setPiece(int square, int code) {
        board[square] = code;
    }

    public ChessData.Piece getPieceType(int square) {
        return ChessData.Piece.values()[getPiece(square) & 127];
    }

    public int getPieceColor(int square) {
        return colorOf(getPiece(square));
    }

    public int getKingSquare(int color) {
        // The lowest-numbered king of that colour, -1 when there is none.
        for (int q = 0; q < 64; q++)
            if (board[q] == KING + 128 * color) return q;
        return -1;
    }

    // ---- state ----

    public int getSideToMove() {
        return side;
    }

    public int getToPlay() {
        return side;
    }

    public int getColorToMove() {
        return side;
    }

    public void setSideToMove(int color) {
        // ply moves by the same amount as side, so its parity still tracks the side. Example: ply
        // 4 with white to move, set to black, gives ply 5.
        ply += color - side;
        side = color;
    }

    public int getEnPassantSquare() {
        return ep;
    }

    public void setEnPassantSquare(int square) {
        ep = square;
    }

    public int getPlyNumber() {
        return ply;
    }

    public void setPly(int ply) {
        this.ply = ply;
    }

    public int getHalfMoveClock() {
        return halfMoveClock;
    }

    public boolean canWhiteCastleKingside() {
        return castleRooks[0][0] >= 0;
    }

    public boolean canWhiteCastleQueenside() {
        return castleRooks[0][1] >= 0;
    }

    public boolean canBlackCastleKingside() {
        return castleRooks[1][0] >= 0;
    }

    public boolean canBlackCastleQueenside() {
        return castleRooks[1][1] >= 0;
    }

    /**
     * Drops castling rights whose king is not on its back rank or whose rook is gone or on the
     * wrong side of the king.
     */
    public void updateCastlingRights() {
        for (int color = 0; color < 2; color++) {
            int king = getKingSquare(color);
            for (int s = 0; s < 2; s++) {
                int rook = castleRooks[color][s];
                if (rook < 0) continue;
                // A right survives only while the king is on its back rank, the rook still stands
                // on its square, and that rook lies on the side its index names.
                if (king < 0 || king >> 3 != color * 7 || board[rook] != ROOK + 128 * color
                        || ((rook & 7) > (king & 7)) != (s == 0))
                    castleRooks[color][s] = -1;
            }
        }
    }

    private boolean enPassantPossible() {
        // The square must be empty and on the sixth rank when white moves (the third for black).
        if (ep < 0 || ep >> 3 != (side == 0 ? 5 : 2) || board[ep] != 0)
            return false;
        int dir = side == 0 ? 8 : -8;
        // The pawn that just made the double step must stand in front of the square, and the
        // square it came from must be empty.
        if (board[ep - dir] != PAWN + 128 * (1 - side) || board[ep + dir] != 0)
            return false;
        int pawn = PAWN + 128 * side, behind = ep - dir, file = ep & 7;
        // Example: with ep on e6, a black pawn on e5 and a white pawn on d5, this is true.
        return (file > 0 && board[behind - 1] == pawn) || (file < 7 && board[behind + 1] == pawn);
    }

    /**
     * One king each, no pawn on the first or last rank, the side not to move not in check, and
     * consistent castling rights and en passant square.
     */
    public boolean isLegal() {
        int whiteKings = 0, blackKings = 0;
        for (int q = 0; q < 64; q++) {
            if (board[q] == KING) whiteKings++;
            if (board[q] == KING + 128) blackKings++;
            if ((board[q] & 127) == PAWN && (q < 8 || q >= 56)) return false;
        }
        if (whiteKings != 1 || blackKings != 1)
            return false;
        // The side not to move is in check when the side to move attacks its king.
        if (isAttacked(getKingSquare(1 - side), side))
            return false;
        if (ep >= 0) {
            int dir = side == 0 ? 8 : -8;
            if (ep >> 3 != (side == 0 ? 5 : 2) || board[ep] != 0 || board[ep - dir] != PAWN + 128 * (1 - side) || board[ep + dir] != 0)
                return false;
        }
        // updateCastlingRights runs on the live array, the result is compared with a saved copy,
        // and the copy is put back, so the test leaves the rights unchanged.
        int[][] rights = {castleRooks[0].clone(), castleRooks[1].clone()};
        updateCastlingRights();
        boolean same = Arrays.deepEquals(rights, castleRooks);
        castleRooks = rights;
        return same;
    }

    public boolean isValid() {
        return isLegal();
    }

    /**
     * Clears castling rights the placement cannot support and an en passant square no pawn can
     * take on.
     */
    public void normalize() {
        updateCastlingRights();
        if (!enPassantPossible())
            ep = -1;
    }

    public void prepare() {
        normalize();
    }

    // ---- attacks ----

    private boolean isAttacked(int square, int by) {
        if (square < 0) return false;
        int f = square & 7, r = square >> 3;
        // Pawns attack forward, so an attacking pawn of colour by stands one rank behind the
        // square from by's side. Example: a white pawn on d4 attacks e5.
        int pr = r - (by == 0 ? 1 : -1);
        for (int df = -1; df <= 1; df += 2)
            if (at(f + df, pr) == PAWN + 128 * by) return true;
        for (int[] s : KNIGHT_STEPS)
            if (at(f + s[0], r + s[1]) == KNIGHT + 128 * by) return true;
        for (int[] s : KING_STEPS)
            if (at(f + s[0], r + s[1]) == KING + 128 * by) return true;
        return slides(f, r, ROOK_DIRS, ROOK + 128 * by, QUEEN + 128 * by)
                || slides(f, r, BISHOP_DIRS, BISHOP + 128 * by, QUEEN + 128 * by);
    }

    private boolean slides(int f, int r, int[][] dirs, int piece, int queen) {
        for (int[] d : dirs) {
            for (int nf = f + d[0], nr = r + d[1]; nf >= 0 && nf < 8 && nr >= 0 && nr < 8; nf += d[0], nr += d[1]) {
                int code = board[nr * 8 + nf];
                if (code == piece || code == queen) return true;
                // Any piece, of either colour, blocks the ray.
                if (code != 0) break;
            }
        }
        return false;
    }

    /** The code at (file, rank), -1 off the board. */
    private int at(int f, int r) {
        // -1 keeps off-board points apart from empty squares (0) in the comparisons above.
        return f < 0 || f > 7 || r < 0 || r > 7 ? -1 : board[r * 8 + f];
    }

    // ---- move generation ----

    private ArrayList<ChessMove> pseudoLegalMoves() {
        // Own-king safety is not checked here; getLegalMoves filters for it.
        ArrayList<ChessMove> out = new ArrayList<>();
        int them = 1 - side;
        for (int sq = 0; sq < 64; sq++) {
            int code = board[sq];
            if (colorOf(code) != side) continue;
            int f = sq & 7, r = sq >> 3;
            switch (code & 127) {
                case PAWN: {
                    int dir = side == 0 ? 1 : -1, r1 = r + dir;
                    // Relies on no pawn standing on its last rank, as isLegal requires, since r1
                    // would then lie off the board.
                    if (board[r1 * 8 + f] == 0) {
                        addPawnMove(out, sq, r1 * 8 + f, false);
                        // The double step needs the start rank and both squares ahead empty.
                        if (r == (side == 0 ? 1 : 6) && board[(r1 + dir) * 8 + f] == 0)
                            out.add(new ChessMove(sq, (r1 + dir) * 8 + f, null, -1, false, false));
                    }
                    for (int df = -1; df <= 1; df += 2) {
                        int t = at(f + df, r1);
                        if (t < 0) continue;
                        int to = r1 * 8 + f + df;
                        // An en passant capture targets the empty ep square.
                        if (colorOf(t) == them || (to == ep && t == 0))
                            addPawnMove(out, sq, to, true);
                    }
                    break;
                }
                case KNIGHT:
                    steps(out, sq, KNIGHT_STEPS);
                    break;
                case KING:
                    steps(out, sq, KING_STEPS);
                    addCastling(out, sq);
                    break;
                case BISHOP:
                    rays(out, sq, BISHOP_DIRS);
                    break;
                case ROOK:
                    rays(out, sq, ROOK_DIRS);
                    break;
                case QUEEN:
                    rays(out, sq, BISHOP_DIRS);
                    rays(out, sq, ROOK_DIRS);
                    break;
            }
        }
        return out;
    }

    private void addPawnMove(ArrayList<ChessMove> out, int from, int to, boolean capture) {
        // A move to the first or last rank is added four times, once per promotion piece.
        if (to < 8 || to >= 56) {
            for (ChessData.Piece p : PROMOTIONS)
                out.add(new ChessMove(from, to, p, -1, capture, false));
        } else {
            out.add(new ChessMove(from, to, null, -1, capture, false));
        }
    }

    private void steps(ArrayList<ChessMove> out, int sq, int[][] steps) {
        int f = sq & 7, r = sq >> 3;
        for (int[] s : steps) {
            int t = at(f + s[0], r + s[1]);
            // at returns -1 off the board, so only empty squares and enemy pieces pass.
            if (t == 0 || (t > 0 && colorOf(t) != side))
                out.add(new ChessMove(sq, (r + s[1]) * 8 + f + s[0], null, -1, t > 0, false));
        }
    }

    private void rays(ArrayList<ChessMove> out, int sq, int[][] dirs) {
        int f = sq & 7, r = sq >> 3;
        for (int[] d : dirs) {
            for (int nf = f + d[0], nr = r + d[1]; nf >= 0 && nf < 8 && nr >= 0 && nr < 8; nf += d[0], nr += d[1]) {
                int t = board[nr * 8 + nf];
                // The ray stops before an own piece, and after adding the capture of an enemy one.
                if (t != 0 && colorOf(t) == side) break;
                out.add(new ChessMove(sq, nr * 8 + nf, null, -1, t != 0, false));
                if (t != 0) break;
            }
        }
    }

    /**
     * Castling as in Chess960: king to the g or c file, rook to the f or d file; every square
     * both cross must be empty but for the two, and the king may not stand on or cross an
     * attacked square. A rook that shielded the king's target is caught by the legality test.
     */
    private void addCastling(ArrayList<ChessMove> out, int king) {
        // Example: standard white king side with king e1 (4), rook h1 (7), targets g1 (6) and f1
        // (5): squares 4 to 7 must be free but for king and rook, and 4 to 6 unattacked. In
        // Chess960 with king b1 and rook a1, the queen side spans 0 to 3 and checks 1 to 2.
        for (int s = 0; s < 2; s++) {
            int rook = castleRooks[side][s];
            if (rook < 0) continue;
            int back = side * 56;
            int kDest = back + (s == 0 ? 6 : 2), rDest = back + (s == 0 ? 5 : 3);
            int lo = Math.min(Math.min(king, kDest), Math.min(rook, rDest));
            int hi = Math.max(Math.max(king, kDest), Math.max(rook, rDest));
            boolean ok = true;
            for (int q = lo; q <= hi && ok; q++)
                ok = q == king || q == rook || board[q] == 0;
            for (int q = Math.min(king, kDest); q <= Math.max(king, kDest) && ok; q++)
                ok = !isAttacked(q, 1 - side);
            if (ok)
                out.add(new ChessMove(king, kDest, null, rook, false, false));
        }
    }

    /**
     * Plays a move without checking it.
     */
    private void makeMove(ChessMove m) {
        // Both counters go up first; the clock is reset below for captures and pawn moves, never
        // for castling.
        ply++;
        halfMoveClock++;
        int us = side;
        // side flips here, so from now on side means the opponent.
        side = 1 - side;
        if (m.nullMove) {
            ep = -1;
            return;
        }
        int code = board[m.from];
        int newEp = -1;
        if (m.isCastling()) {
            int back = us * 56;
            boolean kingSide = m.to == back + 6;
            // Both start squares are cleared before anything is placed, so a king landing on its
            // rook's start square, or a rook on the king's, is not overwritten.
            board[m.from] = 0;
            board[m.rookSquare] = 0;
            board[m.to] = code;
            board[back + (kingSide ? 5 : 3)] = ROOK + 128 * us;
        } else {
            if (board[m.to] != 0 || (code & 127) == PAWN)
                halfMoveClock = 0;
            if ((code & 127) == PAWN) {
                // Taking on the ep square removes the pawn one rank behind it.
                if (m.to == ep)
                    board[m.to + (us == 0 ? -8 : 8)] = 0;
                // ep is recorded only when an enemy pawn stands beside the landing square, so
                // after a double step no pawn can answer, ep stays -1 and the position equals one
                // reached without the double step.
                if (Math.abs(m.to - m.from) == 16) {
                    int f = m.to & 7, enemy = PAWN + 128 * side;
                    if ((f > 0 && board[m.to - 1] == enemy) || (f < 7 && board[m.to + 1] == enemy))
                        newEp = (m.from + m.to) / 2;
                }
            }
            board[m.to] = m.isPromotion() ? PieceCodes.codeFor(m.promotion.ordinal(), us) : code;
            board[m.from] = 0;
        }
        ep = newEp;
        // A king move drops both of its rights.
        if ((code & 127) == KING)
            castleRooks[us][0] = castleRooks[us][1] = -1;
        // A move from or onto a castling rook's square drops that right, covering both the rook
        // moving and the rook being taken.
        for (int c = 0; c < 2; c++)
            for (int s = 0; s < 2; s++)
                if (castleRooks[c][s] == m.from || castleRooks[c][s] == m.to)
                    castleRooks[c][s] = -1;
    }

    public ArrayList<ChessMove> getLegalMoves() {
        ArrayList<ChessMove> legal = new ArrayList<>();
        for (ChessMove m : pseudoLegalMoves()) {
            ChessPosition next = new ChessPosition(this);
            next.makeMove(m);
            // next.side is already the opponent, so this asks whether the mover's king is attacked
            // after the move.
            if (!next.isAttacked(next.getKingSquare(side), next.side))
                legal.add(m);
        }
        return legal;
    }

    /**
     * The pseudo-legal move from one square to another, or null. A king moved onto its own
     * castling rook castles, as does a king moved two files in standard chess.
     */
    public ChessMove createMove(int from, int to, ChessData.Piece promotion) {
        if (promotion == null) promotion = ChessData.Piece.NONE;
        ChessMove castling = null;
        for (ChessMove m : pseudoLegalMoves()) {
            if (m.from != from) continue;
            if (m.isCastling()) {
                // Castling is returned at once when the king moves onto its rook, or onto its
                // target when the game is standard or the target is not an adjacent square.
                // Example: in Chess960 king b1 to c1 could also be a plain step, so castling is
                // kept only as a fallback in case no plain move matches.
                if (m.rookSquare == to || (m.to == to && (!chess960 || Math.abs(to - from) > 1)))
                    return m;
                if (m.to == to) castling = m;
            } else if (m.to == to && m.promotion == promotion) {
                // The promotion must match exactly, so a pawn move to the last rank with NONE
                // finds nothing.
                return m;
            }
        }
        return castling;
    }

    /**
     * Plays a legal move; a king-takes-rook castling move is accepted too.
     *
     * @throws IllegalStateException if the move is not legal here
     */
    public void doMove(ChessMove move) {
        if (move.isNullMove()) {
            makeMove(move);
            return;
        }
        ChessMove found = null;
        for (ChessMove m : getLegalMoves()) {
            if (m.sameMove(move)) {
                found = m;
                break;
            }
            // Example: e1h1 matches the castling move whose rook stands on h1; an exact match
            // found later still wins, since only that breaks the loop.
            if (m.isCastling() && m.from == move.from && m.rookSquare == move.to)
                found = m;
        }
        if (found == null)
            throw new IllegalStateException("illegal move " + move + " in " + getFen());
        // The generated move is played, so its capture and rook flags are used rather than the
        // caller's.
        makeMove(found);
    }

    /**
     * A move that could be the first half of castling played on a physical board: the king or a
     * castling rook leaving its square while castling is legal.
     */
    public boolean isDelayable(ChessMove move) {
        // Example: with king-side castling legal in the standard layout, lifting the king from e1
        // or the rook from h1 returns true.
        for (ChessMove m : getLegalMoves())
            if (m.isCastling() && (m.from == move.from || m.rookSquare == move.from))
                return true;
        return false;
    }

    // ---- notation ----

    /**
     * Reads a move in SAN ("Nf3", "exd5", "e8=Q", "e8Q", "O-O", "0-0-0", "--", "Z0") or UCI
     * ("e2e4", "e7e8q", "e1h1" for king-takes-rook castling). Check, mate and annotation marks
     * at the end are ignored. EMPTY when the move is not legal or is ambiguous.
     */
    public Optional parseMove(String text) {
        // Trailing check and annotation marks go first, so "Nf3+!" reads as Nf3.
        String s = text.trim().replaceAll("[+#!?]+$", "");
        if (s.equals("--") || s.equals("Z0") || s.equals("0000"))
            return new Optional<>(new ChessMove());
        ArrayList<ChessMove> legal = getLegalMoves();
        // Zeros become O only for this comparison.
        String castle = s.replace('0', 'O');
        if (castle.equals("O-O") || castle.equals("O-O-O")) {
            // A rook file beyond the king's means king side, which is what O-O names.
            for (ChessMove m : legal)
                if (m.isCastling() && ((m.rookSquare & 7) > (m.from & 7)) == castle.equals("O-O"))
                    return new Optional<>(m);
            return Optional.EMPTY;
        }
        Matcher u = UCI_MOVE.matcher(s);
        if (u.matches()) {
            ChessData.Piece promo = u.group(3).isEmpty() ? ChessData.Piece.NONE
                    : ChessData.charToPiece.get(Character.toUpperCase(u.group(3).charAt(0)));
            // The move from createMove is looked up in the legal list, so only a legal move is
            // returned, and the list's own instance.
            ChessMove m = createMove(squareOf(u.group(1)), squareOf(u.group(2)), promo);
            if (m != null)
                for (ChessMove l : legal)
                    if (l.sameMove(m)) return new Optional<>(l);
        }
        // Text that finds no legal move as UCI is still tried as SAN.
        Matcher san = SAN_MOVE.matcher(s);
        if (!san.matches())
            return Optional.EMPTY;
        // No piece letter means a pawn; a lowercase b is a file, so "bxc3" is a pawn capture.
        ChessData.Piece piece = san.group(1) == null ? ChessData.Piece.PAWN : ChessData.charToPiece.get(san.group(1).charAt(0));
        int to = squareOf(san.group(4));
        ChessData.Piece promo = san.group(5) == null ? ChessData.Piece.NONE
                : ChessData.charToPiece.get(Character.toUpperCase(san.group(5).charAt(0)));
        ChessMove found = null;
        for (ChessMove m : legal) {
            // The capture mark is not checked, so "Nf3" and "Nxf3" read alike.
            if (m.isCastling() || m.to != to || getPieceType(m.from) != piece || m.promotion != promo)
                continue;
            if (san.group(2) != null && (m.from & 7) != san.group(2).charAt(0) - 'a')
                continue;
            if (san.group(3) != null && (m.from >> 3) != san.group(3).charAt(0) - '1')
                continue;
            // A second match means the text is ambiguous.
            if (found != null)
                return Optional.EMPTY;
            found = m;
        }
        return Optional.ofNullable(found);
    }

    /**
     * The move in SAN with "+" or "#"; "--" for the null move.
     */
    public String toSan(ChessMove m) {
        if (m.isNullMove())
            return "--";
        StringBuilder sb = new StringBuilder();
        int type = board[m.from] & 127;
        if (m.isCastling()) {
            sb.append((m.rookSquare & 7) > (m.from & 7) ? "O-O" : "O-O-O");
        } else {
            // En passant counts as a capture although the target square is empty.
            boolean capture = board[m.to] != 0 || (type == PAWN && m.to == ep);
            if (type == PAWN) {
                if (capture) sb.append((char) ('a' + (m.from & 7)));
            } else {
                sb.append(ChessData.pieceToChar.get(ChessData.Piece.values()[type]));
                boolean ambiguous = false, sameFile = false, sameRank = false;
                for (ChessMove o : getLegalMoves()) {
                    if (o.to != m.to || o.from == m.from || (board[o.from] & 127) != type || o.isCastling())
                        continue;
                    ambiguous = true;
                    sameFile |= (o.from & 7) == (m.from & 7);
                    sameRank |= (o.from >> 3) == (m.from >> 3);
                }
                // Example: knights on b1 and f1 both reaching d2 give Nbd2; rooks on a1 and a3
                // reaching a2 share a file and give R1a2; queens on a1, a3 and c1 reaching b2 need
                // both, giving Qa1b2.
                if (ambiguous && (!sameFile || sameRank))
                    sb.append((char) ('a' + (m.from & 7)));
                if (ambiguous && sameFile)
                    sb.append((char) ('1' + (m.from >> 3)));
            }
            if (capture) sb.append('x');
            sb.append(ChessMove.squareName(m.to));
            if (m.isPromotion())
                sb.append('=').append(ChessData.pieceToChar.get(m.promotion));
        }
        // Check and mate are found by playing the move on a copy; # when the opponent then has no
        // legal move.
        ChessPosition next = new ChessPosition(this);
        next.makeMove(m);
        if (next.isCheck())
            sb.append(next.getLegalMoves().isEmpty() ? '#' : '+');
        return sb.toString();
    }

    /**
     * The move in UCI; castling as king to its target square, or king takes rook in Chess960.
     */
    public String toUci(ChessMove m) {
        // Example: Chess960 castling by the king on b1 with the a1 rook gives "b1a1"; in standard
        // chess castling gives "e1g1".
        if (m.isCastling() && chess960)
            return m.getFromName() + ChessMove.squareName(m.rookSquare);
        return m.toString();
    }

    // ---- status ----

    public boolean isCheck() {
        return isAttacked(getKingSquare(side), 1 - side);
    }

    public int getCheckSquare() {
        return isCheck() ? getKingSquare(side) : -1;
    }

    public boolean isMate() {
        return isCheck() && getLegalMoves().isEmpty();
    }

    /**
     * The GameOverState ordinal of what the position alone shows: mate, stalemate, the
     * fifty-move rule or bare kings against at most one minor piece.
     */
    public int getResult() {
        // Mate and stalemate are tested first, so a mate that also reaches the fifty-move count is
        // reported as mate.
        if (getLegalMoves().isEmpty())
            return (isCheck() ? GameOverState.MATE : GameOverState.STALEMATE).ordinal();
        // 100 half-moves without a capture or pawn move.
        if (halfMoveClock >= 100)
            return GameOverState.FIFTY_MOVE_RULE.ordinal();
        int minors = 0;
        for (int code : board) {
            int t = code & 127;
            // Any pawn, rook or queen of either colour ends the test as not over.
            if (t == PAWN || t == ROOK || t == QUEEN) return GameOverState.NOT_GAME_OVER.ordinal();
            if (t == KNIGHT || t == BISHOP) minors++;
        }
        // Minors of both colours are counted together: king and knight against king is 1, a draw;
        // bishop against bishop is 2, not one.
        return (minors <= 1 ? GameOverState.INSUFFICIENT_MATERIAL : GameOverState.NOT_GAME_OVER).ordinal();
    }

    public boolean isGameOver() {
        return getResult() != GameOverState.NOT_GAME_OVER.ordinal();
    }

    public boolean isFinished() {
        return isGameOver();
    }

    /**
     * Pieces of a colour and type; NONE counts all of that colour.
     */
    public int countPieces(int color, ChessData.Piece piece) {
        int n = 0;
        for (int code : board)
            if (colorOf(code) == color && (piece == ChessData.Piece.NONE || (code & 127) == piece.ordinal()))
                n++;
        return n;
    }

    /**
     * Bishops of a colour on light squares (key) and on dark squares (value).
     */
    public AbstractMap.SimpleImmutableEntry<Integer, Integer> getBishopColors(int color) {
        int light = 0, dark = 0;
        for (int q = 0; q < 64; q++) {
            if (board[q] != BISHOP + 128 * color) continue;
            // a1 has file plus rank 0, even, so it counts as dark; h1, odd, counts as light.
            if (((q & 7) + (q >> 3)) % 2 == 1) light++;
            else dark++;
        }
        return new AbstractMap.SimpleImmutableEntry<>(light, dark);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ChessPosition)) return false;
        ChessPosition p = (ChessPosition) o;
        // Clocks, ply and the Chess960 flag are left out, so positions reached at different moves
        // compare equal; hashCode uses the same fields.
        return side == p.side && ep == p.ep && Arrays.equals(board, p.board)
                && Arrays.deepEquals(castleRooks, p.castleRooks);
    }

    @Override
    public int hashCode() {
        return ((Arrays.hashCode(board) * 31 + side) * 31 + ep) * 31 + Arrays.deepHashCode(castleRooks);
    }

    @Override
    public String toString() {
        return getFen();
    }
}

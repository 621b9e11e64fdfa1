/*
 * Unit tests of ChessPosition: perft node counts, FEN reading and writing, castling rights, en
 * passant, promotion, Chess960 castling, SAN and UCI parsing and writing, and game-ending states.
 * Squares are numbered rank times 8 plus file, so a1 is 0, b1 is 1 and e1 is 4.
 */
package com.talviro.chess.pgn.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talviro.util.Optional;

import org.junit.Test;

public class ChessPositionTest {

    /**
     * Counts the leaf positions depth plies ahead. At depth 1 it returns the legal move count
     * without playing the moves, and each move is played on a copy so p itself never changes.
     * depth must be at least 1.
     */
    private static long perft(ChessPosition p, int depth) {
        if (depth == 1)
            return p.getLegalMoves().size();
        long n = 0;
        for (ChessMove m : p.getLegalMoves()) {
            ChessPosition next = new ChessPosition(p);
            next.doMove(m);
            n += perft(next, depth - 1);
        }
        return n;
    }

    /** Plays the moves (SAN or UCI) and returns the position reached. */
    private static ChessPosition play(String fen, String... moves) {
        // A move that cannot be read fails the test, with the move text as the message.
        ChessPosition p = new ChessPosition(fen);
        for (String m : moves) {
            Optional move = p.parseMove(m);
            assertTrue(m, move.isPresent());
            p.doMove((ChessMove) move.get());
        }
        return p;
    }

    @Test
    public void perftCountsMatchKnownTotals() {
        // Castling, en passant (with a pin along the rank), promotions and Chess960 castling.
        assertEquals(197281, perft(new ChessPosition(), 4));
        // Each expected total is the standard reference count for its position and depth.
        assertEquals(97862, perft(new ChessPosition("r3k2r/p1ppqpb1/bn2pnp1/3PN3/1p2P3/2N2Q1p/PPPBBPPP/R3K2R w KQkq - 0 1"), 3));
        assertEquals(43238, perft(new ChessPosition("8/2p5/3p4/KP5r/1R3p1k/8/4P1P1/8 w - - 0 1"), 4));
        assertEquals(9467, perft(new ChessPosition("r3k2r/Pppp1ppp/1b3nbN/nP6/BBP1P3/q4N2/Pp1P2PP/R2Q1RK1 w kq - 0 1"), 3));
        assertEquals(12189, perft(new ChessPosition("bqnb1rkr/pp3ppp/3ppn2/2p5/5P2/P2P4/NPP1P1PP/BQ1BNRKR w HFhf - 2 9"), 3));
    }

    @Test
    public void fenInAndOut() {
        String fen = "r3k2r/p1ppqpb1/bn2pnp1/3PN3/1p2P3/2N2Q1p/PPPBBPPP/R3K2R b Kq - 3 17";
        ChessPosition p = new ChessPosition(fen);
        assertEquals(fen, p.getFen());
        // Side 1 is black. Ply 33 comes from full move 17 with black to move: (17 - 1) * 2 + 1.
        assertEquals(1, p.getSideToMove());
        assertEquals(33, p.getPlyNumber());
        assertEquals(ChessPosition.START_FEN, new ChessPosition().getFen());
        // Clocks are optional on input; Shredder letters name the standard rooks as KQkq.
        assertEquals(ChessPosition.START_FEN, new ChessPosition("rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w HAha -").getFen());
        // Equality ignores the clocks.
        assertEquals(new ChessPosition(), new ChessPosition("rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 7 30"));
        // Each string must be refused: a missing rank, nine pawns on one rank, the unknown letter
        // x, and an unknown side to move. If the constructor accepts one, the
        // IllegalArgumentException handler does not catch the AssertionError, so the test fails.
        for (String bad : new String[]{"rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP w KQkq -", "rnbqkbnr/ppppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w - -",
                "rnbqkxnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w - -", "8/8/8/8/8/8/8/8 x - -"}) {
            try {
                new ChessPosition(bad);
                throw new AssertionError(bad);
            } catch (IllegalArgumentException expected) {
            }
        }
        // Chess960 start 0 is BBQNNRKR and start 518 is the standard setup.
        assertEquals("bbqnnrkr/pppppppp/8/8/8/8/PPPPPPPP/BBQNNRKR w KQkq - 0 1", ChessPosition.chess960Fen(0));
        assertEquals(ChessPosition.START_FEN, ChessPosition.chess960Fen(518));
    }

    @Test
    public void castlingRightsAreLostAndKept() {
        String fen = "r3k2r/8/8/8/8/8/8/R3K2R w KQkq - 0 1";
        // Moving the h1 rook drops only K, and a quiet move raises the halfmove clock to 1.
        assertEquals("r3k2r/8/8/8/8/8/8/R3K1R1 b Qkq - 1 1", play(fen, "Rg1").getFen());
        // Taking the h8 rook drops black's k as well as white's K, and the capture keeps the
        // halfmove clock at 0.
        assertEquals("r3k2R/8/8/8/8/8/8/R3K3 b Qq - 0 1", play(fen, "Rxh8+").getFen());
        assertEquals("r3k2r/8/8/8/8/8/8/R4K1R b kq - 1 1", play(fen, "Kf1").getFen());
        assertEquals("r3k2r/8/8/8/8/8/8/2KR3R b kq - 1 1", play(fen, "O-O-O").getFen());
        // Kd1 drops KQ for good, so Ke1 does not bring them back. 0-0 written with zeros is read
        // as castling, and three quiet plies give halfmove 3.
        assertEquals("r4rk1/8/8/8/8/8/8/R3K2R b - - 3 2", play(fen, "Kd1", "0-0", "Ke1").getFen());
        // No castling out of, through or into check.
        assertFalse(new ChessPosition("r3k2r/8/8/8/8/8/5r2/R3K2R w KQ - 0 1").parseMove("O-O").isPresent());
        // The f2 rook covers f1, which only kingside castling makes the king cross.
        assertTrue(new ChessPosition("r3k2r/8/8/8/8/8/5r2/R3K2R w KQ - 0 1").parseMove("O-O-O").isPresent());
        // The black rook on h1 checks the king along the first rank, so castling out of check is
        // refused.
        assertFalse(new ChessPosition("4k3/8/8/8/8/8/8/R3K2r w Q - 0 1").parseMove("O-O-O").isPresent());
        // Rights that the placement cannot support are dropped.
        assertEquals("4k3/8/8/8/8/8/8/4K3 w - - 0 1", new ChessPosition("4k3/8/8/8/8/8/8/4K3 w KQkq - 0 1").getFen());
        ChessPosition p = new ChessPosition(fen);
        // Emptying a1 leaves the Q right with no rook to support it until normalize removes it.
        p.setPiece(0, 0);
        p.normalize();
        assertEquals("r3k2r/8/8/8/8/8/8/4K2R w Kkq - 0 1", p.getFen());
    }

    @Test
    public void enPassant() {
        ChessPosition p = play(ChessPosition.START_FEN, "e4", "Nf6", "e5", "d5");
        // d6 is recorded because the e5 pawn can take there.
        assertEquals("rnbqkb1r/ppp1pppp/5n2/3pP3/8/8/PPPP1PPP/RNBQKBNR w KQkq d6 0 3", p.getFen());
        assertEquals("exd6", p.toSan((ChessMove) p.parseMove("e5d6").get()));
        ChessPosition taken = play(p.getFen(), "exd6");
        // Square 35 is d5: the taken pawn leaves d5, not d6, the square the capturing pawn moves
        // to.
        assertEquals(ChessData.Piece.NONE, taken.getPieceType(35));
        // The right lasts one move only, and a double step no pawn can take sets no square.
        assertFalse(play(p.getFen(), "Nf3", "a6").parseMove("exd6").isPresent());
        // No black pawn can take on e3, so no square is set and -1 is returned.
        assertEquals(-1, play(ChessPosition.START_FEN, "e4").getEnPassantSquare());
    }

    @Test
    public void promotion() {
        ChessPosition p = new ChessPosition("3r2k1/4P3/8/8/8/8/8/K7 w - - 0 1");
        // 11 moves: four promotions on e8, four promotions by taking on d8, and three king moves
        // to a2, b1 and b2.
        assertEquals(11, p.getLegalMoves().size());
        assertEquals("exd8=Q+", p.toSan((ChessMove) p.parseMove("e7d8q").get()));
        // The promotion piece is read without the equals sign.
        assertEquals("e8=N", p.toSan((ChessMove) p.parseMove("e8N").get()));
        assertEquals("e7e8r", p.parseMove("e8=R").get().toString());
        // A promoting move without a piece is refused.
        assertFalse(p.parseMove("e8").isPresent());
        assertEquals("3rN1k1/8/8/8/8/8/8/K7 b - - 0 1", play(p.getFen(), "e8=N").getFen());
    }

    @Test
    public void chess960Castling() {
        // King on b1 with the rook on a1: queenside castling puts the king on c1 and the rook on d1,
        // next to a plain king move to c1.
        ChessPosition p = new ChessPosition("1k6/8/8/8/8/8/8/RK5R w HA - 0 1");
        assertTrue(p.isChess960());
        ChessMove castle = (ChessMove) p.parseMove("O-O-O").get();
        assertTrue(castle.isCastling());
        // In Chess960, UCI writes castling as the king taking its own rook.
        assertEquals("b1a1", p.toUci(castle));
        // createMove from b1 (1) to a1 (0) builds that same castling move.
        assertTrue(castle.sameMove(p.createMove(1, 0, null)));
        assertFalse(((ChessMove) p.parseMove("Kc1").get()).isCastling());
        assertEquals("1k6/8/8/8/8/8/8/2KR3R b - - 1 1", play(p.getFen(), "b1a1").getFen());
        // Kingside castling puts the king on g1 and the rook on f1, whatever their start squares.
        assertEquals("1k6/8/8/8/8/8/8/R4RK1 b - - 1 1", play(p.getFen(), "O-O").getFen());
        // In standard chess UCI castling is the king's two-square step, king-takes-rook is read too.
        ChessPosition s = new ChessPosition("4k3/8/8/8/8/8/8/4K2R w K - 0 1");
        ChessMove oo = (ChessMove) s.parseMove("e1h1").get();
        // The king-takes-rook form e1h1 is accepted but written back as e1g1.
        assertEquals("e1g1", s.toUci(oo));
        assertEquals("O-O", s.toSan(oo));
    }

    @Test
    public void sanReadAndWritten() {
        ChessPosition p = new ChessPosition("4k3/8/8/8/8/R7/8/RN1NK3 w - - 0 1");
        // Both knights reach c3, so the file letter b is added.
        assertEquals("Nbc3", p.toSan((ChessMove) p.parseMove("b1c3").get()));
        // Both rooks stand on the a file, so the rank digit 1 is added instead.
        assertEquals("R1a2", p.toSan((ChessMove) p.parseMove("a1a2").get()));
        // An ambiguous SAN is refused, not resolved.
        assertFalse(p.parseMove("Nc3").isPresent());
        assertTrue(p.parseMove("Ndc3").isPresent());
        assertTrue(((ChessMove) p.parseMove("--").get()).isNullMove());
        assertTrue(((ChessMove) p.parseMove("Z0").get()).isNullMove());
        // e3 is two squares from e1, so no king move reaches it.
        assertFalse(p.parseMove("Ke3").isPresent());
        // Square 17 is b3, which the b1 knight cannot reach, so createMove returns null.
        assertNull(p.createMove(1, 17, null));
    }

    @Test
    public void mateStalemateAndEndings() {
        ChessPosition mate = play(ChessPosition.START_FEN, "f3", "e5", "g4", "Qh4#");
        assertTrue(mate.isMate());
        assertEquals(GameOverState.MATE.ordinal(), mate.getResult());
        // Check square 4 is e1, where the mated white king stands.
        assertEquals(4, mate.getCheckSquare());
        ChessPosition before = play(ChessPosition.START_FEN, "f3", "e5", "g4");
        assertEquals("Qh4#", before.toSan((ChessMove) before.parseMove("d8h4").get()));
        ChessPosition stalemate = new ChessPosition("7k/5Q2/6K1/8/8/8/8/8 b - - 0 1");
        assertFalse(stalemate.isCheck());
        assertEquals(GameOverState.STALEMATE.ordinal(), stalemate.getResult());
        // King and bishop against a lone king is insufficient material.
        assertEquals(GameOverState.INSUFFICIENT_MATERIAL.ordinal(), new ChessPosition("7k/8/6K1/8/8/8/8/5B2 b - - 0 1").getResult());
        // A halfmove clock of 100 ends the game by the fifty-move rule; 99 does not.
        assertEquals(GameOverState.FIFTY_MOVE_RULE.ordinal(), new ChessPosition("7k/8/6K1/8/8/8/8/5R2 b - - 100 80").getResult());
        assertFalse(new ChessPosition("7k/8/6K1/8/8/8/8/5R2 b - - 99 80").isGameOver());
        // The side not to move may not be in check.
        assertFalse(new ChessPosition("4k3/8/8/8/8/8/8/3KR3 w - - 0 1").isLegal());
        // With white to move, the black king on e8 in check from the e1 rook makes the position
        // illegal; with black to move it is legal.
        assertTrue(new ChessPosition("4k3/8/8/8/8/8/8/3KR3 b - - 0 1").isLegal());
    }
}

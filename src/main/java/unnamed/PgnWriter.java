/*
 * The class has two uses, chosen by constructor. Built with kind 2, it acts as a PgnVisitor. It
 * receives startVariation, appendMove and endVariation calls and writes numbered move text with
 * brace comments, NAG codes and parentheses, breaking lines past 80 characters. A post-move
 * comment waits in pending until the next move, variation or flush. Built any other way, data and
 * pending hold a 64-square board and its occupancy flags. These change square by square, and
 * findMatchingMove looks for the legal move that leads to that board. Calling text methods on a
 * board instance, or board methods on a text instance, fails with a ClassCastException.
 */
package unnamed;

import com.talviro.chess.pgn.ChessMove;
import com.talviro.chess.pgn.wrapper.ChessPosition;
import com.talviro.util.Optional;

import java.util.Arrays;

/**
 * Writes PGN move text into a buffer. Depending on the constructor, the same
 * fields instead hold a board snapshot.
 */
public final class PgnWriter implements PgnVisitor {

  /**
   * The meaning depends on the constructor. With kind 2, data and pending are the move text and
   * the held comment text. Otherwise data is a 64-square board and pending holds 1/0 occupancy
   * flags.
   */
  public Object data;
  public Object pending;
  /**
   * In text mode, true means the next move must carry its number; in board mode, updateSquare sets
   * it when a square's piece changed.
   */
  public boolean dirty;

  public PgnWriter(int kind) {
    initMode(kind);
  }

  /**
   * Appends the trimmed text as a PGN comment in braces.
   *
   * @param comment Text to write out.
   */
  public void appendComment(String comment) {
    StringBuilder sb = (StringBuilder) data;
    // Null and blank comments write nothing; otherwise "  good move " becomes "{good move} ".
    if (comment != null && !comment.trim().isEmpty()) {
      sb.append("{").append(comment.trim()).append("}").append(" ");
      wrapLine();
    }
  }

  /**
   * Write out buffered comment that are collected (if any).
   *
   * Also try to wrap the long output line.
   */
  public void flushPending() {
    if (((StringBuilder) pending).length() > 0) {
      appendComment(((StringBuilder) pending).toString());
      // Reset after writing, so the same held comment is never written twice.
      pending = new StringBuilder();
      wrapLine();
    }
  }

  /**
   * Number of characters allowed since the last newline before wrapLine breaks the line.
   */
  protected static final int SLACK = 80;


  public void wrapLine() {
    StringBuilder sb = (StringBuilder) data;
    if (sb.length() > 0) {
      if (sb.charAt(sb.length() - 1) != '\n') {
        int idx = sb.lastIndexOf("\n");
        // With no newline yet, idx is -1 and the count is length plus one; for example, a newline
        // at index 9 and length 95 gives 86, which exceeds 80 and wraps.
        if (sb.length() - idx > SLACK) {
          // A trailing separator space is replaced instead of being followed by the newline, so
          // wrapped lines never end in a space.
          if (sb.charAt(sb.length() - 1) == ' ') {
            sb.replace(sb.length() - 1, sb.length(), "\n");
          } else {
            sb.append("\n");
          }
        }
      }
    }
  }

  @Override
  public void startVariation(int depth) {
    wrapLine();
    flushPending();
    ((StringBuilder) data).append("(");
    // Forces a move number on the first move inside the variation.
    dirty = true;
  }

  @Override
  public void appendMove(ChessMove move, int ply, int depth, boolean isLast) {
    StringBuilder sb = (StringBuilder) data;
    String comment = move.getPreComment();
    boolean isMainLine = depth == 0;
    // The held post-comment of the previous move goes ahead of this move's pre-comment, so both
    // come out in one brace pair.
    if (((StringBuilder) pending).length() > 0) {
      comment = ((StringBuilder) pending).toString() + " " + comment;
      pending = new StringBuilder();
    }
    if (comment != null && comment.length() > 0) {
      if (sb.length() > 0 && isMainLine) {
        wrapLine();
      }
      appendComment(comment);
    }
    // A pre-comment breaks the flow of moves, so the move number is printed again, even for Black.
    if (!move.getPreComment().isEmpty()) {
      dirty = true;
    }
    wrapLine();
    StringBuilder text = new StringBuilder();
    if (dirty) {
      // For example ply 4 gives "3." for White and ply 5 gives "3..." for Black.
      int moveNumber = ply / 2 + 1;
      if (move.isWhiteMove()) {
        text.append(moveNumber).append(". ");
      } else {
        text.append(moveNumber).append("... ");
      }
    }
    text.append(move.getNotation());
    sb.append(text);
    // Each NAG is written as its numeric code; for example, char value 1 gives " $1".
    for (char c : move.getNags()) {
      sb.append(" $");
      sb.append((int) c);
    }
    sb.append(" ");
    ((StringBuilder) pending).append(move.getPostComment());
    // After a White move, Black's reply needs no number; after a Black move, the next White move
    // gets one.
    dirty = !move.isWhiteMove();
  }

  @Override
  public void endVariation() {
    StringBuilder sb = (StringBuilder) data;
    // An empty variation drops either the lone '(' or the '(' plus one following character,
    // leaving no parentheses.
    if (sb.charAt(sb.length() - 1) == '(') {
      sb.deleteCharAt(sb.length() - 1);
    } else if (sb.charAt(sb.length() - 2) == '(') {
      sb.deleteCharAt(sb.length() - 1);
      sb.deleteCharAt(sb.length() - 1);
    } else {
      flushPending();
      // Inserts ')' before the trailing space, so "e4 " becomes "e4) ".
      sb.insert(sb.length() - 1, ")");
      wrapLine();
    }
    dirty = true;
  }

  public void setBoard(int[] setupBoard) {
    // The board is cloned; pending must already hold a 64-element int array, as initBoard
    // allocates it before calling here.
    data = setupBoard.clone();
    for (int i = 0; i < 64; ++i) {
      ((int[]) pending)[i] = ((int[]) data)[i] != 0 ? 1 : 0;
    }
  }

  public void updateSquare(int square, int piece, int[] board) {
    if (square < 0 || square >= 64) {
      return;
    }
    // A piece of -1 means the piece is read from board; if that square is empty there, only the
    // flag is set to 1 and the method returns with data unchanged.
    if (piece == -1) {
      int newPiece = board[square];
      if (newPiece == 0 || ((int[]) data)[square] == newPiece) {
        if (newPiece == 0) {
          ((int[]) pending)[square] = 1;
          return;
        }
      } else {
        dirty = true;
        ((int[]) data)[square] = newPiece;
      }
    } else {
      // With an explicit piece, dirty ends up telling whether this call changed the square.
      if (((int[]) data)[square] == piece) {
        dirty = false;
      } else {
        dirty = true;
        ((int[]) data)[square] = piece;
      }
    }
    ((int[]) pending)[square] = ((int[]) data)[square] != 0 ? 1 : 0;
  }

  /**
   * Plays each legal move on a copy and returns the first whose result satisfies matchesBoard.
   * Moves that throw IllegalStateException are skipped, and EMPTY is returned when nothing
   * matches.
   */
  public Optional findMatchingMove(ChessPosition chessPosition) {
    for (Object candidate : chessPosition.getLegalMoves()) {
      com.talviro.chess.pgn.wrapper.ChessMove m = (com.talviro.chess.pgn.wrapper.ChessMove) candidate;
      ChessPosition nextChessPosition = new ChessPosition(chessPosition);
      try {
        nextChessPosition.doMove(m);
        if (matchesBoard(nextChessPosition)) {
          ChessMove result = new ChessMove(m, new char[0], 0, new ChessPosition(chessPosition),
              nextChessPosition);
          return new Optional<>(result);
        }
      } catch (IllegalStateException ignored) {
        // a move that cannot be played is skipped
      }
    }
    return Optional.EMPTY;
  }

  public PgnWriter(int[] board) {
    initBoard(board);
  }

  /**
   * Leaves data and pending null.
   */
  public PgnWriter() {

  }

  public int[] copyBoard() {
    return ((int[]) data).clone();
  }

  public int getSquare(int position) {
    if (position < 0 || position >= 64) {
      return 0;
    }
    return ((int[]) data)[position];
  }

  public boolean matchesBoard(ChessPosition position) {
    // Besides equal boards, each occupied square must be flagged 1 and each empty square 0 in
    // pending. A square flagged 1 by updateSquare while still empty in data therefore blocks any
    // match.
    if (Arrays.equals(position.getBoard(), (int[]) data)) {
      for (int i = 0; i < 64; i++) {
        int piece = ((int[]) data)[i];
        if (piece == 0 && ((int[]) pending)[i] > 0) {
          return false;
        }
        if (piece > 0 && ((int[]) pending)[i] == 0) {
          return false;
        }
      }
      return true;
    }
    return false;
  }

  // 2: PGN text buffers, other: board snapshot
  private void initMode(int kind) {
    switch (kind) {
      case 2:
        dirty = true;
        data = new StringBuilder();
        pending = new StringBuilder();
        return;
      default:
        // Any kind other than 2 starts from the board of a new ChessPosition.
        initBoard(new ChessPosition().getBoard());
        return;
    }
  }

  private void initBoard(int[] board) {
    data = new int[64];
    pending = new int[64];
    dirty = false;
    setBoard(board);
  }
}

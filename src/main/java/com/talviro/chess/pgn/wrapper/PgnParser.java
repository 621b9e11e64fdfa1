/*
 * Builds a ChessGame from the text of one PGN game. parseGame first splits header tag lines from
 * the movetext and sets a start position from a valid FEN tag. It then feeds each movetext line to
 * parseLine, which cuts it into words and passes moves to playMove and numeric annotations to
 * applyNag. Comments gather in commentBuffer and are attached by flushComment or flushMoveComment.
 * braceDepth, moveEnded, inVariation and variationStack carry state from one line to the next, so
 * parseLine depends on parseGame having reset them first.
 */
package com.talviro.chess.pgn.wrapper;

import com.talviro.chess.pgn.TagRoster;
import com.talviro.util.Optional;

import tuple.ValuePair;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Stack;

public class PgnParser {

  /**
   * Order matters because playMove takes the first key the move ends with. For example "e4!!" must
   * match "!!" (NAG 3), not "!", which would leave "e4!" as the move.
   */
  public static Map<String, Integer> nagCodes = new LinkedHashMap<String, Integer>() {{
    put("!!", 3);
    put("??", 4);
    put("!?", 5);
    put("?!", 6);
    put("!", 1);
    put("?", 2);
    put("+=", 14);
    put("=+", 15);
    put("=", 10);
    put("+/-", 16);
    put("-/+", 17);
    put("+-", 18);
    put("-+", 19);
  }};
  /**
   * Keys keep the text before the opening quote, bracket included. For example `[Event "x"]` is
   * stored as "[Event " with value "x".
   */
  public Map<String, String> headers = new LinkedHashMap<>();

  public StringBuilder commentBuffer;
  public int braceDepth;
  public boolean moveEnded;
  public boolean inVariation;
  public Stack<Integer> variationStack;

  public ChessGame parse(String gameText) {
    return parseGame(gameText);
  }

  public ChessGame parseGame(String gameText) {
    String movetext;
    headers.clear();
    BufferedReader reader = new BufferedReader(new StringReader(gameText));
    StringBuilder moveBuilder = new StringBuilder();
    try {
      String line = reader.readLine();
      boolean tagsRead = false;
      for (; line != null; line = reader.readLine()) {
        line = line.trim();
        if (isTagPair(line)) {
          if (!tagsRead) {
            tagsRead = true;
          }
          // The search starts at index 2, past the '[' and at least one name character; lines
          // without a closing quote are dropped.
          int qIndex = line.indexOf("\"",2);
          if (qIndex > 0) {
            int qqIndex = line.indexOf("\"", qIndex+1);
            if (qqIndex > 0)
              headers.put(line.substring(0,qIndex), line.substring(qIndex+1,qqIndex));
          }
        } else if (tagsRead) {
          // Once tags have been seen, the first non-tag line ends the header, and a blank line
          // counts as one.
          break; // we read the first moves.
        }
      }
      // we may not encounter any moves if there are only tags...
      if (line == null) {
        reader.close();
        reader = new BufferedReader(new StringReader(gameText));
        line = reader.readLine();
      }
      if (line != null) {
        for (;line != null;) {
          line = line.trim();
          // no tags in moves
          if (isTagPair(line)) {
            break;
          }
          if (line.length() > 0) {
            moveBuilder.append(line);
            moveBuilder.append("\n");
          }
          line = reader.readLine();
        }
      }
    } catch (IOException ioex) {
      ioex.printStackTrace();
    }
    ChessGame game = new ChessGame();
    movetext = moveBuilder.toString();
    Optional<String> fenstr = Optional.EMPTY;
    String fenval = headers.get(TagRoster.FEN.getTag());
    // Only a FEN that parses and is valid after normalizing is kept; a bad FEN is dropped
    // silently.
    if (fenval != null) {
      try {
        ChessPosition pos = new ChessPosition(fenval);
        pos.normalize();
        ChessPosition normalized = new ChessPosition(pos);
        normalized.normalize();
        if (normalized.isValid()) {
          String fen = normalized.toFen();
            fenstr = new Optional<>(fen);
        }
      } catch (IllegalArgumentException im) {}
    }
    game.reset();
    commentBuffer = new StringBuilder();
    // A FEN equal to the default start position is ignored, so the position set by reset stays in
    // place.
    if (fenstr.isPresent() && !fenstr.get().equals(new ChessPosition().toFen())) {
      try {
        ChessPosition pos = new ChessPosition(fenstr.get());
        game.setStartPosition(pos);
      } catch (IllegalArgumentException e) {
        commentBuffer.append("Illegal FEN: <").append(fenstr.get().trim()).append("> ");
      }
    }
    // Per-game tokenizer state is reset here because parseLine keeps it across lines.
    braceDepth = 0;
    moveEnded = false;
    inVariation = false;
    variationStack = new Stack<>();

    try (BufferedReader moveReader = new BufferedReader(new StringReader(movetext))) {
      String line;
      while ((line = moveReader.readLine()) != null) {
        // skip escaped lines
        if (line.startsWith("%")) {
          continue;
        }
        // Once the game is invalid, the remaining lines become comment text instead of moves.
        if (!game.isInvalid()) {
          parseLine(game, line);
        } else {
          commentBuffer.append(line.trim());
          flushComment(game);
        }
      }
    } catch (IOException ioex) {
      // never since just from string buffer
    }
    flushComment(game);
    game.finishLoading();
    // A header is matched by prefix against each roster tag except FEN. Otherwise it is stored
    // under its name with the bracket removed and trimmed, so "[Annotator " becomes "Annotator".
    for (Map.Entry<String,String> h : headers.entrySet()) {
      boolean matched = false;
      for (TagRoster r: TagRoster.values()) {
        if (r == TagRoster.FEN)
          continue;
        if (h.getKey().startsWith(r.getTag())) {
          game.setTag(r, h.getValue());
          matched = true;
          break;
        }
      }
      if (!matched)
        game.setOtherTag(h.getKey().substring(1).trim(), h.getValue());
    }
    // A game with neither tags nor moves is marked invalid.
    if (game.getTags().size() == 0 && game.getMoveCount() == 0)
      game.setValid(false);
    return game;
  }


  public final void parseLine(ChessGame game, String line) {
    // trailing space so that the last word is handled too
    line = line + " ";
    String word = "";
    for (int i = 0; i < line.length(); i++) {
      // A move written right before '(' or '{' is ended first, as if a space stood between.
      if ((line.charAt(i) == '(' || line.charAt(i) == '{') && braceDepth == 0 && word.length() > 0) {
        // The space goes in at i, so this character is now whitespace and ends the word here. The
        // '(' or '{' is then read on the next pass.
        line = line.substring(0, i) + " " + line.substring(i);
      }
      if (Character.isWhitespace(line.charAt(i)) || line.charAt(i) == ';') {
        // Move numbers and results such as "1-0" start with a digit, so they are never played.
        if (word.length() > 0 && word.indexOf('}') == -1 && word.indexOf(')') == -1 && braceDepth == 0 && (Character.isLetter(word.charAt(0)) || isNullMove(word) || word.startsWith("0-0") || word.startsWith("0-0-0") || isNagSymbol(word))) { // move length is > 1
          // A one-character word is played only when it is a NAG symbol such as "!".
          if (word.length() > 1 || isNagSymbol(word)) {
            if (playMove(game, word, inVariation)) {
              flushMoveComment(game);
            } else {
              // The failing word and the rest of the line are kept as a comment, and the game is
              // marked invalid.
              commentBuffer.append("PARSE ERROR: ");
              commentBuffer.append(word);
              commentBuffer.append(line.substring(i));
              flushComment(game);
              game.setValid(false);
              return;
            }
            // Clearing inVariation means only the first move after '(' starts a new variation.
            moveEnded = false;
            inVariation = false;
          }
        }
        else if (braceDepth > 0) {
          // Runs of whitespace inside braces collapse to one character.
          if (commentBuffer.length() > 0 && (commentBuffer.charAt(commentBuffer.length()-1) == '\n' || commentBuffer.charAt(commentBuffer.length()-1) == ' ')) {
            // don't add space if linebreak or space already
            continue;
          } else {
            commentBuffer.append(line.charAt(i));
          }
        }
        else if (word.length() > 1 && (word.charAt(0) == '$')) {
          applyNag(game, word);
        }
        // A ';' comment uses up the rest of the line, so parsing of the line stops.
        if (readSemicolonComment(line, i)) break;
        word = "";
      } else

      if (line.charAt(i) == '{') {
        braceDepth++;
      } else if (line.charAt(i) == '}') {
        if (commentBuffer.length() > 0) {
          // A comment right after '(' or ')' waits in the buffer and becomes the next move's
          // pre-move comment.
          if (inVariation || moveEnded) { // keep it for the next move
            commentBuffer.append(" ");
          } else {
            flushComment(game);
          }
        }
        if (braceDepth > 0) braceDepth--;
      } else if (braceDepth > 0) {
        commentBuffer.append(line.charAt(i));
      } else if (line.charAt(i) == '(') {
        // The node before the variation is pushed so that ')' can go back to it.
        variationStack.push(game.getCurrentNode().hashCode());
        inVariation = true;
        word = "";
      } else if (line.charAt(i) == ')') {
        // A move written directly before ')' is not ended by whitespace, so it is played here; NAG
        // symbols are not handled at this point.
        if (word.length() > 1 && (Character.isLetter(word.charAt(0)) || isNullMove(word) || word.startsWith("0-0"))) {
          if (playMove(game, word, inVariation)) {
            flushMoveComment(game);
          } else {
            commentBuffer.append("PARSE ERROR: ");
            commentBuffer.append(word);
            commentBuffer.append(line.substring(i));
            flushComment(game);
            game.setValid(false);
            return;
          }
        }
        else if (word.length() > 1 && word.charAt(0) == '$') {
          applyNag(game, word);
        }
        inVariation = false;
        if (!variationStack.isEmpty()) {
          game.goToNode(variationStack.pop());
          moveEnded = true;
          word = "";
        } else {
          // one ) too many
          game.setValid(false);
          return;
        }
      } else if (line.charAt(i) == '.') {
        // A '.' clears the word, so move numbers like "12." or "12..." never build up.
        word = "";
      } else if (line.charAt(i) == '#') {
        // ignore the mate sign
      } else {
        word = word + line.charAt(i);
      }
    }
  }

  public final boolean playMove(ChessGame game, String move, boolean variate) {
    if (variate)
      game.startVariation();
    // A standalone symbol such as "!?" annotates the current node instead of playing a move.
    if (isNagSymbol(move)) {
      int idx = nagCodes.get(move);
      game.getCurrentNode().addNag((char) idx);
      return true;
    }

    ValuePair<String,Integer> nagPair = new ValuePair<>(move,-1);
    // This strips the first matching annotation suffix, for example "Nf3!?" becomes "Nf3" with NAG
    // 5.
    for (Map.Entry<String, Integer> nv : nagCodes.entrySet()) {
      if (move.endsWith(nv.getKey())) {
          String mvStr = move.substring(0, move.length() - nv.getKey().length());
          nagPair = new ValuePair<String,Integer>(mvStr, nv.getValue());
        break;
      }
    }

    String mstr = nagPair.first;
    // the move is played without a trailing check sign
    if (mstr.endsWith("+"))
      mstr = mstr.substring(0, mstr.length()-1);

    boolean moved = game.doMove(mstr, variate);
    // The NAG is added only after a successful move, to the node that is current after it.
    if (moved && nagPair.second >= 0) {
      game.getCurrentNode().addNag((char) nagPair.second.intValue());
    }
    return moved;
  }

  public final boolean readSemicolonComment(String line, int i) {
    if (line.charAt(i) == ';' && line.length() >= i + 1 && braceDepth == 0) {
      if (commentBuffer.length() > 0 && commentBuffer.charAt(commentBuffer.length() - 1) != ' ') {
        commentBuffer.append(" ");
      }
      // The text after ';' is added to the buffer, separated by one space, and is attached later.
      commentBuffer.append(line.substring(i + 1).trim());
      return true;
    }
    return false;
  }

  public final void applyNag(ChessGame game, String word) {
    int nag = 0;
    try {
      // A number that can't be read, such as in "$x", gives NAG 0.
      nag = Integer.parseInt(word.substring(1));
    } catch (Exception dontCare) {
    }
    game.getCurrentNode().addNag((char) nag);
  }

  public final void flushComment(ChessGame game) {
    String cmt = commentBuffer.toString();
    // New text is appended to any existing comment with a single space instead of replacing it.
    if (!game.getCurrentNode().getComment().isEmpty()) {
      cmt = game.getCurrentNode().getComment() + " " + cmt.trim();
    }
    game.getCurrentNode().setComment(cmt.trim());
    commentBuffer = new StringBuilder();
  }

  public final void flushMoveComment(ChessGame game) {
    // This runs right after a move, so the buffered text goes to the node of the move just played.
    if (commentBuffer.length() > 0) {
      game.getCurrentNode().setPreMoveComment(commentBuffer.toString().trim());
      commentBuffer = new StringBuilder();
    }
  }

  public final boolean isNullMove(String move) {
    return move.equals("Z0") ||
            move.equals("--");
  }

  public final boolean isTagPair(String line) {
    return (line.startsWith("[") && line.endsWith("\"]"));
  }

  public final boolean isNagSymbol(String move) {
      return nagCodes.containsKey(move);
  }
}

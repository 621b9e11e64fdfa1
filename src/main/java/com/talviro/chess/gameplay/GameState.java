/*
 * Wraps one human-versus-engine ChessGame with both clocks, the two ratings and a few UI flags,
 * and keeps the game's PGN header tags in step with them. The constructor writes the roster, type,
 * time-control and annotator tags, and setPlayerName and setGameResult later rewrite the name and
 * result tags from the player's side. After each engine analysis, recordEngineResult judges the
 * move just played against the result kept from the previous call, marks mistakes or blunders with
 * NAGs and can insert the engine's line as a variation. It then stores the new result, which
 * shouldOfferResignation also reads. Most other methods delegate to the game or pick the clock
 * that belongs to a color.
 */
package com.talviro.chess.gameplay;

import com.talviro.chess.pgn.BoardWalker;
import com.talviro.chess.pgn.ChessMove;
import com.talviro.chess.pgn.MoveNode;
import com.talviro.chess.pgn.TagRoster;
import com.talviro.chess.pgn.wrapper.ChessData;
import com.talviro.chess.pgn.wrapper.ChessGame;
import com.talviro.chess.pgn.wrapper.ChessPosition;
import com.talviro.chess.uci.UciEngineResult;
import com.talviro.chessdojo.jni.JniOpeningBook;
import com.talviro.util.Optional;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;

import unnamed.PgnExporter;
import unnamed.Strings;

public class GameState implements Serializable {
    /**
     * Not final because setPlayerName replaces the whole Player object.
     */
    private Player player;
    private final Personality personality;
    private final int playerRating;
    private final int engineRating;
    private final ChessGame chessGame;
    private final TimeControl playerTimeControl;
    private final TimeControl engineTimeControl;
    private UciEngineResult lastEngineResult = null; // last evaluation received from the engine
    /**
     * Set by markResignationOfferShown and never cleared here; once true, shouldOfferResignation
     * always returns false.
     */
    private boolean resignationOfferDialogShown = false;
    /**
     * Only read and set through isTimeoutDialogShown and setTimeoutDialogShown; nothing in this
     * class resets it.
     */
    private boolean continuePlayingOnTimeoutDialogShown = false;
    /**
     * Counts consecutive shouldOfferResignation calls whose conditions held; any call where they
     * fail sets it back to 0.
     */
    private int evalToResignCounter = 0;
    private boolean reversed = false; // whether board is flipped


    /**
     * Fills the PGN header of the given game before storing the clocks; player, personality,
     * chessGame, playerTimeControl and engineName are dereferenced here, so they must be non-null.
     * Ratings are written as plain decimal strings, e.g. 1450 becomes "1450".
     */
    public GameState(
        Player player,
        Personality personality,
        int playerRating,
        int engineRating,
        ChessGame chessGame,
        TimeControl playerTimeControl,
        TimeControl engineTimeControl,
        String engineName,
        String date,
        String time
    ) {
        this.player = player;
        this.personality = personality;
        this.playerRating = playerRating;
        this.engineRating = engineRating;
        this.chessGame = chessGame;
        chessGame.setTag("Time", time);
        // Only the player's clock goes into the TimeControl tag, as base seconds plus increment
        // such as "300+2"; a control with 0 and 0 leaves the tag unset.
        if(!playerTimeControl.isUnlimited())
        {
            chessGame.setTag("TimeControl", playerTimeControl.getTimeControlText());
        }

        // The player's color decides which side gets the human's name and rating and which gets
        // the personality's name and the engine rating; WhiteType and BlackType mark the same
        // split.
        if(player.getPlayerColor() == PlayerColor.WHITE)
        {
            chessGame.setRosterTag(TagRoster.White, player.getPlayerName());
            chessGame.setRosterTag(TagRoster.Black, personality.getName());
            chessGame.setRosterTag(TagRoster.WhiteElo, (new StringBuilder()).append(playerRating).append("").toString());
            chessGame.setRosterTag(TagRoster.BlackElo, (new StringBuilder()).append(engineRating).append("").toString());

            chessGame.setTag("WhiteType", "human");
            chessGame.setTag("BlackType", "program");
        } else
        {
            chessGame.setRosterTag(TagRoster.White, personality.getName());
            chessGame.setRosterTag(TagRoster.Black, player.getPlayerName());
            chessGame.setRosterTag(TagRoster.WhiteElo, (new StringBuilder()).append(engineRating).append("").toString());
            chessGame.setRosterTag(TagRoster.BlackElo, (new StringBuilder()).append(playerRating).append("").toString());

            chessGame.setTag("WhiteType", "program");
            chessGame.setTag("BlackType", "human");
        }
        chessGame.setRosterTag(TagRoster.Date, date);
        chessGame.setRosterTag(TagRoster.Site, "Chess Dojo");
        String annotator = "";
        // An empty engine name drops the engine part, so the tag holds only the fixed program
        // label; otherwise it reads "Engine: <name>, " followed by that label.
        if(engineName.length() > 0)
        {
            annotator = annotator.concat(Strings.concatThree("Engine: ", engineName, ", "));
        }
        annotator = annotator.concat("Program: Chess Dojo");
        chessGame.setRosterTag(TagRoster.Annotator, annotator);
        this.playerTimeControl = playerTimeControl;
        this.engineTimeControl = engineTimeControl;
    }

    /**
     * Picks whichever clock belongs to white: the player's when the player is white, otherwise the
     * engine's.
     */
    public final long getWhiteTimeMillis()
    {
        if(player.getPlayerColor() == PlayerColor.WHITE)
        {
            return playerTimeControl.getMilliSecondsLeft();
        } else
        {
            return engineTimeControl.getMilliSecondsLeft();
        }
    }

    public final void rewindGame() {
        chessGame.rewind();
    }

    public final boolean isPositionFinal()
    {

        if(chessGame.getPosition().isGameOver() == true)
        {
            return true;
        }
        return false;
    }

    public final boolean isReversed()
    {
        return reversed;
    }

    /**
     * "*" is the PGN marker for a game still in progress, so any other result string counts as
     * decided.
     */
    public final boolean hasResult()
    {
        return !chessGame.getResult().equals("*");
    }

    /**
     * Looks at the game's last position, not the current one: if the side to move there is not the
     * player's color, the player made the last move.
     */
    public final boolean wasPlayerLastMove()
    {
        int currentMoveColorIndex = chessGame.getLastPosition().getColorToMove();
        return currentMoveColorIndex != player.getPlayerColor().getValue();
    }

    public final boolean isPlayerToMove()
    {
        // Uses getCurrentPosition, unlike wasPlayerLastMove which uses getLastPosition, so the two
        // answers can disagree whenever those positions differ.
        int currentMoveColorIndex = chessGame.getCurrentPosition().getColorToMove();
        return currentMoveColorIndex == player.getPlayerColor().getValue();
    }

    public final boolean isAtLastMove()
    {
        ChessPosition chessPosition = chessGame.getCurrentPosition();
        ChessPosition lastPosition = chessGame.getLastPosition();

        return chessPosition.equals(lastPosition);
    }

    public final void markResignationOfferShown()
    {
        resignationOfferDialogShown = true;
    }

    public final void setReversed(boolean reversed)
    {
        this.reversed = reversed;
    }

    public final void setEvalToResignCounter(int evalToResignCounter)
    {
        this.evalToResignCounter = evalToResignCounter;
    }

    public final void setCurrentComment(String comment)
    {
        chessGame.setComment(comment);
    }

    /**
     * Builds a new Player with the same color instead of editing the old one, then rewrites only
     * that side's name tag; the Elo and type tags keep what the constructor wrote.
     */
    public final void setPlayerName(String playerName)
    {
        player = new Player(playerName, player.getPlayerColor());

        PlayerColor playerColor = player.getPlayerColor();
        if(playerColor == PlayerColor.WHITE)
        {
            chessGame.setRosterTag(TagRoster.White, player.getPlayerName());
        }
        else
        {
            chessGame.setRosterTag(TagRoster.Black, player.getPlayerName());
        }
    }

    /**
     * Turns a result seen from the player's side into a PGN score from white's side, e.g. WIN for
     * a black player gives "0-1"; any value other than WIN or LOSS is written as a draw.
     */
    public final void setGameResult(Result result)
    {
        String gameResultString;

        if(result.ordinal() == Result.WIN.ordinal())
        {
            gameResultString = player.getPlayerColor() == PlayerColor.WHITE ? "1-0" : "0-1";
        }
        else if(result.ordinal() == Result.LOSS.ordinal())
        {
            gameResultString = player.getPlayerColor() == PlayerColor.WHITE ? "0-1" : "1-0";
        }
        else
        {
            gameResultString = "1/2-1/2";
        }

        chessGame.setRosterTag(TagRoster.Result, gameResultString);
    }

    // offers resignation after several consecutive evaluations that are hopeless for the player
    public final boolean shouldOfferResignation()
    {
        ChessPosition position = chessGame.getPosition();
        // Sums countPieces for colors 0 and 1; this total must exceed 20 for the call to count
        // toward an offer.
        int totalBlackAndWhitePieces = position.countPieces(0, ChessData.Piece.NONE) + position.countPieces(1, ChessData.Piece.NONE);
        // A call counts only when the engine rating is at least 1200 and the stored evaluation is
        // above 13.0 for a white player or below -13.0 for a black one. Example: rating 1500,
        // white player, evaluation 14.2 and 24 pieces increments the counter; evaluation 12.0
        // resets it to 0.
        if (engineRating >= 1200 && lastEngineResult != null && lastEngineResult.getEvaluation() != null &&
            (player.getPlayerColor() == PlayerColor.WHITE && lastEngineResult.getEvaluation() > 13.0 ||
                player.getPlayerColor() == PlayerColor.BLACK && lastEngineResult.getEvaluation() < -13.0) &&
            totalBlackAndWhitePieces > 20)
        {
            evalToResignCounter += 1;
        } else
        {
            evalToResignCounter = 0;
        }

        // Needs five consecutive qualifying calls, so each call advances the count and should
        // match one new evaluation; after the offer is marked shown the result stays false while
        // the counter keeps running.
        return !resignationOfferDialogShown && evalToResignCounter >= 5;
    }

    /**
     * Ends a move on the engine's clock by subtracting the time used and then adding the
     * increment; deductEngineTime below only subtracts.
     */
    public final void addEngineTime(long millis)
    {
        engineTimeControl.applyMoveClock(millis);
    }

    public final void deductEngineTime(long millis)
    {
        engineTimeControl.subtractTime(millis);
    }


    /**
     * Same split as the engine methods: addPlayerTime also adds the increment, deductPlayerTime
     * only subtracts.
     */
    public final void addPlayerTime(long millis)
    {
        playerTimeControl.applyMoveClock(millis);
    }

    public final void deductPlayerTime(long millis)
    {
        playerTimeControl.subtractTime(millis);
    }

    public final boolean isTimeoutDialogShown() {
       return continuePlayingOnTimeoutDialogShown;
    }

    public final boolean isResignationOfferShown() {
        return resignationOfferDialogShown;
    }

    /**
     * Must receive each new engine result in order, because the move just played is judged against
     * the result stored by the previous call; mistakeText and blunderText are appended to the
     * variation comment.
     */
    public final void recordEngineResult(
        JniOpeningBook jniOpeningBook,
        UciEngineResult uciEngineResult,
        String mistakeText,
        String blunderText
    ) {
        if(uciEngineResult != null)
        {
            String comment = null;
            Double dScore = null;

            // store the engine's evaluation when it refers to the game's last position
            if(chessGame.getMoveIndex() > 0 && uciEngineResult.getPosition().equals(chessGame.getLastPosition()))
            {
                // dScore stays null unless this result is for the last position, and the fallback
                // check further down needs it non-null to mark anything.
                dScore = uciEngineResult.getEvaluation();
                chessGame.setEvaluation(dScore);
            }

            // Moves are judged only when getMoveIndex exceeds 1.
            if(chessGame.getMoveIndex() > 1)
            {
                // The previous result is usable only if it has a best line and was computed for
                // the position just before the current move, the choice the mover faced.
                if(lastEngineResult != null && lastEngineResult.getBestLine().size() > 0 && chessGame.getCurrentMove().getPositionBefore().equals(lastEngineResult.getPosition()))
                {
                    ChessMove resultMove = chessGame.getCurrentMove();
                    // if the engine's suggested move is different from the actual move, check the position after the move and see if the engine's evaluation has changed significantly
                    if(!((ChessMove)lastEngineResult.getBestLine().get(0)).getMoveString().equals(resultMove.getMoveString()))
                    {
                        // Inside the opening book no mark is given, but the stored result is still
                        // replaced and the method returns below.
                        if(isOutOfOpeningBook(jniOpeningBook, uciEngineResult))
                        {
                            boolean hasMajorBlunder = false;
                            boolean hasMinorBlunder = false;
                            if(lastEngineResult.getBestLine().size() > 0 && uciEngineResult.getBestLine().size() > 0)
                            {
                                // Both scores start at 1000 and keep it when getScore is not a
                                // number, so two unparsable scores differ by 0 and mark nothing.
                                double newScore = 1000D;
                                double oldScore = 1000D;
                                try
                                {
                                    oldScore = Double.parseDouble(lastEngineResult.getScore());
                                }
                                catch(NumberFormatException ignored) { }
                                try
                                {
                                    newScore = Double.parseDouble(uciEngineResult.getScore());
                                }
                                catch(NumberFormatException ignored) { }
                                // A gap of 2.0 or more is a blunder and 1.0 up to 2.0 a mistake;
                                // e.g. old "0.40" and new "-1.30" differ by 1.70, a mistake.
                                double scoreDifference = Math.abs(oldScore - newScore);
                                if(scoreDifference >= 2D)
                                {
                                    hasMajorBlunder = true;
                                } else
                                if(scoreDifference >= 1.0D)
                                {
                                    hasMinorBlunder = true;
                                }
                            }
                            if(hasMajorBlunder || hasMinorBlunder)
                            {
                                // NAG 4 (??) for a blunder, NAG 2 (?) for a mistake
                                if(hasMajorBlunder)
                                {
                                    chessGame.getCurrentMove().addNag((char)4);
                                } else
                                {
                                    chessGame.getCurrentMove().addNag((char)2);
                                }
                                // The variation is the engine's preferred line from the previous
                                // result, capped at its first six moves.
                                ChessPosition fromPosition = lastEngineResult.getPosition();
                                List engineMoveList = lastEngineResult.getBestLine();
                                if(engineMoveList.size() > 6)
                                {
                                    engineMoveList = engineMoveList.subList(0, 6);
                                }
                                // add the engine's line as a variation to the played move
                                if(!engineMoveList.isEmpty() && fromPosition.equals(chessGame.getParentNodeData().getPosition()))
                                {
                                    Double dOldScore = lastEngineResult.getEvaluation();
                                    comment = dOldScore == null ? "" : "";
                                    Double dNewScore = uciEngineResult.getEvaluation();
                                    // With both evaluations known, the comment starts with the
                                    // change in US number format, e.g. "(0.35 -> -1.42)"; the
                                    // mistake or blunder text is appended either way.
                                    if(dOldScore != null && dNewScore != null)
                                    {
                                        comment = (new StringBuilder()).append(comment).append("(").append(String.format(Locale.US, "%.2f", new Object[] {
                                            dOldScore
                                        })).append(" -> ").append(String.format(Locale.US, "%.2f", new Object[] {
                                            dNewScore
                                        })).append(")").toString();
                                    }
                                    if(hasMinorBlunder)
                                    {
                                        comment = Strings.concat(comment, mistakeText);
                                    } else
                                    {
                                        comment = Strings.concat(comment, blunderText);
                                    }
                                    // The variation branches from the parent of the current node,
                                    // the position before the played move, and each engine move is
                                    // added after the node returned for the one before it.
                                    MoveNode currentNode = (MoveNode)chessGame.getCurrentNode().getParent();
                                    for(Iterator iterator = engineMoveList.iterator(); iterator.hasNext();)
                                    {
                                        ChessMove uciMove = (ChessMove)iterator.next();
                                        String moveText = uciMove.getUci();
                                        // Each move's UCI text is parsed in the position of the
                                        // node it follows; a move that does not parse there ends
                                        // the method with IllegalStateException.
                                        Optional optional = currentNode.data.getPosition().parseMove(moveText);
                                        if(!optional.isPresent())
                                        {
                                            currentNode = null;
                                        } else
                                        {
                                            currentNode = chessGame.getBoardWalker().addMove(currentNode, (com.talviro.chess.pgn.wrapper.ChessMove)optional.get());
                                        }


                                        if(currentNode == null)
                                        {
                                            throw new IllegalStateException((new StringBuilder()).append("Error adding move <").append(uciMove.getUci()).append(">").toString());
                                        }
                                        // The score comment goes only on the first move of the
                                        // variation, and only when it is non-empty.
                                        if(engineMoveList.indexOf(uciMove) == 0 && comment.length() > 0)
                                        {
                                            currentNode.data.setComment(comment);
                                        }
                                    }

                                }
                            }
                        }
                        // This path returns early, so the comment-based check below is skipped
                        // whenever the engine preferred another move.
                        lastEngineResult = uciEngineResult;
                        return;
                    }
                }

                // Reached when the engine's first move equals the played one or the previous
                // result does not fit; the comparison score then comes from the previous move's
                // comment.
                ChessMove previousMove = chessGame.getPreviousMove();

                String moveText = previousMove.getComment();
                Matcher matcher = ChessGame.EVAL_PATTERN.matcher(moveText);
                Float dNewScore = null;
                // Group 1 of EVAL_PATTERN is parsed as the score; with no match, a mate after the
                // previous move scores -1000 when color 0 is to move and 1000 otherwise.
                if(matcher.find())
                {
                    String scoreText = matcher.group(1);
                    dNewScore = Float.parseFloat(scoreText);
                } else
                if(previousMove.getPositionAfter().isMate())
                {
                	dNewScore = previousMove.getPositionAfter().getColorToMove() == 0 ? -1000F : 1000F;
                }

                // Compares that score with this result's evaluation, using the same 2.0 and 1.0
                // thresholds as above.
                if(dScore != null && dNewScore != null && isOutOfOpeningBook(jniOpeningBook, uciEngineResult))
                {
                    double scoreDifference = Math.abs(dNewScore.floatValue() - dScore.doubleValue());
                    if(scoreDifference >= 2D)
                    {
                        chessGame.getCurrentMove().addNag((char)4);
                    } else
                    if(scoreDifference >= 1.0D)
                    {
                        chessGame.getCurrentMove().addNag((char)2);
                    }
                }
            }
        }
        // Also runs for a null result, which clears the stored one, so the next
        // shouldOfferResignation call resets its counter.
        lastEngineResult = uciEngineResult;
    }

    public final boolean playMove(
        com.talviro.chess.pgn.wrapper.ChessMove chessMove,
        boolean flag
    ) {
       // flag picks makeMove when true and appendMove when false, returning whatever the game
       // reports.
       return flag ? chessGame.makeMove(chessMove) : chessGame.appendMove(chessMove);
    }

    public final void setTimeoutDialogShown() {
        continuePlayingOnTimeoutDialogShown = true;
    }

    public final void finishGame() {
        chessGame.finish();
    }

    public final boolean isOutOfOpeningBook(
        JniOpeningBook jniOpeningBook,
        UciEngineResult uciEngineResult
    ) {
        boolean outOfBook;

        // The book is consulted only before move index 10 and only when one is given; otherwise
        // the position counts as out of book.
        if(chessGame.getMoveIndex() >= 10 || jniOpeningBook == null)
        {
            outOfBook = true;
        } else
        {
            String szResults = jniOpeningBook.findMoves(uciEngineResult.getPosition().getFen());
            // The FEN of the result's position is looked up, and an empty answer or "no such key"
            // means out of book.
            outOfBook = szResults.isEmpty() || szResults.equals("no such key");
        }
        return outOfBook;
    }

    /**
     * Picks whichever clock belongs to black: the player's when the player is black, otherwise the
     * engine's.
     */
    public final long getBlackTimeMillis()
    {
        if(player.getPlayerColor() == PlayerColor.BLACK)
        {
            return playerTimeControl.getMilliSecondsLeft();
        } else
        {
            return engineTimeControl.getMilliSecondsLeft();
        }
    }

    public final int getPlyCount() {
       return chessGame.getPlyCount();
    }

    public final ChessPosition getCurrentPosition()
    {
        return chessGame.getCurrentPosition();
    }

    public final String getCurrentFen()
    {
        // Uses the FEN the game itself supplies when present, falling back to the current
        // position's FEN.
        return (String) chessGame.getFen().orElse(chessGame.getCurrentPosition().getFen());
    }

    public final int getEngineRating()
    {
        return engineRating;
    }

    public final TimeControl getEngineTimeControl()
    {
        return engineTimeControl;
    }

    public final int getEvalToResignCounter()
    {
        return evalToResignCounter;
    }

    public final ChessGame getGame()
    {
        return chessGame;
    }

    public final ChessMove getCurrentMove()
    {
        return chessGame.getCurrentMove();
    }

    public final int getMoveIndex()
    {
        return chessGame.getMoveIndex();
    }

    public final Personality getPersonality()
    {
        return personality;
    }

    public final String getPgnText()
    {
        // A new exporter is built on each call, so the text reflects the game as it is at that
        // moment.
        PgnExporter pgnExport = new PgnExporter(chessGame);
        return pgnExport.toPgn();
    }

    public final Player getPlayer()
    {
        return player;
    }

    public final PlayerColor getPlayerColor()
    {
        return player.getPlayerColor();
    }

    public final int getPlayerRating()
    {
        return playerRating;
    }

    public final TimeControl getPlayerTimeControl()
    {
        return playerTimeControl;
    }

    public final ChessPosition getLastPosition()
    {
        return chessGame.getLastPosition();
    }

    public final String getResultString()
    {
        // Turns the PGN result into display text with an en dash and a half sign, e.g. "1-0" gives
        // "1–0" and "1/2-1/2" gives "½–½"; the dash is replaced first, which leaves the "1/2"
        // parts intact.
        return chessGame.getResult().replace("-", "\u2013").replaceAll("1/2", "\u00BD");
    }

    public final ChessPosition getPosition()
    {
        return chessGame.getPosition();
    }

    public final String getTimeTag()
    {
        // Reads the Time tag set by the constructor, or returns "??:??:??" when the extra tags
        // have none.
        String szTime = (String) chessGame.getExtraTags().get("Time");
        if(szTime == null)
        {
            szTime = "??:??:??";
        }
        return szTime;
    }

    public final BoardWalker getBoardWalker()
    {
        return chessGame.getBoardWalker();
    }

    public final boolean isPlayersTurn()
    {
        // Gives the same answer as isPlayerToMove.
        return isPlayerToMove();
    }

    public final ChessMove getLastMove()
    {
        return chessGame.getLastMove();
    }

    public final String getDate()
    {
        return chessGame.getDate();
    }

    public final boolean isChess960()
    {
        // True only when the Variant extra tag is exactly "Chess960"; a missing tag gives false.
        return "Chess960".equals(chessGame.getExtraTags().get("Variant"));
    }

    /**
     * The replayed move becomes the game's move again, so the clock time of the old game is
     * removed from it.
     */
    public final void prepareReplay()
    {
        chessGame.clearMoveClock();
    }

    /** The FEN of the displayed position. */
    public final String getFen()
    {
        return chessGame.getCurrentPosition().getFen();
    }
}

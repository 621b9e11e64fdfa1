/*
 * Receives broadcasts carrying an "eBoard" int array and applies that board to the assigned
 * activity's position editor. The array becomes the editor's position, updates its legality
 * indicator, and is set as the board view's setup position before a redraw. Broadcasts without the
 * extra are ignored.
 */
package com.talviro.chess.eboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talviro.chess.pgn.wrapper.ChessPosition;
import com.talviro.chessdojo.R;
import com.talviro.chessdojo.ui.positioneditor.PositionEditorActivity;
import com.talviro.chessdojo.ui.positioneditor.PositionEditorFragment;

public class EBoardBroadcastReceiver extends BroadcastReceiver
{
    /**
     * Must be assigned before a broadcast with a board array arrives.
     */
    public PositionEditorActivity activity;
    @Override
    public void onReceive(Context context, Intent intent)
    {
        int[] eBoard = intent.getIntArrayExtra("eBoard");
        if (eBoard != null)
        {
            PositionEditorFragment editor = (PositionEditorFragment) activity.getSupportFragmentManager().findFragmentById(R.id.position_editor);
            // A broadcast that arrives while the editor fragment is not attached is dropped.
            if (editor.isAdded())
            {
                ChessPosition pos = new ChessPosition(eBoard);
                editor.updateLegalityIndicator(pos);
                editor.position = pos;
                ChessPosition setupPos = new ChessPosition();
                setupPos.setBoard(eBoard);
                editor.board.setSetupPosition(setupPos);
                editor.board.invalidate();
            }
        }
    }
}

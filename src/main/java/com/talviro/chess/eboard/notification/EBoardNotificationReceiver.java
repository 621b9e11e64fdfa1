package com.talviro.chess.eboard.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.GameController;

public class EBoardNotificationReceiver extends BroadcastReceiver
{
    public final GameController listener;
    /**
     * Android needs a no-argument constructor. With it the listener stays null and broadcasts are
     * ignored.
     */
    public EBoardNotificationReceiver()
    {
        listener = null;
    }
    public EBoardNotificationReceiver(GameController listener)
    {
        this.listener = listener;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        // Disconnects the board, passing a 1500 ms value.
        if (listener != null)
        {
            ((GameController) listener).disconnect(1500L, true);
        }
    }

}

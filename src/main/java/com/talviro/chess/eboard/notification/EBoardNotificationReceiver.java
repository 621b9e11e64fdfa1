package com.talviro.chess.eboard.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.EBoardController;

public class EBoardNotificationReceiver extends BroadcastReceiver
{
    public final EBoardController controller;
    /**
     * Android needs a no-argument constructor. With it the controller stays null and broadcasts are
     * ignored.
     */
    public EBoardNotificationReceiver()
    {
        controller = null;
    }
    public EBoardNotificationReceiver(EBoardController controller)
    {
        this.controller = controller;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        // Disconnects the board, passing a 1500 ms value.
        if (controller != null)
        {
            controller.disconnect(1500L, true);
        }
    }

}

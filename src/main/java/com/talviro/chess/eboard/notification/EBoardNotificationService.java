/*
 * Runs as a started foreground service that keeps an ongoing notification while a board is
 * connected. Each start makes sure the board notification channel exists on Android 8 and later,
 * builds a disconnect action that broadcasts EBoardController.DISCONNECT_ACTION, and promotes the
 * service to foreground under notification id 1. Binding is not supported.
 */
package com.talviro.chess.eboard.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.app.ServiceCompat;

import com.talviro.chessdojo.R;

import unnamed.EBoardController;
import unnamed.GattConnector;
import unnamed.NotificationChannelHelper;

public class EBoardNotificationService extends Service
{
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        NotificationChannel channel;
        PendingIntent disconnectPendingIntent;
        NotificationManager notificationManager;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            notificationManager = GattConnector.getNotificationManager(this);
            channel = NotificationChannelHelper.getChannel(notificationManager);
            // The channel is created only when it is missing, so repeated starts reuse it.
            if (channel == null)
                notificationManager.createNotificationChannel(NotificationChannelHelper.createEboardChannel());
        }

        Intent disconnectIntent = new Intent();
        // The broadcast carries only this action, so whatever receiver registers for it handles
        // the disconnect.
        disconnectIntent.setAction(EBoardController.DISCONNECT_ACTION);
        // FLAG_IMMUTABLE is passed on API 23 and later; older versions get flags 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            disconnectPendingIntent =
                    PendingIntent.getBroadcast(getApplication(), 123, disconnectIntent, PendingIntent.FLAG_IMMUTABLE);
        else
            disconnectPendingIntent = PendingIntent.getBroadcast(getApplication(), 123, disconnectIntent, 0);

        int disconnectIcon = R.drawable.outline_bluetooth_disabled_24;
        CharSequence disconnectTitle = "disconnect";
        NotificationCompat.Action action =
                new NotificationCompat.Action.Builder(disconnectIcon, disconnectTitle, disconnectPendingIntent).build();
        // The caller may choose the icon through the "icon" extra; otherwise the connected-board
        // icon is used.
        int icon = intent.getIntExtra("icon", R.drawable.ic_notify_board_connected);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NotificationChannelHelper.CHANNEL_ID);
        builder.setContentTitle(getString(R.string.eboard_connected));
        builder.setContentText(getString(R.string.eboard_tap_to_disconnect));
        builder.setSmallIcon(icon);
        builder.addAction(action);
        // The user cannot swipe the notification away.
        builder.setOngoing(true);
        final Notification notification = builder.build();
        // API 29 and later declare the connected-device foreground type; older versions call plain
        // startForeground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            ServiceCompat.startForeground(this, 1, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE);
        else
            startForeground(1, notification);
        // After the system kills the process, the service is not recreated until something starts
        // it again.
        return Service.START_NOT_STICKY;
    }
}

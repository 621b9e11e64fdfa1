package com.talviro.chess.eboard.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import androidx.core.graphics.drawable.IconCompat;

import com.talviro.chessdojo.R;

import java.util.ArrayList;

import unnamed.GattConnector;
import unnamed.MediaStyle;
import unnamed.NotificationAction;
import unnamed.NotificationBuilder;
import unnamed.NotificationChannelHelper;
import unnamed.RemoteInput;
import unnamed.ForegroundServiceHelper;

/**
 * Foreground service keeping a "board connected" notification with a disconnect action.
 */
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
        NotificationManager mNotificationManager;
        // Notification channels exist only from Android 8. The channel is created only when
        // missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            mNotificationManager = (NotificationManager) GattConnector.getNotificationManager(this);
            channel = NotificationChannelHelper.getChannel(mNotificationManager);
            if (channel == null)
                mNotificationManager.createNotificationChannel(NotificationChannelHelper.createEboardChannel());
        }

        Intent aIntent = new Intent();
        // Tapping disconnect broadcasts this action string, so the handling receiver must listen
        // for the same string.
        aIntent.setAction("disconnect_eboard");
        // FLAG_IMMUTABLE exists only from Android 6, so older versions pass 0. The fixed request
        // code 123 makes repeated starts reuse one PendingIntent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            disconnectPendingIntent =
                    PendingIntent.getBroadcast(getApplication(), 123, aIntent, PendingIntent.FLAG_IMMUTABLE);
        else
            disconnectPendingIntent = PendingIntent.getBroadcast(getApplication(), 123, aIntent, 0);

        IconCompat disconnectIcon = IconCompat.a(R.drawable.outline_bluetooth_disabled_24);
        Bundle extras = new Bundle();
        CharSequence disconnectTitle = NotificationBuilder.formatText("disconnect");
        ArrayList remoteInputs = new ArrayList<>();
        ArrayList dataOnlyRemoteInputs = new ArrayList<>();
        if (!remoteInputs.isEmpty())
        {
            RemoteInput[] inputs = (RemoteInput[]) remoteInputs.toArray(new RemoteInput[remoteInputs.size()]);
        }
        // An empty list yields null rather than an empty array.
        RemoteInput[] dataOnlyInputs = dataOnlyRemoteInputs.isEmpty() ? null
                : (RemoteInput[]) dataOnlyRemoteInputs.toArray(new RemoteInput[dataOnlyRemoteInputs.size()]);
        NotificationAction disconnectAction =
                new NotificationAction(disconnectIcon, disconnectTitle, disconnectPendingIntent, extras, dataOnlyInputs);

        NotificationAction action = disconnectAction;
        // Callers may choose the icon through the "icon" extra. It defaults to the board-connected
        // icon.
        int wakeUpNotificationIcon = intent.getIntExtra("icon", R.drawable.ic_notify_board_connected);
        NotificationBuilder notificationCompatBuilder = new NotificationBuilder(this, "EBoardConnectionServiceChannel");
        notificationCompatBuilder.contentTitle = NotificationBuilder.formatText(getString(R.string.eboard_connected));
        notificationCompatBuilder.contentText = NotificationBuilder.formatText(getString(R.string.eboard_tap_to_disconnect));
        notificationCompatBuilder.notification.icon = wakeUpNotificationIcon;
        notificationCompatBuilder.actions.add(action);
        MediaStyle mediaStyle = new MediaStyle(1);
        // The compact view shows action index 0, the disconnect action.
        mediaStyle.actionsInCompactView = new int[]{0};
        notificationCompatBuilder.setStyle(mediaStyle);
        // Flag 2 is FLAG_ONGOING_EVENT, so the user cannot swipe the notification away.
        notificationCompatBuilder.notification.flags |= 2;
        final Notification notification = notificationCompatBuilder.build();
        // From Android 10 the foreground start goes through the typed helper, and earlier versions
        // use notification id 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            ForegroundServiceHelper.startForegroundWithType(this, notification);
        else
            startForeground(1, notification);
        // The service is not recreated after the system kills it.
        return Service.START_NOT_STICKY;
    }
}

/*
 * Reads or builds the one channel the e-board service posts to, both by CHANNEL_ID.
 */
package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;

/**
 * The notification channel of the e-board connection service.
 */
public final class NotificationChannelHelper {
    public static final String CHANNEL_ID = "EBoardConnectionServiceChannel";

    public static NotificationChannel getChannel(NotificationManager manager) {
        // Returns null when the channel has not been registered yet.
        return manager.getNotificationChannel(CHANNEL_ID);
    }

    public static NotificationChannel createEboardChannel() {
        // Low importance shows without sound; the channel still has to be registered with the
        // manager before use.
        return new NotificationChannel(CHANNEL_ID, "E-board connection", NotificationManager.IMPORTANCE_LOW);
    }
}

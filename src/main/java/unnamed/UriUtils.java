package unnamed;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.WindowCompat;

public final class UriUtils {

    // An OK dialog with the message; nothing is shown while the activity is finishing.
    public static void showMessage(Activity activity, CharSequence message) {
        if (!activity.isFinishing()) {
            new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
        }
    }

    public static void showMessage(Context context, int messageId) {
        showMessage((Activity) context, context.getText(messageId));
    }

    // Dark status bar icons on a light status bar, light ones otherwise.
    public static void updateSystemBars(Activity activity, boolean lightStatusBar) {
        WindowCompat.getInsetsController(activity.getWindow(), activity.getWindow().getDecorView()).setAppearanceLightStatusBars(lightStatusBar);
    }
}

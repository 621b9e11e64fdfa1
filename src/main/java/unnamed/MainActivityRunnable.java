/*
 * Runs on the UI thread and redraws the activity's navigation header.
 */
package unnamed;

import com.talviro.chessdojo.MainActivity;

/** Billing news on the UI thread: kind 0 a purchase, kind 1 no purchase; both refresh the header. */
public final class MainActivityRunnable implements Runnable {
    public final MainActivity activity;
    public final int kind;

    public MainActivityRunnable(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Every kind takes this same path.
        activity.updateNavHeader();
    }
}

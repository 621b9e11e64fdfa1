/*
 * Shows a board's battery report in the host screen's gauge. It finds the BatteryView under the
 * host's view and returns quietly when there is no view or no gauge. It then sets visibility,
 * charging state and level from the BatteryInfo.
 */
package unnamed;

import android.view.View;

import com.talviro.chess.eboard.Battery;
import com.talviro.chess.view.BatteryView;
import com.talviro.chessdojo.R;

/**
 * Shows a board's battery report in the screen's BatteryView (R.id.eboard_battery).
 */
public final class BatteryDisplay {
    public final EBoardController controller;

    public BatteryDisplay(EBoardController controller) {
        this.controller = controller;
    }

    public void showBattery(BatteryInfo info) {
        View root = controller.host.getView();
        BatteryView view = root == null ? null : root.findViewById(R.id.eboard_battery);
        if (view == null) {
            return;
        }
        // A negative level hides the gauge instead of drawing it.
        view.setVisibility(info.level < 0 ? View.GONE : View.VISIBLE);
        view.setCharging(info.status == Battery.CHARGING);
        view.setBatteryLevel(info.level);
    }
}

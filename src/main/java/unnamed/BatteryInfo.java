/*
 * A mutable pair of a percent level and a Battery charge state; a negative level makes
 * BatteryDisplay hide its gauge.
 */
package unnamed;

import com.talviro.chess.eboard.Battery;

/**
 * A battery report of a board: the level in percent and the charge state.
 */
public final class BatteryInfo {
    public int level;
    public Battery status;

    public BatteryInfo(int level, Battery status) {
        this.level = level;
        this.status = status;
    }
}

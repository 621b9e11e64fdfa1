package unnamed;

import android.os.IInterface;

/**
 * The USB clock service of the Chessnut app ("com.chessnut.chessnutnext.clock.IUsbClockService").
 */
public interface IClockService extends IInterface {
}

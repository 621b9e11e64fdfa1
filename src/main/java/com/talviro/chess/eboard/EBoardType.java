/*
 * Electronic board kinds, each with a fixed int value; only values 6 and 8 count as USB
 * connections.
 */
package com.talviro.chess.eboard;

public enum EBoardType
{
    NONE(0), DGT_PEGASUS(1), DGT_CLASSIC_BLUETOOTH(2), CHESSLINK_BLE(3), SQUARE_OFF_PRO(4),
    CERTABO(5), CERTABO_USB(6), CHESSNUT(7), DGT_USB(8), CHESSNUT_EVO(9), ICHESSONE(10),
    CERTABO_BLE(11);

    private final int value;

    EBoardType(int value)
    {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public boolean isUsb()
    {
        return value == 6 || value == 8;
    }
}

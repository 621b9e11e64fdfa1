/*
 * Tracks one side's chess clock: a base time and per-move increment in seconds, plus the
 * milliseconds left, which the move methods reduce and the format methods show as text or a PGN
 * clock comment. Time must be applied in play order, since every change acts on the running total.
 */
package com.talviro.chess.gameplay;

import java.io.Serializable;
import java.util.Locale;

public class TimeControl implements Serializable {

    private int seconds;
    private int incrementSeconds;
    private long milliSecondsLeft;

    public TimeControl(int seconds, int incrementSeconds, long milliSecondsLeft)
    {
        this.seconds = seconds;
        this.incrementSeconds = incrementSeconds;
        this.milliSecondsLeft = milliSecondsLeft;
    }

    /**
     * Starts with the full base time, e.g. 300 seconds gives 300000 ms left.
     */
    public TimeControl(int seconds, int incrementSeconds)
    {
        this(seconds, incrementSeconds, seconds * 1000l);
    }

    /**
     * Copies base and increment only, so the copy starts with a full clock rather than the other's
     * remaining time.
     */
    public TimeControl(TimeControl timeControl)
    {
        this(timeControl.getSeconds(), timeControl.getIncrementSeconds());
    }

    public final String getTimeLeftFormatted() {
        // E.g. 3725000 ms gives 1 hour, (3725 - 3600) / 60 = 2 minutes and 3725 % 60 = 5 seconds,
        // shown as "1:02:05"; 65000 ms shows "01:05".
        long hours = this.milliSecondsLeft / (60 * 60 * 1000);
        long minutes = ((this.milliSecondsLeft / 1000) - (hours * 3600)) / 60;
        long seconds = (this.milliSecondsLeft / 1000) % 60;

        // H:mm:ss or mm:ss
        return hours > 0 ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
                : String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    // same as Time left formatted but has hours
    public final String getFullTimeLeftText() {
        long hours = this.milliSecondsLeft / (60 * 60 * 1000);
        long minutes = ((this.milliSecondsLeft / 1000) - (hours * 3600)) / 60;
        long seconds = (this.milliSecondsLeft / 1000) % 60;

        // H:mm:ss
        return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
    }

    public final int getIncrementSeconds()
    {
        return incrementSeconds;
    }

    public final long getMilliSecondsLeft()
    {
        return milliSecondsLeft;
    }

    public final String getTimeControlText()
    {
        return seconds + "+" + incrementSeconds;
    }

    public final int getSeconds()
    {
        return seconds;
    }

    public final int getSecondsLeft()
    {
        return (int)(milliSecondsLeft / 1000);
    }

    /**
     * Looks only at base and increment; setUnlimited leaves the remaining milliseconds as they
     * were.
     */
    public final boolean isUnlimited()
    {
        return seconds == 0 && incrementSeconds == 0;
    }

    public final void setUnlimited()
    {
        seconds = 0;
        incrementSeconds = 0;
    }

    public final void applyMoveClock(long millisecondsForMove)
    {
        // E.g. 300000 ms left, a 4000 ms move and a 2 s increment leave 298000 ms.
        subtractTime(millisecondsForMove);
        milliSecondsLeft += (incrementSeconds * 1000L);
    }

    public final void subtractTime(long millisecondsForMove)
    {
         milliSecondsLeft -= millisecondsForMove;
    }

    public final int getIncrement()
    {
        return getIncrementSeconds();
    }

    /**
     * The time left as a PGN clock command, "[%clk H:mm:ss]".
     */
    public final String getClockComment()
    {
        return "[%clk " + getFullTimeLeftText() + "]";
    }
}

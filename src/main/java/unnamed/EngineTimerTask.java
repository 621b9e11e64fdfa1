/*
 * Scheduled on a Timer, this task destroys the session's engine when it fires, then cancels that
 * same timer so the task runs once and the timer's thread ends.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Ends an engine process that was told to quit, whether or not it has exited by itself, then the
 * timer that ran it.
 */
public final class EngineTimerTask extends TimerTask {
    public final EngineSession holder;
    public final Timer timer;

    public EngineTimerTask(EngineSession holder, Timer timer) {
        this.holder = holder;
        this.timer = timer;
    }

    @Override
    public void run() {
        holder.destroy();
        timer.cancel();
    }
}

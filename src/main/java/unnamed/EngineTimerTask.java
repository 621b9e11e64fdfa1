package unnamed;

import java.util.TimerTask;

/**
 * Ends an engine process that was told to quit, whether or not it has exited by itself.
 */
public final class EngineTimerTask extends TimerTask {
    public final EngineResultHolder holder;

    public EngineTimerTask(EngineResultHolder holder, int kind) {
        this.holder = holder;
    }

    @Override
    public void run() {
        holder.destroy();
    }
}

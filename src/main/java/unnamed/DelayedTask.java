/*
 * Runnable that runs the FragmentRunnable for a given kind and target when it is executed.
 */
package unnamed;

/**
 * A board step run later on the controller's handler: kind 2 asks a ChessLink board for its
 * version.
 */
public final class DelayedTask implements Runnable {
    public final int kind;
    public final Object target;

    public DelayedTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        // Each run builds a fresh FragmentRunnable with the same kind and target and runs it at
        // once, on the thread running this task.
        new FragmentRunnable(kind, target).run();
    }
}

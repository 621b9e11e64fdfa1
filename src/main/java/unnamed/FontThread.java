/*
 * Thread named "fonts-androidx" that drops to background priority and then runs the supplied
 * Runnable.
 */
package unnamed;

public final class FontThread extends Thread {
    public final int priority;

    public FontThread(Runnable runnable) {
        super(runnable, "fonts-androidx");
        this.priority = android.os.Process.THREAD_PRIORITY_BACKGROUND;
    }

    @Override
    public final void run() {
        // setThreadPriority acts on the calling thread, so it has to run here inside the new
        // thread and not in the constructor.
        android.os.Process.setThreadPriority(this.priority);
        super.run();
    }
}

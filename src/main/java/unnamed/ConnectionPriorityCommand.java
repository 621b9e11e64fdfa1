/*
 * One step of BleUartManager's command queue that asks the current GATT connection for a new
 * connection priority.
 */
package unnamed;

/**
 * A queued connection-priority request of BleUartManager (1 = high).
 */
public final class ConnectionPriorityCommand implements Runnable {
    public final BleUartManager manager;
    public final int priority;

    public ConnectionPriorityCommand(BleUartManager manager, int priority) {
        this.manager = manager;
        this.priority = priority;
    }

    @Override
    public void run() {
        if (manager.gatt != null) {
            manager.gatt.requestConnectionPriority(priority);
        }
        // finishCommand runs even when there is no GATT connection, so the queue moves on to its
        // next command either way.
        manager.finishCommand();
    }
}

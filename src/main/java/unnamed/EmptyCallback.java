/*
 * Gives StateCallback subclasses no-op onStarted and onStopped.
 */
package unnamed;

public abstract class EmptyCallback implements StateCallback {

    @Override
    public void onStarted() {

    }

    @Override
    public void onStopped() {

    }
}

/*
 * Base TransitionCallbacks whose hooks all do nothing, so subclasses override only the hooks they
 * need.
 */
package unnamed;

public abstract class TransitionAdapter implements TransitionCallbacks {
    @Override
    public final void start(TransitionHandle transition) {
        handleStart(transition);
    }

    @Override
    public void handleEnd(TransitionHandle transition) {}

    @Override
    public void onPause() {}

    @Override
    public void onResume() {}

    @Override
    public void handleStart(TransitionHandle transition) {}

    @Override
    public final void end(TransitionHandle transition) {
        handleEnd(transition);
    }

    @Override
    public void onCancel(TransitionHandle transition) {}
}

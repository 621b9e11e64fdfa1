/*
 * An ArrayBuffer built for a ProgressReporter that forwards index and count changes to that
 * reporter's static setters.
 */
package unnamed;

public class ProgressListener extends ArrayBuffer {

    public final ProgressReporter owner;

    public ProgressListener(ProgressReporter owner) {
        super(9, owner);
        this.owner = owner;
    }

    @Override
    public final void onIndexChanged(int index) {
        ProgressReporter.setIndex(owner, index);
    }

    @Override
    public final void onCountChanged(int count) {
        ProgressReporter.setCount(owner, count);
    }

}

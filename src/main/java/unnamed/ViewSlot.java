/*
 * Pairs an owner with a fixed index and a mutable mode. resolve returns its input unchanged unless
 * mode equals ByteVector.ZEROS, in which case it returns 0.
 */
package unnamed;

public final class ViewSlot {
    public final SlotOwner owner;
    public ByteVector mode;
    public final int index;

    public ViewSlot(SlotOwner owner, int index) {
        super();
        this.owner = owner;
        this.mode = null;
        this.index = index;
    }

    /**
     * mode starts null, so it must be assigned before resolve is first called.
     */
    public final int resolve(int value) {
        if(this.mode.equals(ByteVector.ZEROS)) {
            value = 0;
        }

        return value;
    }
}

/*
 * Channel state for a close caused by a throwable; two instances are equal when their causes are
 * equal, and it prints as Closed(cause).
 */
package unnamed;

public final class ClosedWithCause extends ChannelState {
    public final Throwable cause;

    public ClosedWithCause(Throwable cause) {
        this.cause = cause;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        // A null cause makes equals and hashCode throw NullPointerException.
        if (!(obj instanceof ClosedWithCause) || !this.cause.equals(((ClosedWithCause) obj).cause)) {
            return false;
        }
        return true;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        return this.cause.hashCode();
    }

    @Override // java.lang.Object
    public final String toString() {
        return "Closed(" + this.cause + ")";
    }
}

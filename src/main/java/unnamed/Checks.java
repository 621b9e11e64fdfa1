/*
 * Static helper that always throws IllegalStateException with the given message, so a call to it
 * never returns normally.
 */
package unnamed;

public final class Checks {
    public static void illegalState(String message) {
        throw new IllegalStateException(message);
    }
}

/*
 * ListenerSource whose addListener ignores the ColorSelection and keeps no reference.
 */
package unnamed;

public final class NoOpListener implements ListenerSource {
    @Override
    public final void addListener(ColorSelection colorSelection) {
    }
}

package unnamed;

/**
 * Marker of the board listener interfaces.
 */
public interface BaseView {
}

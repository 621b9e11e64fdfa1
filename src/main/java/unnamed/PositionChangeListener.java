package unnamed;

/**
 * Told about the setup position on a board in setup mode (the position editor).
 */
public interface PositionChangeListener {
}

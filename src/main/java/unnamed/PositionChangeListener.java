package unnamed;

/**
 * The position editor that a Board in setup mode tells about piece changes (the Board casts it to
 * PositionEditorFragment).
 */
public interface PositionChangeListener {
}

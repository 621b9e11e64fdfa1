package unnamed;

/**
 * A link that carries bytes to a board.
 */
public interface LedConnection {
    void write(byte[] bytes);

    void stop();
}

/*
 * A byte sink to a board: write sends the bytes, and stop ends the link.
 */
package unnamed;

/**
 * A link that carries bytes to a board.
 */
public interface BoardLink {
    void write(byte[] bytes);

    void stop();
}

/*
 * Pairs a frame's end index with its payload, both stored untyped as Object.
 */
package unnamed;

/**
 * A parsed frame: the index of its last byte and its payload (empty when incomplete).
 */
public final class ParseResult {
    public final Object index;
    public final Object data;

    public ParseResult(Object index, byte[] data) {
        this.index = index;
        this.data = data;
    }
}

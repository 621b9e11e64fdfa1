package unnamed;

/**
 * Callbacks for an item identified by its index.
 */
public interface ValueListener {
    void onSelected(int index);

    void onRemoved(int index);

    void onProgress(int index, float progress);
}

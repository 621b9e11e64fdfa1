/*
 * An EventSource that also takes listeners of type ColorEnvelope.
 */
package unnamed;

public interface ListenerSource extends EventSource {
    void addListener(ColorEnvelope listener);
}

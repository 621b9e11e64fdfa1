/*
 * Exposes the SessionState held by an implementing object.
 */
package unnamed;

public interface SessionHolder {

    SessionState getSessionState();
}

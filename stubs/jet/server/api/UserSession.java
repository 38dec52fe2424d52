/*
 * Stand-in for outside code that cannot be had here: the report server's user session.
 */
package jet.server.api;

public interface UserSession {
}

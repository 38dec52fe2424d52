/*
 * Stand-in for outside code that cannot be had here: the report server's remote file access.
 */
package jet.server.api;

public interface RemoteFileService {
    void copyFromRemote(String pattern, String localDir);
}

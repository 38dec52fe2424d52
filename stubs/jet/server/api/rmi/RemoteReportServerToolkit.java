/*
 * Stand-in for outside code that cannot be had here: the report server's remote access.
 * The report server is not here, so every call fails.
 */
package jet.server.api.rmi;

import jet.server.api.RemoteFileService;

public class RemoteReportServerToolkit {
    public static RemoteRptServer getRemoteRptServer(String host, String port) {
        throw notAvailable(host, port);
    }

    public static RemoteFileService getRemoteFileService(String host, String port) {
        throw notAvailable(host, port);
    }

    private static IllegalStateException notAvailable(String host, String port) {
        return new IllegalStateException("The report server " + host + ":" + port + " is not available here");
    }
}

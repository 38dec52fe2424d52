/*
 * Stand-in for outside code that cannot be had here: the report server's remote interface.
 */
package jet.server.api.rmi;

import java.util.Properties;

public interface RemoteRptServer {
    RemoteReportInfo getReportInfo(String user, String catalog, String report);

    String runReport(String user, String catalog, String report, Properties properties);
}

/*
 * Stand-in for outside code that cannot be had here: the report server's report description.
 */
package jet.server.api.rmi;

import java.util.Vector;

public interface RemoteReportInfo {
    Vector<RemoteParamInfo> getParamInfos();
}

/*
 * Stand-in for outside code that cannot be had here: the report server's environment hook, which
 * the project implements.
 */
package jet.server.api.http;

import java.util.Properties;

public interface CustomizedServerEnv {
    Properties getServerProperties();

    String getReportHome();
}

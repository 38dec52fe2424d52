/*
 * Driver wrapper that only passes its superclass one fixed driver class name and adds no other
 * code.
 */
package blackboard.platform.reporting.service.birt.jdbc;

import java.sql.SQLException;

public class MssqlDriver extends AbstractDriverWrapper {
    public MssqlDriver() throws SQLException {
        super("com.inet.tds.TdsDriver");
    }
}

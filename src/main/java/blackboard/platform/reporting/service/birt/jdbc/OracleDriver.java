/*
 * Driver wrapper that only passes its superclass one fixed driver class name and adds no other
 * code.
 */
package blackboard.platform.reporting.service.birt.jdbc;

import java.sql.SQLException;

public class OracleDriver extends AbstractDriverWrapper {
    public OracleDriver() throws SQLException {
        super("oracle.jdbc.driver.OracleDriver");
    }
}

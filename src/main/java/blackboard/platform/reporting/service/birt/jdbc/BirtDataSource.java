/*
 * Data source that adapts a delegate DataSource: the no-argument getConnection() asks the delegate
 * for a connection and returns it inside a ConnectionWrapper.
 */
package blackboard.platform.reporting.service.birt.jdbc;

import blackboard.db.impl.BaseDataSource;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

public class BirtDataSource extends BaseDataSource {

    private DataSource _delegate;

    public BirtDataSource(DataSource delegate) {
        _delegate = delegate;
    }

    @Override
    public Connection getConnection() throws SQLException {
        return new blackboard.platform.reporting.service.birt.jdbc.ConnectionWrapper(_delegate.getConnection());
    }
}

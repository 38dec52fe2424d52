/*
 * Stand-in for outside code that cannot be had here: the TDS database driver's pooling data
 * source. It keeps its settings; the driver that would open the connections is not here.
 */
package com.inet.tds;

import java.io.PrintWriter;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

import javax.sql.ConnectionPoolDataSource;
import javax.sql.PooledConnection;

public class PDataSource implements ConnectionPoolDataSource {
    private final Properties _properties = new Properties();
    private String _serverName;
    private String _databaseName;
    private String _user;
    private String _password;
    private String _description;
    private String _appname;
    private String _instanceName;
    private int _portNumber;
    private int _loginTimeout;
    private int _initialPoolSize;
    private int _minPoolSize;
    private int _maxPoolSize;
    private PrintWriter _logWriter;

    public void setServerName(String serverName) {
        _serverName = serverName;
    }

    public void setDatabaseName(String databaseName) {
        _databaseName = databaseName;
    }

    public void setUser(String user) {
        _user = user;
    }

    public void setPassword(String password) {
        _password = password;
    }

    public void setDescription(String description) {
        _description = description;
    }

    public void setProperty(String name, String value) {
        _properties.setProperty(name, value);
    }

    public void setAppname(String appname) {
        _appname = appname;
    }

    public void setInitialPoolSize(int initialPoolSize) {
        _initialPoolSize = initialPoolSize;
    }

    public void setMinPoolSize(int minPoolSize) {
        _minPoolSize = minPoolSize;
    }

    public void setMaxPoolSize(int maxPoolSize) {
        _maxPoolSize = maxPoolSize;
    }

    public void setInstanceName(String instanceName) {
        _instanceName = instanceName;
    }

    public void setPortNumber(int portNumber) {
        _portNumber = portNumber;
    }

    public PooledConnection getPooledConnection() throws SQLException {
        return getPooledConnection(_user, _password);
    }

    public PooledConnection getPooledConnection(String user, String password) throws SQLException {
        // This stub always throws, so the no-argument overload fails the same way, whereas a
        // ConnectionPoolDataSource as javax.sql defines it opens a physical database connection
        // for the given user and returns it as a PooledConnection.
        throw new SQLException("The TDS driver for " + _serverName + ":" + _portNumber + "/" + _databaseName
                + " is not available here");
    }

    public PrintWriter getLogWriter() {
        return _logWriter;
    }

    public void setLogWriter(PrintWriter logWriter) {
        _logWriter = logWriter;
    }

    public int getLoginTimeout() {
        return _loginTimeout;
    }

    public void setLoginTimeout(int loginTimeout) {
        _loginTimeout = loginTimeout;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}

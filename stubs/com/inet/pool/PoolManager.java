/*
 * Stand-in for outside code that cannot be had here: the TDS database driver's connection pool.
 * It hands out pooled connections from the data source and takes them back when they are closed.
 */
package com.inet.pool;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.ConnectionPoolDataSource;
import javax.sql.PooledConnection;

public class PoolManager implements ConnectionEventListener {
    private static final PoolManager DEFAULT = new PoolManager();

    private final Map<ConnectionPoolDataSource, Deque<Idle>> _idle = new HashMap<ConnectionPoolDataSource, Deque<Idle>>();
    private final Map<PooledConnection, ConnectionPoolDataSource> _sources = new HashMap<PooledConnection, ConnectionPoolDataSource>();
    /** Seconds a connection may stay idle before it is closed; 0 keeps it for ever. */
    private int _inactiveTimeout;

    private static class Idle {
        final PooledConnection _connection;
        final long _since = System.currentTimeMillis();

        Idle(PooledConnection connection) {
            _connection = connection;
        }
    }

    public static PoolManager getDefault() {
        return DEFAULT;
    }

    public synchronized int getInactiveTimeout() {
        return _inactiveTimeout;
    }

    public synchronized void setInactiveTimeout(int inactiveTimeout) {
        _inactiveTimeout = inactiveTimeout;
    }

    public Connection getConnection(ConnectionPoolDataSource ds) throws SQLException {
        PooledConnection pc = takeIdle(ds);
        if (pc == null) {
            pc = ds.getPooledConnection();
            pc.addConnectionEventListener(this);
            synchronized (this) {
                _sources.put(pc, ds);
            }
        }
        return pc.getConnection();
    }

    public synchronized void closeAll() {
        for (PooledConnection pc : _sources.keySet()) {
            closeQuietly(pc);
        }
        _sources.clear();
        _idle.clear();
    }

    public synchronized void connectionClosed(ConnectionEvent event) {
        PooledConnection pc = (PooledConnection) event.getSource();
        ConnectionPoolDataSource ds = _sources.get(pc);
        if (ds != null) {
            _idle.computeIfAbsent(ds, k -> new ArrayDeque<Idle>()).push(new Idle(pc));
        }
    }

    public synchronized void connectionErrorOccurred(ConnectionEvent event) {
        PooledConnection pc = (PooledConnection) event.getSource();
        _sources.remove(pc);
        closeQuietly(pc);
    }

    private synchronized PooledConnection takeIdle(ConnectionPoolDataSource ds) {
        Deque<Idle> idle = _idle.get(ds);
        if (idle == null) {
            return null;
        }
        long oldest = System.currentTimeMillis() - _inactiveTimeout * 1000L;
        for (Iterator<Idle> it = idle.iterator(); it.hasNext();) {
            Idle i = it.next();
            if (_inactiveTimeout > 0 && i._since < oldest) {
                it.remove();
                _sources.remove(i._connection);
                closeQuietly(i._connection);
            }
        }
        Idle i = idle.poll();
        return i == null ? null : i._connection;
    }

    private void closeQuietly(PooledConnection pc) {
        try {
            pc.close();
        } catch (SQLException e) {
            // already unusable; nothing more to do
        }
    }
}

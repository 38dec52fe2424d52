/*
 * Wraps one JDBC statement and, optionally, its result set, and turns each SQLException into a
 * RuntimeException. When no connection is passed in, construction borrows one from the default
 * database's connection manager and prepares the query on it; only a connection borrowed this way
 * is released by the helper. Callers bind parameters through the setters and then run one execute
 * method. executeUpdate, execute and executeBatch close the statement themselves, while
 * executeQuery leaves it open so rows can be read with next and the typed getters until close. The
 * getFirst methods run the query, read the first row and close in one call.
 */
package blackboard.platform.gradebook2.impl;

import blackboard.db.BbDatabase;
import blackboard.db.ConnectionManager;
import blackboard.db.ConnectionNotAvailableException;
import blackboard.db.DbUtil;
import blackboard.persist.DataType;
import blackboard.persist.DatabaseContainer;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.PkId;
import blackboard.persist.RowVersion;
import blackboard.platform.log.LogServiceFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;

public class JdbcQueryHelper {
    public static boolean IS_CALL_TO_SP = true;
    /**
     * Oracle and PostgreSQL need the key column named to return generated keys. SQL Server returns
     * them with an empty column list.
     */
    private static final String[] GEN_KEY_ORACLE = {"pk1"};
    private static final String[] GEN_KEY_MSSQL = new String[0];

    private PreparedStatement _ps;
    private ResultSet _rs;
    private BbDatabase _database;
    private ConnectionManager _conMgr;
    /**
     * Non-null only when the helper borrowed the connection itself; this field decides whether a
     * release is due.
     */
    private Connection _con;
    /**
     * Must be set before init runs, because init picks the prepareStatement form from it; only the
     * constructor that takes two query strings sets it.
     */
    private boolean getGeneratedId;
    /**
     * Holds the first generated key read by executeUpdate and stays 0 if no key row came back.
     */
    private int generatedPk1;
    
    /**
     * Borrows a connection from the default database's pool.
     */
    public JdbcQueryHelper(String query) {
        this((Connection) null,query,false);
    }
    public JdbcQueryHelper(Connection con, String query) {
        this(con,query,false);
    }
    /**
     * With callable true the query is prepared with prepareCall, as for a stored procedure call.
     */
    public JdbcQueryHelper(Connection con, String query, boolean callable) {
        init(con,query,callable);       
    }
    /**
     * Reads the rows of a result set that someone else runs; the helper has no statement of its own.
     */
    public JdbcQueryHelper(ResultSet rs) {
        // No statement or connection exists here, so only next and the getters apply, and close
        // closes just this result set.
        _rs = rs;
    }
    public static boolean isOracle() {
        return BbDatabase.getDefaultInstance().isOracle();
    }
    private void init(Connection con, String query, boolean callable) {
        _database = DatabaseContainer.getDefaultInstance().getBbDatabase();
        try {
            // A connection passed by the caller is never released here; a borrowed one is kept in
            // _con so that failure paths and close can give it back.
            if (con == null) {
                this._conMgr = _database.getConnectionManager();
                this._con = _conMgr.getConnection();
                con = this._con;
            }
            if (callable) {
                _ps = con.prepareCall(query);
            } else {
                if (getGeneratedId) {
                    if (!BbDatabase.getDefaultInstance().isSqlServer()) {
                        _ps = con.prepareStatement(query, GEN_KEY_ORACLE);
                    } else {
                        _ps = con.prepareStatement(query, GEN_KEY_MSSQL);
                    }
                } else {
                    _ps = con.prepareStatement(query);
                }
            }
        } catch (ConnectionNotAvailableException e) {
            // The connection could not be obtained, so there is nothing to release.
            throw new RuntimeException(e);
        } catch (SQLException e) {
            // A failed prepare releases the borrowed connection before rethrowing, so the
            // connection does not leak.
            if (this._con != null) {
                this._conMgr.releaseConnection(this._con);
            }
            throw new RuntimeException(e);
        } catch (RuntimeException e) {
            if (this._con != null) {
                this._conMgr.releaseConnection(this._con);
            }
            throw e;
        }
        
    }    
    public JdbcQueryHelper(String sqlServer, String oracle, boolean getGeneratedId) {
        String query = sqlServer;
        this.getGeneratedId = getGeneratedId;
        // The oracle text is used on Oracle and the sqlServer text on every other database,
        // PostgreSQL included. getGeneratedId is assigned before init because init reads it.
        if (BbDatabase.getDefaultInstance().isOracle()) {
            query = oracle;
        }
        init(null,query,false);
    }
    public PreparedStatement getStatement() {
        return _ps;
    }
    public void setLong(int index, long value) {
        try {
            _ps.setLong(index, value);
        } catch (SQLException e) {
            closeAndThrowRuntime(e);
        }
    }
    public void setInt(int index, int value) {
        try {
            _ps.setInt(index,value);
        } catch (SQLException e) {
            closeAndThrowRuntime(e);
        }
    }
    /**
     * Closes the statement, releases a borrowed connection and rethrows, so after any failed bind
     * the helper cannot be used again. Clearing _con stops a later close from releasing the
     * connection a second time.
     */
    private void closeAndThrowRuntime(SQLException e) {
        try {
            _ps.close();
        } catch (SQLException e1) {
            LogServiceFactory.getInstance().logError("cannot clean-up ps", e1);
        }
        if (this._con != null) {
            this._conMgr.releaseConnection(this._con);
            this._con = null;
        }
        throw new RuntimeException(e);
    }
    public void setString(int index, String value) {
        try {
            _ps.setString(index,value);
        } catch (SQLException e) {
            closeAndThrowRuntime(e);
        }
    }
    public void setYesNo(int index, boolean value) {
        // Booleans are stored as "Y"/"N" text, and getYesNo reads them back.
        setString(index, value ? "Y" : "N");
    }
    public void setClob(int index, String value) {
        try {
            DbUtil.setClob(_database, _ps, index, value);
        } catch (SQLException e) {
            closeAndThrowRuntime(e);
        }
    }
    public void setNString(int index, String value) {
        try {
            DbUtil.setNString(_ps, index, value, _database.isOracle());
        } catch (SQLException e) {
            closeAndThrowRuntime(e);
        }
    }
    public void setNClob(int index, String value) {
        try {
            DbUtil.setNClob(_database, _ps, index, value);
        } catch (SQLException e) {
            closeAndThrowRuntime(e);
        }
    }
    public void setNull(int index, int sqlType) {
        try {
            _ps.setNull(index, sqlType);
        } catch (SQLException e) {
            closeAndThrowRuntime(e);
        }        
    }
    public void setDouble(int index, double value) {
        try {
            _ps.setDouble(index, value);
        } catch (SQLException e) {
            closeAndThrowRuntime(e);
        }        
    }
    public void setCalendar(int index, Calendar value) {
        try {
            // Converts through epoch milliseconds. Bind a null with setNull, because a null
            // Calendar fails here.
            _ps.setTimestamp(index, new Timestamp(value.getTime().getTime()));
        } catch (SQLException e) {
            closeAndThrowRuntime(e);
        } 
    }
    public JdbcQueryHelper setId(int i, Id id){
        try {
            // A null id, an unset id or an id that is not a PkId is bound as NUMERIC NULL. Only a
            // set PkId binds its pk1 as an int. Returning this allows chained calls.
            if ((id == null) || (!id.isSet()) || (!(id instanceof PkId))) {
                _ps.setNull(i, java.sql.Types.NUMERIC);
            } else {
                _ps.setInt(i, ((PkId)id).getPk1());
            }
        } catch (SQLException e) {
            closeAndThrowRuntime(e);
        } 
        return this;
    }
    public int executeUpdate() {
        try {
            // The statement is closed and a borrowed connection released whether or not this
            // succeeds, so one helper runs one update.
            int numRows = _ps.executeUpdate();
            if (getGeneratedId) {
                ResultSet keysRS = _ps.getGeneratedKeys();
                // Only the first column of the first key row is kept. For example, an insert made
                // with getGeneratedId true stores the new pk1, which getGeneratedKey then turns
                // into an Id.
                if (keysRS.next()) {
                    generatedPk1 = keysRS.getInt(1);
                }
            }
            return numRows;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        } finally {
            silentClose();
        }
    }
    public Id getGeneratedKey(DataType dataType) {
        try {
            // Meaningful only after executeUpdate on a helper built with getGeneratedId true;
            // otherwise the Id is built from 0.
            return Id.generateId(dataType, generatedPk1);
        } catch (PersistenceException e) {
            throw new RuntimeException(e);
        }
    }
    private void silentClose(){
        try {
            // A failed close is logged rather than thrown, so it does not hide the result or the
            // original exception. The result set is not touched here.
            _ps.close();
        } catch (SQLException e) {
            LogServiceFactory.getInstance().logError("cannot clean-up statement", e);
        }
        if (this._con != null) {
            this._conMgr.releaseConnection(this._con);
            // Cleared so that a later close call does not release the connection again.
            this._con = null;
        }
    }
    public int executeUpdateNoClose() {
        try {
            // The statement and connection stay open so the same statement can be bound and run
            // again, and the caller must call close.
            return _ps.executeUpdate();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }        
    }
    public boolean execute() {
        try {
            // The statement is closed right after, so any result set this produces cannot be read
            // through the helper.
            return _ps.execute();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        } finally {
            silentClose();
        }        
    }
    public void addBatch() {
        try {
            _ps.addBatch();
        } catch (SQLException e) {
            closeAndThrowRuntime(e);
        }
    }
    /**
     * Sends the rows added so far and closes the statement.
     */
    public int[] executeBatch() {
        try {
            return _ps.executeBatch();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        } finally {
            silentClose();
        }
    }
    /**
     * Sends the rows added so far and keeps the statement open for more.
     */
    public int[] executeAndClearBatch() {
        try {
            int[] result = _ps.executeBatch();
            // Clearing lets the next addBatch calls start a fresh batch on the still-open
            // statement.
            _ps.clearBatch();
            return result;
        } catch (SQLException e) {
            closeAndThrowRuntime(e);
            // Never reached, because closeAndThrowRuntime always throws; the return only meets
            // Java's rule that every path return a value.
            return null;
        }
    }
    public ResultSet executeQuery() {
        try {
            // The result set is kept for next and the getters. A failure here closes nothing, so
            // the caller still has to call close, as the getFirst methods do in finally.
            _rs = _ps.executeQuery();
            return _rs;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }        
    }
    public void close() {
        try {
            // Each close step logs its failure and goes on, so the later steps still run. Unlike
            // silentClose, _con is not cleared here.
            if (_rs != null) {
            	_rs.close();
            }
        } catch (SQLException e) {
            LogServiceFactory.getInstance().logError("cannot clean-up statement", e);
        }
        try {
            if(_ps != null) {
            	_ps.close();
            }
        } catch (SQLException e) {
            LogServiceFactory.getInstance().logError("cannot clean-up statement", e);
        }
        if (this._con != null) {
            this._conMgr.releaseConnection(this._con);
        }
    }
    
    public Calendar getCalendar(int i) {
        try {
            Timestamp ts = _rs.getTimestamp(i);
            // SQL NULL yields null rather than a Calendar.
            if (_rs.wasNull()) {
                return null;
            }
            Calendar cal = Calendar.getInstance();
            cal.setTime(ts);
            return cal;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }
    public Integer getInt(int i) {
        try {
            int result = _rs.getInt(i);
            // getInt returns 0 for SQL NULL, so wasNull is what tells a stored 0 apart from NULL.
            if (_rs.wasNull()) {
                return null;
            }
            return result;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }
    public Double getDouble(int i) {
        try {
            double result = _rs.getDouble(i);
            if (_rs.wasNull()) {
                return null;
            }
            return result;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }
    public Float getFloat(int i) {
        try {
            float result = _rs.getFloat(i);
            if (_rs.wasNull()) {
                return null;
            }
            return result;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }
    /**
     * Runs the query and returns the int in the first column of the first row, or the default
     * when there is no row or the value is null. The statement is closed.
     */
    public int getFirstInt(int defaultValue) {
        try {
            executeQuery();
            // No row and a NULL value both give the default; for example, getFirstInt(-1) on a
            // query that matches nothing returns -1.
            if (next()) {
                Integer value = getInt(1);
                if (value != null) {
                    return value;
                }
            }
            return defaultValue;
        } finally {
            close();
        }
    }
    /**
     * Runs the query and returns the Y/N flag in the first column of the first row, or the
     * default when there is no row or the value is null. The statement is closed.
     */
    public boolean getFirstYesNo(boolean defaultValue) {
        try {
            executeQuery();
            if (next()) {
                Boolean value = getYesNo(1);
                if (value != null) {
                    return value;
                }
            }
            return defaultValue;
        } finally {
            close();
        }
    }
    /**
     * Runs the query and returns the id in the first column of the first row, or null when there
     * is no row or the value is null. The statement is closed.
     */
    public Id getFirstId(DataType dataType) {
        try {
            executeQuery();
            // A NULL in the first column also gives null, through getId.
            return next() ? getId(1, dataType) : null;
        } finally {
            close();
        }
    }
    public String getString(int i){
        try {
            String result = _rs.getString(i);
            if (!_rs.wasNull()) {
                return result;
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        return null;
    }
    public Boolean getYesNo(int i) {
        try {
            String result = _rs.getString(i);
            if (_rs.wasNull()) {
                return null;
            }
            
            // Any non-null value other than "Y" in either case reads as false, for example "N" or
            // "X".
            return result.equalsIgnoreCase("Y");
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }                
    }
    public Id getId(int i, DataType dataType) {
        Integer idInt = getInt(i);
        // A NULL column gives null; otherwise the column is read again and its int becomes an Id
        // of the given data type.
        if (idInt == null) {
            return null;
        }
        try {
            return Id.generateId(dataType, getInt(i).intValue());
        } catch (PersistenceException e) {
            throw new RuntimeException(e);
        }        
    }
    public RowVersion getRowVersion(int i) {
        try {
            // PostgreSQL keeps versions as numbers, as Oracle does (see DbRowVersionMapping).
            if (BbDatabase.getDefaultInstance().isOracle()
                || "pgsql".equalsIgnoreCase(BbDatabase.getDefaultInstance().getDatabaseType())){
                return new RowVersion(_rs.getLong(i));
            } else {
                return new RowVersion(_rs.getString(i));
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }
    public boolean next() {
        try {
            // Needs a result set first, from executeQuery or the ResultSet constructor.
            return _rs.next();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }
}

/*
 * Turns a single Log into the full LogService by forwarding each logging, verbosity and
 * SQL-warning call to whatever log getDefaultLog returns at the moment of the call. The
 * constructor sets the default log, and setDefaultLog can swap it later, after which calls go to
 * the new log with nothing carried over. Subclasses supply the remaining service methods, such as
 * configured-log lookup and file-log definition. Nothing here checks for null, so a null default
 * log makes every forwarding call throw NullPointerException.
 */
package blackboard.platform.log.impl;

import blackboard.platform.log.Log;
import blackboard.platform.log.LogService;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

/**
 * Base logging service, implementing all calls as immediate calls to the default
 * log.
 * @platform
 */
public abstract class BaseLogService implements LogService
{
    /**
     * Constructor takes a single default Log object to use for all operations.
     * @param log a Log object.
     */
    public BaseLogService( Log log )
      { setDefaultLog( log ); }

    /**
     * Set the defaultLog to the specified <code>Log</code> object.
     * @param log a Log object.
     * @see blackboard.platform.log.LogService
     */
    public void setDefaultLog( Log log )
      { _defaultLog = log; }

    /**
     * Get the defaultLog for this service.
     * @return the Log for this service.
     */
    public Log getDefaultLog()
      { return _defaultLog; }

    /**
     * Reports LogService rather than the concrete subclass as the service interface.
     */
    public Class<?> getServiceInterface()
      { return LogService.class; }

    /**
     * Forwarding methods read the log through getDefaultLog rather than the field, so a subclass
     * that overrides getDefaultLog redirects all of them.
     */
    public String getLogFileName()
        { return getDefaultLog().getLogFileName(); }
          
    public String getLogName()
        { return getDefaultLog().getLogName(); }

    /**
     * The level lives on the default log, not on this service, so after setDefaultLog this returns
     * the new log's own level.
     */
    public Verbosity getVerbosityLevel()
        { return getDefaultLog().getVerbosityLevel(); }
          
    public void log( String msg, Throwable throwable, LogService.Verbosity verbosity )
        { getDefaultLog().log( msg, throwable, verbosity ); }
                
    public void log( String msg, LogService.Verbosity verbosity )
        { getDefaultLog().log( msg, verbosity ); }

    public void logDebug( String msg, Throwable throwable )
        { getDefaultLog().logDebug( msg, throwable ); }
        
    public void logDebug( String msg )
        { getDefaultLog().logDebug( msg ); }

    public void logError( String msg, Throwable throwable )
        { getDefaultLog().logError( msg, throwable ); }
    
    public void logError( String msg )
        { getDefaultLog().logError( msg ); }

    public void logFatal( String msg, Throwable throwable )
        { getDefaultLog().logFatal( msg, throwable ); }
          
    public void logFatal( String msg )
        { getDefaultLog().logFatal( msg ); }
    
    /**
     * Forwards to the default log at AUDIT level.
     */
    public void logAudit( String msg, Throwable throwable )
        { getDefaultLog().log( msg, throwable, LogService.Verbosity.AUDIT ); }
          
    /**
     * Unlike the two-argument form, this calls logAudit on the default log, so that log picks the
     * level.
     */
    public void logAudit( String msg )
        { getDefaultLog().logAudit( msg ); }
    
    public void logInfo( String msg, Throwable throwable )
        { getDefaultLog().logInfo( msg, throwable ); }
          
    public void logInfo( String msg )
        { getDefaultLog().logInfo( msg ); }

    /**
     * One forwarded call, so the default log decides the order in which connection, statement and
     * result set are checked.
     */
    public void logSqlWarnings( Connection conn, Statement st, ResultSet rs )
        throws SQLException
        { getDefaultLog().logSqlWarnings( conn, st, rs); }
          
    public void logSqlWarnings( Connection conn )
        throws SQLException
        { getDefaultLog().logSqlWarnings( conn ); }

    public void logSqlWarnings( ResultSet rs )
        throws SQLException
        { getDefaultLog().logSqlWarnings( rs ); }          
          
    public void logSqlWarnings( Statement st )
        throws SQLException
        { getDefaultLog().logSqlWarnings( st ); }
    
    /**
     * A SQLException from the default log is not caught and reaches the caller.
     */
    public void logSqlWarnings( String msg, SQLWarning error )
        throws SQLException
        { getDefaultLog().logSqlWarnings( msg, error ); }   
	
    public void logWarning( String msg, Throwable throwable )
        { getDefaultLog().logWarning( msg, throwable ); }
          
    public void logWarning( String msg )
        { getDefaultLog().logWarning( msg ); }

    /**
     * Changes only the current default log; a log installed later keeps its own level.
     */
    public void setVerbosityLevel( Verbosity verbosity )
        { getDefaultLog().setVerbosityLevel( verbosity ); }

    /**
     * The answer depends on the current default log's level, not on anything held here.
     */
    public boolean isDebugEnabled()
        { return getDefaultLog().isDebugEnabled(); }
          
    private Log _defaultLog;
}

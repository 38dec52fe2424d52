package blackboard.platform.log.impl;

import blackboard.base.InitializationException;
import blackboard.platform.log.Log;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogService.Verbosity;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

/**
 * A base class to decouple configuration and setup of logging
 * destinations from the objects that write them.
 *
 * Logging service mechanism:
 * <ul>
 *  <li>interface      : {@link blackboard.platform.log.LogService} </li>
 *	<li>concrete class : {@link blackboard.platform.log.impl.BaseLogService} </li>
 * </ul>
 * Logging mechanism:
 * <ul>
 *  <li>interface                     : {@link blackboard.platform.log.Log}
 *  <li>concrete class                : {@link blackboard.platform.log.impl.BaseLogger} </li>
 *  <li>used by concrete class        : {@link blackboard.platform.log.impl.LogSink} </li>
 * </ul>
 * @platform
 */

public abstract class BaseLogger implements Log
{
    /**
     * Creates a logger of the specified name using default verbosity
     *
     * @param name
     */
    public BaseLogger( String name )
        { this( name, LogService.Verbosity.DEFAULT  ); }

    /**
     * Creates a logger of the specified name and verbosity.
     *
     * @param name
     * @param verbosity
     */
    public BaseLogger( String name, LogService.Verbosity verbosity )
    {
        // Name and log name are the same field; getLogName returns it.
        _name = name;
        // May be null. Once a log call reaches the filter, a null verbosity throws
        // NullPointerException in matchVerbosityLevel.
        _verbosity = verbosity;
    }

    /**
     * Called only after the verbosity filter has passed. Implementations write without checking
     * the level again.
     */
    protected abstract void doLogMessage( String msg );

    /**
     * Same as the single-argument version, with a throwable to record. The throwable can be null
     * when it comes through log(msg, null, level).
     */
    protected abstract void doLogMessage( String msg, Throwable arg );

    /**
     * Same as doLogMessage( msg ), with the level of the message.
     */
    protected void doLogMessage( String msg, Verbosity verbosity )
        { doLogMessage( msg ); }

    /**
     * Same as doLogMessage( msg, arg ), with the level of the message.
     */
    protected void doLogMessage( String msg, Throwable arg, Verbosity verbosity )
        { doLogMessage( msg, arg ); }

    /**
     * Flush pending messages in this logger.
     */
    public abstract void flush();

    /**
     * Indicates whether this logger is open or not.
     *
     * @return Boolean indicating whether this logger is open or not.
     */
    public abstract boolean isOpen();

    /**
     * Open this logger for use.
     *
     * @throws  InitializationException
     */
    public abstract void open()
        throws InitializationException;

    /**
     * Close this logger to further use.
     */
    public abstract void close();

    /**
     * Set the verbosity level for this log.  Messages of this or higher priority,
     * which are written to this log, will be written to the logging destination.
     *
     * @param verbosity verbosity level for this log
     */
    public final void setVerbosityLevel( LogService.Verbosity verbosity )
        { _verbosity = verbosity; }

    /**
     * Gets the verbosity level for this log.
     *
     * @return the verbosity level for this log
     */
    public final Verbosity getVerbosityLevel()
        { return _verbosity; }

    /**
     * Tests to see if the passed in verbosity level matches the current verbosity level.
     *
     * @param  targetLevel the level we are testing for
     * @return true is the passed in verbosity level matches the current verbosity level
     */
    public boolean matchVerbosityLevel( Verbosity targetLevel )
        { return targetLevel.getLevelAsInt() <= _verbosity.getLevelAsInt(); }

    public boolean isDebugEnabled()
        { return matchVerbosityLevel( Verbosity.DEBUG ); }

    /**
     * Gets the name of this logger.  
     *
     * @return the name of this logger
     */
    public String getName()
        { return _name; }

    /**
     * Sets the name of this logger.
     * 
     * @param name the new name for the logger
     */
    public void setName( String name )
        { _name = name; }


    /**
     * Gets the name of the log file for this logger.
     *
     * @return Name of the log file for this logger.
     */
    public String getLogFileName()
        { return _logFile; }

    /**
     * Sets the name of the log file for this logger.
     *
     * @param logFileName the new log file name
     */
    public void setLogFileName( String logFileName )
        { _logFile = logFileName; }
          

    /**
     * Returns the same value as getName, so setName also changes it.
     */
    public String getLogName()
        { return _name; }

    /**
     * Logs specified message.
     *
     * @param msg         The message to be logged.
     * @param arg         The throwable that goes with it.
     * @param verbosity The priority of this message.
     */
    public final void log( String msg, Throwable arg, Verbosity verbosity )
    {
        // A message passes when its level number is at most the threshold. At WARNING (2), FATAL,
        // AUDIT, ERROR and WARNING are written; INFORMATION and DEBUG are dropped.
        if ( matchVerbosityLevel( verbosity ) )
        {
            // A null arg still goes to the two-argument sink method rather than the
            // single-argument one.
            doLogMessage( msg, arg, verbosity );
        }
    }

    /**
     * Logs specified message.
     *
     * @param msg         The message to be logged.
     * @param verbosity The priority of this message.
     */
    public final void log( String msg, Verbosity verbosity )
    {
        // Same filter as above. AUDIT (0) passes at every threshold.
        if ( matchVerbosityLevel( verbosity ) )
        {
            doLogMessage( msg, verbosity );
        }
    }

    /**
     * Logs the specified message at the Info severity level.
     *
     * @param msg The message to log.
     */
    public final void logInfo( String msg )
        { log( msg, Verbosity.INFORMATION ); }

    /**
     * Logs the specified message at the Info severity level.
     *
     * @param msg The message to log.
     * @param arg The argument.
     */
    public final void logInfo( String msg, Throwable arg )
        { log( msg, arg, Verbosity.INFORMATION ); }

    /**
     * Logs the specified message at the Debug severity level.
     *
     * @param msg The message to log.
     */
    public final void logDebug( String msg )
        { log( msg, Verbosity.DEBUG ); }

    /**
     * Logs the specified message at the Debug severity level.
     *
     * @param msg The message to log.
     * @param arg The argument.
     */
    public final void logDebug( String msg, Throwable arg )
        { log( msg, arg, Verbosity.DEBUG ); }

    /**
     * Logs the specified message at the Audit severity level.
     *
     * @param msg The message to log.
     */
    public final void logAudit( String msg )
        { log( msg, Verbosity.AUDIT ); }

    /**
     * Logs the specified message at the Audit severity level.
     *
     * @param msg The message to log.
     * @param arg The argument.
     */
    public final void logAudit( String msg, Throwable arg )
        { log( msg, arg, Verbosity.AUDIT ); }

    /**
     * Logs the specified message at the Fatal severity level.
     *
     * @param msg The message to log.
     */
    public final void logFatal( String msg )
        { log( msg, Verbosity.FATAL ); }

    /**
     * Logs the specified message and throwable at the Fatal severity level.
     *
     * @param msg The message to log.
     * @param arg The throwable that goes with it.
     */
    public final void logFatal( String msg, Throwable arg )
        { log( msg, arg, Verbosity.FATAL ); }

    /**
     * Logs the specified message at the Error severity level.
     *
     * @param msg The message to log.
     */
    public final void logError( String msg )
        { log( msg, Verbosity.ERROR ); }

    /**
     * Logs the specified message and throwable at the Error severity level.
     *
     * @param msg The message to log.
     * @param arg The throwable that goes with it.
     */
    public final void logError( String msg, Throwable arg )
        { log( msg, arg, Verbosity.ERROR ); }

    /**
     * Logs the specified message at the Warning severity level.
     *
     * @param msg The message to log.
     */
    public final void logWarning( String msg )
        { log( msg, Verbosity.WARNING ); }

    /**
     * Logs the specified message and throwable at the Warning severity level.
     *
     * @param msg The message to log.
     * @param arg The throwable that goes with it.
     */
    public final void logWarning( String msg, Throwable arg )
        { log( msg, arg, Verbosity.WARNING ); }

    /**
     * Logs any warnings coming from warns.
     *
     *  @param msg a message logged with each warning.  This can be the
     *  location of the calling code that generated the warnings.
     *  @param warnings The SQLWarning object may contains warnings
     */
    public final void logSqlWarnings( String msg, SQLWarning warnings )
    {
        // Walks the chain through getNextWarning, one log entry per warning, each at WARNING level
        // with msg as the text. A null chain logs nothing.
        if (warnings != null)  {
            // The do-while is safe here because the null check above guarantees at least one
            // warning.
            do  {
                log( msg, warnings, Verbosity.WARNING );
                // The parameter is reassigned as the cursor, so the caller's reference is not
                // changed.
                warnings = warnings.getNextWarning();
            } while ( warnings != null );
        }
    }

    /**
     * Logs any warnings coming from ResultSet.
     *
     *  @param rs the ResultSet to get warnings from
     */
    public final void logSqlWarnings( ResultSet rs )
        throws SQLException
    {
        // A null ResultSet is ignored. SQLException from getWarnings or clearWarnings goes to the
        // caller.
        if (rs != null)  {
            // Each source gets a fixed label, so log lines show where a warning came from.
            SQLWarning warnings = rs.getWarnings();
            if (warnings != null) {
                logSqlWarnings( "WARNING from ResultSet", warnings );
                // Cleared only after logging, so the same warnings are not logged again on a later
                // call. Nothing is cleared when there were no warnings.
                rs.clearWarnings();
            }
        }
    }

    /**
     * Logs any warnings coming from Connection.
     *
     *  @param con the Connection to get warnings from
     */
    public final void logSqlWarnings( Connection con  )
        throws SQLException
    {
        // A null Connection is ignored; otherwise this follows the ResultSet version.
        if (con != null)  {
            SQLWarning warnings = con.getWarnings();
            if (warnings != null) {
                logSqlWarnings( "WARNING from Connection", warnings );
                // Clears the connection's chain after logging, as in the ResultSet version.
                con.clearWarnings();
            }
        }
    }

    /**
     * Logs any warnings coming from the given Connection, ResultSet
     * and Statement objects.
     *
     *  @param conn the Connection to get warnings from
     *  @param stmt The Statement object to be checked for warnings
     *  @param rs The ResultSet whose warnings will be processed
     *
     */
    public final void logSqlWarnings( Connection conn, Statement stmt, ResultSet rs  )
        throws SQLException
    {
        // Checks each source in turn: connection, statement, result set. Any of them may be null.
        // An exception from one stops the rest from being checked.
        logSqlWarnings( conn );
        logSqlWarnings( stmt );
        logSqlWarnings( rs );
    }

    /**
     * Logs any warnings coming from Statement.
     *
     *  @param stmt The statement object to be checked for warnings
     *
     */
    public final void logSqlWarnings( Statement stmt  )
        throws SQLException
    {
        // A null Statement is ignored; otherwise this follows the ResultSet version.
        if (stmt != null) {
            SQLWarning warnings = stmt.getWarnings();
            if (warnings != null) {
                logSqlWarnings( "WARNING from Statement", warnings );
                // Clears the statement's chain after logging, as in the ResultSet version.
                stmt.clearWarnings();
            }
        }
    }

    // Member fields.

    /*
     * The name of this logger instance
     */
    public String     _name;

    /*
     * The log file name
     */
    public String _logFile   = "";

    /**
     * The verbosity level of this logger.
     */
    public Verbosity        _verbosity;
}

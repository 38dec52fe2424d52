package blackboard.platform.log;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

/**
 * Interface for both the logging service and the loggers therein.
 * @platform
 */
public interface Log {

    /**
     * Get the fully qualified name of the file to which the default
     * log in this service is writing (if indeed its destination is
     * a text file).  If not writing to a file, an empty string may
     * be returned if a file doesn't make sense as an artifact of
     * the logging implementation.
     */
    public abstract String getLogFileName();

    /**
     * Get the name of the default log in this service.  This is a human
     * readable name that describes what component/feature this log is
     * being used for.
     */
    public abstract String getLogName();

    /**
     * Set the verbosity level of the default log in this service.
     * Messages of this or higher priority, which are received by services that use this
     * logging service, will be written.
     *
     * @param verbosity verbosity level for the logging service.
     */
    public abstract void setVerbosityLevel( LogService.Verbosity verbosity );

    /**
     * Gets the verbosity level of this log.
     *
     * @return Returns the verbosity level of this log.
     */
    public abstract LogService.Verbosity getVerbosityLevel();

    /**
     * Log the specified message.
     *
     * @param msg         The message to be logged.
     * @param verbosity The priority of this message.
     */
    public abstract void log( String msg, LogService.Verbosity verbosity );

    /**
     * Logs specified message.
     *
     * @param msg         The message to be logged.
     * @param arg         A thrown exception or other object to add to the log.
     * @param verbosity The priority of the message.
     */
    public abstract void log( String msg, Throwable arg, LogService.Verbosity verbosity);

    /**
     * Log a message at the 'fatal' verbosity level.
     *
     * @param msg The message to be logged.
     */
    public abstract void logFatal( String msg );

    /**
     * Log a message at the 'fatal' verbosity level.
     *
     * @param msg The message to be logged.
     * @param arg A thrown exception or other object
     */
    public abstract void logFatal( String msg, Throwable arg );

    /**
     * Log a message at the 'error' verbosity level.
     *
     * @param msg The message to be logged.
     */
    public abstract void logError( String msg );

    /**
     * Log a message at the 'error' verbosity level.
     *
     * @param msg The message to be logged.
     * @param arg A thrown exception or other object
     */
    public abstract void logError( String msg, Throwable arg );

    /**
     * Log a message at the 'warning' verbosity level.
     *
     * @param msg The message to be logged.
     */
    public abstract void logWarning( String msg );

    /**
     * Log a message at the 'warning' verbosity level.
     *
     * @param msg The message to be logged.
     * @param arg A thrown exception or other object
     */
    public abstract void logWarning( String msg, Throwable arg );

    /**
     * Log a message at the 'info' verbosity level.
     *
     * @param msg The message to be logged.
     */
    public abstract void logInfo( String msg );

    /**
     * Log a message at the 'info' verbosity level.
     *
     * @param msg The message to be logged.
     * @param arg A thrown exception or other object
     */
    public abstract void logInfo( String msg, Throwable arg );

    /**
     * Log a message at the 'debug' verbosity level.
     *
     * @param msg The message to be logged.
     */
    public abstract void logDebug( String msg );

    /**
     * Log a message at the 'debug' verbosity level.
     *
     * @param msg The message to be logged.
     * @param arg A thrown exception or other object
     */
    public abstract void logDebug( String msg, Throwable arg );

    /**
     * Logs a message at the 'audit' verbosity level.
     *
     * @param msg The message to be logged.
     */
    public abstract void logAudit( String msg );

    /**
     * Logs a message at the 'audit' verbosity level.
     *
     * @param msg The message to be logged.
     * @param arg A thrown exception or other object
     */
    public abstract void logAudit( String msg, Throwable arg );

    /**
     * Logs any warnings coming from calls to this log.
     *
     *  @param msg a message to be logged before the warnings
     *  @param warns the warnings to be logged
     */
    public abstract void logSqlWarnings( String msg, SQLWarning warns ) throws SQLException;

    /**
     * Logs any warnings coming from ResultSet.
     *
     *  @param rs the ResultSet to get warnings from
     */
    public abstract void logSqlWarnings( ResultSet rs ) throws SQLException;

    /**
     * Logs any warnings coming from Connection.
     *
     *  @param con the Connection to get warnings from
     */
    public abstract void logSqlWarnings( Connection con ) throws SQLException;

    /**
     * Logs any warnings coming from the given Connection, ResultSet
     * and Statement objects.
     *
     *  @param conn the Connection to get warnings from
     *  @param stmt The Statement object to be checked for warnings
     *  @param rs The ResultSet whose warnings will be processed
     *
     */
    public abstract void logSqlWarnings( Connection conn, Statement stmt, ResultSet rs ) throws SQLException;

    /**
     * Logs any warnings coming from Statement.
     *
     *  @param stmt The statement object to be checked for warnings
     */
    public abstract void logSqlWarnings( Statement stmt ) throws SQLException;

    /**
     * Tells whether debug messages written to this log reach its destination.
     */
    public abstract boolean isDebugEnabled();

}

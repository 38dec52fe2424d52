package blackboard.platform.log;

import blackboard.platform.BbServiceException;
import blackboard.platform.CorePlatformService;
import blackboard.platform.SingletonService;
import blackboard.platform.intl.BbLocale;

import java.io.Serializable;

/**
 * The logging service interface.
 * <p>
 * Each instance of this service allows for creation and tracking of
 * logs using some sort of centralized configuration file. The default
 * implementation is to use the services config file. Then, the
 * logs can be defined and obtained by clients from the service.
 * The default log is returned by {@link #getDefaultLog()}, otherwise a
 * configured log can be requested using its name.
 *
 * Clients of this interface are free to create their own logs and register
 * them as configured logs with this service, or they can use this service
 * interface and simply delegate calls back to the system's default destination.
 *
 */
public interface LogService extends CorePlatformService, SingletonService, Log
{
    /**
     * Set the defaultLog to the specified <code>Log</code> object.
     * @param log a Log object.
     */
    public abstract void setDefaultLog( Log log );

    /**
     * Get the default log for this service.  This may be used by
     * clients of this service to get a stable reference to the
     * default log.
     */
    public abstract Log getDefaultLog();

    /**
     * Get the specified configured log.  If no log is defined under the specified
     * key, then the result is null.
     *
     * @param logName a log name
     * @return log with supplied logName
     */
    public Log getConfiguredLog( String logName );

    /**
     * Creates a file log and adds it to this service.
     * @param logName a logName
     * @param logFilePath a logFilePath
     * @param verbosity of the level
     * @param copyToConsole a copyToConsole
     * @throws blackboard.platform.BbServiceException
     */
	public abstract void defineNewFileLog(  String      logName,
                                            String      logFilePath,
                                            Verbosity   verbosity,
	                                        boolean     copyToConsole)
		throws BbServiceException;

    /**
	 * Creates a file log and adds it to this service.
	 * @param logName a logName
	 * @param logFilePath a logFilePath
	 * @param verbosity of the level
	 * @param locale a locale
	 * @param copyToConsole a boolean
	 * @throws BbServiceException
	 */
	public abstract void defineNewFileLog(  String      logName,
	                                        String      logFilePath,
	                                        Verbosity   verbosity,
	                                        BbLocale    locale,
	                                        boolean     copyToConsole)
		throws BbServiceException;

    /**
     * Typesafe enumeration of message priorities. Lower numbers are more severe: FATAL and AUDIT
     * 0, ERROR 1, WARNING 2, INFORMATION 3, DEBUG 4. Identity comes from the int level alone,
     * through equals, hashCode and readResolve.
     */
    public static final class Verbosity implements Serializable
    {
        /**
         * Private, so the constants below are the only instances this class creates; serialization
         * goes through readResolve to keep that set.
         */
        private Verbosity(int l)
        { _level = l; }

        /**
         * Message indicating that a failure has happened that will prevent the system
         * from continuing or functioning correctly.  These messages should be few
         * and rare.
         */
        public static final Verbosity FATAL     = new Verbosity(0);
        
        /**
         * Message indicating that a failure has happened that is specific to the
         * operation being attempted and may terminate the operation, but should not
         * affect the overall stability of the system.
         */
        public static final Verbosity ERROR       = new Verbosity(1);
        
        /**
         * AUDIT shares level 0 with FATAL, so equals treats the two as the same value. A log at
         * any verbosity always writes AUDIT messages. toExternalString returns "fatal" for AUDIT,
         * and a deserialized AUDIT comes back as FATAL.
         */
        public static final Verbosity AUDIT 	= new Verbosity(0);
        
        /**
         * Message indicating that a condition has been detected that may be an error
         * but not necessarily fatally so.  The user is expected to evaluate the
         * seriousness of such errors.
         */
        public static final Verbosity WARNING   = new Verbosity(2);
        
        /**
         * Chatty messages of interest to operations personnel but not indicative of
         * an error of any sort.
         */
        public static final Verbosity INFORMATION   = new Verbosity(3);
        
        /**
         * These messages are only of interest in support and development
         * scenarios, not in any sort of a production environment.
        */
        public static final Verbosity DEBUG         = new Verbosity(4);

        /**
         * This is the default level for logging.
         */
        public static final Verbosity DEFAULT       = DEBUG;

        /**
         * The raw level, 0 to 4. Filtering compares these numbers, so changing a constant's value
         * changes which messages pass.
         */
        public int getLevelAsInt()
            {  return _level;  }

        /**
         * Returns the label that fromExternalString accepts, so a level can be written to
         * configuration and read back. Any instance with a level outside 0 to 4 throws
         * InternalError.
         */
        public String toExternalString()
        {
            // The tests use equals, which compares levels, so AUDIT matches this first branch.
            if (this.equals(FATAL)) return "fatal";
          	else if (this.equals(ERROR)) return "error";
            else if (this.equals(WARNING)) return "warning";
            else if (this.equals(INFORMATION)) return "information";
            else if (this.equals(DEBUG)) return "debug";
            else throw new InternalError("Unknown enumeration element in Verbosity");
        }

        /**
         * True when this level is at least as verbose as v. For example, INFORMATION (3) implies
         * WARNING (2), but WARNING does not imply DEBUG (4).
         */
        public boolean implies( Verbosity v )
          { return (this.getLevelAsInt() >= v.getLevelAsInt() ); }

        /**
         * The match ignores case, so "Debug" and "DEBUG" both give DEBUG. Null, empty or unknown
         * labels fall back to DEFAULT (DEBUG) and never throw. There is no label for AUDIT.
         */
        public static Verbosity fromExternalString( String labelValue )
        {
            if ("warning".equalsIgnoreCase(labelValue)) return WARNING;
            if ("fatal".equalsIgnoreCase(labelValue)) return FATAL;
            if ("error".equalsIgnoreCase(labelValue)) return ERROR;
            if ("information".equalsIgnoreCase(labelValue)) return INFORMATION;
            if ("debug".equalsIgnoreCase(labelValue)) return DEBUG;
            
            // An unrecognized label selects the most verbose level, so a bad config value causes
            // more output rather than less.
            return DEFAULT;
        }

        /**
         * Maps a level number back to its canonical constant. Level 0 gives FATAL, because FATAL
         * is tested before AUDIT is reached. Numbers outside 0 to 4 give DEFAULT.
         */
        public static Verbosity fromInt( int i )
            {
                if ( WARNING._level == i ) return WARNING;
                if ( FATAL._level == i ) return FATAL;
                if ( ERROR._level == i ) return ERROR;
                if ( INFORMATION._level == i ) return INFORMATION;
                if ( DEBUG._level == i ) return DEBUG;
                
                // An out-of-range number becomes DEBUG rather than failing, which also covers
                // deserialized data with an unknown level.
                return DEFAULT;
            }

        /**
         * Equality is by level number only, which is why FATAL and AUDIT compare equal.
         */
        public boolean equals( Object value ) {
      	    return value instanceof Verbosity && _level == ((Verbosity) value)._level;
        }

        /**
         * Consistent with equals: equal levels give equal hashes.
         */
        public int hashCode() {
            return _level;
        }
      
        /**
         * Swaps a deserialized copy for the shared constant, so equal levels stay the same object
         * after serialization.
         */
        Object readResolve()
      	{ return Verbosity.fromInt( _level ); }

    /**
     * Fixed at construction. Only the constants above set it.
     */
    private int _level;

    }

}

package blackboard.db.logging;

import java.io.File;
import java.io.PrintStream;

public abstract class AbstractLogger
extends Logger
{
    /**
     * Builds a logger that echoes to System.out and to the given file.
     */
    public static Logger defaultLogger(String filename)
    {
        return defaultLogger(filename, System.out);
    }
    
    /**
     * Builds a logger that echoes to the given stream and, with
     * timestamps, to the given file.
     */
    public static Logger defaultLogger(String filename, PrintStream out)
    {
        EchoLogger logger = new EchoLogger(new StreamLogger(out));
        // If the file cannot be opened, the error is reported on the stream already in place and
        // the echo keeps only that stream. File lines get a timestamp but not the
        // [ERROR]/[WARNING]/[DEBUG] prefixes, as TimestampLogger uses Logger's level methods.
        try { logger.addLogger(new TimestampLogger(new FileLoggerNIO(new File(filename)))); }
        catch (Exception e)
        {
            logger.error(String.format("Unable to start logging to \"%s\"", filename));
            logger.error(e);
        }
        return logger;
    }

    // PUBLIC SUPPORT
    // ------------------------- //

    public void error(String text)
    { if (0 >= _loglevel.compareTo(Verbosity.Error   )) log(String.format("[ERROR] %s",            text)); }
    public void warning(String text)
    { if (0 >= _loglevel.compareTo(Verbosity.Warning )) log(String.format("[WARNING] %s",          text)); }
    public void info(String text)
    { if (0 >= _loglevel.compareTo(Verbosity.Info    )) log(text); }
    public void debug(String text)
    { if (0 >= _loglevel.compareTo(Verbosity.Debug   )) log(String.format("    [DEBUG] %s",     text)); }
}

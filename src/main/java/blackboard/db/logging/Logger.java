package blackboard.db.logging;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Either replace the instance, or start extending classes in order to
 * redirect where we are writing our logs.
 */
public abstract class Logger
{
    // LOG INTERFACE
    // ------------------------- //

    /**
     * Basic log method that takes in a string to print out as is
     *
     * @param text Text to log.
     */
    public abstract void log(String text);

    /**
     * Usually used for printing error messages
     *
     * @param t Throwable object to printStackTrace..
     */
    public abstract void log(Throwable t);

    /**
     * Starts printing the progress of a software run/install to the log
     *
     * @param length length of the bar to be printed
     * @param status Status of the progress to the user
     */
    public abstract void startProgress(int length, String status);

    /**
     * Sets the progress of the bar to an integer value, the implementator
     * decides on the size of the bar as well as how it will look.
     *
     * @param progress taken in relevance to length.
     *
     * @see #startProgress(int, String)
     */
    public abstract void setProgress(int progress, String status);

    /**
     * Reset variables, clear statuses, etc...
     */
    public abstract void stopProgress();

    /**
     * Some logger's may grab the streams from other logger's, because
     * of this we need a way to retrieve the standard output stream
     * encapsulated inside the logger.
     *
     * @return The standard output stream provided by the Logger, if
     * it was provided.
     */
    public abstract OutputStream stream();

    /**
     * Closes the logger and the streams it holds.
     */
    public abstract void close()
    throws IOException;

    /**
     * Level-filtered logging methods.
     * <br />
     * Verbosity is ordered from Debug (most verbose) to Error. A message
     * is logged only if its level is at or above the current loglevel.
     */

    protected Verbosity _loglevel = Verbosity.Debug;
    /**
     * Declaration order is the severity order used by compareTo; reordering the constants changes
     * what each loglevel lets through.
     */
    public enum Verbosity
    { Debug, Info, Warning, Error }

    /**
     * A message passes when the loglevel is at or below its own level; e.g. at Warning, error and
     * warning pass while info and debug are dropped.
     */
    public void error(Throwable t)
    { if (0 >= _loglevel.compareTo(Verbosity.Error)) log(t); }

    /**
     * Unlike AbstractLogger, these add no level prefix; the text is logged as is.
     */
    public void error(String text)
    { if (0 >= _loglevel.compareTo(Verbosity.Error)) log(text); }

    public void warning(String text)
    { if (0 >= _loglevel.compareTo(Verbosity.Warning)) log(text); }

    public void info(String text)
    { if (0 >= _loglevel.compareTo(Verbosity.Info)) log(text); }

    /**
     * Passes only while the loglevel is Debug.
     */
    public void debug(String text)
    { if (0 >= _loglevel.compareTo(Verbosity.Debug)) log(text); }

    /**
     * List of Verbosity is in increasing order of importance, so
     * raising the loglevel drops the messages below it.
     */
    public void setLoglevel(Verbosity loglevel)
    { _loglevel = loglevel; }

    // Static Functionality:
    // ------------------------- //

    private static Logger INSTANCE = null;

    /**
     * Close down our streams, set instance to null.
     */
    public static void closeInstance()
    {
        // INSTANCE is cleared only after a successful close; on IOException it stays set and the
        // error is printed to System.err.
        if (null != INSTANCE)
        {
            try
            {
                INSTANCE.close();
                INSTANCE = null;
            }
            catch (IOException ioe)
            {
                System.err.println(ioe.getMessage());
                ioe.printStackTrace(System.err);
            }
        }
    }

    /**
     * This method can return null if the instance was never set with
     * #setInstance(Logger).
     *
     * @return INSTANCE Static Logger instance
     */
    public static Logger getInstance()
    { return INSTANCE; }

    /**
     * Sets the static INSTANCE.
     */
    public static void setInstance(Logger logger)
    { INSTANCE = logger; }
}

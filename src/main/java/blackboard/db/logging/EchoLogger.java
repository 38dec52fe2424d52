/*
 * Fans every logging call out, in insertion order, to the loggers it holds. It starts with the
 * constructor's logger, and addLogger appends more but refuses this same instance. Level checks
 * are left to each held logger, because error, warning, info and debug are forwarded unfiltered.
 * setLoglevel only forwards, and stream returns the first non-null stream a held logger offers.
 */
package blackboard.db.logging;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Route all messages written to this Logger to the log's it's built to
 * hold.
 */
public class EchoLogger
extends AbstractLogger
{
    private List<Logger> _loggers = null;

    public EchoLogger(Logger logger)
    {
        super();
        _loggers = new ArrayList<Logger>();
        _loggers.add(logger);
    }

    public void addLogger(Logger logger)
    throws InstantiationException
    {
        if (this == logger)
            throw new InstantiationException("Cannot add an EchoLogger to itself!");
        _loggers.add(logger);
    }

    public void close()
    throws IOException
    {
        // A failure does not stop the loop; the first IOException is rethrown once the list is
        // cleared, and later ones are only printed.
        IOException error = null;
        for (Logger logger : _loggers)
        {
            try { logger.close(); }
            catch (IOException e)
            {
                if (null == error) error = e;
                else e.printStackTrace();
            }
        }
        // Once closed, the list is empty, so later calls are forwarded to nothing.
        _loggers.clear();
        if (null != error) throw error;
    }

    /**
     * Overrides AbstractLogger's filtered methods so each held logger gets the bare text and
     * applies its own level and prefix, such as "[ERROR] ".
     */
    public void debug(String text)
    { for (Logger logger : _loggers) logger.debug(text); }

    public void error(String text)
    { for (Logger logger : _loggers) logger.error(text); }

    public void error(Throwable t)
    { for (Logger logger : _loggers) logger.error(t); }

    public void info(String text)
    { for (Logger logger : _loggers) logger.info(text); }

    public void log(String text)
    { for (Logger logger : _loggers) logger.log(text); }

    public void log(Throwable t)
    { for (Logger logger : _loggers) logger.log(t); }

    /**
     * This logger's own _loglevel stays unchanged; only each held logger's level is set.
     */
    public void setLoglevel(Verbosity loglevel)
    { for (Logger logger : _loggers) logger.setLoglevel(loglevel); }

    public void setProgress(int progress, String status)
    { for (Logger logger : _loggers) logger.setProgress(progress, status); }

    public void startProgress(int length, String status)
    { for (Logger logger : _loggers) logger.startProgress(length, status); }

    public void stopProgress()
    { for (Logger logger : _loggers) logger.stopProgress(); }

    /**
     * Each Logger is allowed to provide an OutputStream of its own, but
     * we don't provide one ourselves; the first one found is returned.
     */
    public OutputStream stream()
    { 
        // Stays null when no held logger has a stream, or when the list is empty.
        OutputStream out = null;
        for (Logger logger : _loggers)
        {
            out = logger.stream();
            if (null != out)
                break;
        }
        return out;
    }

    public void warning(String text)
    { for (Logger logger : _loggers) logger.warning(text); }

    /**
     * A read-only view of the live list, so later adds and a close show through it.
     */
    public List<Logger> getLoggers()
    { return Collections.unmodifiableList(_loggers); }
}

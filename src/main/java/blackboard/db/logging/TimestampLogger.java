/*
 * Decorates another logger. Each line gets a bracketed date-time prefix before it is passed on. A
 * throwable gets a timestamp-only line before its trace. Progress, stream and close are delegated
 * as they are.
 */
package blackboard.db.logging;

import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Logger for prepending timestamps to various logger statements
 */
public class TimestampLogger
extends Logger
{
    private SimpleDateFormat _formatter = null;
    private Logger _logger = null;

    public TimestampLogger(Logger logger)
    {
        super();
        _logger = logger;
        _formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS");
    }

    public void close()
    throws IOException
    {
        if (null != _logger)
        {
            _logger.close();
            // Cleared after closing so a second close does nothing.
            _logger = null;
        }
    }

    public void setLoglevel(Verbosity loglevel)
    {
        // Sets both levels so this wrapper's inherited filters and the wrapped logger's filters
        // agree.
        super.setLoglevel(loglevel);
        _logger.setLoglevel(loglevel);
    }

    public void log(String s)
    { _logger.log(format(s)); }

    public void log(Throwable t)
    {
        // format(null) gives only the bracketed stamp; log skips the wrapped logger's level
        // filter, since filtering already happened in this wrapper's inherited error method.
        _logger.log(format(null));
        _logger.log(t);
    }

    protected String format(String s)
    {
        String result = "[" + _formatter.format(new Date()) + "]";
        if (null != s && !(s.equals("")))
            result += "    " + s;
        return result;
    }

    public void stopProgress()
    { _logger.stopProgress(); }

    public void startProgress(int length, String status)
    { _logger.startProgress(length, status); }

    public void setProgress(int progress, String status)
    { _logger.setProgress(progress, status); }

    public OutputStream stream()
    { return _logger.stream(); }
}

/*
 * Wraps an optional Logger for database-schema work. Info and error text goes to that logger when
 * one is set, or to System.out otherwise. Debug text is info text with a prefix, and it is only
 * written while the debug flag is on, which it is from the start. Timing calls push a named start
 * time onto a stack and later pop it to report the elapsed milliseconds, so timings can nest.
 */
package blackboard.db.logging;

import java.util.Stack;

public class DbSchemaLogger
{
    private boolean _debug = true;
    private final Stack<TimingData> _actionStack;
    private Logger _logger = null;

    public DbSchemaLogger()
    { _actionStack = new Stack<TimingData>(); }

    public synchronized void setDebug(boolean debug)
    { _debug = debug; }

    public synchronized Logger getLogger()
    { return _logger; }

    public synchronized void setLogger(Logger logger)
    { _logger = logger; }

    public synchronized void logError(Throwable t)
    {
        _logger.error("!!");
        _logger.error(t);
    }

    public synchronized void logError(String message)
    {
        if (null != _logger)
            _logger.error("!! " + message);
        else
            System.out.println("!! " + message);
    }

    public synchronized void logDebug(String message)
    {
        // Debug goes through logInfo, so when a logger is set it is filtered at Info level, not
        // Debug.
        if (_debug)
            logInfo("    == " + message);
    }

    public synchronized void logInfo(String message)
    {
        if (null != _logger)
            _logger.info(message);
        else
            System.out.println(message);
    }

    public void startTiming(String action)
    {
        _actionStack.push(new TimingData(action));
        logInfo("Starting:  " + action);
    }

    public void stopTiming()
    {
        // Ends the most recently started action, so nested timings close innermost first; with no
        // matching startTiming, the pop throws EmptyStackException.
        TimingData td = _actionStack.pop();
        logInfo("Completed: " + td.getAction() + " after " + td.stop() + "ms");
    }

    private static class TimingData
    {
        private String _action = null;
        private long _start = -1;

        private TimingData(String action)
        {
            _action = action;
            _start = System.currentTimeMillis();
        }

        private String getAction()
        { return _action; }

        /**
         * Only measures the time since construction; it ends nothing and can be called again.
         */
        private long stop()
        { return (System.currentTimeMillis() - _start); }
    }
}

package blackboard.db.logging;

/**
 * Provides a more general write-based log operations.
 * <br />
 * Utilizes Strings rather than byte arrays in trying to keep more
 * and more stuff located in one place, and less duplication inside of
 * the logging systems
 */
public abstract class TextBasedLogger
extends AbstractLogger
{
    // LOGGER VARIABLES
    // ------------------------- //

    private static final String PROGRESS_CHAR = "#";
    private static final int PROGRESSBAR_SIZE = 50;
    private boolean _progressDirty = false;
    /**
     * Percent drawn so far; each # stands for 2 percent, so a full bar is 50 characters.
     */
    private int _progressLast = 0;
    private boolean _progressLogged = false;
    private int _progressSize = -1;
    private String _lastStatus = "Progress";

    // LOGGER METHODS
    // ------------------------- //

    protected TextBasedLogger()
    { }

    /**
     * This method will be called before any log messages are written
     */
    protected void log()
    { 
        // While a bar is active, a message first ends the partial bar line and forces a full
        // redraw on the next update.
        if (-1 != _progressSize)
        {
            _progressDirty = true;
            if (_progressLogged)
            {
                writeln("");
                _progressLogged = false;
            }
        }
    }

    /**
     * Writes text to the underlying stream, but does not guarantee that
     * a new line will be written along with the text.
     *
     * @see #writeln(String) to write a line.
     */
    protected abstract void write(String text);

    /**
     * Writes text to the underlying stream, but guarantees that a new
     * line will be written along with the text.
     *
     * @see #write(String) to write without a newline.
     */
    protected abstract void writeln(String text);

    /**
     * This method will be called whenever a write operation has occurred,
     * and you, the implementor, should flush the underlying stream.
     * There may be some implementors that do not need to flush anything,
     * we are looking at you NIO, so this gives you a chance to NOT really
     * do anything
     */
    protected abstract void flush();

    public void log(String text)
    {
        if (null != text)
        {
            log();
            writeln(text);
        }
    }

    public void startProgress(int length, String status)
    {
        if (null != status &&
            !_lastStatus.equals(status))
        {
            _lastStatus = status;
            _progressDirty = true;
        }
        _progressSize = length;
        // Stored as length - 1 so the last zero-based step reads 100%, e.g. length 101, step 50
        // gives 50%. A length of -1 stops progress at once.
        if (0 < _progressSize) _progressSize--;
        else if (-1 == _progressSize)
            setProgress(0, status);
    }

    public void setProgress(int progress, String status)
    {
        if (_progressSize <= 0)
        { stopProgress(); return; }
        else
        {
            // Default increment for progress logging, in percent; we
            // don't want to flush/write after each step
            final int progress_increment = 2;

            // 100*progress overflows int once progress exceeds Integer.MAX_VALUE/100.
            int i = (int)(100*progress/_progressSize); 
            // Skips drawing until 2 more percent have built up, limiting writes and flushes.
            if (i < _progressLast + progress_increment)
                return;

            // Progress Bar Formatting:
            // status: ###...

            if (_progressDirty ||
                _progressLast < progress_increment)
            {
                // Print out the status and the bar up to the progress:
                StringBuilder buf = new StringBuilder();
                // Label plus one # per 2 percent already shown, e.g. 20 # at 40%.
                buf.append(_lastStatus)
                   .append(": ");
                for (int j = 0; j < _progressLast; j += progress_increment)
                    buf.append(PROGRESS_CHAR);
                write(buf.toString());
                _progressDirty = false;
            }

            // An odd target is overshot by one: 25% draws 13 # and records 26.
            while (_progressLast < i)
            {
                write(PROGRESS_CHAR);
                _progressLast += progress_increment;
                flush();
            }

            _progressLogged = true;
        }
    }

    public void stopProgress()
    {
        // Complete the line:
        if (_progressLast > 0) writeln("");
        // Reset the variables:
        _progressDirty = false;
        _progressLogged = false;
        _progressLast = 0;
        _progressSize = -1;
    }
}

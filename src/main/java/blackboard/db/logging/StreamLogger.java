package blackboard.db.logging;

import java.io.OutputStream;
import java.io.PrintStream;

/**
 * Stream Logging Implementation.  Perfect for the back-end logging of the
 * System[.in.out.err] streams
 */
public class StreamLogger
extends TextBasedLogger
{
    protected PrintStream _stream = null;

    public StreamLogger(PrintStream stream)
    {
        super();
        _stream = stream;
    }

    /**
     * System.out and System.err are left open for other users; any other stream is closed and
     * dropped.
     */
    public void close()
    {
        // Avoid closing System streams:
        if (null != _stream &&
            !System.out.equals(_stream) &&
            !System.err.equals(_stream))
        {
            _stream.close();
            _stream = null;
        }
    }

    protected void write(String text)
    { _stream.print(text); }

    protected void writeln(String text)
    { _stream.println(text); }

    protected void flush()
    { _stream.flush(); }

    public void log(Throwable t)
    {
        log();
        t.printStackTrace(_stream);
    }

    protected void setStream(PrintStream stream)
    {
        // Like close, this closes the previous stream unless it is System.out or System.err.
        if (null != _stream)
        {
            _stream.flush();
            if (!System.out.equals(_stream) &&
                !System.err.equals(_stream))
            {
                _stream.close();
            }
        }
        _stream = stream;
    }

    public OutputStream stream()
    { return _stream; }
}

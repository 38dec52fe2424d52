/*
 * Gathers schema log output in memory. The constructor installs a private Logger that prints each
 * line and stack trace into a byte buffer, copying them to the console when asked. getOutput
 * returns the text gathered so far, and progress calls are ignored.
 */
package blackboard.db.logging;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * Rudimentary string logger implementation.
 */
public class DbSchemaStringLogger
extends DbSchemaLogger
{
    private ByteStreamLogger _delegate;

    public DbSchemaStringLogger()
    { this(false); }

    public DbSchemaStringLogger(boolean logStdout)
    {
        super();
        _delegate = new ByteStreamLogger(logStdout);
        // Installed through setLogger so the parent's logInfo and logError land in the buffer
        // instead of System.out.
        setLogger(_delegate);
    }

    public String getOutput() 
    { return _delegate.getOutput(); }

    public void close()
    throws IOException
    { _delegate.close(); }

    private static class ByteStreamLogger
    extends Logger
    {
        private ByteArrayOutputStream _logStream;
        private PrintStream _printStream;
        private boolean _logStdout;

        public ByteStreamLogger(boolean logStdout)
        {
            super();
            _logStdout = logStdout;
            _logStream = new ByteArrayOutputStream();
            _printStream = new PrintStream(_logStream);
        }

        /**
         * Decodes with the platform default charset, the same one the PrintStream uses to encode.
         */
        public String getOutput()
        { return _logStream.toString(); }

        public void close()
        throws IOException
        { _printStream.close(); }

        public void log(String text)
        {
            if (_logStdout) System.out.println(text);
            _printStream.println(text);
        }

        public void log(Throwable t)
        {
            // Console copies of stack traces go to System.err, while plain lines go to System.out.
            if (_logStdout) t.printStackTrace(System.err);
            t.printStackTrace(_printStream);
        }

        public void setProgress(int progress, String status) { }

        public void startProgress(int length, String status) { }

        public void stopProgress() { }

        public OutputStream stream()
        { return _printStream; }
    }
}

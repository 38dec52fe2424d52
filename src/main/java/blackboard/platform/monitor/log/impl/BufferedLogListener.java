/*
 * Keeps a rolling text log of every event it hears, writing each message as a timestamped line
 * into an in-memory buffer. After each write the buffer is trimmed from the front, so only the
 * newest characters survive.
 */
package blackboard.platform.monitor.log.impl;

import blackboard.platform.monitor.log.LogMonitorEvent;
import blackboard.platform.monitor.log.LogMonitorListener;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A listener that buffers all messages that were monitored.
 *
 */
public class BufferedLogListener implements LogMonitorListener
{

  /**
   * 100 * 1024 = 102400 characters, not bytes.
   */
  private static final int MAX_BUFFER_SIZE = 100 * 1024;

  /**
   * Default-pattern formatter, one instance shared by all listeners.
   */
  private static final SimpleDateFormat FORMAT =
    new SimpleDateFormat();

  private final StringWriter _buffer = new StringWriter();
  private final PrintWriter _pw = new PrintWriter(_buffer);

  /**
   * StringWriter.getBuffer hands back its live buffer, so callers see later appends and
   * truncations.
   */
  public StringBuffer getBuffer()
  {
    return _buffer.getBuffer();
  }

  /**
   * Makes sure that only the last MAX_BUFFER_SIZE characters are preserved.
   */
  private void truncateBuffer()
  {
    if(_buffer.getBuffer().length() > MAX_BUFFER_SIZE)
    {
      // Example: at 102500 characters this deletes indexes 0 to 99, keeping the last 102400.
      _buffer.getBuffer().delete(0, _buffer.getBuffer().length() - MAX_BUFFER_SIZE);
    }
  }

  private void writeTimestamp(LogMonitorEvent event)
  {
    _pw.print(FORMAT.format(new Date(event.getTimestamp())));
    _pw.print(" - ");
  }

  //------------------------------ Inherited from LogMonitorListener -----------------------------------------------

  public void errorLogged(LogMonitorEvent event)
  {
    writeTimestamp(event);
    _pw.println(event.getMessage());
    if(event.getThrowable() != null)
    {
      // Error entries get the stack trace after the message line.
      event.getThrowable().printStackTrace(_pw);
    }
    // Trimming happens only after a whole entry is written, so the buffer can briefly exceed the
    // cap by one entry.
    truncateBuffer();
  }

  public void messageLogged(LogMonitorEvent event)
  {
    writeTimestamp(event);
    _pw.println(event.getMessage());
    truncateBuffer();
  }
}

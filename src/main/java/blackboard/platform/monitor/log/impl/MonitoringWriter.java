package blackboard.platform.monitor.log.impl;

import blackboard.platform.monitor.impl.MonitorUtil;
import blackboard.platform.monitor.log.LogMonitorEventFilter;
import blackboard.platform.monitor.log.LogMonitorServiceFactory;
import blackboard.util.PlatformUtil;

import java.io.FilterWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

/**
 * Monitors String written to the writer. A monitor event will be fired when a Writer detects a line feed character.
 *
 */
public class MonitoringWriter extends FilterWriter
{
  /**
   * The platform line separator as chars, e.g. "\r\n" has length 2; a line ends only with the full
   * sequence.
   */
  private static final char[] lineSeparator = PlatformUtil.EOL().toCharArray();

  private final LogMonitorImpl _monitor;
  private final StringWriter _buffer = new StringWriter();

  public MonitoringWriter(String name, Writer out)
  {
    super(out);
    _monitor = new LogMonitorImpl(name, LogMonitorEventFilter.Type.Regex);
    MonitorUtil.initMonitor(_monitor, LogMonitorServiceFactory.getInstance());
  }

  /**
   * Checks if the string buffer ends with the line separator.
   */
  private boolean checkForNewLine()
  {
    //Check if the buffer change triggers a line feed.
    StringBuffer buf = _buffer.getBuffer();
    // Compares the buffer's tail with the separator char by char; on a "\r\n" platform a lone "\n"
    // does not end a line.
    if(buf.length() < lineSeparator.length)
    {
      return false;
    }
    for(int i = lineSeparator.length; i > 0; i--)
    {
      if(buf.charAt(buf.length()-i) != lineSeparator[lineSeparator.length-i])
      {
        return false;
      }
    }
    return true;
  }

  /**
   * Checks if the string buffer contains a line feed and passes the message to the listeners if it does.
   */
  private void checkBuffer()
  {
    // Each completed line is taken from _buffer; it is sent only while someone monitors.
    if(checkForNewLine())
    {
      // The message keeps its trailing separator; the buffer is cleared before dispatch.
      String message = _buffer.getBuffer().toString();
      _buffer.getBuffer().setLength(0);
      // With a null throwable these events always go to messageLogged, with a null verbosity.
      if(_monitor.isMonitoring())
      {
        _monitor.handleMessage(message, null, null);
      }
    }
  }


  //------------------------------ Overrides from the FilterWriter superclass --------------------------------------

  public void write(char[] cbuf, int off, int len) throws IOException
  {
    // The text reaches the wrapped writer first, whether or not anything is monitoring.
    super.write(cbuf, off, len);
    _buffer.write(cbuf, off, len);
    // Only the buffer's end is checked, so a chunk with a separator in the middle waits for a
    // later write that ends a line, then both go out as one message.
    checkBuffer();
  }

  public void write(int c) throws IOException
  {
    super.write(c);
    _buffer.write(c);
    checkBuffer();
  }

  public void write(String str, int off, int len) throws IOException
  {
    super.write(str, off, len);
    _buffer.write(str, off, len);
    checkBuffer();
  }

  public void close() throws IOException
  {
    try {
      super.close();
    }
    finally {
        // Closes the monitor even if closing the wrapped writer throws.
        MonitorUtil.closeMonitor(_monitor, LogMonitorServiceFactory.getInstance());
    }
  }

  //------------------------------ End overrides from the FilterWriter superclass ---------------------------------
}

/*
 * Collects text into a single line buffer and sends each finished line to the platform log as an
 * info message. The stream from stream() feeds that same buffer a line at a time, and errors are
 * logged along with their throwable.
 */
package blackboard.platform.plugin.impl;

import blackboard.db.logging.TextBasedLogger;
import blackboard.platform.log.LogServiceFactory;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes what the schema updater reports while a plug-in's database schema is installed to the
 * platform log, one log message per line.
 */
public class PlugInLoggerImpl extends TextBasedLogger
{
  /**
   * Every method that touches the buffer holds this object's lock.
   */
  private final StringBuilder _line = new StringBuilder();

  @Override
  protected synchronized void write(String text)
  {
    _line.append(text);
  }

  @Override
  protected synchronized void writeln(String text)
  {
    _line.append(text);
    flush();
  }

  @Override
  protected synchronized void flush()
  {
    // An empty buffer logs nothing, so repeated flushes never write blank messages.
    if (_line.length() > 0)
    {
      LogServiceFactory.getInstance().logInfo(_line.toString());
      _line.setLength(0);
    }
  }

  @Override
  public void log(Throwable t)
  {
    log();
    LogServiceFactory.getInstance().logError("Plug-in schema update error", t);
  }

  @Override
  public OutputStream stream()
  {
    return new OutputStream()
    {
      private final ByteArrayOutputStream _bytes = new ByteArrayOutputStream();

      @Override
      public void write(int b)
      {
        // Bytes gather until a newline and are then decoded together, so a multi-byte UTF-8
        // character written byte by byte stays whole; carriage returns are dropped, so "a\r\nb\n"
        // logs "a" and then "b".
        if (b == '\n')
        {
          // This calls the stream's own flush, not the logger's; bytes after the last newline wait
          // here until it is called.
          flush();
        }
        else if (b != '\r')
        {
          _bytes.write(b);
        }
      }

      @Override
      public void flush()
      {
        if (_bytes.size() > 0)
        {
          writeln(new String(_bytes.toByteArray(), StandardCharsets.UTF_8));
          _bytes.reset();
        }
      }
    };
  }

  @Override
  public void close()
  {
    flush();
  }
}

package blackboard.platform.log.impl;

import blackboard.platform.intl.BbLocale;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.ServletException;

/**
 * A log entry represents a single entry in the log. It fulfills the basic contract of having some content and an
 * exception, if available. However, it is customizable by subclassing
 */
public class LogEntry
{
  protected boolean _useTimestamps = true;

  protected static FieldPosition _position = new FieldPosition(1);

  // the message
  protected final String _message;

  // any errors
  protected Throwable _error;

  protected BbLocale _locale;

  // timestamp of the message -- set up front since it can take time
  protected long _timestamp;

  // true if the format is 'msec' timestamps
  private boolean _timestampRaw = false;

  // the format of timestamps
  private String _timestampFormat = "yyyy-MM-dd HH:mm:ss Z";

  private SimpleDateFormat _timestampFormatter = new SimpleDateFormat(_timestampFormat);

  /**
   * Create a log entry.
   *
   * @param message The message to go in the log
   * @param locale  The locale used to format the timestamp, may be null
   * @param error   The error to go in the log
   */
  public LogEntry(String message, BbLocale locale, Throwable error)
  {
    _message = message;
    _error = error;
    _timestamp = System.currentTimeMillis();
    _locale = locale;
  }

  /**
   * Without a timestamp, the time stays 0 and the locale stays null. Turning timestamps on later
   * formats time 0.
   */
  public LogEntry(String message)
  {
    _message = message;

    // no timestamp for this entry
    _useTimestamps = false;
  }

  public LogEntry(String message, Throwable t)
  {
    _message = message;
    _error = t;

    // no timestamp for this entry
    _useTimestamps = false;
  }

  /**
   * Returns the log entry in String format.
   */
  public String toString()
  {
    // Layout is "<time> - <message> - <stack trace>". A null message drops only its text, so time
    // plus an error gives two separators in a row.
    StringBuffer val = new StringBuffer();

    if (_useTimestamps)
    {
      formatTimestamp(_timestamp, val);
      val.append(" - ");
    }

    if (_message != null)
    {
      val.append(_message);
    }

    if (_error != null)
    {
      val.append(" - ");
      val.append(throwableToString(_error));
    }

    return val.toString();
  }


  public boolean getUseTimestamps()
  {
    return _useTimestamps;
  }

  public void setUseTimestamps(boolean useTimestamps)
  {
    _useTimestamps = useTimestamps;
  }

  /**
   * Provide a representation of a Throwable's stack trace
   */
  private static String throwableToString(Throwable t)
  {
    if (t == null)
    {
      return "<no exception>";
    }

    StringWriter sw = new StringWriter();
    PrintWriter w = new PrintWriter(sw);
    t.printStackTrace(w);

    // ServletException keeps its root cause separately, so that trace is appended after the outer
    // one.
    if (t instanceof ServletException)
    {
      // special case ServletExceptions -- include the root cause if it exists
      Throwable cause = ((ServletException) t).getRootCause();
      if (cause != null)
      {
        String causeMsg = "Root cause of ServletException:";
        w.println(causeMsg);
        cause.printStackTrace(w);
      }
    }

    // must do this or it may not be complete
    w.flush();

    return sw.toString();
  }

  public void setTimestampFormat(String value)
  {
    // "msec" in any case selects raw milliseconds and keeps the previous pattern for a later
    // switch back.
    if (value.equalsIgnoreCase("msec"))
    {
      _timestampRaw = true;
    }
    else
    {
      _timestampRaw = false;
      _timestampFormat = value;
      _timestampFormatter = new SimpleDateFormat(_timestampFormat);
    }
  }

  public String getTimestampFormat()
  {
    if (_timestampRaw)
    {
      return "msec";
    }
    else
    {
      return _timestampFormat;
    }
  }

  /**
   * Formats the given timestamp into a String according to the configured time format.
   *
   * @param msec the time to format, in msec since the epoch
   * @return formatted time, or an empty String if timestamps are not used.
   */
  protected String formatTimestamp(long msec)
  {
    StringBuffer buf = new StringBuffer();
    formatTimestamp(msec, buf);
    return buf.toString();
  }


  /**
   * Formats the given timestamp into a String according to the configured time format.
   *
   * @param msec the time to format, in msec since the epoch
   * @param buf  StringBuffer to write the formatted date to
   */
  protected void formatTimestamp(long msec, StringBuffer buf)
  {
    if (!_useTimestamps) return;

    // Raw "msec" output takes precedence over a locale. Otherwise a set locale's MEDIUM date and
    // time replace the pattern.
    if (_timestampRaw)
    {
      buf.append(Long.toString(msec));
    }
    else
    {
      Date date = new Date(msec);

      if (_locale != null)
      {
        // log service was set up with a specific locale.  use the following.
        String localizedDateTime = _locale.formatDateTime(date, BbLocale.Date.MEDIUM, BbLocale.Time.MEDIUM);
        buf.append(localizedDateTime);
      }
      else
      {
        _timestampFormatter.format(date, buf, _position);
      }
    }
  }
}

/*
 * Collects log messages in memory instead of writing them at once, keeping each accepted message
 * both in an arrival-order list and in a per-verbosity list. writeToLog joins the optional header
 * and the messages, either in arrival order or grouped by verbosity index 0 to 4. It sends that
 * text as one entry to the wrapped log at the lowest-indexed verbosity seen, then empties both
 * lists for the next batch. Open, close and flush do nothing.
 */
package blackboard.platform.dataintegration.log;

import blackboard.base.InitializationException;
import blackboard.platform.log.Log;
import blackboard.platform.log.LogService.Verbosity;
import blackboard.platform.log.impl.BaseLogger;
import blackboard.util.ExceptionUtil;
import blackboard.util.StringUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AggregatingLoggerImpl extends BaseLogger implements
    AggregatingLogger
{

  /**
   * Receives each combined batch; its log name also becomes this logger's name.
   */
  private final Log _wrappedLog;
  private final Map<Verbosity, List<String>> _logEntriesByVerbosity;
  private final List<String> _allLogEntries;
  /**
   * A message is kept only when this level's implies check accepts its verbosity.
   */
  private Verbosity _filterLevel = Verbosity.DEBUG;
  private String _messageHeader;

  public AggregatingLoggerImpl(Log log)
  {
    super(log.getLogName());

    _wrappedLog = log;
    _logEntriesByVerbosity = new HashMap<Verbosity, List<String>>();
    _allLogEntries = new ArrayList<String>();
  }

  protected void doLogMessage(String s)
  {
    // Messages logged without a verbosity are filed under Verbosity.DEFAULT.
    doLogMessage(s, null, Verbosity.DEFAULT);
  }

  protected void doLogMessage(String s, Throwable throwable)
  {
    doLogMessage(s, throwable, Verbosity.DEFAULT);
  }

  protected void doLogMessage(String s, Verbosity verbosity)
  {
    doLogMessage(s, null, verbosity);
  }

  protected void doLogMessage(String s, Throwable throwable, Verbosity verbosity)
  {
    if (_filterLevel.implies(verbosity))
    {
      List<String> entries = _logEntriesByVerbosity.get(verbosity);

      // The list is created on first use, so a message with empty text and no throwable still
      // leaves an empty list behind; the isEmpty checks in writeToLog and getHighestVerbosity skip
      // such lists.
      if (entries == null)
      {
        entries = new ArrayList<String>();
        _logEntriesByVerbosity.put(verbosity, entries);
      }

      if (StringUtil.notEmpty(s))
      {
        entries.add(s);
        _allLogEntries.add(s);
      }

      // The stack trace is stored as its own entry right after the message, in both lists.
      if (throwable != null)
      {
        String stackTrace = ExceptionUtil.getStackTrace(throwable);
        entries.add(stackTrace);
        _allLogEntries.add(stackTrace);
      }
    }
  }

  public String writeToLog(boolean recordChronologically)
  {
    String aggregateLog = "";

    PrintWriter pw = null;

    try
    {
      StringWriter sw = new StringWriter();
      pw = new PrintWriter(sw);

      if (StringUtil.notEmpty(_messageHeader))
      {
        pw.println(_messageHeader);
      }

      if (recordChronologically)
      {
        for (String logMessage : _allLogEntries)
        {
          pw.println(logMessage);
        }
      }
      else
      {
        // Only the verbosities that fromInt returns for 0 through 4 are visited, in that order.
        for (int i = 0; i <= 4; i++)
        {
          List<String> entries = _logEntriesByVerbosity.get(Verbosity
              .fromInt(i));

          if (entries != null && !entries.isEmpty())
          {
            for (String logMessage : entries)
            {
              pw.println(logMessage);
            }
          }
        }
      }

      aggregateLog = sw.toString();

      // just write the aggregate log entry at the Verbosity level of the
      // highest message in the collection
      Verbosity highestVerbosity = getHighestVerbosity();

      // With no non-empty list, nothing reaches the wrapped log, yet the header-only text is still
      // returned and the lists are still cleared.
      if (highestVerbosity != null)
      {
        _wrappedLog.log(aggregateLog, highestVerbosity);
      }

      // and reset entries for new aggregation
      _logEntriesByVerbosity.clear();
      _allLogEntries.clear();
    }
    finally
    {
      if (pw != null)
      {
        pw.close();
      }
    }

    return aggregateLog;
  }

  /**
   * Returns the verbosity with the smallest int value that has a non-empty list, so "highest"
   * means lowest index. Example: lists filled at indexes 2 and 4 give fromInt(2).
   */
  protected Verbosity getHighestVerbosity()
  {
    for (int i = 0; i <= 4; i++)
    {
      Verbosity loopVerbosity = Verbosity.fromInt(i);
      List<String> entries = _logEntriesByVerbosity.get(loopVerbosity);

      if (entries != null && !entries.isEmpty())
      {
        return loopVerbosity;
      }
    }

    return null;
  }

  public void close()
  {
    // no-op ~ always open
  }

  public void flush()
  {
    // no-op ~ always open
  }

  public boolean isOpen()
  {
    return true;
  }

  public void open() throws InitializationException
  {
    // no-op ~ always open
  }

  public Verbosity getFilterLevel()
  {
    return _filterLevel;
  }

  public void setFilterLevel(Verbosity filterLevel)
  {
    _filterLevel = filterLevel;
  }

  public String getMessageHeader()
  {
    return _messageHeader;
  }

  public void setMessageHeader(String messageHeader)
  {
    _messageHeader = messageHeader;
  }

}

/*
 * Decides whether a log monitoring event passes a set of optional criteria: verbosity, thread or
 * session, user, and a regex on the message text. Each check runs only when the event reports
 * support for that filter type, and an unset criterion lets the event through. Calling
 * setThreadId(0) reads the session id from the current context at that moment, so it must happen
 * on a thread where a context is set.
 */
package blackboard.platform.monitor.log.impl;

import blackboard.persist.Id;
import blackboard.platform.context.ContextManager;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.log.LogService;
import blackboard.platform.monitor.log.LogMonitorEvent;
import blackboard.platform.monitor.log.LogMonitorEventFilter;

import java.util.regex.Pattern;

/**
 * Simple monitoring log event filter.
 */
public class SimpleLogMonitorEventFilter implements LogMonitorEventFilter
{
  private Pattern _pattern;
  private LogService.Verbosity _verbosity;

  public Pattern getPattern()
  {
    return _pattern;
  }
  
  public void setRegex(String regex)
  {
    // A null regex clears the pattern; an invalid one throws from Pattern.compile before the old
    // pattern is replaced.
    setPattern(regex == null ? null : Pattern.compile(regex));
  }
  
  public void setPattern(Pattern pattern)
  {
    _pattern = pattern;
  }
  
  public LogService.Verbosity getVerbosity()
  {
    return _verbosity;
  }
  
  public void setVerbosity(LogService.Verbosity verbosity)
  {
    _verbosity = verbosity;
  }
  
  public long getThreadId()
  {
    return _threadId;
  }
  
  public void setThreadId(long threadId)
  {
    _threadId = threadId;
    // Thread id 0 captures the current context's session and throws IllegalStateException if no
    // context is set; any other id resets the session to -1.
    _sessionId = threadId == 0 ? getContextSessionId() : -1;
  }
  
  public Id getUserId()
  {
    return _userId;
  }
  
  public void setUserId(Id userId)
  {
    _userId = userId;
  }

  public int getSessionId()
  {
    return _sessionId;
  }
  
  @Override
  public boolean accepts(LogMonitorEvent event)
  {
    if (event.isFilterSupported(Type.Verbosity))
    {
      // When a verbosity is configured, an event with a null verbosity is rejected rather than let
      // through.
      if (getVerbosity() != null && 
          (event.getVerbosity() == null || !getVerbosity().implies(event.getVerbosity())))
      {
        return false;
      }
    }
    
    if (event.isFilterSupported(Type.Thread))
    {
      if (getThreadId() != -1)
      {
        // Id 0 compares sessions instead of threads: a filter that captured session 42 rejects an
        // event from session 7, whatever its thread.
        if (getThreadId() == 0)
        {  
          if (getSessionId() != event.getSessionId()) return false; 
        }
        else if (getThreadId() != event.getThreadId())
        {
          return false;
        }
      }
    }
    
    if (event.isFilterSupported(Type.User))
    {
      // An unset or invalid filter user accepts every event, but a set one rejects events that
      // have no valid user.
      if (Id.isValid(getUserId()))
      {
        if (!Id.isValid(event.getUserId()) || !getUserId().equals(event.getUserId()))
        {
          return false;
        }
      }
    }
    
    if (event.isFilterSupported(Type.Regex))
    {
      if (getPattern() != null)
      {
        // With a pattern set, at least one text must exist, and every non-null text must contain a
        // match. For example, a message that matches paired with a throwable message that does not
        // still rejects the event.
        if (event.getMessage() == null && event.getThrowable() == null)
        {
          return false;
        }
        else if (event.getMessage() == null && event.getThrowable() != null && event.getThrowable().getMessage() == null)
        {
          return false;
        }
        else if (event.getMessage() != null && !getPattern().matcher(event.getMessage()).find())
        {
          return false;
        }
        else if (event.getThrowable() != null && event.getThrowable().getMessage() != null && !getPattern().matcher(event.getThrowable().getMessage()).find())
        {
          return false;
        }
      }
    }
    
    return true;
  }
  
  /** The thread for which logging should be enabled; -1 means any thread, 0 means filter by the current session */
  private long _threadId = -1;

  /** The session to filter by when the thread id is 0 */
  private int _sessionId = -1;

  /** The user for which logging should be enabled */
  private Id _userId = Id.UNSET_ID;

  //Get the ids from the session
  private int getContextSessionId()
  {
    ContextManager cm = ContextManagerFactory.getInstance();
    if (cm.isContextSet())
    {
      return cm.getContext().getSession().getBbSessionId();
    }
    throw new IllegalStateException("No session could be found.  Thread filtering by session requires a currently active session.");
  }
}

package blackboard.platform.monitor;

import blackboard.persist.Id;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManager;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.session.BbSession;

import java.util.EventObject;

/**
 * Base class of monitor events. Records when, on which thread and in which session and user's
 * context the event was created.
 *
 */
public class MonitorEvent<M extends Monitor> extends EventObject
{
  private final long   _timestamp;
  private final long   _threadId;
  private int          _sessionId = -1;
  private Id           _userId = Id.UNSET_ID;
  private String       _userName;

  /** Set while an event reads the context, so that events raised by that lookup (e.g. log messages) skip it. */
  private static final ThreadLocal<Boolean> READING_CONTEXT = new ThreadLocal<Boolean>();

  public MonitorEvent(M monitor)
  {
    super(monitor);
    _timestamp = System.currentTimeMillis();
    _threadId = Thread.currentThread().getId();
    if (READING_CONTEXT.get() != null)
    {
      return;
    }
    READING_CONTEXT.set(Boolean.TRUE);
    try
    {
      ContextManager cm = ContextManagerFactory.getInstance();
      if (cm != null && cm.isContextSet())
      {
        Context ctx = cm.getContext();
        BbSession session = ctx.getSession();
        if (session != null)
        {
          _sessionId = session.getBbSessionId();
          _userId = session.getUserId();
          _userName = session.getUserName();
        }
      }
    }
    catch (RuntimeException e)
    {
      // events are also created while no context service is running; they carry no session then
    }
    finally
    {
      READING_CONTEXT.remove();
    }
  }

  @SuppressWarnings("unchecked")
  public M getMonitor()
  {
    return (M) getSource();
  }

  public long getTimestamp()
  {
    return _timestamp;
  }

  public long getThreadId()
  {
    return _threadId;
  }

  public int getSessionId()
  {
    return _sessionId;
  }

  public Id getUserId()
  {
    return _userId;
  }

  public String getUserName()
  {
    return _userName;
  }
}

package blackboard.platform.ws;

import java.util.Calendar;

/**
 * State of the web service call running on the current thread: which service and operation was
 * called, from where and over which transport, the client's session, and whether the security
 * checks use the entitlements of the calling tool or of the ticket the session came from.
 */
public class WebserviceContext
{
  private static final ThreadLocal<WebserviceContext> CONTEXT = new ThreadLocal<WebserviceContext>();

  private final String _webservice;
  private final String _operation;
  private final String _fromAddress;
  private final String _transport;
  private SessionVO _session;
  private boolean _useToolEntitlements;
  private boolean _useTicketEntitlements;

  private WebserviceContext(String webservice, String operation, String fromAddress, String transport)
  {
    _webservice = webservice;
    _operation = operation;
    _fromAddress = fromAddress;
    _transport = transport;
  }

  /**
   * Starts the context of a new call on this thread; anything left from an earlier call is dropped.
   */
  public static void saveOnThread(String webservice, String operation, String fromAddress, String transport)
  {
    CONTEXT.set(new WebserviceContext(webservice, operation, fromAddress, transport));
  }

  /**
   * Ends the context of the call on this thread, so nothing of it is left for the next use of the
   * thread.
   */
  public static void removeFromThread()
  {
    CONTEXT.remove();
  }

  /**
   * @return the context of the call on this thread, or null outside a web service call
   */
  public static WebserviceContext getFromThread()
  {
    return CONTEXT.get();
  }

  /**
   * Makes the signed session the session of the current call and stores it, with its end time
   * as expiry, so that later calls presenting it are recognised.
   */
  public static void saveSession(SessionVO session)
  {
    WebserviceContext ctx = getOrCreate();
    ctx._session = session;

    Calendar now = Calendar.getInstance();
    Calendar expiry = Calendar.getInstance();
    expiry.setTimeInMillis(session.getEndTime());
    WsServiceManager mgr = WsServiceManagerFactory.getInstance();
    WsSession stored = null;
    try
    {
      stored = mgr.loadSession(session.getUniqueId());
    }
    catch (Exception e)
    {
      // not stored yet
    }
    if (stored == null)
    {
      stored = new WsSession();
      stored.setSessionId(session.getUniqueId());
    }
    stored.setLastModified(now);
    stored.setExpiryTime(expiry);
    mgr.saveSession(stored);
    session.setLastModified(now);
  }

  /**
   * Removes the stored session, and drops it from the current call if it is that call's session.
   */
  public static void destroySession(SessionVO session)
  {
    WsServiceManagerFactory.getInstance().deleteSession(session.getUniqueId());
    WebserviceContext ctx = CONTEXT.get();
    if (ctx != null && ctx._session == session)
    {
      ctx._session = null;
    }
  }

  public static void saveUseToolEntitlements(boolean useToolEntitlements)
  {
    getOrCreate()._useToolEntitlements = useToolEntitlements;
  }

  public static void saveUseTicketEntitlements(boolean useTicketEntitlements)
  {
    getOrCreate()._useTicketEntitlements = useTicketEntitlements;
  }

  private static WebserviceContext getOrCreate()
  {
    WebserviceContext ctx = CONTEXT.get();
    if (ctx == null)
    {
      ctx = new WebserviceContext(null, null, null, null);
      CONTEXT.set(ctx);
    }
    return ctx;
  }

  public String getWebservice()
  {
    return _webservice;
  }

  public String getOperation()
  {
    return _operation;
  }

  public String getFromAddress()
  {
    return _fromAddress;
  }

  public String getTransport()
  {
    return _transport;
  }

  public SessionVO getSession()
  {
    return _session;
  }
}

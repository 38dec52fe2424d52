package blackboard.platform.tracking;

import blackboard.base.InitializationException;
import blackboard.data.discussionboard.Forum;
import blackboard.data.navigation.NavigationItemControl;
import blackboard.persist.Id;
import blackboard.platform.BbServiceException;
import blackboard.platform.CorePlatformService;
import blackboard.platform.LicenseComponent;
import blackboard.platform.LicenseManager;
import blackboard.platform.LicenseManagerFactory;
import blackboard.platform.SingletonService;
import blackboard.platform.config.ConfigurationService;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManager;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.context.impl.ContextImpl;
import blackboard.platform.tracking.data.TrackingEvent;
import blackboard.platform.vxi.data.VirtualInstallation;
import blackboard.platform.vxi.service.VirtualInstallationManager;
import blackboard.platform.vxi.service.VirtualInstallationManagerFactory;
import blackboard.util.RequestUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.PageContext;

/**
 * This is the main tracking service class. It's tracking manager services
 * tracking requests from web contexts for all VIs.
 * 
 */
public class TrackingEventManager implements CorePlatformService,
                                             SingletonService

{
  // internal data
  Map<String, ViEventQueue> _viQueueTable;
  ContextManager _ctxMgr;
  VirtualInstallationManager _viMgr;
  /**
   * Whether SYSTEM_REPORTING is licensed. It is read once in serviceInit.
   */
  boolean _licensed;

  /** Reap interval; overridden by the INTERVAL_CFG_KEY property when set. */
  long _interval = 2000L;


  /** Key to check if tracking is enabled for a VI. */
  static final String TR_ENABLED_KEY = "tracking_ind";

  /** BB cfg service parameter name for tracking reap interval. */
  static final String INTERVAL_CFG_KEY = 
                          "blackboard.service.trackingmanager.param.reap-interval";

  /**
   * Constructor instantiates a table.
   */
  public TrackingEventManager()
  {
    // Hashtable synchronizes individual get and put calls on the table.
    _viQueueTable = new Hashtable<String, ViEventQueue>();
  }


  /**
   * Initializes the tracking service.
   */
  public void serviceInit(ConfigurationService cfgSvc) throws BbServiceException,
                                                              InitializationException
  {
    // get references to context manager & VI manager
    _ctxMgr = ContextManagerFactory.getInstance();
    _viMgr = VirtualInstallationManagerFactory.getInstance();

    LicenseManager licenseMgr = LicenseManagerFactory.getInstance();
    _licensed = licenseMgr.isLicensed(LicenseComponent.SYSTEM_REPORTING);

    try {
      // A missing or non-numeric property leaves the 2000 default in place, because Long.parseLong
      // throws NumberFormatException in both cases.
      _interval = Long.parseLong(cfgSvc.
                                 getBbProperty(INTERVAL_CFG_KEY));
    }
    catch (NumberFormatException nfe) {
      //ignore
    }
  }
  

  /** {@inheritDoc} */
  public Class<?> getServiceInterface() {
    // Registered under its own concrete class, which is the key TrackingEventManagerFactory looks
    // up.
    return this.getClass();
  }


  /**
   * Shuts down the tracking service.
   */
  public void serviceShutdown()
  {
  }


  /**
   * Starts up the service.
   */
  public void serviceStartup()
  {
    // add each VI to the VIEventQueue table
    List<VirtualInstallation> viList = _viMgr.getAllVirtualInstallations();
    
    // Queues exist only for installations present at startup. For any other installation the queue
    // lookup yields null, and postTrackingEvent returns false.
    for (int i = 0; i < viList.size(); i++) {
      VirtualInstallation vi = viList.get(i);
      ViEventQueue vq = new ViEventQueue(vi.getBbUid()); 
      // Keyed by Bb UID, matching the lookups in postTrackingEvent and TrackingManagerTask. A
      // duplicate UID replaces the earlier queue.
      _viQueueTable.put(vq._bbuid, vq);
    }
  }


  /**
   * Creates a tracking event given a context & internal handle.
   * 
   * @param navItem
   *          the internal handle value for the navigation item
   * @param ctx
   *          platform context reference for the tracking event
   * @return true if the post is deemed successful false otherwise
   */
  public boolean postWebTrackingEvent(String navItem,
                               NavigationItemControl nic,
                               Context ctx,
                               PageContext pageContext,
                               TrackingEvent.Type type)
  {
    
    ServletRequest servletRequest = null != pageContext ? pageContext.getRequest() : null;
    
    // Null when there is no page context or the request is not HTTP. In that case the forum id and
    // the URI fallback are both skipped.
    HttpServletRequest request = null != servletRequest && (servletRequest instanceof HttpServletRequest) ? (HttpServletRequest) servletRequest : null;
    
    TrackingEvent te = new TrackingEvent();
    te.setType(type);
    // ctx must be non-null; only the page context is null-checked.
    te.setUserId(ctx.getUserId());
    te.setCourseId(ctx.getCourseId());
    te.setContentId(ctx.getContentId());
    te.setGroupId(ctx.getGroupId());
    
    if (null != request) {
      
      // extract forum id, during 'At a Glance' discussion board functionality:
      Id forumId = RequestUtil.getIdParameter(request, Forum.DATA_TYPE, "forum_id");
      te.setForumId(forumId);
      
    }
    
    te.setInternalHandle(navItem);
    
    // The navigation control's label takes precedence over the request URI. With neither
    // available, the event data stays unset.
    if (nic != null)
      te.setData(nic.getLabel());
    else if (null != request) {
      
      String data = request.getRequestURI();
      int len = data.length();
      
      // Worked example: for a 300-character URI, the prefix is chars 0–49 and the postfix is chars
      // 98–299. The result is 50 + 3 + 202 = 255 characters, and the URI's final character is
      // included.
      if (len > TRACKING_DATA_MAX_SIZE) {

        String ellipses = "...";
        String prefix = data.substring(0, TRACKING_DATA_PREFIX_SIZE);
        String postfix = data.substring(len - TRACKING_DATA_MAX_SIZE + 
                                        TRACKING_DATA_PREFIX_SIZE + 
                                        ellipses.length(), len);
      
        data = prefix + ellipses + postfix;

      }
      
      te.setData(data);
      
    }
    
    return postTrackingEvent(te);
  }

  /**
   * Both sizes are counted in characters.
   */
  private static final int TRACKING_DATA_PREFIX_SIZE = 50;
  private static final int TRACKING_DATA_MAX_SIZE = 255;

  /**
   * Queues a generic tracking event
   * 
   * @param te
   *          TrackingEvent to be posted.
   * @return true if the add into the queue was successful.
   */
  public boolean postTrackingEvent(TrackingEvent te)
  {
    try {
      Context ctx = _ctxMgr.getContext();
      VirtualInstallation vi = ctx.getVirtualInstallation();
      ViEventQueue vq = _viQueueTable.get(vi.getBbUid());

      // A session id below 1 means none was set, so the current session's id is used. This cast
      // requires the context to be a ContextImpl.
      if (te.getSessionId() < 1) {
        te.setSessionId((((ContextImpl) ctx).getSession().getBbSessionId()));
      }

      // _enabled stays false until TrackingManagerTask first reads the registry flag. Until then
      // events are dropped, yet the method still returns true.
      if (vq._enabled) {
        vq.add(te);
      }

      return true;

    }
    catch (Exception e) {
    }

    // Any failure returns false instead of throwing: no context, no queue for the installation, or
    // a context that is not a ContextImpl.
    return false;
  }

  /**
   * This is a convenience class. Internal methods allow for thread-safe
   * queue-add operations.
   */
  static class ViEventQueue
  {
    /**
     * Rewritten by TrackingManagerTask on every run from the tracking_ind registry entry.
     */
    boolean _enabled;
    String _bbuid;
    /**
     * Replaced wholesale by TrackingManagerTask under this object's lock, which is the same lock
     * add holds.
     */
    List<TrackingEvent> _queue = new ArrayList<TrackingEvent>();

    /**
     * Constructs an event queue for a VI.
     * 
     * @param bbuid VI identifier.
     */
    ViEventQueue(String bbuid)
    {
      _bbuid = bbuid;
    }

    /**
     * @param te TrackingEvent to be added to the VI queue
     */
    synchronized void add(TrackingEvent te)
    {
      _queue.add(te);
    }
    
  }

}

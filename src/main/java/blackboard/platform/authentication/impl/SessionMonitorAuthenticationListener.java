package blackboard.platform.authentication.impl;

import blackboard.platform.authentication.AuthenticationEvent;
import blackboard.platform.authentication.AuthenticationListener;
import blackboard.platform.monitor.session.SessionMonitorServiceFactory;
import blackboard.platform.monitor.session.impl.SessionMonitorImpl;
import blackboard.platform.session.BbSession;

/**
 * Authentication listener that manages session monitor states.
 *
 */
public class SessionMonitorAuthenticationListener
  implements AuthenticationListener
{
  public SessionMonitorAuthenticationListener()
  {
  }
  
  
  /* (non-Javadoc)
   * @see blackboard.platform.authentication.AuthenticationListener#onAuthenticationEvent(blackboard.platform.authentication.AuthenticationEvent)
   */
  @Override
  public void onAuthenticationEvent(AuthenticationEvent event)
  {
    // Login starts monitoring of a session, while Logout and SessionExpire end it. Failed logins
    // and all other event types are ignored.
    switch(event.getEventType())
    {
      case Login:
        handleSessionStarted( event.getSession() );
        break;
      case Logout:
        //fall through
      case SessionExpire:
        handleSessionEnded( event.getSession() );
        break;
      default:
        break;
    }
  }
  
  
  /**
   * Notify session monitor of a new session.
   * @param session new session
   */
   private void handleSessionStarted( BbSession session )
   {
     // The cast requires the monitor service to return a SessionMonitorImpl.
     SessionMonitorImpl monitor = (SessionMonitorImpl)SessionMonitorServiceFactory.getInstance().getMonitor();
     
     // Events that arrive while monitoring is off are dropped, not queued.
     if( monitor.isMonitoring() )
     {
       monitor.handleSessionStarted( session );
     }
   }
  
   
   /**
    * Notify session monitor of a session end.
    * @param session ended session
    */
   private void handleSessionEnded( BbSession session )
   {
     // Same cast and monitoring check as for a session start. An end event while monitoring is off
     // is dropped.
     SessionMonitorImpl monitor = (SessionMonitorImpl)SessionMonitorServiceFactory.getInstance().getMonitor();
     
     if( monitor.isMonitoring() )
     {
       monitor.handleSessionEnded( session );
     }
   }
   
   /** BB extension point ID */
   public static final String EXTENSION_ID = "blackboard.platform.sessionMonitorAuthListener";
}

package blackboard.platform.tracking;

import blackboard.platform.BbServiceManager;

/**
 * This factory provides a getInstance method for retrieving an initialized
 * TrackingEventManager service.
 * 
 */
public class TrackingEventManagerFactory
{

  /**
   * @return the TrackingEventManager service instance.
   */
  public static final TrackingEventManager getInstance()
  {
    // The cast relies on TrackingEventManager registering under its own class in
    // getServiceInterface.
    return (TrackingEventManager) BbServiceManager.safeLookupService(TrackingEventManager.class);
  }

}

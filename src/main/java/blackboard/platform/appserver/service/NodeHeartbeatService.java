package blackboard.platform.appserver.service;

import blackboard.platform.BbServiceException;
import blackboard.platform.CorePlatformService;
import blackboard.platform.SingletonService;

/**
 * Core Platform Service to register the current application server's node information. The app server node is
 * registered when the service starts up and unregistered when it shuts down.
 *
 */
public class NodeHeartbeatService implements CorePlatformService, SingletonService
{

  /*
   * (non-Javadoc)
   *
   * @see blackboard.platform.CorePlatformService#serviceStartup()
   */
  @Override
  public void serviceStartup() throws BbServiceException
  {
    // Registers this node at startup so it can be found as a peer.
    NodeHeartbeatManager.Factory.getInstance().registerAppServer();
  }

  /*
   * (non-Javadoc)
   *
   * @see blackboard.platform.CorePlatformService#serviceShutdown()
   */
  @Override
  public void serviceShutdown() throws BbServiceException
  {
    // Unregisters on shutdown, the counterpart of registration at startup.
    NodeHeartbeatManager.Factory.getInstance().unregisterAppServer();
  }

  /*
   * (non-Javadoc)
   *
   * @see blackboard.platform.SingletonService#getServiceInterface()
   */
  @Override
  public Class<?> getServiceInterface()
  {
    // The service is registered under its own class, not an interface.
    return NodeHeartbeatService.class;
  }

}

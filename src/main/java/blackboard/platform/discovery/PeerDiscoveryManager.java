package blackboard.platform.discovery;

import blackboard.db.Transaction;

import java.util.List;

/**
 * This class provides functionality to discover other servers that are servicing
 * the same services. It does so by registering a service along side the id of
 * the node where that service is running.
 */
public interface PeerDiscoveryManager
{

  /**
   * Register a service as being serviced by this server.
   * 
   * @param serviceId id of the service whose peers we will calculate.
   * @param nodeId payload of the registered service.
   * @return PeerService object representing the registered service.
   */
  public PeerService registerService(String serviceId, String nodeId);

  /**
   * Remove the service from the registry.
   * 
   * @param serviceId id of the service to be removed from the registry.
   */
  public void unregisterService(String serviceId);

  /**
   * Registers a service of this node.
   *
   * @param reregister Whether a service this node registered already may be registered again,
   *          replacing its entry.
   */
  public PeerService registerService(String serviceId, String payload, boolean reregister);

  /**
   * Stops offering the service; its entry stays and keeps being seen with this node's heartbeat
   * until it is registered again or the node goes away.
   */
  public void unregisterServiceAndKeepHeartbeat(String serviceId);

  /**
   * @return The ID of this node, its fully qualified host name and process ID.
   */
  public String getNodeId();

  /**
   * Returns a List of PeerService objects who have serviced any of the same
   * services.
   * 
   * @param nodeId id of the service to find peers for.
   * @param includeSelf flag to control whether or not results include this server
   * @return a List of PeerService objects
   */
  public List<PeerService> findPeers(String nodeId, boolean includeSelf);

  /**
   * Register a peer event listener with this manager. The listener will receive
   * events when the local node detects a change in the list of active peers.
   * 
   * @param listener instance of a listener that will receive peer events.
   */
  public void registerEventListener(PeerEventListener listener);
  
  /**
   * Returns a list of all the registered event listeners.
   * @return list of all the event listeners.
   */
  public List<PeerEventListener> getEventListeners();

  /**
   * Send a heart beat event that will be received by all interested peers.
   */
  @Transaction
  public void sendHeartbeat();

  /**
   * Refresh the list of active peer services.
   */
  @Transaction
  public void refreshPeerServices();
}

package blackboard.platform.discovery;

import java.util.EventListener;

/**
 * Listen for events from this node's discovery instance to detect changes in the
 * list of peers. Services are identified by service IDs.
 */
public interface PeerEventListener extends EventListener
{
  /**
   * Listen for events from this listener's associated node.
   * 
   * @return true if notified of events originating on this listener's node.
   */
  public boolean listenToSelf();

  /**
   * Whether this listener consumes events for the specified service ID.
   * 
   * @param serviceId the ID of a service.
   * @return true if listening to the given service ID.
   */
  public boolean listensToService(String serviceId);

  /**
   * Execute when receiving an event about a new peer.
   * 
   * @param peer the peer information.
   */
  public void peerAdded(PeerService peer);

  /**
   * Execute when receiving an event about a removed peer.
   * 
   * @param peer the peer information.
   */
  public void peerRemoved(PeerService peer);

  /**
   * Execute when the local server has resumed.
   */
  public void nodeResumed();
}

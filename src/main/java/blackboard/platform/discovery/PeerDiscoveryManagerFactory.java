package blackboard.platform.discovery;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.platform.discovery.impl.PeerDiscoveryManagerImpl;

/**
 * Implement a facade factory for PeerDiscoveryManager instances.
 */
public class PeerDiscoveryManagerFactory
{

  /* Manager instance. */
  private static final PeerDiscoveryManager INSTANCE = TransactionInterfaceFactory.getInstance(
      PeerDiscoveryManager.class, new PeerDiscoveryManagerImpl());

  /**
   * Get the manager instance.
   * 
   * @return an instance of the manager.
   */
  public static PeerDiscoveryManager getInstance()
  {
    // The same transaction-wrapped instance is returned on every call. It is built once when the
    // class loads.
    return INSTANCE;
  }
}

package blackboard.platform.institutionalhierarchy.service;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.platform.api.PublicAPI;
import blackboard.platform.api.Visibility;
import blackboard.platform.api.Volatility;
import blackboard.platform.institutionalhierarchy.service.impl.NodeAssociationManagerImpl;
import blackboard.platform.institutionalhierarchy.service.impl.NodeManagerImpl;

/**
 * The <code>NodeManagerFactory</code> class will provide NodeManager implementations that are
 * needed to interact with the Blackboard institutional hierarchy
 */
@PublicAPI(visibility = Visibility.Undocumented, volatility = Volatility.Evolving, rationale = "This API is still under development, but will be available in a future release")
public class NodeManagerFactory
{
  private static NodeManager _hierarchyMgr = null;
  private static NodeAssociationManager _associationMgr = null;

  /**
   * Lazily loads a NodeManager
   *
   * @return The NodeManager object to use when working with objects in the hierarchy
   */
  public static synchronized NodeManager getHierarchyManager()
  {
    // Created on the first call and then reused for every later call.
    if (_hierarchyMgr == null)
    {
      // Wraps its own NodeManagerImpl, separate from the proxies cached in NodeManagerExFactory,
      // so the two factories never hand out the same object.
      _hierarchyMgr = TransactionInterfaceFactory.getInstance(NodeManager.class, new NodeManagerImpl());
    }
    return _hierarchyMgr;
  }

  /**
   * Lazily loads the NodeAssociationManager
   *
   * @return the NodeAssociationManager for associating objects to the hierarchy
   */
  public static synchronized NodeAssociationManager getAssociationManager()
  {
    if (_associationMgr == null)
    {
      // Cached apart from NodeManagerExFactory's extended association manager; each factory builds
      // its own NodeAssociationManagerImpl.
      _associationMgr = TransactionInterfaceFactory.getInstance(NodeAssociationManager.class, new NodeAssociationManagerImpl());
    }
    return _associationMgr;
  }
}

package blackboard.platform.institutionalhierarchy.service;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.platform.institutionalhierarchy.NodeAffiliate;
import blackboard.platform.institutionalhierarchy.NodeAffiliateModule;
import blackboard.platform.institutionalhierarchy.service.impl.NodeAffiliateManagerImpl;
import blackboard.platform.institutionalhierarchy.service.impl.NodeAssociationManagerImpl;
import blackboard.platform.institutionalhierarchy.service.impl.NodeManagerImpl;

/**
 * The <code>NodeManagerExFactory</code> class will provide NodeManager implementations that are
 * needed to interact with the Blackboard institutional hierarchy
 */
public class NodeManagerExFactory
{
  private static NodeAdminManager _adminMgr = null;
  private static NodeAssociationManagerEx _associationMgrEx = null;
  private static NodeManagerEx _nodeMgrEx = null;

  /**
   * Lazily loads a NodeAdminManager
   *
   * @return The NodeAdminManager object to use when changing the institutional hierarchy
   */
  public static synchronized NodeAdminManager getNodeAdminManager()
  {
    // Built on the first call and kept in the static field; later calls return that same proxy.
    if (_adminMgr == null)
    {
      // Wraps its own NodeManagerImpl, so this manager and the one from getNodeManagerEx never
      // share an instance.
      _adminMgr = TransactionInterfaceFactory.getInstance(NodeAdminManager.class, new NodeManagerImpl());
    }
    return _adminMgr;
  }

  /**
   * Lazily loads the extended NodeAssociationManager
   *
   * @return the NodeAssociationManagerEx for associating objects to the hierarchy
   */
  public static synchronized NodeAssociationManagerEx getAssociationManagerEx()
  {
    if (_associationMgrEx == null)
    {
      // The extended association proxy is cached separately from the one returned by
      // NodeManagerFactory.
      _associationMgrEx = TransactionInterfaceFactory.getInstance(NodeAssociationManagerEx.class, new NodeAssociationManagerImpl());
    }
    return _associationMgrEx;
  }

  /**
   * Lazily loads the extended NodeManager
   *
   * @return The NodeManagerEx object to use when working with objects in the hierarchy
   */
  public static synchronized NodeManagerEx getNodeManagerEx()
  {
    if (_nodeMgrEx == null)
    {
      _nodeMgrEx = TransactionInterfaceFactory.getInstance(NodeManagerEx.class, new NodeManagerImpl());
    }
    return _nodeMgrEx;
  }
  
  /**
   * Loads a transactionable version of manager that manages node affiliates. The returned
   * manager is capable of transactional processing.
   * 
   * @param affiliateModule the affiliation manager module
   * @return the affiliation manager
   */
  public static <T extends NodeAffiliate> NodeAffiliateManager<T> getAffiliateManager(
                                                                     NodeAffiliateModule<T> affiliateModule)
  {
    // Not cached: each call builds a new implementation around the given module and a new
    // transactional wrapper. Two calls with the same module therefore give two distinct managers.
    return TransactionInterfaceFactory.getInstance(NodeAffiliateManager.class,
                                                   new NodeAffiliateManagerImpl<T>(affiliateModule));
  }

  /**
   * Loads a transactionable version of manager that manages node affiliates. The returned
   * manager is capable of transactional processing.
   *
   * @param affiliateModule the affiliation manager module
   * @return the affiliation manager
   */
  public static <T extends NodeAffiliate> NodeAffiliateManagerEx<T> getAffiliateManagerEx(
                                                                     NodeAffiliateModule<T> affiliateModule)
  {
    // Same as getAffiliateManager: a new implementation and wrapper on every call, exposed through
    // the extended interface.
    return TransactionInterfaceFactory.getInstance(NodeAffiliateManagerEx.class,
                                                   new NodeAffiliateManagerImpl<T>(affiliateModule));
  }
  
}

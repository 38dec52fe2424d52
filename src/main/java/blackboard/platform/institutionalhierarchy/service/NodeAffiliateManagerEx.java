package blackboard.platform.institutionalhierarchy.service;

import blackboard.persist.PersistenceException;
import blackboard.platform.institutionalhierarchy.NodeAffiliate;
import blackboard.platform.institutionalhierarchy.NodeAffiliateModule;
import blackboard.platform.institutionalhierarchy.NodeInternal;

/**
 * Extended interface to create affiliates for a module.
 *
 */
public interface NodeAffiliateManagerEx<T extends NodeAffiliate>
{

  /**
   * Creates affiliates for a module at the given node.
   * 
   * @param module the node affiliate module that the affiliates are associated with
   * @param node the node
   */
  void createAffiliates(NodeAffiliateModule<T> module, NodeInternal node)
      throws PersistenceException, InstitutionalHierarchyException;
}

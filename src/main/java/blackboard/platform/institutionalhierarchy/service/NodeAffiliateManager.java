package blackboard.platform.institutionalhierarchy.service;

import blackboard.db.Transaction;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.institutionalhierarchy.ContextualizedNodeAffiliate;
import blackboard.platform.institutionalhierarchy.NodeAffiliate;
import blackboard.platform.institutionalhierarchy.NodeAffiliateContext;
import blackboard.platform.institutionalhierarchy.service.impl.AssociatedObjectType;

import java.util.List;

/**
 * Maintains associations between nodes and affiliates.
 *
 */
public interface NodeAffiliateManager<T extends NodeAffiliate>
{

  /**
   * Gets the affiliates associated with the node.
   * 
   * This is a light call; see <code>loadHeavyContextualizedAffiliates</code>.
   * 
   * @param nodeId the node ID
   * @param propagation the associated object type
   * @return the contextualized affiliates
   * @throws PersistenceException
   */
  List<ContextualizedNodeAffiliate<T>> loadContextualizedAffiliates(Id nodeId, AssociatedObjectType propagation)
  throws PersistenceException ;
  
  /**
   * This method has semantics similar to <code>loadContextualizedAffiliates</code>,
   * but is a heavy operation on the NodeAffiliate, so use it sparingly. 
   */
  List<ContextualizedNodeAffiliate<T>> loadHeavyContextualizedAffiliates(Id nodeId, AssociatedObjectType propagation)
    throws PersistenceException ;
  
  /**
   * Loads a node affiliate object at the node instance.
   * 
   * @param nodeId
   * @param identifier
   * @return
   * @throws PersistenceException
   */
  ContextualizedNodeAffiliate<T> loadContextualizedAffiliate(Id nodeId, String identifier, AssociatedObjectType object)
    throws PersistenceException;

  /**
   * Saves a node affiliate at the given node.
   * 
   * @param nodeId the node ID
   */
  @Transaction
  NodeAffiliateContext save(T affiliateContext, NodeAffiliateContext.LockProfile lockProfile, Id nodeId)
      throws InstitutionalHierarchyException;

  /**
   * Propagate a node affiliate down to a given node.
   */
  @Transaction
  T introduceAffiliate(T affiliate, Id nodeId) throws PersistenceException;
  
  /**
   * Deletes a node affiliate
   * 
   * @param affiliate the affiliate to delete
   */
  @Transaction
  void delete(T affiliate);
  
}

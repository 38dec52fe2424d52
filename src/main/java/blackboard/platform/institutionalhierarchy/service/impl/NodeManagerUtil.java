package blackboard.platform.institutionalhierarchy.service.impl;

import blackboard.data.Identifiable;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.institutionalhierarchy.InstitutionalHierarchyEntitlement;
import blackboard.platform.institutionalhierarchy.NodeInternal;
import blackboard.platform.institutionalhierarchy.service.InstitutionalHierarchyException;
import blackboard.platform.institutionalhierarchy.service.InstitutionalHierarchyException.ErrorKey;
import blackboard.platform.institutionalhierarchy.service.Node;
import blackboard.platform.institutionalhierarchy.service.NodeAdminManager;
import blackboard.platform.institutionalhierarchy.service.NodeManagerExFactory;
import blackboard.platform.institutionalhierarchy.service.NodeManagerFactory;
import blackboard.platform.security.DomainAdmin;
import blackboard.platform.security.DomainManager;
import blackboard.platform.security.DomainManagerFactory;
import blackboard.platform.security.Entitlement;
import blackboard.platform.security.EntitlementList;
import blackboard.platform.security.SystemRole;
import blackboard.util.BundleUtil;
import blackboard.util.ExceptionUtil;

import java.util.List;

public class NodeManagerUtil
{
  /**
   * Each constant's name is searched for in the SQL error text, so it has to match the database
   * constraint name exactly. Only fk1 and batch_uid_ak map to a specific error key.
   */
  public static enum NodeConstraints {
    mi_node_fk1,
    mi_node_fk2,
    mi_node_if2,
    mi_node_batch_uid_ak
  }

  /**
   * parses the PersistenceRuntimeException and either re-throws or converts it to the corresponding InstitutionalHierarchyException.
   * 
   * @param pre
   * @throws InstitutionalHierarchyException
   * @throws PersistenceRuntimeException
   */
  public static void parseNodePersistException(final PersistenceRuntimeException pre) throws InstitutionalHierarchyException, PersistenceRuntimeException
  {
    // Every branch ends in a throw, so this method never returns normally. The first constraint
    // found in the error decides the outcome.
    for(NodeConstraints nc : NodeConstraints.values())
    {
      if (ExceptionUtil.isSqlConstraintViolation(pre, nc.name()))
      {
        switch(nc) 
        {
          case mi_node_fk1:   //parent id deleted
            throw new InstitutionalHierarchyException(pre, ErrorKey.ValidParentIdIsRequiredForSave);
          case mi_node_batch_uid_ak: //batch uid exists
            throw new InstitutionalHierarchyException(pre, ErrorKey.BatchUidIsNotUniqueForSave);
          // mi_node_fk2 and mi_node_if2 are recognised, but the original exception is still thrown
          // as is.
          default:  //other constraints just re-throw
            throw pre;
        }
      }
    }
    //all other exceptions just re-throw
    throw pre;
  }
  
  /**
   * Retrieves a Node instance using the given node Id.
   * Validates the given node Id and the retrieved Node instance.
   * 
   * @param nodeId Id of the node to retrieve
   * @param isRootValid whether the root node may be retrieved
   * @return the node
   */
  static NodeInternal getNode(Id nodeId, boolean isRootValid) throws InstitutionalHierarchyException
  {
    // An invalid id fails with an unchecked IllegalArgumentException before any database access.
    // It is not turned into an InstitutionalHierarchyException.
    if(!Id.isValidPkId(nodeId))
      throw new IllegalArgumentException("Valid node Id must be specified.");

    try {
      // The root check runs before the load, so the root id is rejected with InvalidUseOfRootNode
      // rather than returned.
      if(!isRootValid)
        validateNonRootNode(nodeId);

      return _dao.loadById(nodeId);
    }
    catch (KeyNotFoundException e) {
      // The KeyNotFoundException is not attached as the cause.
      throw new InstitutionalHierarchyException(ErrorKey.NodeDoesNotExist);
    }
  }
  
  /**
   * allows to validate a node, ensuring it is not the root node.
   * @param nodeId
   * @throws InstitutionalHierarchyException - 
   */
  static void validateNonRootNode(Id nodeId) throws InstitutionalHierarchyException  
  {
    try
    {
      if (NodeManagerFactory.getHierarchyManager().isRootNode(nodeId))
      {
        throw new InstitutionalHierarchyException("The operation is not allowed on the root node.", ErrorKey.InvalidUseOfRootNode);
      }        
    }
    catch (PersistenceException e)
    {
      // Any persistence failure in the root lookup becomes a Generic error, and the original
      // exception is dropped.
      throw new InstitutionalHierarchyException("Database error retrieving root node", ErrorKey.Generic);
    }
  }
  
  /**
   * the method checks is current user has entitlement only in node based roles.
   * if object is passed the method checks if the user has the specified entitlement
   * for the specified object only by virtue of that role.
   * 
   * @param entitlement
   * @param collObject
   * @return true if the role has the specified entitlement, only in node based roles,
   * otherwise false
   * @throws PersistenceException
   */
  public static boolean hasEntitlementInNodeRolesOnly(Entitlement entitlement,
      Identifiable collObject) throws PersistenceException
  {
    /**
     * entitlements are obtained in the following way:
     *   get all nodes the user part of, through its entitlements
     *   get all entitlement in these nodes
     *   check if the specified entitlement is in the entitlement list
     *   if so, then we might worry about the entitlement check.
     *   if the specified entitlement is not in this list, then don't worry about this entitlement
     */
    User user = ContextManagerFactory.getInstance().getContext().getUser();
    EntitlementList list;
    NodeAdminManager adminMgr = NodeManagerExFactory.getNodeAdminManager();
    boolean userEntitledThroughNodeRoleOnly = true;

    // Both branches fill the new list with the entitlements the user holds through node admin
    // roles. With an object, only roles tied to that object are counted.
    if(collObject != null) {
      adminMgr.addUserNodeAdminEntitlementsRestrictObjAssociation(collObject,
          user.getId(), list = new EntitlementList());
    }
    else {
      adminMgr.addUserNodeAdminEntitlements(
          _dao.loadAdministeredNodes(user.getId()), user.getId(), list =
              new EntitlementList());
    }
    // If no node role grants the entitlement, the method returns false without looking at domain
    // roles.
    userEntitledThroughNodeRoleOnly = list.has(entitlement);

    if(userEntitledThroughNodeRoleOnly)
    {
      DomainManager domMgr = DomainManagerFactory.getInstance();
      
      String userName = user.getUserName();
      
      List<SystemRole> roles = domMgr.getDefaultDomainRolesForUser(userName);
      
      // This stays true only when none of the user's default domain roles grant the entitlement.
      userEntitledThroughNodeRoleOnly = checkEntitlementInRoles(roles, entitlement);
      
      if(userEntitledThroughNodeRoleOnly) { //still true - so lets make sure there is no non-object roles that have this entitlement.
        // need to double check our list of roles is complete.
        if(collObject == null) { // right now, if user is a institution role member - we don't need to grant him roles restricted per object.
          // With no object, any domain admin role that grants the entitlement means it is not held
          // through node roles only.
          List<DomainAdmin> domainAdmins = domMgr.getUserDomainAdmins(user.getId());
          for(DomainAdmin admin : domainAdmins) {
            if(admin.getSystemRole().getEntitlements().has(entitlement)) {
              return false;
            }
          }
        }
        else {
          // With an object, the roles in effect for that object replace the default domain roles
          // from the earlier check.
          roles = domMgr.getEffectiveRoles(user.getId(), collObject);
          userEntitledThroughNodeRoleOnly = checkEntitlementInRoles(roles, entitlement);
        }
      }
    }
    
    return userEntitledThroughNodeRoleOnly;
  }

  /**
   * Returns true when no role grants the entitlement, so an empty role list gives true.
   */
  private static boolean checkEntitlementInRoles(List<SystemRole> roles,
      Entitlement entitlement)
  {
    boolean userEntitledThroughNodeRoleOnly = true;
    for(SystemRole role : roles) {
      if(role.getEntitlements().has(entitlement)) {
        userEntitledThroughNodeRoleOnly = false;
        break;
      }
    }
    return userEntitledThroughNodeRoleOnly;
  }
  
  /**
   * Performs validation for the move operation.
   * If the destination is not equal to source, not already the parent of the source,
   * and the destination is not a child of the source, move will succeed,
   * otherwise the exception will be thrown.
   * 
   * @param sourceNodeId
   * @param destinationNodeId
   * @throws InstitutionalHierarchyException
   */
  public static void validateMove(Id sourceNodeId, Id destinationNodeId) throws InstitutionalHierarchyException
  {
    try
    {
      // Only the destination is checked here; getNode checks the source id.
      if(!Id.isValid(destinationNodeId)) 
        throw new IllegalArgumentException("Invalid Id provided for destinationNode for node move operation");

      // Passing false makes moving the root node fail.
      NodeInternal sourceNode = getNode(sourceNodeId, false);  //Will throw an exception if source node is the root

      // If the source and destination are the same OR
      // If the destination is already the parent of the source OR
      // If the destination is a child of the source, the move is invalid, throw an exception
      if(sourceNodeId.equals(destinationNodeId) ||
          destinationNodeId.equals(sourceNode.getParentId()) ||
          _dao.loadNodeAncestry(destinationNodeId).contains(sourceNode)) {
        throw new InstitutionalHierarchyException(BundleUtil.getMessage("institutional_hierarchy", "manage.page.move.node.error"),
            ErrorKey.InvalidDestinationNodeForMove);
      }
    }
    catch (PersistenceException e)
    {
      // This also covers failures while loading the destination's ancestry.
      throw new InstitutionalHierarchyException("Database error has occurred while validating node move operation",
          e, ErrorKey.Generic);
    }
  }
  
  /**
   * Checks if the user is allowed to update / setChildren for the nodes.
   * 
   * @param primaryNodeId
   * @param associatedNodes
   * @param addObjectEntitlement
   * @return true if either: no primary id is defined or user has canAddObject
   * permissions in primary node && user has this permission in at least one other associated node
   */
  public static boolean canChangePrimaryNode(Id primaryNodeId, List<Node> associatedNodes,
      InstitutionalHierarchyEntitlement addObjectEntitlement) {
    // A null primary id skips the primary check. No associated node equals null, so every
    // associated node then counts. An empty list always gives false.
    if(primaryNodeId == null || addObjectEntitlement.isEntitled(primaryNodeId)) {
      for (Node multiInstNodeBean : associatedNodes) {
        if(!multiInstNodeBean.getNodeId().equals(primaryNodeId)) {
          if(addObjectEntitlement.isEntitled(multiInstNodeBean.getNodeId())) {
            return true;
          }
        }
      }
    }
    return false;
  }

  private static final NodeDAO _dao = new NodeDAO();
}

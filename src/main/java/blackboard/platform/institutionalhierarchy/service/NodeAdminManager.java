package blackboard.platform.institutionalhierarchy.service;

import blackboard.data.Identifiable;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.institutionalhierarchy.NodeAdministrator;
import blackboard.platform.security.Entitlement;
import blackboard.platform.security.EntitlementList;
import blackboard.platform.security.SystemRole;

import java.util.HashMap;
import java.util.List;

/**
 * The node admin manager is responsible for managing user accounts with administrator roles
 * assigned to a node.
 */
public interface NodeAdminManager
{
  /**
   * Adds the specified users and roles to the specified node.
   * 
   * @param nodeId of node to add users to
   * @param userList list of userIds to add
   * @param sharedRoleList list of shared roles to add
   * @throws InstitutionalHierarchyException for hierarchy errors
   * @throws PersistenceException for persistence layer errors
   */
  void addNodeAdmins(Id nodeId, List<Id> userList, List<Id> sharedRoleList) throws InstitutionalHierarchyException, PersistenceException;

  /**
   * Adds node admin entitlements for an object at the given node.
   * 
   * @param obj
   * @param nodeId
   * @param entitlementList
   * @throws PersistenceException
   */
  void addUserNodeAdminEntitlementsRestrictObjAssociation(Identifiable obj, Id nodeId, EntitlementList entitlementList)
    throws PersistenceException ;

  /**
   * Gives a user entitlements for all objects in the collection.
   * 
   * @param objects
   * @param userId
   * @param entitlementList
   * @throws PersistenceException
   */
  <T> void addUserNodeAdminEntitlements(List<T> objects, Id userId, EntitlementList entitlementList)
  throws PersistenceException;

  /**
   * Gives a user entitlements at the given node.
   * 
   * @param nodeId
   * @param userId
   * @param entitlementList
   * @throws PersistenceException
   */
  void addUserNodeAdminEntitlements(Id nodeId, Id userId, EntitlementList entitlementList)
    throws PersistenceException;  
  
  /**
   * Returns a single NodeAdministrator object matching the nodeId and userId supplied.
   * 
   * @param nodeId of the node
   * @param userId of the user
   * @return the node administrator
   * @throws InstitutionalHierarchyException for hierarchy errors
   * @throws PersistenceException for persistence layer errors
   */  
  public NodeAdministrator loadNodeAdminByUserId(Id nodeId, Id userId)
    throws PersistenceException, InstitutionalHierarchyException;

  /**
   * Given a nodeId returns all node administrators of that node.
   * 
   * @param nodeId of the node
   * @return list of node administrators
   * @throws PersistenceException for persistence layer errors
   */
  List<NodeAdministrator> loadNodeAdmins(Id nodeId)
    throws PersistenceException;


  /**
   * Lookup keyed by user rather than by node, the counterpart of loadNodeAdmins. Returns Node
   * beans, and unlike loadNodeAdminByUserId it declares only PersistenceException, so no
   * InstitutionalHierarchyException reaches callers from it.
   */
  List<Node> loadNodesByAdminUserId(Id userId)
      throws PersistenceException ;
  
  /**
   * Given a user id and list of entitlements, returns the nodes associated with that user
   * with the listed entitlements.
   * 
   * @param userId
   * @param entitlements
   * @return list of node objects
   */
  List<Node> loadNodesByEntitlements(Id userId, List<Entitlement> entitlements) 
  throws PersistenceException;
  /**
   * Given a nodeId, a user and list of entitlements, returns the nodes the node can be moved to.
   * 
   * @param nodeId is node id to move from 
   * @param userId of the administrator doing the moving 
   * @param entitlementList entitlements required
   */
  List<Node> loadValidDestNodesForNodeMoveByEntitlements(Id nodeId, Id userId, List<Entitlement> entitlementList)
  throws PersistenceException;
  
  /**
   * Loads all the shared roles associated with node id.
   *
   * @param nodeId to lookup roles for
   * @return HashMap, where key is the Id of the role and value is the SystemRole
   * @throws InstitutionalHierarchyException for hierarchy errors
   */
  HashMap<Id, SystemRole> loadNodeAdminSharedRoles(Id nodeId)
    throws PersistenceException, InstitutionalHierarchyException;

  /**
   * Looks up if this user is a node administrator.
   *
   * @param userId to lookup
   * @return true if the user is a node administrator
   * @throws PersistenceException for persistence layer errors
   */
  boolean isUserNodeAdministrator(Id userId)
    throws PersistenceException;
  
  
  /**
   * Removes admins from a specific node.
   * 
   * @param nodeId of node to remove users from
   * @param userList list of userIds to remove
   * @throws InstitutionalHierarchyException for hierarchy errors
   * @throws PersistenceException for persistence layer errors
   */
  void removeNodeAdmins(Id nodeId, List<Id> userList)
    throws InstitutionalHierarchyException, PersistenceException ;
}

package blackboard.platform.institutionalhierarchy.service;

import blackboard.data.Identifiable;
import blackboard.data.course.Course;
import blackboard.data.course.Organization;
import blackboard.data.navigation.Tab;
import blackboard.data.navigation.TabGroup;
import blackboard.data.user.User;
import blackboard.db.Transaction;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.platform.institutionalhierarchy.AssociatedNodeObject;
import blackboard.platform.institutionalhierarchy.PagedAssociatedNodeObject;
import blackboard.platform.institutionalhierarchy.service.impl.AssociatedObjectType;
import blackboard.portal.data.Module;

import java.util.List;

/**
 * The <code>NodeAssociationManagerEx</code> interface defines the methods for managing
 * associations between institutional hierarchy nodes and objects like courses, tabs, and modules.
 */
public interface NodeAssociationManagerEx extends NodeAssociationManager
{
  /**
   * Associates multiple tabs to an institutional hierarchy node.
   *
   * @param tabIds A <code>List</code> of tabs ids to associate with the Initiative/Ally
   * @param nodeId The id of the node to associate the tab to
   * @throws InstitutionalHierarchyException - IH Error
   * @throws PersistenceException - Persistence error
   */
  @Transaction
  public void associateTabsToNode(List<Id> tabIds, Id nodeId)
    throws InstitutionalHierarchyException, PersistenceException;

  /**
   * Associates a tab to multiple institutional hierarchy nodes.
   *
   * @param tabId The tab id to associate to the institutional hierarchy nodes
   * @param nodeIds A <code>List</code> of node ids to associate a tab to
   * @throws InstitutionalHierarchyException - IH Error
   * @throws PersistenceException - Persistence error
   */
  @Transaction
  public void associateTabToNodes(Id tabId, List<Id> nodeIds)
    throws InstitutionalHierarchyException, PersistenceException;

  /**
   * Associates multiple tab groups to an institutional hierarchy node.
   *
   * @param tabGroupIds A <code>List</code> of tabGroup ids to associate with the Initiative/Ally
   * @param nodeId The id of the node to associate the tab group to
   * @throws InstitutionalHierarchyException - IH Error
   * @throws PersistenceException - Persistence error
   */
  @Transaction
  public void associateTabGroupsToNode(List<Id> tabGroupIds, Id nodeId)
    throws InstitutionalHierarchyException, PersistenceException;

  /**
   * Associates a tab group to multiple institutional hierarchy nodes.
   *
   * @param tabGroupId The tab group id to associate to the institutional hierarchy nodes
   * @param nodeIds A <code>List</code> of node ids to associate a tab group to
   * @throws InstitutionalHierarchyException - IH Error
   * @throws PersistenceException - Persistence error
   */
  @Transaction
  public void associateTabGroupToNodes(Id tabGroupId, List<Id> nodeIds)
    throws InstitutionalHierarchyException, PersistenceException;

  /**
   * Associates multiple modules to an institutional hierarchy node.
   *
   * @param moduleIds A <code>List</code> of module ids to associate with the Initiative/Ally
   * @param nodeId The id of the node to associate the module to
   * @throws InstitutionalHierarchyException - IH Error
   * @throws PersistenceException - Persistence error
   */
  @Transaction
  public void associateModulesToNode(List<Id> moduleIds, Id nodeId)
    throws InstitutionalHierarchyException, PersistenceException;

  /**
   * Associates a module to multiple institutional hierarchy nodes.
   *
   * @param moduleId The module id to associate to the institutional hierarchy nodes
   * @param nodeIds A <code>List</code> of node ids to associate a module to
   * @throws InstitutionalHierarchyException - IH Error
   * @throws PersistenceException - Persistence error
   */
  @Transaction
  public void associateModuleToNodes(Id moduleId, List<Id> nodeIds)
    throws InstitutionalHierarchyException, PersistenceException;

  /**
   * Dissociates multiple tabs from an institutional hierarchy node.
   *
   * @param tabIds A <code>List</code> of tab ids to dissociate from the Initiative/Ally
   * @param nodeId The id of the node to dissociate the tab from
   * @throws InstitutionalHierarchyException - IH Error
   * @throws PersistenceException - Persistence error
   */
  @Transaction
  public void dissociateTabsFromNode(List<Id> tabIds, Id nodeId)
    throws InstitutionalHierarchyException, PersistenceException;

  /**
   * Dissociates a tab from multiple institutional hierarchy nodes.
   *
   * @param tabId The tabs id to dissociate from the institutional hierarchy nodes
   * @param nodeIds A <code>List</code> of node ids to dissociate a tab from
   * @throws InstitutionalHierarchyException - IH Error
   * @throws PersistenceException - Persistence error
   */
  @Transaction
  public void dissociateTabFromNodes(Id tabId, List<Id> nodeIds)
    throws InstitutionalHierarchyException, PersistenceException;

  /**
   * Dissociates multiple tab groups from an institutional hierarchy node.
   *
   * @param tabGroupIds A <code>List</code> of tabGroup ids to dissociate from the Initiative/Ally
   * @param nodeId The id of the node to dissociate the tab group from
   * @throws InstitutionalHierarchyException - IH Error
   * @throws PersistenceException - Persistence error
   */
  @Transaction
  public void dissociateTabGroupsFromNode(List<Id> tabGroupIds, Id nodeId)
    throws InstitutionalHierarchyException, PersistenceException;

  /**
   * Dissociates a tab group from multiple institutional hierarchy nodes.
   *
   * @param tabId The tabGroup id to dissociate from the institutional hierarchy nodes
   * @param nodeIds A <code>List</code> of node ids to dissociate a tab group from
   * @throws InstitutionalHierarchyException - IH Error
   * @throws PersistenceException - Persistence error
   */
  @Transaction
  public void dissociateTabGroupFromNodes(Id tabId, List<Id> nodeIds)
    throws InstitutionalHierarchyException, PersistenceException;

  /**
   * Dissociates multiple modules from an institutional hierarchy node.
   *
   * @param moduleIds A <code>List</code> of module ids to dissociate from the Initiative/Ally
   * @param nodeId The id of the node to dissociate the module from
   * @throws InstitutionalHierarchyException - IH Error
   * @throws PersistenceException - Persistence error
   */
  @Transaction
  public void dissociateModulesFromNode(List<Id> moduleIds, Id nodeId)
    throws InstitutionalHierarchyException, PersistenceException;

  /**
   * Dissociates a module from multiple institutional hierarchy nodes.
   *
   * @param moduleId The module id to dissociate from the institutional hierarchy nodes
   * @param nodeIds A <code>List</code> of node ids to dissociate a module from
   * @throws InstitutionalHierarchyException - IH Error
   * @throws PersistenceException - Persistence error
   */
  @Transaction
  public void dissociateModuleFromNodes(Id moduleId, List<Id> nodeIds)
    throws InstitutionalHierarchyException, PersistenceException;

  /**
   * Get a list of <code>AssociatedNodeObject</code>s for a particular node id.
   *
   * @param nodeId the node id
   * @param associationType the AssociationType.  ALL will return all associations.  Please see the AssociationType
   * javadoc for further details
   * @param attributes an <code>String</code> array which specifies which attributes of the domain object should be
   * included in the vo.  Each attribute is specified as a key including nested attributes (e.g. {"courseId.batchUid",
   * "description"}.
   * @return a list of <code>AssociatedNodeObject</code>s
   * @exception blackboard.platform.institutionalhierarchy.service.InstitutionalHierarchyException an IH error has
   * occurred.
   * @exception PersistenceException a persistence error has occurred
   */
  public List<AssociatedNodeObject<Tab>> loadTabAssociations(Id nodeId, String[] attributes,
                                                             NodeAssociationManager.AssociationType associationType)
    throws InstitutionalHierarchyException, PersistenceException;

  /**
   * Get a list of <code>AssociatedNodeObject</code>s for a particular node id.
   *
   * @param nodeId the node id
   * @param associationType the AssociationType. ALL will return all associations.  Please see the
   * AssociationType javadoc for further details
   * @param attributes an <code>String</code> array which specifies which attributes of the domain object should be
   * included in the vo.  Each attribute is specified as a key including nested attributes (e.g. {"tabGroupId.batchUid",
   * "description"}.
   * @return a list of <code>AssociatedNodeObject</code>s
   * @exception blackboard.platform.institutionalhierarchy.service.InstitutionalHierarchyException an IH error has
   * occurred.
   * @exception PersistenceException a persistence error has occurred
   */
  public List<AssociatedNodeObject<TabGroup>> loadTabGroupAssociations(Id nodeId, String[] attributes,
                                                                       NodeAssociationManager.AssociationType associationType)
    throws InstitutionalHierarchyException, PersistenceException;

  /**
   * Get a list of <code>AssociatedNodeObject</code>s for a particular node id.
   *
   * @param nodeId the node id
   * @param associationType the AssociationType. ALL will return all associations.  Please see the AssociationType
   * javadoc for further details
   * @param attributes an <code>String</code> array which specifies which attributes of the domain object should be
   * included in the vo.  Each attribute is specified as a key including nested attributes (e.g. {"moduleId.batchUid",
   * "description"}.
   * @return a list of <code>AssociatedNodeObject</code>s
   * @exception blackboard.platform.institutionalhierarchy.service.InstitutionalHierarchyException an IH error has
   * occurred.
   * @exception PersistenceException a persistence error has occurred
   */
  public List<AssociatedNodeObject<Module>> loadModuleAssociations(Id nodeId, String[] attributes,
                                                                   NodeAssociationManager.AssociationType associationType)
    throws InstitutionalHierarchyException, PersistenceException;

  /**
   * Load all of the nodes that are associated with the tab
   *
   * @param tabId The id of the tab to fetch the associated nodes for
   * @return List of nodes associated with this tab
   * @throws PersistenceException A persistence error occurred
   */
  public List<Node> loadTabAssociatedNodes(Id tabId)
    throws PersistenceException;

  /**
   * Load all of the nodes that are associated with the tab group
   *
   * @param tabGroupId The id of the tab group to fetch the associated nodes for
   * @return List of nodes associated with this tab group
   * @throws PersistenceException A persistence error occurred
   */
  public List<Node> loadTabGroupAssociatedNodes(Id tabGroupId)
    throws PersistenceException;

  /**
   * Load all of the nodes that are associated with the module
   *
   * @param moduleId The id of the module to fetch the associated nodes for
   * @return List of nodes associated with this module
   * @throws PersistenceException A persistence error occurred
   */
  public List<Node> loadModuleAssociatedNodes(Id moduleId)
    throws PersistenceException;

  /**
   * Associates the specified course and the specified node
   *
   * @param courseId the course id
   * @param nodeId the node id
   * @param parentNodeId the parent node id
   * @param batchUid the batch uid
   * @throws InstitutionalHierarchyException IH Error occurred
   * @throws PersistenceException persistence error occurred
   */
  @Transaction
  public void associateCourseToNode(Id courseId, Id nodeId, Id parentNodeId, String batchUid)
    throws InstitutionalHierarchyException, PersistenceException;

  /**
   * Associates the specified organization and the specified node
   *
   * @param organizationId the organization id
   * @param nodeId the node id
   * @param parentNodeId the parent node id
   * @param batchUid the batch uid
   * @throws InstitutionalHierarchyException IH Error occurred
   * @throws PersistenceException persistence error occurred
   */
  @Transaction
  public void associateOrganizationToNode(Id organizationId, Id nodeId, Id parentNodeId, String batchUid)
    throws InstitutionalHierarchyException, PersistenceException;

  /**
   * Associates the specified user and the specified node
   *
   * @param userId the user id
   * @param nodeId the node id
   * @param parentNodeId the parent node id
   * @param batchUid the batch uid
   * @throws InstitutionalHierarchyException IH Error occurred
   * @throws PersistenceException persistence error occurred
   */
  @Transaction
  public void associateUserToNode(Id userId, Id nodeId, Id parentNodeId, String batchUid)
    throws InstitutionalHierarchyException, PersistenceException;

  /**
   * Associates the specified course and the specified node and sets whether or not the association is the primary 
   * node association.  Note: There can be only one direct primary node association per course.
   * 
   * @param courseId the course id
   * @param nodeId the node id
   * @param parentNodeId the parent node id
   * @param batchUid the batch UID
   * @param primary Flag to indicate if this association is the primary node association for the course
   * @throws InstitutionalHierarchyException IH Error occurred
   * @throws PersistenceException persistence error occurred
   */
  @Transaction
  public void associateCourseToNode(Id courseId, Id nodeId, Id parentNodeId, String batchUid, boolean primary)
    throws InstitutionalHierarchyException, PersistenceException;

  /**
   * Associates the specified organization and the specified node and sets whether or not the association is the primary 
   * node association.  Note: There can be only one direct primary node association per organization.
   * 
   * @param organizationId the org id
   * @param nodeId the node id
   * @param parentNodeId the parent node id
   * @param batchUid the batch UID
   * @param primary Flag to indicate if this association is the primary node association for the org
   * @throws InstitutionalHierarchyException IH Error occurred
   * @throws PersistenceException persistence error occurred
   */
  @Transaction
  public void associateOrganizationToNode(Id organizationId, Id nodeId, Id parentNodeId, String batchUid, boolean primary)
    throws InstitutionalHierarchyException, PersistenceException;
    
  /**
   * Associates multiple courses  to an institutional hierarchy node.
   *
   * @param nodeId the node id
   * @param parentNodeId the parent node id
   * @param courseIds A <code>List</code> of course ids to associate with the Initiative/Ally
   * @param entitlementBatchOwnerId the entitlement batch owner result id
   * @throws InstitutionalHierarchyException - IH Error
   * @throws PersistenceException - Persistence error
   */
  @Transaction
  public void associateCourseToNodes(List<Id> courseIds, Id nodeId, Id parentNodeId, Id entitlementBatchOwnerId)
    throws InstitutionalHierarchyException, PersistenceException;
  
  /**
   * Dissociates multiple courses from an institutional hierarchy node.
   *
   * @param courseIds A <code>List</code> of course ids to dissociate from the Initiative/Ally
   * @param nodeId The id of the node to dissociate the course from
   * @param inherited flag to indicate whether or not to dissociate indirect associations
   * @throws InstitutionalHierarchyException - IH Error
   * @throws PersistenceException - Persistence error
   */
  @Transaction
  public void dissociateCoursesFromNode(List<Id> courseIds, Id nodeId, boolean inherited)
    throws InstitutionalHierarchyException, PersistenceException;

    /**
     * Dissociates multiple organizations from an institutional hierarchy node.
     *
     * @param organizationIds A <code>List</code> of organization ids to dissociate from the Initiative/Ally
     * @param nodeId The id of the node to dissociate the organization from
     * @param inherited flag to indicate whether or not to dissociate indirect associations
     * @throws InstitutionalHierarchyException - IH Error
     * @throws PersistenceException - Persistence error
     */
    @Transaction
    public void dissociateOrganizationsFromNode(List<Id> organizationIds, Id nodeId, boolean inherited)
        throws InstitutionalHierarchyException, PersistenceException;

    /**
     * Dissociates multiple users from an institutional hierarchy node.
     *
     * @param userIds A <code>List</code> of user ids to dissociate from the Initiative/Ally
     * @param nodeId The id of the node to dissociate the user from
     * @param inherited flag to indicate whether or not to dissociate indirect associations
     * @throws InstitutionalHierarchyException - IH Error
     * @throws PersistenceException - Persistence error
     */
    @Transaction
    public void dissociateUsersFromNode(List<Id> userIds, Id nodeId, boolean inherited)
        throws InstitutionalHierarchyException, PersistenceException;

    /**
     * Dissociates multiple tabs from an institutional hierarchy node.
     *
     * @param tabIds A <code>List</code> of tab ids to dissociate from the Initiative/Ally
     * @param nodeId The id of the node to dissociate the tab from
     * @param inherited flag to indicate whether or not to dissociate indirect associations
     * @throws InstitutionalHierarchyException - IH Error
     * @throws PersistenceException - Persistence error
     */
    @Transaction
    public void dissociateTabsFromNode(List<Id> tabIds, Id nodeId, boolean inherited)
        throws InstitutionalHierarchyException, PersistenceException;

  /**
   * Dissociates multiple tab groups from an institutional hierarchy node.
   *
   * @param tabGroupIds A <code>List</code> of tabGroup ids to dissociate from the Initiative/Ally
   * @param nodeId The id of the node to dissociate the tab group from
   * @param inherited flag to indicate whether or not to dissociate indirect associations
   * @throws InstitutionalHierarchyException - IH Error
   * @throws PersistenceException - Persistence error
   */
  @Transaction
  public void dissociateTabGroupsFromNode(List<Id> tabGroupIds, Id nodeId, boolean inherited)
    throws InstitutionalHierarchyException, PersistenceException;

  /**
   * Dissociates multiple modules from an institutional hierarchy node.
   *
   * @param moduleIds A <code>List</code> of module ids to dissociate from the Initiative/Ally
   * @param nodeId The id of the node to dissociate the module from
   * @param inherited flag to indicate whether or not to dissociate indirect associations
   * @throws InstitutionalHierarchyException - IH Error
   * @throws PersistenceException - Persistence error
   */
  @Transaction
  public void dissociateModulesFromNode(List<Id> moduleIds, Id nodeId, boolean inherited)
    throws InstitutionalHierarchyException, PersistenceException;

  /**
   * Dissociates a course from an institutional hierarchy node
   *
   * @param courseId the course id to dissociate from the institutional hierarchy node
   * @param nodeId the id of the node to dissociate the course
   * @param educationalObjectAppId the id of the educational object's app
   * @throws InstitutionalHierarchyException an IH error has occurred.
   * @throws PersistenceException a persistence error has occurred
   */
  @Transaction
  public void dissociateCourseFromNode(Id courseId, Id nodeId, Id educationalObjectAppId)
    throws InstitutionalHierarchyException, PersistenceException;

  /**
   * Dissociates an organization from an institutional hierarchy node
   *
   * @param organizationId the organization id to dissociate from the institutional hierarchy node
   * @param nodeId the id of the node to dissociate the organization
   * @param educationalObjectAppId the id of the educational object's app
   * @throws InstitutionalHierarchyException an IH error has occurred.
   * @throws PersistenceException a persistence error has occurred
   */
  @Transaction
  public void dissociateOrganizationFromNode(Id organizationId, Id nodeId, Id educationalObjectAppId)
    throws InstitutionalHierarchyException, PersistenceException;

  /**
   * Dissociates a user from an institutional hierarchy node
   *
   * @param userId the user id to dissociate from the institutional hierarchy node
   * @param nodeId the id of the node to dissociate the user
   * @param userBatchUidType the user's batch uid type batch uid type
   * @throws InstitutionalHierarchyException an IH error has occurred.
   * @throws PersistenceException a persistence error has occurred
   */
  @Transaction
  public void dissociateUserFromNode(Id userId, Id nodeId, Id userBatchUidType)
    throws InstitutionalHierarchyException, PersistenceException;

  /**
   * Updates the associations for a course.  The course parameter should contain the current associations so that those
   * associations can be looked up if they should no longer persist or those associations should not be created again.
   *
   * @param course the course to modify with the new associations
   * @param currentNodeIds current node ids for the course
   * @param associatedNodeIds associated node ids for the course
   * @throws InstitutionalHierarchyException IH Error occurred
   * @throws PersistenceException persistence error occurred
   */
  @Transaction
  public void updateCourseAssociations(Course course, List<Id> currentNodeIds, List<Id> associatedNodeIds)
    throws InstitutionalHierarchyException, PersistenceException;

  /**
   * Updates the associations for an organization.  The organization parameter should contain the current associations so
   * that those associations can be looked up if they should no longer persist or those associations should not be
   * created again.
   *
   * @param organization the organization to modify with the new associations
   * @param currentNodeIds current node ids for the organization
   * @param associatedNodeIds associated node ids for the organization
   * @throws InstitutionalHierarchyException IH Error occurred
   * @throws PersistenceException persistence error occurred
   */
  @Transaction
  public void updateOrganizationAssociations(Course organization, List<Id> currentNodeIds, List<Id> associatedNodeIds)
    throws InstitutionalHierarchyException, PersistenceException;

  /**
   * Updates the associations for a user.  The user parameter should contain the current associations so that those
   * associations can be looked up if they should no longer persist or those associations should not be created again.
   *
   * @param user the user to modify with the new associations
   * @param currentNodeIds current node ids for the user
   * @param associatedNodeIds associated node ids for the user
   * @throws InstitutionalHierarchyException IH Error occurred
   * @throws PersistenceException persistence error occurred
   */
  @Transaction
  public void updateUserAssociations(User user, List<Id> currentNodeIds, List<Id> associatedNodeIds)
    throws InstitutionalHierarchyException, PersistenceException;

  /**
   * Updates the associations for a tab.  The tab parameter should contain the current associations so that those
   * associations can be looked up if they should no longer persist or those associations should not be created again.
   *
   * @param tab the tab to modify with the new associations
   * @param currentNodeIds current node ids for the tab
   * @param associatedNodeIds associated node ids for the tab
   * @throws InstitutionalHierarchyException IH Error occurred
   * @throws PersistenceException persistence error occurred
   */
  @Transaction
  public void updateTabAssociations(Tab tab, List<Id> currentNodeIds, List<Id> associatedNodeIds)
    throws InstitutionalHierarchyException, PersistenceException;

  /**
   * Updates the associations for a tab group.  The tab group parameter should contain the current associations so that
   * those associations can be looked up if they should no longer persist or those associations should not be created
   * again.
   *
   * @param tabGroup the tab group to modify with the new associations
   * @param currentNodeIds current node ids for the tab group
   * @param associatedNodeIds associated node ids for the tab group
   * @throws InstitutionalHierarchyException IH Error occurred
   * @throws PersistenceException persistence error occurred
   */
  @Transaction
  public void updateTabGroupAssociations(TabGroup tabGroup, List<Id> currentNodeIds, List<Id> associatedNodeIds)
    throws InstitutionalHierarchyException, PersistenceException;

  /**
   * Updates the associations for a module.  The module parameter should contain the current associations so that those
   * associations can be looked up if they should no longer persist or those associations should not be created again.
   *
   * @param module the module to modify with the new associations
   * @param currentNodeIds current node ids for the module
   * @param associatedNodeIds associated node ids for the module
   * @throws InstitutionalHierarchyException IH Error occurred
   * @throws PersistenceException persistence error occurred
   */
  @Transaction
  public void updateModuleNodeAssociations(Module module, List<Id> currentNodeIds, List<Id> associatedNodeIds)
    throws InstitutionalHierarchyException, PersistenceException;

  /**
   * Updates the association between a course and node.
   *
   * @param courseId the course id
   * @param nodeId the node id to associate with the course
   * @param oldNodeId the old nodeId to update
   * @param isPrimary Flag to indicate if this association is the primary node association for the course
   * @throws PersistenceException persistence error occurred
   */
  @Transaction
  public void updateCourseAssociation(Id courseId, Id nodeId, Id oldNodeId, boolean isPrimary)
    throws PersistenceException;

  /**
   * Updates the association between an organization and node.
   *
   * @param organizationId the organization id
   * @param nodeId the node id to associate with the organization
   * @param oldNodeId the old nodeId to update
   * @param isPrimary Flag to indicate if this association is the primary node association for the org
   * @throws PersistenceException persistence error occurred
   */
  @Transaction
  public void updateOrganizationAssociation(Id organizationId,Id nodeId, Id oldNodeId, boolean isPrimary)
    throws PersistenceException;
    
  /**
   * Get a page of <code>AssociatedNodeObject</code>s for a particular node id.
   *
   * @param nodeId the node id
   * @param attributes an <code>String</code> array which specifies which attributes of the domain object should be
   * included in the vo. Each attribute is specified as a key including nested attributes (e.g. {"courseId.batchUid",
   * "description"}.
   * @param associationType the AssociationType.  ALL will return all associations.  Please see the AssociationType
   * javadoc for further details
   * @param sortAscending whether to sort in ascending order
   * @param pageNumber the page number
   * @param pageSize the page size
   * @param filter The "LIKE" filter to apply based on the status
   * @return a <code>PagedAssociatedNodeObject</code>
   * @exception blackboard.platform.institutionalhierarchy.service.InstitutionalHierarchyException an IH error has
   * occurred.
   * @exception PersistenceException a persistence error has occurred
   */
  public PagedAssociatedNodeObject<Course> loadCourseAssociations(Id nodeId, String[] attributes,
    AssociationType associationType, boolean sortAscending, int pageNumber, int pageSize, String filter)
    throws KeyNotFoundException, InstitutionalHierarchyException, PersistenceException;

  /**
   * Get a page of <code>AssociatedNodeObject</code>s for a particular node id.
   *
   * @param nodeId the node id
   * @param attributes an <code>String</code> array which specifies which attributes of the domain object should be
   * included in the vo. Each attribute is specified as a key including nested attributes (e.g. {"organizationId.batchUid",
   * "description"}.
   * @param associationType the AssociationType. ALL will return all associations.  Please see the AssociationType
   * javadoc for further details
   * @param sortAscending whether to sort in ascending order
   * @param pageNumber the page number
   * @param pageSize the page size
   * @param filter the "LIKE" filter to apply based on the status
   * @return a <code>PagedAssociatedNodeObject</code>
   * @exception blackboard.platform.institutionalhierarchy.service.InstitutionalHierarchyException an IH error has
   * occurred.
   * @exception PersistenceException a persistence error has occurred
   */
  public PagedAssociatedNodeObject<Organization> loadOrganizationAssociations(Id nodeId, String[] attributes,
    AssociationType associationType, boolean sortAscending, int pageNumber, int pageSize, String filter)
    throws KeyNotFoundException, InstitutionalHierarchyException, PersistenceException;

  /**
   * Get a page of <code>AssociatedNodeObject</code>s for a particular node id.
   *
   * @param nodeId the node id
   * @param attributes an <code>String</code> array which specifies which attributes of the domain object should be
   * included in the vo. Each attribute is specified as a key including nested attributes (e.g. {"userId.bleName",
   * "userId.bleNameFamily"}.
   * @param associationType the AssociationType. ALL will return all associations.  Please see the AssociationType
   * javadoc for further details
   * @param sortAscending whether to sort in ascending order
   * @param pageNumber the page number
   * @param pageSize the page size
   * @param filter the "LIKE" filter to apply based on the status
   * @return a <code>PagedAssociatedNodeObject</code>
   * @exception blackboard.platform.institutionalhierarchy.service.InstitutionalHierarchyException an IH error has
   * occurred.
   * @exception PersistenceException a persistence error has occurred
   */
  public PagedAssociatedNodeObject<User> loadUserAssociations(Id nodeId, String[] attributes,
    AssociationType associationType, boolean sortAscending, int pageNumber, int pageSize, String filter)
    throws KeyNotFoundException, InstitutionalHierarchyException, PersistenceException;

  /**
   * Load all of the nodes that are associated with the object, optionally restricted to primary associations.
   *
   * @param objectId The id of the object to fetch the associated nodes for
   * @param objectType The type of the object
   * @param isPrimary Flag to indicate whether to look at primary associations
   * @return List of nodes associated with this object
   * @throws PersistenceException A persistence error occurred
   */
  public List<Node> loadObjectAssociatedNodes(Id objectId, AssociatedObjectType objectType, boolean isPrimary)
  throws PersistenceException;
  
  /**
   * Loads a course association using the batch UID found on the NODE_TO_COURSE table
   * 
   * @param batchUid the batch UID to look up
   * @return the associated node bean
   * @throws PersistenceRuntimeException persistence error occurred
   */
  public NodeAssociationBean loadCourseAssociationByBatchUID(String batchUid) throws PersistenceRuntimeException;
 
  /**
   * Loads a course association batch UID found on the NODE_TO_COURSE table
   *
   * @param courseId the course id
   * @param parentNodeId the node id
   * @return the batch UID
   * @throws PersistenceRuntimeException persistence error occurred
   */
  public String loadCourseAssocationBatchUID(Id courseId, Id parentNodeId) throws PersistenceRuntimeException;
  
  /**
   * Loads an organization association using the batch UID found on the NODE_TO_ORG table
   *
   * @param batchUid the batch UID to look up
   * @return the associated node bean
   * @throws PersistenceRuntimeException persistence error occurred
   */
  public NodeAssociationBean loadOrgAssociationByBatchUID(String batchUid) throws PersistenceRuntimeException;

  /**
   * Loads an organization association batch UID found on the NODE_TO_ORG table
   *
   * @param organizationId the organization id
   * @param parentNodeId the node id
   * @return the batch UID
   * @throws PersistenceRuntimeException persistence error occurred
   */
  public String loadOrgAssocationBatchUID(Id organizationId, Id parentNodeId) throws PersistenceRuntimeException;
  
  /**
   * Loads an user association using the batch UID found on the NODE_TO_USER table
   *
   * @param batchUid the batch UID to look up
   * @return the associated node bean
   * @throws PersistenceRuntimeException persistence error occurred
   */
  public NodeAssociationBean loadUserAssociationByBatchUID(String batchUid) throws PersistenceRuntimeException;

  /**
   * Loads an user association batch UID found on the NODE_TO_USER table
   *
   * @param userId the user id
   * @param parentNodeId the node id
   * @return the batch UID
   * @throws PersistenceRuntimeException persistence error occurred
   */
  public String loadUserAssocationBatchUID(Id userId, Id parentNodeId) throws PersistenceRuntimeException;
  
  /**
   * Persists a users batch uid 
   * 
   * @param userId the user id
   * @param batchUid the batch uid to persist
   * @param associatatedBatchOwnerId the associated batch owner id
   * @throws PersistenceException persistence error occurred
   * @throws InstitutionalHierarchyException IH Error occurred
   */
  public void persistUserAssociationBatchUID(Id userId, String batchUid, Id associatatedBatchOwnerId) 
  throws PersistenceException, InstitutionalHierarchyException;

  /**
   * Loads the content objects that are missing associations in the node to content objs table.
   * 
   * @param objectType the content object type
   * @param attributes an <code>String</code> array which specifies which attributes of the domain object should be
   * included in the vo.  Each attribute is specified as a key including nested attributes (e.g. {"userId.bleName",
   * "userId.bleNameFamily"}.
   * @return a list of <code>AssociatedNodeObject</code>s.
   * @exception PersistenceException a persistence error has occurred
   */
    public <T extends Identifiable> List<AssociatedNodeObject<T>> loadOrphanedAssociatedObjects(AssociatedObjectType objectType, String[] attributes)
    throws PersistenceException;

  /**
   * Associates the object to the node for SIS import.
   *
   * @param objectId the object id
   * @param objectType the type of the object
   * @param nodeId the node id
   * @param dataSrcId the data source id
   * @param batchUid the batch UID of the association
   * @param isPrimary true makes the node primary, false keeps the current primary, null auto-assigns it
   * @throws InstitutionalHierarchyException IH Error occurred
   * @throws PersistenceException persistence error occurred
   */
  @Transaction
  public void associateToNodeForSIS(Id objectId, ObjectType objectType, Id nodeId, Id dataSrcId, String batchUid,
                                    Boolean isPrimary)
    throws InstitutionalHierarchyException, PersistenceException;

  /**
   * Dissociates the object from the node for SIS import.
   *
   * @param objectId the object id
   * @param objectType the type of the object
   * @param nodeId the node id
   * @param dataSrcId the data source id
   * @throws InstitutionalHierarchyException IH Error occurred
   * @throws PersistenceException persistence error occurred
   */
  @Transaction
  public void dissociateFromNodeForSIS(Id objectId, ObjectType objectType, Id nodeId, Id dataSrcId)
    throws InstitutionalHierarchyException, PersistenceException;

  /**
   * Updates the primary status of the association between the object and the node for SIS import.
   *
   * @param objectId the object id
   * @param objectType the type of the object
   * @param nodeId the node id
   * @param dataSrcId the data source id
   * @param isPrimary Flag to indicate if this association is the primary node association
   * @throws PersistenceException persistence error occurred
   */
  @Transaction
  public void updateAssociationForSIS(Id objectId, ObjectType objectType, Id nodeId, Id dataSrcId, Boolean isPrimary)
    throws PersistenceException;

  /**
   * Sets the data source of the association between the object and the node.
   *
   * @param objectType the type of the object
   * @param objectId the object id
   * @param nodeId the node id
   * @param dataSrcId the new data source id
   * @throws PersistenceException persistence error occurred
   */
  @Transaction
  public void updateAssociationDataSourceKey(ObjectType objectType, Id objectId, Id nodeId, Id dataSrcId)
    throws PersistenceException;

  /**
   * Load all of the nodes that are directly associated with the object.
   *
   * @param objectId the object id
   * @param objectType the type of the object
   * @return List of nodes associated with this object
   * @throws PersistenceException A persistence error occurred
   */
  public List<Node> loadAssociatedNodes(Id objectId, ObjectType objectType) throws PersistenceException;

  /**
   * Loads the id of the primary node of the object.
   *
   * @param objectId the object id
   * @param objectType the type of the object
   * @return the primary node id, or null if there is none
   * @throws PersistenceException A persistence error occurred
   */
  public Id loadPrimaryNodeId(Id objectId, ObjectType objectType) throws PersistenceException;

  /**
   * Loads an association using its batch UID.
   *
   * @param batchUid the batch UID to look up
   * @param objectType the type of the object
   * @return the associated node bean
   * @throws PersistenceRuntimeException persistence error occurred
   */
  public NodeAssociationBean loadAssociationByBatchUID(String batchUid, ObjectType objectType)
    throws PersistenceRuntimeException;

  /**
   * Loads the batch UID of the association between the object and the node.
   *
   * @param objectId the object id
   * @param objectType the type of the object
   * @param nodeId the node id
   * @return the batch UID
   * @throws PersistenceRuntimeException persistence error occurred
   */
  public String loadAssociationBatchUID(Id objectId, ObjectType objectType, Id nodeId)
    throws PersistenceRuntimeException;
}

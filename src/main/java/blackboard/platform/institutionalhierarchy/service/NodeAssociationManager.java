package blackboard.platform.institutionalhierarchy.service;

import blackboard.data.course.Course;
import blackboard.data.course.Organization;
import blackboard.data.user.User;
import blackboard.db.Transaction;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.api.PublicAPI;
import blackboard.platform.api.Visibility;
import blackboard.platform.api.Volatility;
import blackboard.platform.institutionalhierarchy.AssociatedNodeObject;

import java.util.List;

/**
 * The <code>NodeAssociationManager</code> interface defines the methods for managing
 * associations between institutional hierarchy nodes and objects like courses and organizations.
 */
@PublicAPI(visibility = Visibility.Undocumented, volatility = Volatility.Evolving, rationale = "This API is still under development, but will be available in a future release")
public interface NodeAssociationManager
{
  /**
   * The AssociationType indicates the type of node associations to include in the results. ALL will include both DIRECT
   * and INHERITED associations, DIRECT will include only associations directly to the node, and INHERITED will include
   * INHERITED associations.
   */
  public enum AssociationType
  {
    /**
     * DIRECT and INHERITED associations
     */
    ALL,

    /**
     * Only DIRECT associations
     */
    DIRECT,

    /**
     * Only INHERITED associations
     */
    INHERITED
  }

  /**
   * Associates multiple courses  to an institutional hierarchy node.
   *
   * @param courseIds A <code>List</code> of course ids to associate with the Initiative/Ally
   * @param nodeId The id of the node to associate the course to
   * @throws InstitutionalHierarchyException - IH Error
   * @throws PersistenceException - Persistence error
   */
  @Transaction
  public void associateCoursesToNode(List<Id> courseIds, Id nodeId)
    throws InstitutionalHierarchyException, PersistenceException;

  /**
   * Associates a course to multiple institutional hierarchy nodes.
   *
   * @param courseId The course id to associate to the institutional hierarchy nodes
   * @param nodeIds A <code>List</code> of node ids to associate a course to
   * @throws InstitutionalHierarchyException - IH Error
   * @throws PersistenceException - Persistence error
   */
  @Transaction
  public void associateCourseToNodes(Id courseId, List<Id> nodeIds)
    throws InstitutionalHierarchyException, PersistenceException;

  /**
   * Associates multiple organizations to an institutional hierarchy node.
   *
   * @param organizationIds A <code>List</code> of organization ids to associate with the Initiative/Ally
   * @param nodeId The id of the node to associate the organization to
   * @throws InstitutionalHierarchyException - IH Error
   * @throws PersistenceException - Persistence error
   */
  @Transaction
  public void associateOrganizationsToNode(List<Id> organizationIds, Id nodeId)
    throws InstitutionalHierarchyException, PersistenceException;

  /**
   * Associates an organization to multiple institutional hierarchy nodes.
   *
   * @param organizationId The organization id to associate to the institutional hierarchy nodes
   * @param nodeIds A <code>List</code> of node ids to associate an organization to
   * @throws InstitutionalHierarchyException - IH Error
   * @throws PersistenceException - Persistence error
   */
  @Transaction
  public void associateOrganizationToNodes(Id organizationId, List<Id> nodeIds)
    throws InstitutionalHierarchyException, PersistenceException;

  /**
   * Associates multiple users to an institutional hierarchy node.
   *
   * @param userIds A <code>List</code> of user ids to associate with the Initiative/Ally
   * @param nodeId The id of the node to associate the users to
   * @throws InstitutionalHierarchyException - IH Error
   * @throws PersistenceException - Persistence error
   */
  @Transaction
  public void associateUsersToNode(List<Id> userIds, Id nodeId)
    throws InstitutionalHierarchyException, PersistenceException;

  /**
   * Associates a user to multiple institutional hierarchy nodes.
   *
   * @param userId The user id to associate to the institutional hierarchy nodes
   * @param nodeIds A <code>List</code> of ids of an institutional hierarchy node to associate with
   * @throws InstitutionalHierarchyException - IH Error
   * @throws PersistenceException - Persistence error
   */
  @Transaction
  public void associateUserToNodes(Id userId, List<Id> nodeIds)
    throws InstitutionalHierarchyException, PersistenceException;

  /**
   * Dissociates multiple courses from an institutional hierarchy node.
   *
   * @param courseIds A <code>List</code> of course ids to dissociate from the Initiative/Ally
   * @param nodeId The id of the node to dissociate the course from
   * @throws InstitutionalHierarchyException - IH Error
   * @throws PersistenceException - Persistence error
   */
  @Transaction
  public void dissociateCoursesFromNode(List<Id> courseIds, Id nodeId)
    throws InstitutionalHierarchyException, PersistenceException;

  /**
   * Dissociates a course from multiple institutional hierarchy nodes.
   *
   * @param courseId The course id to dissociate from the institutional hierarchy nodes
   * @param nodeIds A <code>List</code> of node ids to dissociate a course from
   * @throws InstitutionalHierarchyException - IH Error
   * @throws PersistenceException - Persistence error
   */
  @Transaction
  public void dissociateCourseFromNodes(Id courseId, List<Id> nodeIds)
    throws InstitutionalHierarchyException, PersistenceException;

  /**
   * Dissociates multiple organizations from an institutional hierarchy node.
   *
   * @param organizationIds A <code>List</code> of organization ids to dissociate from the Initiative/Ally
   * @param nodeId The id of the node to dissociate the organization from
   * @throws InstitutionalHierarchyException - IH Error
   * @throws PersistenceException - Persistence error
   */
  @Transaction
  public void dissociateOrganizationsFromNode(List<Id> organizationIds, Id nodeId)
    throws InstitutionalHierarchyException, PersistenceException;

  /**
   * Dissociates an organization from multiple institutional hierarchy nodes.
   *
   * @param organizationId The organization id to dissociate from the institutional hierarchy nodes
   * @param nodeIds A <code>List</code> of node ids to dissociate an organization from
   * @throws InstitutionalHierarchyException - IH Error
   * @throws PersistenceException - Persistence error
   */
  @Transaction
  public void dissociateOrganizationFromNodes(Id organizationId, List<Id> nodeIds)
    throws InstitutionalHierarchyException, PersistenceException;

  /**
   * Dissociates multiple users from an institutional hierarchy node.
   *
   * @param userIds A <code>List</code> of user ids to dissociate from the Initiative/Ally
   * @param nodeId The id of the node to dissociate the user from
   * @throws InstitutionalHierarchyException - IH Error
   * @throws PersistenceException - Persistence error
   */
  @Transaction
  public void dissociateUsersFromNode(List<Id> userIds, Id nodeId)
    throws InstitutionalHierarchyException, PersistenceException;

  /**
   * Dissociates a user from multiple institutional hierarchy nodes.
   *
   * @param userId The user id to dissociate from the institutional hierarchy nodes
   * @param nodeIds A <code>List</code> of ids of an institutional hierarchy node to dissociate from
   * @throws InstitutionalHierarchyException - IH Error
   * @throws PersistenceException - Persistence error
   */
  @Transaction
  public void dissociateUserFromNodes(Id userId, List<Id> nodeIds)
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
  public List<AssociatedNodeObject<Course>> loadCourseAssociations(Id nodeId, String[] attributes,
    AssociationType associationType)
    throws InstitutionalHierarchyException, PersistenceException;

  /**
   * Get a list of <code>AssociatedNodeObject</code>s for a particular node id.
   *
   * @param nodeId the node id
   * @param associationType the AssociationType. ALL will return all associations.  Please see the
   * AssociationType javadoc for further details
   * @param attributes an <code>String</code> array which specifies which attributes of the domain object should be
   * included in the vo.  Each attribute is specified as a key including nested attributes (e.g. {"organizationId.batchUid",
   * "description"}.
   * @return a list of <code>AssociatedNodeObject</code>s
   * @exception blackboard.platform.institutionalhierarchy.service.InstitutionalHierarchyException an IH error has
   * occurred.
   * @exception PersistenceException a persistence error has occurred
   */
  public List<AssociatedNodeObject<Organization>> loadOrganizationAssociations(Id nodeId, String[] attributes,
    AssociationType associationType)
    throws InstitutionalHierarchyException, PersistenceException;

  /**
   * Get a list of <code>AssociatedNodeObject</code>s for a particular node id.
   *
   * @param nodeId the node id
   * @param associationType the AssociationType. ALL will return all associations.  Please see the AssociationType
   * javadoc for further details
   * @param attributes an <code>String</code> array which specifies which attributes of the domain object should be
   * included in the vo.  Each attribute is specified as a key including nested attributes (e.g. {"userId.bleName",
   * "userId.bleNameFamily"}.
   * @return a list of <code>AssociatedNodeObject</code>s
   * @exception blackboard.platform.institutionalhierarchy.service.InstitutionalHierarchyException an IH error has
   * occurred.
   * @exception PersistenceException a persistence error has occurred
   */
  public List<AssociatedNodeObject<User>> loadUserAssociations(Id nodeId, String[] attributes,
    AssociationType associationType)
    throws InstitutionalHierarchyException, PersistenceException;

  /**
   * Load all of the nodes that are associated with the course
   *
   * @param courseId The id of the course to fetch the associated nodes for
   * @return List of nodes associated with this course
   * @throws PersistenceException A persistence error occurred
   */
  public List<Node> loadCourseAssociatedNodes(Id courseId)
    throws PersistenceException;

  /**
   * Load all of the nodes that are associated with the organization
   *
   * @param organizationId The id of the organization to fetch the associated nodes for
   * @return List of nodes associated with this organization
   * @throws PersistenceException A persistence error occurred
   */
  public List<Node> loadOrganizationAssociatedNodes(Id organizationId)
    throws PersistenceException;

  /**
   * Load all of the nodes that are associated with the user
   *
   * @param userId The id of the user to fetch the associated nodes for
   * @return List of nodes associated with this user
   * @throws PersistenceException A persistence error occurred
   */
  public List<Node> loadUserAssociatedNodes(Id userId)
    throws PersistenceException;

  /**
   * Load the id of the primary association for a course
   *
   * @param courseId course id
   * @return the id of the node that is its primary association
   * @throws PersistenceException error loading the primary association
   */
  public Id loadCoursePrimaryNodeId(Id courseId)
    throws PersistenceException;

  /**
   * Load the id of the primary association for an organization
   *
   * @param organizationId organization id
   * @return the id of the node that is its primary association
   * @throws PersistenceException error loading the primary association
   */
  public Id loadOrganizationPrimaryNodeId(Id organizationId)
    throws PersistenceException;

  /**
   * Updates the primary association for a course
   *
   * @param courseId course id
   * @param nodeId node id
   * @throws PersistenceException error updating the primary association
   */
  @Transaction
  public void updateCoursePrimaryNode(Id courseId, Id nodeId)
    throws PersistenceException;

  /**
   * Updates the primary association for an organization
   *
   * @param organizationId organization id
   * @param nodeId node id
   * @throws PersistenceException error updating the primary association
   */
  @Transaction
  public void updateOrganizationPrimaryNode(Id organizationId, Id nodeId)
  throws PersistenceException;
}

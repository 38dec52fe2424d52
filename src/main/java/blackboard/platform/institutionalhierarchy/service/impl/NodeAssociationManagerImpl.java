/*
 * Manages links between institutional-hierarchy nodes and courses, organizations, users, tabs, tab
 * groups and portal modules. Each link is stored through named external queries, and the table and
 * id column for each query come from AssociatedObjectType. The public per-type methods delegate to
 * a few private workers. Association writes rows for every domain in the target node's loaded
 * ancestry except its last entry, while dissociation runs one delete per object against the node.
 * SIS variants add a data source, an optional batch UID and primary-node handling, and NodeDAO,
 * shared by all instances, auto-assigns primaries after changes for types that support them.
 * Readers load associated nodes, primary nodes, orphaned objects or batch UIDs, and return null or
 * empty when nothing matches.
 */
package blackboard.platform.institutionalhierarchy.service.impl;

import blackboard.data.Identifiable;
import blackboard.data.course.Course;
import blackboard.data.course.Organization;
import blackboard.data.datasource.DataSource;
import blackboard.data.navigation.Tab;
import blackboard.data.navigation.TabGroup;
import blackboard.data.user.User;
import blackboard.db.DbUtil;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.PkId;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.ModificationQuery;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.ResultHandler;
import blackboard.persist.impl.RowHandler;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.external.ExternalModificationQuery;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.persist.impl.external.ExternalSelectQuery;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.platform.institutionalhierarchy.AssociatedNodeObject;
import blackboard.platform.institutionalhierarchy.NodeInternal;
import blackboard.platform.institutionalhierarchy.PagedAssociatedNodeObject;
import blackboard.platform.institutionalhierarchy.service.InstitutionalHierarchyException;
import blackboard.platform.institutionalhierarchy.service.Node;
import blackboard.platform.institutionalhierarchy.service.NodeAssociationBean;
import blackboard.platform.institutionalhierarchy.service.NodeAssociationManager;
import blackboard.platform.institutionalhierarchy.service.NodeAssociationManagerEx;
import blackboard.platform.institutionalhierarchy.service.ObjectType;
import blackboard.platform.security.Domain;
import blackboard.platform.security.SecurityUtil;
import blackboard.portal.data.Module;
import blackboard.util.CollectionUtils;
import blackboard.util.StringUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps no per-instance state, because its only field is static. Any instance therefore behaves
 * the same, and every instance works through the one shared NodeDAO.
 */
public class NodeAssociationManagerImpl implements NodeAssociationManager, NodeAssociationManagerEx {

  /**
   * The shared NodeDAO is used in two ways here. It loads a node's ancestry when the domains to
   * write are chosen, and it auto-assigns the primary association for objects after SIS
   * association or after dissociation.
   */
  private static NodeDAO _nodeDao = new NodeDAO();

  /*
   * (non-Javadoc)
   * @see
   * blackboard.platform.institutionalhierarchy.service.NodeAssociationManager#
   * associateCoursesToNode(java.util.List, blackboard.persist.Id)
   */
  @Override
  public void associateCoursesToNode(List<Id> courseIds, Id nodeId)
      throws InstitutionalHierarchyException, PersistenceException {
    // The public methods take objects first and the node second, while associateObjectsToNode
    // takes the node first. This swap is repeated in every bulk per-type method below, so keep the
    // order straight when adding a type.
    associateObjectsToNode(nodeId, courseIds, AssociatedObjectType.Course);
  }

  /*
   * (non-Javadoc)
   * @see
   * blackboard.platform.institutionalhierarchy.service.NodeAssociationManager#
   * associateOrganizationsToNode(java.util.List, blackboard.persist.Id)
   */
  @Override
  public void associateOrganizationsToNode(List<Id> orgIds, Id nodeId)
      throws InstitutionalHierarchyException, PersistenceException {
    associateObjectsToNode(nodeId, orgIds, AssociatedObjectType.Organization);
  }

  @Override
  public void associateUsersToNode(List<Id> userIds, Id nodeId)
      throws InstitutionalHierarchyException, PersistenceException {
    associateObjectsToNode(nodeId,  userIds, AssociatedObjectType.User);
  }

  /*
   * (non-Javadoc)
   * @see
   * blackboard.platform.institutionalhierarchy.service.NodeAssociationManagerEx#
   * associateTabsToNode(java.util.List, blackboard.persist.Id)
   */
  @Override
  public void associateTabsToNode(List<Id> tabIds, Id nodeId)
      throws InstitutionalHierarchyException, PersistenceException {
    associateObjectsToNode(nodeId, tabIds, AssociatedObjectType.Tab);
  }

  /*
   * (non-Javadoc)
   * @see
   * blackboard.platform.institutionalhierarchy.service.NodeAssociationManagerEx#
   * associateTabGroupsToNode(java.util.List, blackboard.persist.Id)
   */
  @Override
  public void associateTabGroupsToNode(List<Id> tabgroupIds, Id nodeId)
      throws InstitutionalHierarchyException, PersistenceException {
    associateObjectsToNode(nodeId, tabgroupIds, AssociatedObjectType.TabGroup);
  }

  /*
   * (non-Javadoc)
   * @see
   * blackboard.platform.institutionalhierarchy.service.NodeAssociationManagerEx
   * #associateModulesToNode(java.util.List, blackboard.persist.Id)
   */
  @Override
  public void associateModulesToNode(List<Id> moduleIds, Id nodeId)
      throws InstitutionalHierarchyException, PersistenceException {
    associateObjectsToNode(nodeId, moduleIds, AssociatedObjectType.Module);
  }

  /*
   * (non-Javadoc)
   * @see
   * blackboard.platform.institutionalhierarchy.service.NodeAssociationManager#
   * associateCourseToNodes(blackboard.persist.Id, java.util.List)
   */
  @Override
  public void associateCourseToNodes(Id courseId, List<Id> nodeIds)
      throws InstitutionalHierarchyException, PersistenceException {
    // Each node in the list is handled as its own single-object association. For nodes [A, B], the
    // node lookup, the block query, the ancestry load and the batch insert each run twice, once
    // per node.
    associateObjectToNodes(courseId, nodeIds, AssociatedObjectType.Course);
  }

  /*
   * (non-Javadoc)
   * @see
   * blackboard.platform.institutionalhierarchy.service.NodeAssociationManager#
   * associateOrganizationToNodes(blackboard.persist.Id, java.util.List)
   */
  @Override
  public void associateOrganizationToNodes(Id orgId, List<Id> nodeIds)
      throws InstitutionalHierarchyException, PersistenceException {
    associateObjectToNodes(orgId, nodeIds, AssociatedObjectType.Organization);
  }

  /*
   * (non-Javadoc)
   * @see
   * blackboard.platform.institutionalhierarchy.service.NodeAssociationManagerEx
   * #associateUserToNodes(blackboard.persist.Id, java.util.List)
   */
  @Override
  public void associateUserToNodes(Id userId, List<Id> nodeIds)
      throws InstitutionalHierarchyException, PersistenceException {
    associateObjectToNodes(userId, nodeIds, AssociatedObjectType.User);
  }

  /*
   * (non-Javadoc)
   * @see
   * blackboard.platform.institutionalhierarchy.service.NodeAssociationManagerEx
   * #associateTabToNodes(blackboard.persist.Id, java.util.List)
   */
  @Override
  public void associateTabToNodes(Id tabId, List<Id> nodeIds)
      throws InstitutionalHierarchyException, PersistenceException {
    associateObjectToNodes(tabId, nodeIds, AssociatedObjectType.Tab);
  }

  /*
   * (non-Javadoc)
   * @see
   * blackboard.platform.institutionalhierarchy.service.NodeAssociationManagerEx
   * #associateTabGroupToNodes(blackboard.persist.Id, java.util.List)
   */
  @Override
  public void associateTabGroupToNodes(Id tabgroupId, List<Id> nodeIds)
      throws InstitutionalHierarchyException, PersistenceException {
    associateObjectToNodes(tabgroupId, nodeIds, AssociatedObjectType.TabGroup);
  }

  /*
   * (non-Javadoc)
   * @see
   * blackboard.platform.institutionalhierarchy.service.NodeAssociationManagerEx
   * #associateModuleToNodes(blackboard.persist.Id, java.util.List)
   */
  @Override
  public void associateModuleToNodes(Id moduleId, List<Id> nodeIds)
      throws InstitutionalHierarchyException, PersistenceException {
    associateObjectToNodes(moduleId, nodeIds, AssociatedObjectType.Module);
  }

  /**
   * The empty-list check comes before the id check. An empty node list therefore returns even when
   * objectId is invalid, but with at least one node an invalid id throws IllegalArgumentException
   * before any query runs.
   */
  private void associateObjectToNodes(Id objectId, List<Id> nodeIds,
      AssociatedObjectType oType) throws InstitutionalHierarchyException,
      PersistenceException {
    if (CollectionUtils.isEmpty(nodeIds)) {
      return;
    }
    if (!Id.isValidPkId(objectId)) {
      throw new IllegalArgumentException(
          "Valid object Id must be specified.");
    }
    for (Id nodeId : nodeIds) {
      // Arrays.asList wraps the single id so that the list-based worker can be reused for each
      // node in turn.
      associateObjectsToNode(nodeId, Arrays.asList(objectId), oType);
    }
  }

  /**
   * The order is lookup, block, ancestry domains, then insert. The resolved node's own id, not the
   * caller's id, feeds the ancestry load. The node's domain is handed to the batch helper together
   * with the ancestry domains, the object ids and the type.
   */
  private void associateObjectsToNode(Id nodeId, List<Id> objectIds,
      AssociatedObjectType oType) throws InstitutionalHierarchyException,
      PersistenceException {
    // An empty object list makes the call a no-op, so the node is never looked up in that case.
    if (CollectionUtils.isEmpty(objectIds)) {
      return;
    }
    NodeInternal targetNode = NodeManagerUtil.getNode(nodeId, false);

    // first make sure there is no update on this specified node
    blockOperationsOnNode(nodeId);
    // Example: if the loaded ancestry has three entries, the last is dropped, and the batch helper
    // receives the two remaining domain ids to write associations for.
    List<Id> domainIds = getDomainIdsToAssociate(targetNode.getId());

    // insert into the association table for each domain
    new BatchAssociationQueryHelper(domainIds, objectIds,
        targetNode.getDomainId(), oType).executeBatchAssociation();
  }

  /*
   * The following method is specifically developed in order to handle
   * Multi-tenanted Institution SIS import.
   * 
   * (non-Javadoc)
   * 
   * @see
   * blackboard.platform.institutionalhierarchy.service.NodeAssociationManager#
   * associateCourseToNode(blackboard.persist.Id, blackboard.persist.Id,
   * blackboard.persist.Id, java.lang.String)
   */
  @Override
  public void associateCourseToNode(Id nodeId, Id courseId, Id dataSrcId,
      String batchUID) throws InstitutionalHierarchyException,
      PersistenceException {
    // A null isPrimary makes the SIS worker ask NodeDAO to auto-assign the primary association
    // afterwards, instead of forcing this node to be primary or leaving the current primary alone.
    associateObjectToNodeForSIS(nodeId, null, courseId, dataSrcId, batchUID,
        AssociatedObjectType.Course);
  }

  /*
   * This method is specifically developed to handle Multi-tenanted Institution
   * SIS import.
   * 
   * (non-Javadoc)
   * 
   * @see
   * blackboard.platform.institutionalhierarchy.service.NodeAssociationManager#
   * associateOrganizationToNode(blackboard.persist.Id,
   * blackboard.persist.Id, blackboard.persist.Id, java.lang.String)
   */
  @Override
  public void associateOrganizationToNode(Id nodeId, Id orgId, Id dataSrcId,
      String batchUID) throws InstitutionalHierarchyException,
      PersistenceException {
    associateObjectToNodeForSIS(nodeId, null, orgId, dataSrcId, batchUID,
        AssociatedObjectType.Organization);
  }

  @Override
  public void associateUserToNode(Id nodeId, Id userId, Id dataSrcId,
      String batchUID)
      throws InstitutionalHierarchyException,
      PersistenceException {
    associateObjectToNodeForSIS(nodeId, null, userId, dataSrcId, batchUID,
        AssociatedObjectType.User);
  }

  /*
   * This method is specifically developed to handle Multi-tenanted Institution
   * SIS import.
   * 
   * (non-Javadoc)
   * 
   * @see
   * blackboard.platform.institutionalhierarchy.service.NodeAssociationManager#
   * associateCourseToNode(blackboard.persist.Id, blackboard.persist.Id,
   * blackboard.persist.Id, java.lang.String, boolean)
   */
  @Override
  public void associateCourseToNode(Id nodeId, Id courseId, Id dataSrcId,
      String batchUID, boolean isPrimary)
      throws InstitutionalHierarchyException, PersistenceException {
    // With isPrimary true, this node is made primary after the rows are written. With false, the
    // current primary association is left as it is.
    associateObjectToNodeForSIS(nodeId, isPrimary, courseId, dataSrcId,
        batchUID, AssociatedObjectType.Course);
  }

  /*
   * This method is specifically developed to handle Multi-tenanted Institution
   * SIS import.
   * 
   * (non-Javadoc)
   * 
   * @see
   * blackboard.platform.institutionalhierarchy.service.NodeAssociationManager#
   * associateOrganizationToNode(blackboard.persist.Id,
   * blackboard.persist.Id, blackboard.persist.Id, java.lang.String, boolean)
   */
  @Override
  public void associateOrganizationToNode(Id nodeId, Id orgId, Id dataSrcId,
      String batchUID, boolean isPrimary)
      throws InstitutionalHierarchyException, PersistenceException {
    associateObjectToNodeForSIS(nodeId, isPrimary, orgId, dataSrcId, batchUID,
        AssociatedObjectType.Organization);
  }

  /*
   * This method is specifically developed to handle Multi-tenanted Institution
   * SIS import.
   * 
   * (non-Javadoc)
   * 
   * @see
   * blackboard.platform.institutionalhierarchy.service.NodeAssociationManager#
   * associateCourseToNodes(java.util.List, blackboard.persist.Id,
   * blackboard.persist.Id, blackboard.persist.Id)
   */
  @Override
  public void associateCourseToNodes(List<Id> nodeIds, Id primaryNodeId,
      Id courseId, Id dataSrcId) throws InstitutionalHierarchyException,
      PersistenceException {
    // Worked example with nodeIds [A, B, C]. With no valid primaryNodeId, A is passed null, so a
    // primary is auto-assigned, and B and C are passed FALSE. With a valid primaryNodeId P, all
    // three are passed FALSE, and P is made primary once the loop ends.
    if (CollectionUtils.isEmpty(nodeIds)) {
      return;
    }
    AssociatedObjectType oType = AssociatedObjectType.Course;
    for (Id nodeId : nodeIds) {
      Boolean isPrimary;
      // The primaryNodeId test sits inside the loop, but its result is the same for every node.
      // Only the position test varies from node to node.
      if (Id.isValidPkId(primaryNodeId)) {
        isPrimary = Boolean.FALSE;
      }
      else if (nodeIds.indexOf(nodeId) == 0) {
        // automatically assign the primary association
        isPrimary = null;
      }
      else {
        isPrimary = Boolean.FALSE;
      }

      // batchUID is null here, so persistAssociationBatchUID stores no UID for these associations.
      associateObjectToNodeForSIS(nodeId, isPrimary, courseId, dataSrcId, null,
          oType);
    }

    // Explicitly set the primary node for the course to avoid dependency on
    // whether the node was
    // previously associated to the course
    if (Id.isValidPkId(primaryNodeId)) {
      // updatePrimaryNode throws IllegalArgumentException when no association of the course to P
      // is found. P must therefore be in nodeIds or already associated before this call.
      updatePrimaryNode(courseId, primaryNodeId, oType);
    }
  }

  /*
   * The following method is specifically developed to support of import
   * Multi-tenanted Institutions.
   */
  private void associateObjectToNodeForSIS(Id nodeId, Boolean isPrimary,
      Id objectId, Id dataSrcId, String batchUID, AssociatedObjectType oType)
      throws InstitutionalHierarchyException, PersistenceException {
    // Type support is checked before the ids here, the reverse of the SIS dissociation path. An
    // unsupported type is therefore reported even when the ids are also invalid.
    if (!oType.isSISSupported()) {
      throw new IllegalArgumentException(
          "SIS is not supported for this type - " + oType.name());
    }
    if (!Id.isValidPkId(objectId) || !Id.isValidPkId(dataSrcId)) {
      throw new IllegalArgumentException("Valid Ids must be provided");
    }
    NodeInternal targetNode = NodeManagerUtil.getNode(nodeId, false);

    // first make sure there is no update on this specified node
    blockOperationsOnNode(nodeId);

    // Read once and used twice: for the primary switch in each domain's insert, and for the
    // follow-up step after the loop.
    boolean supportPrimaryAssociation = oType.isPrimaryAssociationSupported();

    List<Id> domainIds = getDomainIdsToAssociate(targetNode.getId());

    // associate.object.forSIS runs once per ancestry domain. Each run binds that domain, the
    // object, the target node's domain as parentDomainId, and the data source.
    for (Id domainId : domainIds) {
      ExternalModificationQuery query = ExternalQueryFactory.getInstance()
          .loadModify(
              "institutional_hierarchy/institutional_hierarchy/associate.object.forSIS");
      query.setVariable("collTable", oType.getAssociationTableName());
      query.setVariable("objectIdColumn", oType.getObjectIdMapping().getName());
      // The primary switch is true only for the run in the target node's own domain, and only for
      // types that support primary associations. For every other ancestry domain it is passed
      // false.
      query.setVariable("isPrimaryEnabled", supportPrimaryAssociation
          && domainId.equals(targetNode.getDomainId()));

      query.setValue("domainId", domainId);
      query.setValue("objectId", objectId);
      query.setValue("parentDomainId", targetNode.getDomainId());
      query.setValue("dataSrcId", dataSrcId);

      query.run();
      // Called after each domain's insert. It acts only when the domain is the target node's own,
      // so across the whole loop at most one batch UID is written.
      persistAssociationBatchUID(objectId, batchUID, oType, targetNode, domainId);
    }

    // There are three outcomes. Null asks NodeDAO to auto-assign a primary for this object, TRUE
    // makes this node primary through updatePrimaryNode, and FALSE leaves the existing primary
    // untouched. Types without primary support skip the whole block, whatever isPrimary holds.
    if (supportPrimaryAssociation) {
      if (null == isPrimary) {
        _nodeDao.autoAssignPrimaryAssociation(Arrays.asList(objectId),
            oType.getObjectClass());
      }
      else if (isPrimary) {
        updatePrimaryNode(objectId, nodeId, oType);
      }
    }
  }

  /**
   * An empty batchUID, or any domain other than the target node's own, makes this a no-op.
   * Otherwise two queries run against the type's UID table: remove.uid.forSIS, then
   * associate.objectuid.forSIS. Both use the same domain, object and parent-domain values, and the
   * insert also binds the batch UID.
   */
  private void persistAssociationBatchUID(Id objectId, String batchUID,
      AssociatedObjectType oType, NodeInternal targetNode, Id domainId)
      throws PersistenceException {
    // only the target node's own domain keeps the batch uid
    if (StringUtil.notEmpty(batchUID)
        && domainId.equals(targetNode.getDomainId())) {
      ExternalModificationQuery deleteUID = ExternalQueryFactory.getInstance()
          .loadModify("institutional_hierarchy/institutional_hierarchy/remove.uid.forSIS");
      deleteUID.setVariable("collTable", oType.getUIDTableName());
      deleteUID.setVariable("objectIdColumn", oType.getObjectIdMapping().getName());

      deleteUID.setValue("domainId", domainId);
      deleteUID.setValue("objectId", objectId);
      deleteUID.setValue("parentDomainId", targetNode.getDomainId());

      // The remove query runs before the insert, so a repeated call with a new UID for the same
      // object and domain first removes the row matched by these values.
      deleteUID.run();

      ExternalModificationQuery insertUID = ExternalQueryFactory.getInstance()
          .loadModify("institutional_hierarchy/institutional_hierarchy/associate.objectuid.forSIS");
      insertUID.setVariable("collTable", oType.getUIDTableName());
      insertUID.setVariable("objectIdColumn", oType.getObjectIdMapping().getName());

      insertUID.setValue("domainId", domainId);
      insertUID.setValue("objectId", objectId);
      insertUID.setValue("parentDomainId", targetNode.getDomainId());
      insertUID.setValue("batchUID", batchUID);

      insertUID.run();
    }
  }

  /*
   * (non-Javadoc)
   * @seeblackboard.platform.institutionalhierarchy.service.
   * NodeAssociationManager#dissociateCourseFromNodes(blackboard.persist.Id,
   * java.util.List)
   */
  @Override
  public void dissociateCourseFromNodes(Id courseId, List<Id> nodeIds)
      throws InstitutionalHierarchyException, PersistenceException {
    // Single-object dissociation from several nodes: the object id is validated, then each node
    // gets its own delete with no data source and no descendant removal.
    dissociateObjectFromNodes(courseId, nodeIds, AssociatedObjectType.Course);
  }

  /*
   * (non-Javadoc)
   * @seeblackboard.platform.institutionalhierarchy.service.
   * NodeAssociationManager
   * #dissociateOrganizationFromNodes(blackboard.persist.Id, java.util.List)
   */
  @Override
  public void dissociateOrganizationFromNodes(Id orgId, List<Id> nodeIds)
      throws InstitutionalHierarchyException, PersistenceException {
    dissociateObjectFromNodes(orgId, nodeIds, AssociatedObjectType.Organization);
  }

  @Override
  public void dissociateUserFromNodes(Id userId, List<Id> nodeIds)
      throws InstitutionalHierarchyException, PersistenceException {
    dissociateObjectFromNodes(userId,  nodeIds, AssociatedObjectType.User);
  }

  /*
   * (non-Javadoc)
   * @see blackboard.platform.institutionalhierarchy.service.
   * NodeAssociationManager#dissociateTabFromNodes(blackboard.persist.Id,
   * java.util.List)
   */
  @Override
  public void dissociateTabFromNodes(Id tabId, List<Id> nodeIds)
      throws InstitutionalHierarchyException, PersistenceException {
    dissociateObjectFromNodes(tabId, nodeIds, AssociatedObjectType.Tab);
  }

  /*
   * (non-Javadoc)
   * @see blackboard.platform.institutionalhierarchy.service.
   * NodeAssociationManager#dissociateTabGroupFromNodes(blackboard.persist.Id,
   * java.util.List)
   */
  @Override
  public void dissociateTabGroupFromNodes(Id tabgroupId, List<Id> nodeIds)
      throws InstitutionalHierarchyException, PersistenceException {
    dissociateObjectFromNodes(tabgroupId, nodeIds, AssociatedObjectType.TabGroup);
  }

  /*
   * (non-Javadoc)
   * @see blackboard.platform.institutionalhierarchy.service.
   * NodeAssociationManager#dissociateModuleFromNodes(blackboard.persist.Id,
   * java.util.List)
   */
  @Override
  public void dissociateModuleFromNodes(Id moduleId, List<Id> nodeIds)
      throws InstitutionalHierarchyException, PersistenceException {
    dissociateObjectFromNodes(moduleId, nodeIds, AssociatedObjectType.Module);
  }

  /*
   * (non-Javadoc)
   * @see blackboard.platform.institutionalhierarchy.service.
   * NodeAssociationManager#dissociateCoursesFromNode(java.util.List,
   * blackboard.persist.Id)
   */
  @Override
  public void dissociateCoursesFromNode(List<Id> courseIds, Id nodeId)
      throws InstitutionalHierarchyException, PersistenceException {
    // The two-argument forms pass false for removeFromDescendants, the delete query's switch of
    // that name. Only the three-argument forms let callers turn it on.
    dissociateCoursesFromNode(courseIds, nodeId, false);
  }

  /*
   * (non-Javadoc)
   * @see blackboard.platform.institutionalhierarchy.service.
   * NodeAssociationManager#dissociateOrganizationsFromNode(java.util.List,
   * blackboard.persist.Id)
   */
  @Override
  public void dissociateOrganizationsFromNode(List<Id> orgIds, Id nodeId)
      throws InstitutionalHierarchyException, PersistenceException {
    dissociateOrganizationsFromNode(orgIds, nodeId, false);
  }

  @Override
  public void dissociateUsersFromNode(List<Id> userIds, Id nodeId)
      throws InstitutionalHierarchyException, PersistenceException {
    dissociateUsersFromNode(userIds,  nodeId, false);
  }

  /*
   * (non-Javadoc)
   * @see blackboard.platform.institutionalhierarchy.service.
   * NodeAssociationManager#dissociateTabsFromNode(java.util.List,
   * blackboard.persist.Id)
   */
  @Override
  public void dissociateTabsFromNode(List<Id> tabIds, Id nodeId)
      throws InstitutionalHierarchyException, PersistenceException {
    dissociateTabsFromNode(tabIds, nodeId, false);
  }

  /*
   * (non-Javadoc)
   * @see blackboard.platform.institutionalhierarchy.service.
   * NodeAssociationManager#dissociateTabGroupsFromNode(java.util.List,
   * blackboard.persist.Id)
   */
  @Override
  public void dissociateTabGroupsFromNode(List<Id> tabgroupIds, Id nodeId)
      throws InstitutionalHierarchyException, PersistenceException {
    dissociateTabGroupsFromNode(tabgroupIds, nodeId, false);
  }

  /*
   * (non-Javadoc)
   * @see blackboard.platform.institutionalhierarchy.service.
   * NodeAssociationManager#dissociateModulesFromNode(java.util.List,
   * blackboard.persist.Id)
   */
  @Override
  public void dissociateModulesFromNode(List<Id> moduleIds, Id nodeId)
      throws InstitutionalHierarchyException, PersistenceException {
    dissociateModulesFromNode(moduleIds, nodeId, false);
  }

  /*
   * (non-Javadoc)
   * @see blackboard.platform.institutionalhierarchy.service.
   * NodeAssociationManager#dissociateCoursesFromNode(java.util.List,
   * blackboard.persist.Id, boolean)
   */
  @Override
  public void dissociateCoursesFromNode(List<Id> courseIds, Id nodeId,
      boolean removeFromDescendants) throws InstitutionalHierarchyException,
      PersistenceException {
    dissociateObjectsFromNode(courseIds, nodeId, AssociatedObjectType.Course,
        removeFromDescendants);
  }

  /*
   * (non-Javadoc)
   * @see blackboard.platform.institutionalhierarchy.service.
   * NodeAssociationManager#dissociateOrganizationsFromNode(java.util.List,
   * blackboard.persist.Id, boolean)
   */
  @Override
  public void dissociateOrganizationsFromNode(List<Id> orgIds, Id nodeId,
      boolean removeFromDescendants) throws InstitutionalHierarchyException,
      PersistenceException {
    dissociateObjectsFromNode(orgIds, nodeId,
        AssociatedObjectType.Organization, removeFromDescendants);
  }

  /*
   * (non-Javadoc)
   * @see blackboard.platform.institutionalhierarchy.service.
   * NodeAssociationManager#dissociateUsersFromNode(java.util.List,
   * blackboard.persist.Id, boolean)
   */
  @Override
  public void dissociateUsersFromNode(List<Id> userIds, Id nodeId,
      boolean removeFromDescendants) throws InstitutionalHierarchyException,
      PersistenceException {
    dissociateObjectsFromNode(userIds,  nodeId,
        AssociatedObjectType.User, removeFromDescendants);
  }

  /*
   * (non-Javadoc)
   * @see blackboard.platform.institutionalhierarchy.service.
   * NodeAssociationManagerEx#dissociateTabsFromNode(java.util.List,
   * blackboard.persist.Id, boolean)
   */
  @Override
  public void dissociateTabsFromNode(List<Id> tabIds, Id nodeId,
      boolean removeFromDescendants) throws InstitutionalHierarchyException,
      PersistenceException {
    dissociateObjectsFromNode(tabIds, nodeId,
        AssociatedObjectType.Tab, removeFromDescendants);
  }

  /*
   * (non-Javadoc)
   * @see blackboard.platform.institutionalhierarchy.service.
   * NodeAssociationManagerEx#dissociateTabGroupsFromNode(java.util.List,
   * blackboard.persist.Id, boolean)
   */
  @Override
  public void dissociateTabGroupsFromNode(List<Id> tabgroupIds, Id nodeId,
      boolean removeFromDescendants) throws InstitutionalHierarchyException,
      PersistenceException {
    dissociateObjectsFromNode(tabgroupIds, nodeId,
        AssociatedObjectType.TabGroup, removeFromDescendants);
  }

  /*
   * (non-Javadoc)
   * @see blackboard.platform.institutionalhierarchy.service.
   * NodeAssociationManagerEx#dissociateModulesFromNode(java.util.List,
   * blackboard.persist.Id, boolean)
   */
  @Override
  public void dissociateModulesFromNode(List<Id> moduleIds, Id nodeId,
      boolean removeFromDescendants) throws InstitutionalHierarchyException,
      PersistenceException {
    dissociateObjectsFromNode(moduleIds, nodeId,
        AssociatedObjectType.Module, removeFromDescendants);
  }

  /*
   * Following method is developed specifically to support Multi-tenanted
   * Institutions SIS import. (non-Javadoc)
   * 
   * @see
   * blackboard.platform.institutionalhierarchy.service.NodeAssociationManager#
   * dissociateCourseFromNode(blackboard.persist.Id, blackboard.persist.Id,
   * blackboard.persist.Id)
   */
  @Override
  public void dissociateCourseFromNode(Id nodeId, Id courseId, Id dataSrcId)
      throws InstitutionalHierarchyException, PersistenceException {
    // The SIS dissociation forms require a data source, and the worker hands it to the delete
    // query.
    dissociateObjectFromNodeForSIS(nodeId, courseId, dataSrcId,
        AssociatedObjectType.Course);
  }

  /*
   * Following method is developed specifically to support Multi-tenanted
   * Institutions SIS import. (non-Javadoc)
   * 
   * @see
   * blackboard.platform.institutionalhierarchy.service.NodeAssociationManager#
   * dissociateOrganizationFromNode(blackboard.persist.Id,
   * blackboard.persist.Id, blackboard.persist.Id)
   */
  @Override
  public void dissociateOrganizationFromNode(Id nodeId, Id orgId, Id dataSrcId)
      throws InstitutionalHierarchyException, PersistenceException {
    dissociateObjectFromNodeForSIS(nodeId, orgId, dataSrcId,
        AssociatedObjectType.Organization);
  }

  @Override
  public void dissociateUserFromNode(Id nodeId, Id userId, Id dataSrcId)
      throws InstitutionalHierarchyException, PersistenceException {
    dissociateObjectFromNodeForSIS(nodeId, userId,  dataSrcId,
        AssociatedObjectType.User);
  }

  /*
   * This method is developed specifically to support Multi-tenanted
   * Institutions SIS import. (non-Javadoc)
   */
  private void dissociateObjectFromNodeForSIS(Id nodeId, Id objectId,
      Id dataSrcId, AssociatedObjectType oType) throws PersistenceException,
      InstitutionalHierarchyException {
    // Ids are checked before type support here, the reverse of associateObjectToNodeForSIS.
    if (!Id.isValidPkId(objectId) || !Id.isValidPkId(dataSrcId)) {
      throw new IllegalArgumentException(
          "Valid object Id and dataSrcId must be specified");
    }
    if (!oType.isSISSupported()) {
      throw new IllegalArgumentException(
          "SIS is not supported for this type of object:" + oType.name());
    }

    // The object id is wrapped in a list of one so the shared worker can be reused. Because a data
    // source is passed, hasDataSrcId is true for the delete query. removeFromDescendants is always
    // false on this SIS path.
    dissociateObjectsFromNode(Arrays.asList(objectId), nodeId, dataSrcId,
        oType, false);
  }

  private void dissociateObjectFromNodes(Id objectId, List<Id> nodeIds,
      AssociatedObjectType oType) throws InstitutionalHierarchyException,
      PersistenceException {
    // Unlike associateObjectToNodes, the object id is validated before the empty-list check, so an
    // invalid id throws even when nodeIds is empty. This matters for updateObjectAssociations,
    // which calls this before associating.
    if (!Id.isValidPkId(objectId)) {
      throw new IllegalArgumentException(
          "Valid object Id must be specified.");
    }
    if (CollectionUtils.isEmpty(nodeIds)) {
      return;
    }
    for (Id nodeId : nodeIds) {
      // A null data source is passed, so hasDataSrcId is false for each delete. Each node is
      // looked up and blocked separately.
      dissociateObjectsFromNode(Arrays.asList(objectId), nodeId, null, oType,
          false);
    }
  }

  private void dissociateObjectsFromNode(List<Id> objectIds, Id nodeId,
      AssociatedObjectType oType, boolean removeFromDescendants)
      throws InstitutionalHierarchyException, PersistenceException {
    dissociateObjectsFromNode(objectIds, nodeId, null, oType,
        removeFromDescendants);
  }

  private void dissociateObjectsFromNode(List<Id> objectIds, Id nodeId,
      Id dataSrcId, AssociatedObjectType oType, boolean removeFromDescendants)
      throws InstitutionalHierarchyException, PersistenceException {
    // A null or empty object list returns before the node is looked up, so nothing is blocked or
    // deleted.
    if (null == objectIds || objectIds.isEmpty()) {
      return;
    }
    // The resolved node's own id is passed on for both the block and the delete queries.
    NodeInternal node = NodeManagerUtil.getNode(nodeId, false);
    disassociateObjects(objectIds, node.getId(), dataSrcId, oType,
        removeFromDescendants);
  }

  /**
   * Dissociation binds only the node id and never loads the ancestry, unlike association, which
   * writes to every ancestry domain except the last. How far a delete reaches is decided by
   * delete.object.from.node and its removeFromDescendants switch.
   */
  private void disassociateObjects(List<Id> objectIds, Id nodeId,
      Id dataSrcId, AssociatedObjectType oType, boolean removeFromDescendants)
      throws PersistenceException, PersistenceRuntimeException {
    // disable updates on operation on this node
    blockOperationsOnNode(nodeId);

    // The block runs once, before the loop. After that, each object gets its own delete and, for
    // primary-capable types, its own auto-assign call, so the primary fix-up follows each
    // individual removal.
    for (Id objectId : objectIds) {
      ExternalModificationQuery query = ExternalQueryFactory.getInstance()
          .loadModify(
              "institutional_hierarchy/institutional_hierarchy_db_specific/delete.object.from.node");
      query.setVariable("collTable", oType.getAssociationTableName());
      query.setVariable("objectIdColumn", oType.getObjectIdMapping().getName());

      query.setValue("objectId", objectId);
      query.setValue("nodeId", nodeId);

      // removeFromDescendants and hasDataSrcId are set as query variables, while the object, node
      // and data source are set as values. The data source is bound even when null, and
      // hasDataSrcId tells the query whether to use it.
      query.setVariable("removeFromDescendants", removeFromDescendants);
      query.setVariable("hasDataSrcId", null != dataSrcId);
      query.setValue("dataSrcId", dataSrcId);
      query.run();

      if (oType.isPrimaryAssociationSupported()) {
        _nodeDao.autoAssignPrimaryAssociation(Arrays.asList(objectId),
            oType.getObjectClass());
      }
    }
  }

  @Override
  public void updateCourseAssociations(Course course,
      List<Id> nodesToDelete, List<Id> nodesToAdd)
      throws InstitutionalHierarchyException, PersistenceException {
    // Only the entity's id is used here, so the passed course must be non-null. The same holds for
    // each update*Associations method.
    updateObjectAssociations(course.getId(), nodesToDelete, nodesToAdd,
        AssociatedObjectType.Course);
  }

  @Override
  public void updateOrganizationAssociations(Course organization,
      List<Id> nodesToDelete, List<Id> nodesToAdd)
      throws InstitutionalHierarchyException, PersistenceException {
    updateObjectAssociations(organization.getId(), nodesToDelete, nodesToAdd,
        AssociatedObjectType.Organization);
  }

  @Override
  public void updateUserAssociations(User user, List<Id> nodesToDelete,
      List<Id> nodesToAdd) throws InstitutionalHierarchyException,
      PersistenceException {
    updateObjectAssociations(user.getId(), nodesToDelete, nodesToAdd,
        AssociatedObjectType.User);
  }

  @Override
  public void updateTabAssociations(Tab tab, List<Id> nodesToDelete,
      List<Id> nodesToAdd) throws InstitutionalHierarchyException,
      PersistenceException {
    updateObjectAssociations(tab.getId(), nodesToDelete, nodesToAdd,
        AssociatedObjectType.Tab);
  }

  @Override
  public void updateTabGroupAssociations(TabGroup tabgroup,
      List<Id> nodesToDelete, List<Id> nodesToAdd)
      throws InstitutionalHierarchyException, PersistenceException {
    updateObjectAssociations(tabgroup.getId(), nodesToDelete, nodesToAdd,
        AssociatedObjectType.TabGroup);
  }

  /*
   * (non-Javadoc)
   * @see
   * blackboard.platform.institutionalhierarchy.service.NodeAssociationManager#
   * updateModuleNodeAssociations(blackboard.portal.data.Module,
   * java.util.List, java.util.List)
   */
  @Override
  public void updateModuleNodeAssociations(Module module,
      List<Id> nodesToDelete, List<Id> nodesToAdd)
      throws InstitutionalHierarchyException, PersistenceException {
    updateObjectAssociations(module.getId(), nodesToDelete, nodesToAdd,
        AssociatedObjectType.Module);
  }

  /**
   * Update associations of the given object with the passed in nds.
   *
   * @throws PersistenceException
   * @throws InstitutionalHierarchyException
   */
  private void updateObjectAssociations(Id objectId,
      List<Id> nodesToDissociate, List<Id> nodesToAssociate,
      AssociatedObjectType oType) throws PersistenceException,
      InstitutionalHierarchyException {
    // Entitlements for every node in both lists are checked before anything changes. Dissociation
    // then runs before association, so a node in both lists ends up associated again. Example:
    // dissociate [A, B] and associate [B, C] gives A removed, B removed and re-added, and C added.
    checkEntitlement(nodesToDissociate, nodesToAssociate, oType);
    dissociateObjectFromNodes(objectId, nodesToDissociate, oType);
    associateObjectToNodes(objectId, nodesToAssociate, oType);
  }

  @Override
  public List<AssociatedNodeObject<Course>> loadCourseAssociations(
      Id nodeId, String[] propertyFilter, AssociationType assocType)
      throws InstitutionalHierarchyException, PersistenceException {
    // The non-paged loaders call the paged form with ascending true, -1 for both the page and the
    // page size, and no sort column. They return only the list held in the paged result.
    return loadCourseAssociations(nodeId, propertyFilter, assocType, true, -1,
        -1, null).getAssociateNodeObjects();
  }

  @Override
  public List<AssociatedNodeObject<Organization>> loadOrganizationAssociations(
      Id nodeId, String[] propertyFilter, AssociationType assocType)
      throws InstitutionalHierarchyException, PersistenceException {
    return loadOrganizationAssociations(nodeId, propertyFilter, assocType,
        true, -1, -1, null).getAssociateNodeObjects();
  }

  @Override
  public List<AssociatedNodeObject<User>> loadUserAssociations(
      Id nodeId, String[] propertyFilter, AssociationType assocType)
      throws InstitutionalHierarchyException, PersistenceException {
    return loadUserAssociations(nodeId,  propertyFilter, assocType, true, -1,
        -1, null).getAssociateNodeObjects();
  }

  @Override
  public List<AssociatedNodeObject<Tab>> loadTabAssociations(
      Id nodeId, String[] propertyFilter, AssociationType assocType)
      throws InstitutionalHierarchyException, PersistenceException {
    return loadTabAssociations(nodeId, propertyFilter, assocType, true, -1,
        -1, null).getAssociateNodeObjects();
  }

  @Override
  public List<AssociatedNodeObject<TabGroup>> loadTabGroupAssociations(
      Id nodeId, String[] propertyFilter, AssociationType assocType)
      throws InstitutionalHierarchyException, PersistenceException {
    return loadTabGroupAssociations(nodeId, propertyFilter, assocType, true,
        -1, -1, null).getAssociateNodeObjects();
  }

  @Override
  public List<AssociatedNodeObject<Module>> loadModuleAssociations(
      Id nodeId, String[] propertyFilter, AssociationType assocType)
      throws InstitutionalHierarchyException, PersistenceException {
    return loadModuleAssociations(nodeId, propertyFilter, assocType, true, -1,
        -1, null).getAssociateNodeObjects();
  }

  @Override
  public PagedAssociatedNodeObject<Course> loadCourseAssociations(
      Id nodeId, String[] propertyFilter, AssociationType association,
      boolean ascending, int currentPage, int resultsPerPage,
      String sortColumn) throws InstitutionalHierarchyException,
      PersistenceException {
    // Each paged loader builds a fresh LoadNodeObjectQueryHelper typed to the entity class. Its
    // type parameter must agree with the AssociatedObjectType passed, because nothing here checks
    // that they match.
    return new LoadNodeObjectQuery.LoadNodeObjectQueryHelper<Course>().getAssociatedObjects(nodeId,
        propertyFilter, AssociatedObjectType.Course, association, ascending,
        currentPage, resultsPerPage, sortColumn);
  }

  @Override
  public PagedAssociatedNodeObject<Organization> loadOrganizationAssociations(
      Id nodeId, String[] propertyFilter, AssociationType association,
      boolean ascending, int currentPage, int resultsPerPage,
      String sortColumn) throws InstitutionalHierarchyException,
      PersistenceException {
    return new LoadNodeObjectQuery.LoadNodeObjectQueryHelper<Organization>().getAssociatedObjects(
        nodeId, propertyFilter, AssociatedObjectType.Organization, association,
        ascending, currentPage, resultsPerPage, sortColumn);
  }

  @Override
  public PagedAssociatedNodeObject<User> loadUserAssociations(
      Id nodeId, String[] propertyFilter, AssociationType association,
      boolean ascending, int currentPage, int resultsPerPage,
      String sortColumn) throws InstitutionalHierarchyException,
      PersistenceException {
    return new LoadNodeObjectQuery.LoadNodeObjectQueryHelper<User>().getAssociatedObjects(
        nodeId,  propertyFilter, AssociatedObjectType.User, association,
        ascending, currentPage, resultsPerPage, sortColumn);
  }

  /**
   * The paged loaders for tabs, tab groups and modules are private. They are reached only through
   * the public non-paged methods of the same name.
   */
  private PagedAssociatedNodeObject<Tab> loadTabAssociations(Id nodeId,
      String[] propertyFilter, AssociationType association, boolean ascending,
      int currentPage, int resultsPerPage, String sortColumn)
      throws InstitutionalHierarchyException, PersistenceException {
    return new LoadNodeObjectQuery.LoadNodeObjectQueryHelper<Tab>().getAssociatedObjects(nodeId,
        propertyFilter, AssociatedObjectType.Tab, association, ascending,
        currentPage, resultsPerPage, sortColumn);
  }

  private PagedAssociatedNodeObject<TabGroup> loadTabGroupAssociations(
      Id nodeId, String[] propertyFilter, AssociationType assocType,
      boolean ascending, int currentPage, int resultsPerPage, String sortColumn)
      throws InstitutionalHierarchyException, PersistenceException {
    return new LoadNodeObjectQuery.LoadNodeObjectQueryHelper<TabGroup>().getAssociatedObjects(
        nodeId, propertyFilter, AssociatedObjectType.TabGroup, assocType,
        ascending, currentPage, resultsPerPage, sortColumn);
  }

  private PagedAssociatedNodeObject<Module> loadModuleAssociations(Id nodeId,
      String[] propertyFilter, AssociationType association, boolean ascending,
      int currentPage, int resultsPerPage, String sortColumn)
      throws InstitutionalHierarchyException, PersistenceException {
    return new LoadNodeObjectQuery.LoadNodeObjectQueryHelper<Module>().getAssociatedObjects(nodeId,
        propertyFilter, AssociatedObjectType.Module, association, ascending,
        currentPage, resultsPerPage, sortColumn);
  }

  /*
   * (non-Javadoc)
   * @see
   * blackboard.platform.institutionalhierarchy.service.NodeAssociationManager#
   * loadCourseAssociatedNodes(blackboard.persist.Id)
   */
  @Override
  public List<Node> loadCourseAssociatedNodes(Id courseId)
      throws PersistenceException {
    // Every public per-type node loader passes false for includeIndirectAssociations. Only
    // loadObjectAssociatedNodes lets a caller pass true.
    return loadObjectAssociatedNodes(courseId, AssociatedObjectType.Course,
        false);
  }

  /*
   * (non-Javadoc)
   * @see
   * blackboard.platform.institutionalhierarchy.service.NodeAssociationManager#
   * loadOrganizationAssociatedNodes(blackboard.persist.Id)
   */
  @Override
  public List<Node> loadOrganizationAssociatedNodes(Id orgId)
      throws PersistenceException {
    return loadObjectAssociatedNodes(orgId,
        AssociatedObjectType.Organization, false);
  }

  /*
   * (non-Javadoc)
   * @see
   * blackboard.platform.institutionalhierarchy.service.NodeAssociationManager#
   * loadUserAssociatedNodes(blackboard.persist.Id)
   */
  @Override
  public List<Node> loadUserAssociatedNodes(Id userId)
      throws PersistenceException {
    return loadObjectAssociatedNodes(userId,  AssociatedObjectType.User, false);
  }

  /*
   * (non-Javadoc)
   * @see
   * blackboard.platform.institutionalhierarchy.service.NodeAssociationManagerEx
   * #loadTabAssociatedNodes(blackboard.persist.Id)
   */
  @Override
  public List<Node> loadTabAssociatedNodes(Id tabId)
      throws PersistenceException {
    return loadObjectAssociatedNodes(tabId, AssociatedObjectType.Tab, false);
  }

  /*
   * (non-Javadoc)
   * @see
   * blackboard.platform.institutionalhierarchy.service.NodeAssociationManagerEx
   * #loadTabGroupAssociatedNodes(blackboard.persist.Id)
   */
  @Override
  public List<Node> loadTabGroupAssociatedNodes(Id tabgroupId)
      throws PersistenceException {
    return loadObjectAssociatedNodes(tabgroupId, AssociatedObjectType.TabGroup,
        false);
  }

  /*
   * (non-Javadoc)
   * @see
   * blackboard.platform.institutionalhierarchy.service.NodeAssociationManagerEx
   * #loadModuleAssociatedNodes(blackboard.persist.Id)
   */
  @Override
  public List<Node> loadModuleAssociatedNodes(Id moduleId)
      throws PersistenceException {
    return loadObjectAssociatedNodes(moduleId, AssociatedObjectType.Module,
        false);
  }

  /*
   * (non-Javadoc)
   * @see
   * blackboard.platform.institutionalhierarchy.service.NodeAssociationManagerEx
   * #loadObjectAssociatedNodes(blackboard.persist.Id,
   * AssociatedObjectType, boolean)
   */
  @Override
  public List<Node> loadObjectAssociatedNodes(Id objectId,
      AssociatedObjectType oType, boolean includeIndirectAssociations)
      throws PersistenceException {
    // Only the id is validated. oType is used directly for the table and column variables below.
    if (!Id.isValidPkId(objectId)) {
      throw new IllegalArgumentException("Valid Id of object must be specified");
    }
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect(
        "institutional_hierarchy/institutional_hierarchy/load.nodes.forobjectid");
    // Rows are mapped as NodeInternal through the annotation map, then converted one by one into
    // Node beans in the query's order.
    query.addMap(AnnotationMappingFactory.getMap(NodeInternal.class));

    // The table and id column come from the type as query variables, which lets one query file
    // serve every object type. The object id is bound as a value.
    query.setVariable("collTable", oType.getAssociationTableName());
    query.setVariable("objectIdColumn", oType.getObjectIdMapping().getName());
    query.setVariable("includeIndirectAssociations", includeIndirectAssociations);

    query.setValue("objectId", objectId);

    query.run();
    List<NodeInternal> nodes = new QueryLoader<NodeInternal>()
        .getResults(query);

    // The list is sized to the result, and an empty result gives an empty list rather than null.
    List<Node> nodeBeans = new ArrayList<Node>(nodes.size());
    for (NodeInternal node : nodes) {
      nodeBeans.add(NodeInternal.parseNodeBean(node));
    }
    return nodeBeans;
  }

  /*
   * (non-Javadoc)
   * @see
   * blackboard.platform.institutionalhierarchy.service.NodeAssociationManager#
   * loadCoursePrimaryNodeId(blackboard.persist.Id)
   */
  @Override
  public Id loadCoursePrimaryNodeId(Id courseId) throws PersistenceException {
    return loadPrimaryNodeId(courseId, AssociatedObjectType.Course);
  }

  /*
   * (non-Javadoc)
   * @see
   * blackboard.platform.institutionalhierarchy.service.NodeAssociationManager#
   * loadOrganizationPrimaryNodeId(blackboard.persist.Id)
   */
  @Override
  public Id loadOrganizationPrimaryNodeId(Id orgId) throws PersistenceException {
    return loadPrimaryNodeId(orgId, AssociatedObjectType.Organization);
  }

  /**
   * Primary support is checked before the id. The query's pk1 column is read as a node Id, and the
   * method returns null when no row matches. More than one row raises a RuntimeException, so
   * callers see at most one node id.
   */
  private Id loadPrimaryNodeId(Id objectId, AssociatedObjectType oType)
      throws PersistenceException {
    if (!oType.isPrimaryAssociationSupported()) {
      throw new IllegalArgumentException(
          "Primary association is not supported for this object type - "
              + oType.name());
    }
    if (!Id.isValidPkId(objectId)) {
      throw new IllegalArgumentException("Valid objectId must be specified");
    }
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect(
        "institutional_hierarchy/institutional_hierarchy/load.primary.association.nodeId");
    query.setVariable("collTable", oType.getAssociationTableName());
    query.setVariable("objectIdColumn", oType.getObjectIdMapping().getName());
    query.setValue("objectId", objectId);

    query.setRowHandler(new RowHandler() {
      public Object processRow(SelectQuery query, ResultSet rst)
          throws SQLException, PersistenceException {
        return Bb5Util.unmarshallId(rst, "pk1", NodeInternal.DATA_TYPE,
            query.getContainer());
      }
    });
    query.run();
    // QueryLoader collects the Ids that the row handler produced, one per row.
    List<Id> results = new QueryLoader<Id>().getResults(query);

    if (results.size() > 1) {
      throw new RuntimeException(
          "Uh oh. Multiple primary association for the object have been found");
    }
    return (!results.isEmpty()) ? results.get(0) : null;
  }

  /*
   * (non-Javadoc)
   * @see
   * blackboard.platform.institutionalhierarchy.service.NodeAssociationManager
   * #updateCoursePrimaryNode(blackboard.persist.Id, blackboard.persist.Id)
   */
  @Override
  public void updateCoursePrimaryNode(Id courseId, Id primaryNodeId)
      throws PersistenceException {
    updatePrimaryNode(courseId, primaryNodeId, AssociatedObjectType.Course);
  }

  /*
   * (non-Javadoc)
   * @see
   * blackboard.platform.institutionalhierarchy.service.NodeAssociationManager
   * #updateOrganizationPrimaryNode(blackboard.persist.Id,
   * blackboard.persist.Id)
   */
  @Override
  public void updateOrganizationPrimaryNode(Id orgId, Id primaryNodeId)
      throws PersistenceException {
    updatePrimaryNode(orgId, primaryNodeId, AssociatedObjectType.Organization);
  }

  /**
   * Unlike updatePrimaryNode, which passes null, this form requires a valid data source. That data
   * source is handed to the lookup that finds the association's domain.
   */
  @Override
  public void updateCourseAssociation(Id courseId, Id nodeId, Id dataSrcId,
      boolean isPrimary) throws PersistenceException {
    if (!Id.isValidPkId(dataSrcId)) {
      throw new IllegalArgumentException("Valid data source Id must be provided");
    }
    updateAssociationPrimaryStatus(courseId, nodeId, dataSrcId, isPrimary,
        AssociatedObjectType.Course);
  }

  @Override
  public void updateOrganizationAssociation(Id orgId, Id nodeId, Id dataSrcId,
      boolean isPrimary) throws PersistenceException {
    if (!Id.isValidPkId(dataSrcId)) {
      throw new IllegalArgumentException("Valid data source Id must be provided");
    }
    updateAssociationPrimaryStatus(orgId, nodeId, dataSrcId, isPrimary,
        AssociatedObjectType.Organization);
  }

  /**
   * Update the primary association of the passed in object to the specified
   * node.
   * <p>
   * Primary association will be updated regardless of institution id i.e. non
   * multi-tenanted or multi-tenanted installation.
   *
   * @param objectId
   * @param primaryNodeId
   * @param oType
   * @throws PersistenceException
   */
  private void updatePrimaryNode(Id objectId, Id primaryNodeId,
      AssociatedObjectType oType) throws PersistenceException {
    // Passes a null data source and true, so the lookup runs without a data-source value and
    // update.primary.association is chosen.
    updateAssociationPrimaryStatus(objectId, primaryNodeId, null, true, oType);
  }

  private void updateAssociationPrimaryStatus(Id objectId, Id nodeId,
      Id dataSrcId, boolean isPrimary, AssociatedObjectType oType)
      throws PersistenceException {
    if (!oType.isPrimaryAssociationSupported()) {
      throw new IllegalArgumentException(
          "Primary association is not supported for this object type - "
              + oType.name());
    }
    if (!Id.isValidPkId(objectId) || !Id.isValidPkId(nodeId)) {
      throw new IllegalArgumentException(
          "Valid objectId and nodeId must be provided");
    }
    // The node id is used only to find the domain of the existing association. The update itself
    // is keyed by object and domain. When no association is found, the method throws before any
    // write.
    Id domainId = loadAssociatedNodeDomainId(objectId, nodeId, dataSrcId, oType);
    if (null == domainId) {
      throw new IllegalArgumentException(
          "Object is not associated with the specified node: "
              + nodeId.getExternalString());
    }
    // True picks update.primary.association and false picks mark.association.secondary. Both
    // queries get the same table, column, object and domain values.
    String queyrName = (isPrimary) ? "update.primary.association"
        : "mark.association.secondary";
    ExternalModificationQuery query = ExternalQueryFactory.getInstance()
        .loadModify(
            "institutional_hierarchy/institutional_hierarchy/" + queyrName);
    query.setVariable("collTable", oType.getAssociationTableName());
    query.setVariable("objectIdColumn", oType.getObjectIdMapping().getName());
    query.setValue("objectId", objectId);
    query.setValue("domainId", domainId);

    query.run();
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T extends Identifiable> List<AssociatedNodeObject<T>> loadOrphanedAssociatedObjects(
      AssociatedObjectType objectType, String[] propertyFilter)
      throws PersistenceException {
    // Only types that support primary associations pass this check, so the orphan query always
    // runs against such a type's association table.
    if (!objectType.isPrimaryAssociationSupported()) {
      throw new IllegalArgumentException(
          "Primary assocation is not supported for this object type - "
              + objectType.name());
    }
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect(
        "institutional_hierarchy/institutional_hierarchy/load.orphaned.hierarchy.objects");

    // getDbObjectMap applies the property filter when it maps rows to the entity. The unchecked
    // cast to T holds only if the caller's T matches objectType.
    query.addMap(objectType.getDbObjectMap(propertyFilter));

    query.setVariable("collTable", objectType.getAssociationTableName());
    query.setVariable("objectIdColumn", objectType.getObjectIdMapping()
        .getName());

    query.run();
    List<T> objects = new QueryLoader<T>().getResults(query);

    List<AssociatedNodeObject<T>> orphanedObjects = new ArrayList<AssociatedNodeObject<T>>();
    if (!objects.isEmpty()) {
      for (T object : objects) {
        // Only Course and Organization add entries. Any other type falls to the default branch and
        // adds nothing, so its result is empty even when the query found objects. Each object that
        // is kept costs one more node query.
        switch (objectType) {
          case Course:
            List<Node> courseNodes = loadCourseAssociatedNodes(object.getId());
            orphanedObjects.add(new AssociatedNodeObject<T>(object,
                courseNodes));
            break;
          case Organization:
            List<Node> orgNodes = loadOrganizationAssociatedNodes(object
                .getId());
            orphanedObjects.add(new AssociatedNodeObject<T>(object,
                orgNodes));
            break;
          default:
            break;
        }
      }
    }
    return orphanedObjects;
  }

  /**
   * Returns the domain_pk1 of the first matching association row, or null when there is none.
   * dataSrcId is bound as a value even when it is null.
   */
  private Id loadAssociatedNodeDomainId(Id objectId, Id nodeId, Id dataSrcId,
      AssociatedObjectType oType) throws PersistenceException {
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect(
        "institutional_hierarchy/institutional_hierarchy/select.associated.node.domain.id");
    query.setVariable("collTable", oType.getAssociationTableName());
    query.setVariable("objectIdColumn", oType.getObjectIdMapping().getName());
    query.setValue("objectId", objectId);
    query.setValue("nodeId", nodeId);
    query.setValue("dataSrcId", dataSrcId);

    query.setRowHandler(new RowHandler() {
      public Object processRow(SelectQuery query, ResultSet rst)
          throws SQLException, PersistenceException {
        return Bb5Util.unmarshallId(rst, "domain_pk1", Domain.DATA_TYPE,
            query.getContainer());
      }
    });
    query.run();
    List<Id> results = new QueryLoader<Id>().getResults(query);

    return (!results.isEmpty()) ? results.get(0) : null;
  }

  /**
   * Get the domain Ids of the nodes in the ancestry of the given node, leaving
   * out the last entry of the loaded ancestry.
   *
   * @param nodeId
   * @throws PersistenceException
   */
  private List<Id> getDomainIdsToAssociate(Id nodeId)
      throws PersistenceException {
    // The ancestry list is changed in place. It must hold at least one entry for the removal of
    // its last entry to succeed. The remaining entries keep their loaded order when their domains
    // are copied.
    List<NodeInternal> nodes = _nodeDao.loadNodeAncestry(nodeId);
    nodes.remove(nodes.size() - 1);

    List<Id> domainIds = new ArrayList<Id>(nodes.size());
    for (NodeInternal ancestor : nodes) {
      domainIds.add(ancestor.getDomainId());
    }
    return domainIds;
  }

  private void blockOperationsOnNode(Id nodeId) throws PersistenceException {
    // Runs update.node.with.same.domain with only the node id. The association and dissociation
    // workers call it right after the node lookup and before they change any association row.
    ExternalModificationQuery query = ExternalQueryFactory.getInstance()
        .loadModify(
            "institutional_hierarchy/institutional_hierarchy/update.node.with.same.domain");
    query.setValue("nodeId", nodeId);
    query.run();
  }

  /**
   * Both lists are iterated directly, so they must be non-null here, even though the later calls
   * accept empty lists. Nodes being added are checked against the type's create entitlement and
   * nodes being removed against its modify entitlement, each in the context of that node id.
   */
  private static void checkEntitlement(List<Id> nodesToDelete,
      List<Id> nodesToAdd, AssociatedObjectType type) {
    for (Id id : nodesToAdd) {
      SecurityUtil.checkEntitlementInContext(type.getObjectCreateEntitlement()
          .getEntitlementUid(), id);
    }
    for (Id id : nodesToDelete) {
      SecurityUtil.checkEntitlementInContext(type.getObjectModifyEntitlement()
          .getEntitlementUid(), id);
    }
  }

  /*
   * (non-Javadoc)
   *
   * @see
   * blackboard.platform.institutionalhierarchy.service.NodeAssociationManager
   * #persistUserAssociationBatchUID(blackboard.persist.Id, java.lang.String,
   * blackboard.persist.Id)
   */
  @Override
  public void persistUserAssociationBatchUID(Id userId, String batchUID,
      Id nodeId) throws PersistenceException, InstitutionalHierarchyException {
    // Unlike the association paths, this runs no block query. It loops over every ancestry domain,
    // but the helper writes only for the target node's own domain, so at most one
    // remove-and-insert pair runs.
    NodeInternal targetNode = NodeManagerUtil.getNode(nodeId, false);
    List<Id> domainIds = getDomainIdsToAssociate(targetNode.getId());
    for (Id domainId : domainIds) {
      persistAssociationBatchUID(userId, batchUID, AssociatedObjectType.User,
          targetNode, domainId);
    }
  }

  @Override
  public NodeAssociationBean loadCourseAssociationByBatchUID(String batchUID) {
    return loadByBatchUID(batchUID, AssociatedObjectType.Course);
  }

  @Override
  public NodeAssociationBean loadOrgAssociationByBatchUID(String batchUID) {
    return loadByBatchUID(batchUID, AssociatedObjectType.Organization);
  }

  @Override
  public NodeAssociationBean loadUserAssociationByBatchUID(String batchUID) {
    return loadByBatchUID(batchUID, AssociatedObjectType.User);
  }

  /**
   * As one batch uid will guarantee a unique association,
   * dataSource Id and nodeId are in fact redundant here.
   *
   * @param batchUID
   * @param oType
   * @return bean holding the objectId, dataSourceId and nodeId of the association
   */
  private NodeAssociationBean loadByBatchUID(final String batchUID, final AssociatedObjectType oType) {
    // An empty batch UID is rejected before any query is built.
    if (StringUtil.isEmpty(batchUID)) {
      throw new IllegalArgumentException("Valid batchUID must be specified.");
    }
    // The bean is final so the anonymous handler can fill it. The handler returns null, so the
    // list from executeListQuery is ignored and the filled bean is what the caller receives.
    final NodeAssociationBean bean = new NodeAssociationBean();
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect(
        "institutional_hierarchy/institutional_hierarchy/select.association.forSIS");

    query.setValue("batchUID", batchUID);

    query.setVariable("collTable", oType.getAssociationTableName());
    query.setVariable("collTableUid", oType.getUIDTableName());
    query.setVariable("objectIdColumn", oType.getObjectIdMapping().getName());

    query.setResultHandler(new ResultHandler() {
      public List<Object> processResults(SelectQuery q, ResultSet rst)
          throws SQLException, PersistenceException {
        // Only the first row is read, and any further rows are ignored. When there is no row,
        // KeyNotFoundException is thrown from inside the query run, and the message names the
        // batch UID and the type.
        if (rst.next()) {
          DbIdMapping objectIdMapping = oType.getObjectIdMapping();
          // Each id is rebuilt from an integer column with its own data type: the type's object id
          // column with the type's data type, data_src_pk1 as a data source, and pk1 as a node.
          bean.setObjectId(PkId.generateId(objectIdMapping.getDataType(),
              DbUtil.getInteger(rst, objectIdMapping.getName())));
          bean.setDataSourceId(PkId.generateId(DataSource.DATA_TYPE,
              DbUtil.getInteger(rst, "data_src_pk1")));
          bean.setNodeId(PkId.generateId(NodeInternal.DATA_TYPE,
              DbUtil.getInteger(rst, "pk1")));
          return null;
        }
        throw new KeyNotFoundException(
            "Mult-Institution Association could not be found: batchUID="
                + batchUID + ", oType=" + oType);
      }
    });
    new QueryLoader<NodeAssociationBean>().executeListQuery(query);
    return bean;
  }

  /*
   * (non-Javadoc)
   * @see blackboard.platform.institutionalhierarchy.service.
   * NodeAssociationManager#loadCourseAssocationBatchUID(blackboard.persist.Id,
   * blackboard.persist.Id)
   */
  @Override
  public String loadCourseAssocationBatchUID(Id courseId, Id nodeId) throws PersistenceRuntimeException {
    return loadAssociationBatchUID(courseId, nodeId, AssociatedObjectType.Course);
  }

  /*
   * (non-Javadoc)
   * @see blackboard.platform.institutionalhierarchy.service.
   * NodeAssociationManager#loadOrgAssocationBatchUID(blackboard.persist.Id,
   * blackboard.persist.Id)
   */
  @Override
  public String loadOrgAssocationBatchUID(Id orgId, Id nodeId) throws PersistenceRuntimeException {
    return loadAssociationBatchUID(orgId, nodeId, AssociatedObjectType.Organization);
  }

  /*
   * (non-Javadoc)
   * @see blackboard.platform.institutionalhierarchy.service.
   * NodeAssociationManager#loadUserAssocationBatchUID(blackboard.persist.Id,
   * blackboard.persist.Id)
   */
  @Override
  public String loadUserAssocationBatchUID(Id userId, Id nodeId) throws PersistenceRuntimeException {
    return loadAssociationBatchUID(userId, nodeId, AssociatedObjectType.User);
  }

  private String loadAssociationBatchUID(Id objectId, Id nodeId,
      AssociatedObjectType oType) {
    // Both ids must be valid before the query is built.
    if (!Id.isValidPkId(objectId) || !Id.isValidPkId(nodeId)) {
      throw new IllegalArgumentException(
          "Valid objectId and nodeId must be provided");
    }
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect(
        "institutional_hierarchy/institutional_hierarchy/select.objectuid.forSIS");

    query.setValue("objectId", objectId);
    query.setValue("nodeId", nodeId);

    query.setVariable("collTableUid", oType.getUIDTableName());
    query.setVariable("objectIdColumn", oType.getObjectIdMapping().getName());

    query.setResultHandler(new ResultHandler() {
      public List<Object> processResults(SelectQuery q, ResultSet rst)
          throws SQLException, PersistenceException {
        List<Object> result = new ArrayList<Object>();
        // Only the first row's batch_uid is collected. No row gives an empty list, which the
        // caller turns into null.
        if (rst.next()) {
          String batchUid = DbUtil.getString(rst, "batch_uid");
          result.add(batchUid);
        }
        return result;
      }
    });
    List<String> result = new QueryLoader<String>().executeListQuery(query);
    return !result.isEmpty() ? result.get(0) : null;
  }

  @Override
  public void associateToNodeForSIS(Id objectId, ObjectType objectType, Id nodeId,
      Id dataSrcId, String batchUID, Boolean isPrimary)
      throws InstitutionalHierarchyException, PersistenceException {
    // valueOf(name()) maps ObjectType onto AssociatedObjectType by constant name. A name with no
    // matching constant makes Enum.valueOf throw IllegalArgumentException. Null isPrimary keeps
    // its auto-assign meaning here.
    associateObjectToNodeForSIS(nodeId, isPrimary, objectId, dataSrcId, batchUID,
        AssociatedObjectType.valueOf(objectType.name()));
  }

  @Override
  public void dissociateFromNodeForSIS(Id objectId, ObjectType objectType,
      Id nodeId, Id dataSrcId) throws InstitutionalHierarchyException,
      PersistenceException {
    dissociateObjectFromNodeForSIS(nodeId, objectId, dataSrcId,
        AssociatedObjectType.valueOf(objectType.name()));
  }

  @Override
  public void updateAssociationForSIS(Id objectId, ObjectType objectType,
      Id nodeId, Id dataSrcId, Boolean isPrimary) throws PersistenceException {
    if (!Id.isValidPkId(dataSrcId)) {
      throw new IllegalArgumentException("Valid data source Id must be provided");
    }
    // Boolean.TRUE.equals turns a null isPrimary into false, so null marks the association
    // secondary here. In associateToNodeForSIS, by contrast, null means auto-assign.
    updateAssociationPrimaryStatus(objectId, nodeId, dataSrcId,
        Boolean.TRUE.equals(isPrimary),
        AssociatedObjectType.valueOf(objectType.name()));
  }

  @Override
  public void updateAssociationDataSourceKey(ObjectType objectType,
      final Id objectId, Id nodeId, final Id dataSrcId)
      throws PersistenceException {
    AssociatedObjectType oType = AssociatedObjectType.valueOf(objectType.name());
    if (!Id.isValidPkId(objectId) || !Id.isValidPkId(nodeId)
        || !Id.isValidPkId(dataSrcId)) {
      throw new IllegalArgumentException(
          "Valid objectId, nodeId and data source Id must be provided");
    }
    // The domain lookup passes null for the data source, because the current data source is the
    // value being replaced. With no association found, the method throws before any update.
    final Id domainId = loadAssociatedNodeDomainId(objectId, nodeId, null, oType);
    if (null == domainId) {
      throw new IllegalArgumentException(
          "Object is not associated with the specified node: "
              + nodeId.getExternalString());
    }
    // The table and column names come from the type and are joined into the SQL text. The new data
    // source, the object and the domain are bound as parameters.
    final String sql = "UPDATE " + oType.getAssociationTableName()
        + " SET data_src_pk1 = ? WHERE " + oType.getObjectIdMapping().getName()
        + " = ? AND domain_pk1 = ?";
    new ModificationQuery() {
      @Override
      protected Statement prepareStatement(Connection con) throws SQLException {
        return con.prepareStatement(sql);
      }

      @Override
      protected void doExecute(Connection con) throws KeyNotFoundException,
          SQLException, PersistenceException {
        PreparedStatement stmt = getStatement();
        // Parameter positions follow the placeholders: 1 is the new data source, 2 is the object
        // and 3 is the domain. Any change to the SQL text must keep these in step.
        Bb5Util.setId(stmt, 1, dataSrcId);
        Bb5Util.setId(stmt, 2, objectId);
        Bb5Util.setId(stmt, 3, domainId);
        // The statement runs in super.doExecute, so all three parameters must be bound before this
        // call.
        super.doExecute(con);
      }
    }.run();
  }

  @Override
  public List<Node> loadAssociatedNodes(Id objectId, ObjectType objectType)
      throws PersistenceException {
    // Maps the type by name and loads only the nodes the public per-type loaders would, with
    // indirect associations off.
    return loadObjectAssociatedNodes(objectId,
        AssociatedObjectType.valueOf(objectType.name()), false);
  }

  @Override
  public Id loadPrimaryNodeId(Id objectId, ObjectType objectType)
      throws PersistenceException {
    // Maps the type by name. The private overload then rejects types without primary support
    // before it runs any query.
    return loadPrimaryNodeId(objectId,
        AssociatedObjectType.valueOf(objectType.name()));
  }

  @Override
  public NodeAssociationBean loadAssociationByBatchUID(String batchUID,
      ObjectType objectType) {
    // Maps the type by name, then runs the same first-row lookup that throws KeyNotFoundException
    // when no association carries the UID.
    return loadByBatchUID(batchUID, AssociatedObjectType.valueOf(objectType.name()));
  }

  @Override
  public String loadAssociationBatchUID(Id objectId, ObjectType objectType,
      Id nodeId) throws PersistenceRuntimeException {
    // Maps the type by name and returns the first stored UID for the object and node, or null.
    return loadAssociationBatchUID(objectId, nodeId,
        AssociatedObjectType.valueOf(objectType.name()));
  }
}

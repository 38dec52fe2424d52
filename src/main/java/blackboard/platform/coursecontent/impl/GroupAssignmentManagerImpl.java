/*
 * Manages which groups a piece of course content is assigned to and keeps the related records
 * consistent. persistGroupAssignment saves the content as group content with its grade column,
 * then assigns and unassigns groups through GroupAssignmentDAO and fires an assignment event.
 * Unassigning first removes unsubmitted group attempts, then either flags the record unassigned
 * when attempts remain or deletes it. Membership checks join assignments to group memberships and
 * to available groups that are not group sets. The groupIdsChanged field is instance state shared
 * across calls.
 */
package blackboard.platform.coursecontent.impl;

import blackboard.data.ValidationException;
import blackboard.data.content.Content;
import blackboard.data.course.CourseMembership;
import blackboard.data.course.Group;
import blackboard.data.gradebook.ScoreProviderStrings;
import blackboard.data.gradebook.impl.OutcomeDefinition;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.content.ContentDbPersister;
import blackboard.persist.content.impl.ContentDbMap;
import blackboard.persist.course.GroupDbLoader;
import blackboard.persist.course.impl.GroupDbMap;
import blackboard.persist.course.impl.GroupMembershipDbMap;
import blackboard.persist.dao.impl.DAOSupport;
import blackboard.persist.gradebook.impl.OutcomeDefinitionDbLoader;
import blackboard.persist.gradebook.impl.OutcomeDefinitionDbPersister;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.persist.impl.external.ExternalSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.platform.coursecontent.AssignmentManagerFactory;
import blackboard.platform.coursecontent.GroupAssignment;
import blackboard.platform.coursecontent.GroupAssignmentManager;
import blackboard.platform.gradebook2.GradebookManagerFactory;
import blackboard.platform.gradebook2.GroupAttemptManager;
import blackboard.platform.gradebook2.GroupAttemptManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupAssignmentManagerImpl
  implements GroupAssignmentManager
{
  /**
   * Set to true only in persistGroupAssignment and never cleared, so after one call with a
   * non-empty list, every later call on the same instance passes true to the event handler.
   */
  private boolean groupIdsChanged = false;
  public GroupAssignmentManagerImpl()
  {
  }
  /**
   * True only when cm is non-null and groupId is among the groups that cm belongs to and that have
   * a record for this content; the assigned flag is not checked here.
   */
  public boolean validateGroupMembership(Id groupId, Id contentId, CourseMembership cm) throws Exception {
    if (cm != null) {
      List<GroupAssignment> groups = getByCourseMembership(contentId, cm.getId());
      for (GroupAssignment groupAssign : groups) {
        if (groupId.equals(groupAssign.getGroupId())) {
          return true;
        }
      }
    }
    return false;
  }

  public boolean isAllowedSubmission(Id groupId, Id contentId, CourseMembership cm, boolean submitAssignment) throws Exception {
    boolean isGroupMember = validateGroupMembership(groupId, contentId, cm);
    if (submitAssignment == false) {
      return isGroupMember;
    }

    // Submitting additionally requires the student role, so an instructor who is a group member
    // gets false; a null cm never reaches getRole because the membership check already returned
    // false.
    return (isGroupMember) && (CourseMembership.Role.STUDENT.equals(cm.getRole()))? true : false;
  }
  public void persistGroupAssignment(Content content, OutcomeDefinition outcomeDefinition, List<Id> assignGroupIds, List<Id> unAssignGroupIds, AssignmentEventHandler.Operation operation) throws PersistenceException, ValidationException {
    Content oldContent = null;
    OutcomeDefinition oldOutcomeDefinition = null;
    // Only for MODIFY are the previous grade column and content loaded, before anything is saved,
    // so the event handler can compare old and new values.
    if ((operation != null) && (operation == AssignmentEventHandler.Operation.MODIFY)) {
      oldOutcomeDefinition = getOutcomeDefinition(content.getId());
      oldContent = AssignmentManagerFactory.getInstance().getContent(outcomeDefinition);
    }
    content.setIsGroupContent(true);
    // The content is saved first so its id exists when it is linked to the outcome definition on
    // the next line.
    ContentDbPersister.Default.getInstance().persist(content);
    outcomeDefinition.setContentId(content.getId());
    outcomeDefinition.setScoreProviderHandle(ScoreProviderStrings.ASSIGNMENT);
    OutcomeDefinitionDbPersister.Default.getInstance().persist(outcomeDefinition);

    // Assign runs before unassign, so a group present in both lists ends up unassigned or deleted.
    // Both lists must be non-null because their sizes are read below.
    assignToGroups(content.getId(), assignGroupIds);
    unassignGroups(content.getId(), unAssignGroupIds);
    if ((assignGroupIds.size() != 0) || (unAssignGroupIds.size() != 0)) {
      this.groupIdsChanged = true;
    }
    AssignmentEventManager.handleAssignmentOperation(operation, content, outcomeDefinition, oldContent, oldOutcomeDefinition, true, this.groupIdsChanged);
  }

  public void assignToGroups(Id contentId, List<Id> groupIds) {
    for (Id groupId : groupIds)
      assignToGroup(contentId, groupId);
  }

  /**
   * Reuses an existing record, reactivating it if it was unassigned, or else creates one. The
   * group name is set only on new records. If the group itself no longer exists, null is returned
   * and nothing is saved.
   */
  public GroupAssignment assignToGroup(Id contentId, Id groupId)
  {
    GroupAssignment groupAssignment = GroupAssignmentDAO.get().loadByGroupAndContent(contentId, groupId);

    Group group = null;
    try {
      group = GroupDbLoader.Default.getInstance().loadById(groupId);
    } catch (KeyNotFoundException e) {
      return null;
    } catch (PersistenceException e) {
      throw new RuntimeException(e);
    }

    if (groupAssignment == null) {
      groupAssignment = new GroupAssignment();
      groupAssignment.setContentId(contentId);
      groupAssignment.setGroupId(groupId);
      groupAssignment.setAssigned(true);
      groupAssignment.setGroupName(group.getTitle());
    }
    else if (!groupAssignment.isAssigned()) {
      groupAssignment.setAssigned(true);
    }
    // Saved even when the record was already assigned and unchanged.
    GroupAssignmentDAO.get().persist(groupAssignment);
    return groupAssignment;
  }

  public void unassignGroups(Id contentId, List<Id> groupIds)
  {
    for (Id groupId : groupIds)
      unassignGroup(contentId, groupId);
  }

  /**
   * Does nothing when no record links this group and content.
   */
  public void unassignGroup(Id contentId, Id groupId)
  {
    GroupAssignment groupAssignment = GroupAssignmentDAO.get().loadByGroupAndContent(contentId, groupId);
    if (groupAssignment == null) {
      return;
    }

    unassignGroup(groupAssignment);
  }

  public void unassignGroup(Id groupAssignmentId) {
    GroupAssignment groupAssignment = GroupAssignmentDAO.get().loadById(groupAssignmentId);
    if (groupAssignment == null) {
      return;
    }

    unassignGroup(groupAssignment);
  }

  /**
   * Attempts are removed before hasAttempts is checked, so only attempts left after that removal
   * keep the record alive as unassigned; otherwise the row is deleted. Any failure while removing
   * attempts aborts the operation as a RuntimeException.
   */
  private void unassignGroup(GroupAssignment groupAssignment)
  {
    GroupAttemptManager groupAttemptManager = GroupAttemptManagerFactory.getInstanceNoTransaction();
    try {
      groupAttemptManager.removeUnsubmittedAttempts(groupAssignment.getId());
    } catch (Exception e) {
      throw new RuntimeException(e);
    }

    if (groupAssignment.hasAttempts()) {
      groupAssignment.setAssigned(false);
      GroupAssignmentDAO.get().persist(groupAssignment);
    } else {
      GroupAssignmentDAO.get().deleteById(groupAssignment.getId());
    }
  }

  public List<GroupAssignment> getGroupAssignmentsByContent(Id contentId)
  {
    // Only assigned records; unassigned ones kept for their attempts are excluded.
    return GroupAssignmentDAO.get().loadByContent(contentId, false);
  }

  /**
   * Inner joins require the user's group membership to match courseMemId and the group to be
   * available and not a group set. The contentId filter applies to the assignment itself.
   * Assignments are built from their own mapping, with one object per joined row.
   */
  public List<GroupAssignment> getByCourseMembership(Id contentId, Id courseMemId)
  {
    DbObjectMap groupAssignMap = AnnotationMappingFactory.getMap(GroupAssignment.class);
    SimpleJoinQuery query = new SimpleJoinQuery(groupAssignMap, "ga");
    SimpleJoinQuery.Join groupMemJoin = query.addJoin(SimpleJoinQuery.JoinType.Inner, GroupMembershipDbMap.MAP, "gm", "groupId", "groupId", false);

    SimpleJoinQuery.Join groupJoin = query.addJoin(SimpleJoinQuery.JoinType.Inner, GroupDbMap.MAP, "g", "id", "groupId", false);

    groupJoin.getCriteria().add(groupJoin.getCriteria().equal("isAvailable", Boolean.valueOf(true)));
    groupJoin.getCriteria().add(groupJoin.getCriteria().equal("isGroupSet", Boolean.valueOf(false)));

    groupMemJoin.getCriteria().add(groupMemJoin.getCriteria().equal("courseMembershipId", courseMemId));

    query.getCriteria().add(query.getCriteria().equal("contentId", contentId));

    query.setSingleObject(true);
    DAOSupport<GroupAssignment> daoSupport = new DAOSupport(groupAssignMap);
    return daoSupport.loadList(query);
  }

  /**
   * Starts from the course's available groups keyed by id and removes those with an assigned
   * record for this content. For example, with groups A, B and C and only A assigned, the result
   * is B and C, in HashMap order. A group whose record is merely flagged unassigned still appears.
   * A load failure yields an empty list.
   */
  public List<Group> getUnassignedGroupsByCourseContent(Id contentId, Id courseId)
  {
    try {
      GroupDbLoader groupLoader = GroupDbLoader.Default.getInstance();
      List<Group> allAvailableGroups = groupLoader.loadAvailableByCourseId(courseId);
      Map availGroupMap = new HashMap();
      for (Group group : allAvailableGroups) {
        availGroupMap.put(group.getId(), group);
      }
      List<GroupAssignment> assignedGroupAssigns = getGroupAssignmentsByContent(contentId);
      for (GroupAssignment groupAssign : assignedGroupAssigns) {
        if (availGroupMap.containsKey(groupAssign.getGroupId())) {
          availGroupMap.remove(groupAssign.getGroupId());
        }
      }
      return new ArrayList(availGroupMap.values());
    }
    catch (PersistenceException e) {
    }return new ArrayList();
  }

  public void unassignGroupFromAllContent(Id courseGroupId)
  {
    // Each record of the group, assigned or not, goes through the same
    // remove-attempts-then-flag-or-delete rule.
    for (GroupAssignment groupAssignment : GroupAssignmentDAO.get().loadByGroup(courseGroupId))
      unassignGroup(groupAssignment);
  }

  public void removeGroupAssignmentsAndGroupAttempts(Id contentId)
  {
    // Removes every attempt of each assignment on the content; the assignment records themselves
    // are left in place.
    GroupAttemptManager groupAttemptManager = GroupAttemptManagerFactory.getInstanceNoTransaction();
    try {
      for (GroupAssignment groupAssignment : GroupAssignmentDAO.get().loadByContent(contentId))
        groupAttemptManager.removeAllAttempts(groupAssignment.getId());
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  public List<Content> getLiteContentByGroupAndUser(Id groupId, Id userId) {
  
    try
    {
      // Runs a named external query with groupId and userId bound and maps the rows through the
      // base content map. Any failure is logged and rethrown as PersistenceRuntimeException.
      ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect("group/groupcontent/load.availgroupcontent.module");

      query.addMap(ContentDbMap.BASE_MAP);
      query.setValue("groupId", groupId);
      query.setValue("userId", userId);
      PersistenceServiceFactory.getInstance().getDbPersistenceManager().runDbQuery(query);

      QueryLoader<Content> cqLoader = new QueryLoader();
      return cqLoader.getResults(query);
    } catch (Exception e) {
      LogServiceFactory.getInstance().logError("Could not load content by group and user", e);
      throw new PersistenceRuntimeException("", e);
    }
  }

  /**
   * An assignment without a Grade Center column has no attendance to update.
   */
  public void updateGradeCenterAttendanceOnGroupEnrollmentChange(Id groupId)
  {
    // Covers every record of the group, assigned or not, and syncs attendance on each assignment's
    // grade column.
    for (GroupAssignment groupAssignment : GroupAssignmentDAO.get().loadByGroup(groupId))
    {
      try
      {
        OutcomeDefinition outcomeDefinition = getOutcomeDefinition(groupAssignment.getContentId());
        GradebookManagerFactory.getInstance().syncAttendanceWithGroup(outcomeDefinition.getId(), groupId);
      }
      catch (KeyNotFoundException e)
      {
        // no grade column for this assignment
      }
      catch (PersistenceException e)
      {
        // Any other persistence failure stops the loop; assignments already processed stay synced.
        throw new PersistenceRuntimeException(e);
      }
    }
  }

  /**
   * Throws KeyNotFoundException when the content has no outcome definition, which callers use to
   * detect assignments without a grade column.
   */
  private static OutcomeDefinition getOutcomeDefinition(Id contentId)
    throws KeyNotFoundException, PersistenceException
  {
    return OutcomeDefinitionDbLoader.Default.getInstance().loadByContentId(contentId);
  }
}

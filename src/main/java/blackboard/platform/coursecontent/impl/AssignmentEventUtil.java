package blackboard.platform.coursecontent.impl;

import blackboard.data.IdentifiableUtil;
import blackboard.data.content.Content;
import blackboard.data.course.CourseMembership;
import blackboard.data.course.GroupMembership;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.impl.CourseMembershipDAO;
import blackboard.persist.course.impl.GroupDAO;
import blackboard.persist.course.impl.GroupMembershipDAO;
import blackboard.platform.gradebook2.AttemptManager;
import blackboard.platform.gradebook2.AttemptManagerFactory;
import blackboard.platform.gradebook2.DelegatedGrader;
import blackboard.platform.gradebook2.DelegatedGrader.GraderType;
import blackboard.platform.gradebook2.DelegatedGraderGroup;
import blackboard.platform.gradebook2.DelegatedGraderUser;
import blackboard.platform.gradebook2.GradableItem;
import blackboard.platform.gradebook2.GroupAttempt;
import blackboard.platform.gradebook2.impl.AttemptDAO;
import blackboard.platform.gradebook2.impl.LimitedGraderUtil;
import blackboard.util.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Turns changes in an assignment's delegated grading settings into add and remove grader events.
 * All methods are static and keep no state.
 */
public class AssignmentEventUtil
{
  /**
   * Creates add/remove grader events for an assignment whose delegated grading settings changed.
   * 
   * For each current grader the new grader type is compared with the old one and the
   * appropriate add/remove grader events are fired.
   * 
   * @param content
   *          The assignment's content object
   * @param isGroupAssignment
   *          Whether the current gradable item is a group assignment
   * @param gradableItem
   *          The gradable item after the edit
   * @param oldGradableItem
   *          The gradable item before the edit
   * @throws PersistenceException
   */
  public static void updateAssignmentNotificationForDelegateGrading(Content content, boolean isGroupAssignment, GradableItem gradableItem,
      GradableItem oldGradableItem) throws PersistenceException
  {
    // No events go out for an unavailable item, a missing content object, a missing old item, or a
    // gradable item without a valid id.
    if (content == null || !Id.isValid(gradableItem.getId()) || oldGradableItem == null || !content.getIsAvailable())
    {
      return;
    }
    if (!gradableItem.isDelegatedGrading() && !oldGradableItem.isDelegatedGrading())
    {
      // No delegated grading before or after, so nothing changes for the graders
      return;
    }
    if (oldGradableItem.isDelegatedGrading() && !gradableItem.isDelegatedGrading())
    {
      // Delegated grading turned off: every grader now grades all attempts
      notifyAllGraders(content.getCourseId(), content, oldGradableItem, gradableItem, isGroupAssignment);
      return;
    }

    // Past the checks above, the new item always has delegated grading on. So this is true exactly
    // when the old item had it off.
    boolean delegatedTurnOn = false;

    if (!oldGradableItem.isDelegatedGrading() && gradableItem.isDelegatedGrading())
    {
      delegatedTurnOn = true;
    }

    // Old graders are indexed by id for matching against the current ones. A null or empty old set
    // gives an empty map.
    Set<DelegatedGrader> oldGraderList = oldGradableItem.getDelegatedGraders();
    Map<Id, DelegatedGrader> oldGraderMap = new HashMap<Id, DelegatedGrader>();

    if (!CollectionUtils.isEmpty(oldGraderList))
    {
      for (DelegatedGrader grader : oldGraderList)
      {
        oldGraderMap.put(grader.getId(), grader);
      }
    }

    Set<DelegatedGrader> current = gradableItem.getDelegatedGraders();
    // A null current grader set sends no events at all.
    if (current != null)
    {
      AssignmentEventManager assignmentEventManager = AssignmentEventManager.Factory.getInstance();

      for (DelegatedGrader grader : current)
      {
        GraderType oldGraderType = GraderType.ALL;  // Default to ALL, which is also the base when delegated grading was just turned on
        DelegatedGrader oldGrader = null;
        // When delegated grading is just turned on, old entries are ignored and oldGrader stays
        // null. A grader missing from the old map is likewise compared as if it had ALL.
        if (!delegatedTurnOn)
        {
          oldGrader = oldGraderMap.get(grader.getId());
          if (oldGrader != null)
          {
            oldGraderType = oldGrader.getType();
          }
        }
        // Old type by new type. An ALL grader already had every attempt, so moving away from ALL
        // only sends removes. Moving to NONE drops the grader from all attempts in one call.
        switch (oldGraderType) {
          // Previously ALL
          case ALL:
                  switch (grader.getType())
                  {
                    case ALL:
                      break;
                    case NONE:
                      assignmentEventManager.handleRemoveGraderFromAllAttempts(gradableItem.getId(), grader.getUserId());
                      break;
                    case RANDOM:
                      // The old side is forced to ALL. Removals are worked out per student because
                      // a RANDOM grader is assigned individual students.
                      sendNotificationsForRemove(grader, isGroupAssignment, gradableItem, oldGradableItem, true, true);
                      break;
                    case GROUPS:
                      // The old side is forced to ALL, while group assignments still compare
                      // groups rather than students.
                      sendNotificationsForRemove(grader, isGroupAssignment, gradableItem, oldGradableItem, false, true);
                      break;
                  }
                  break;
          // Previously GROUPS
          case GROUPS:
                    switch (grader.getType())
                    {
                      case ALL:
                        // Grader now grades all; send add events for the attempts not in the old set
                        sendNotificationForAdd(content, grader.getUserId(), isGroupAssignment, gradableItem, oldGradableItem, false);
                        break;
                      case NONE:
                        // Removing the grader from any/all who might be in the old set
                        assignmentEventManager.handleRemoveGraderFromAllAttempts(gradableItem.getId(), grader.getUserId());
                        break;
                      case RANDOM:
                        sendNotificationForAdd(content, grader.getUserId(), isGroupAssignment, gradableItem, oldGradableItem, false);
                        // Removals switch to individual mode because the new RANDOM set holds
                        // students, not groups.
                        sendNotificationsForRemove(grader, isGroupAssignment, gradableItem, oldGradableItem, true, false);
                       break;
                      case GROUPS:
                        // Two different steps...may be overlaps.
                        // 1.) fire add events per set in the currents
                        // 2.) fire remove events per set not the in current but in old

                        if (oldGrader != null)// Super safe...just in case
                        {
                          // Different sizes prove the group sets differ without comparing members.
                          if (oldGrader.getDelegatedGroups().size() != grader.getDelegatedGroups().size())
                          {
                            // Not the same size list, so the sets changed
                            sendNotificationForAdd(content, grader.getUserId(), isGroupAssignment, gradableItem, oldGradableItem, false);
                            sendNotificationsForRemove(grader, isGroupAssignment, gradableItem, oldGradableItem, false, false);
                          }
                          else
                          {
                            // Same size list..so must compare if actual sets are the same as well.
                            Set<DelegatedGraderGroup> newGroups = grader.getDelegatedGroups();
                            boolean sameGroupSet = true;
                            // Two sets of equal size where every old group is in the new set are
                            // equal, so checking one direction is enough.
                            for (DelegatedGraderGroup group : oldGrader.getDelegatedGroups())
                            {
                              if (!newGroups.contains(group))
                              {
                                sameGroupSet = false;
                                break;
                              }
                            }
                            if (!sameGroupSet)
                            {
                              // Changed the set mappings even the allocated groups to the course might in some cases be the same
                              sendNotificationForAdd(content, grader.getUserId(), isGroupAssignment, gradableItem, oldGradableItem, false);
                              sendNotificationsForRemove(grader, isGroupAssignment, gradableItem, oldGradableItem, false, false);
                            }
                          }
                        }

                        break;
                    }
                    break;
          // Previously None
          case NONE:
                    // A NONE grader had no attempts, so every change away from NONE only sends
                    // adds.
                    switch (grader.getType())
                    {
                      case ALL:
                        sendNotificationForAdd(content, grader.getUserId(), isGroupAssignment, gradableItem, oldGradableItem, false);
                        break;
                      case RANDOM:
                        sendNotificationForAdd(content, grader.getUserId(), isGroupAssignment, gradableItem, oldGradableItem, false);
                        break;
                      case NONE:
                        // None to None do nothing.
                        break;
                      case GROUPS:
                        sendNotificationForAdd(content, grader.getUserId(), isGroupAssignment, gradableItem, oldGradableItem, false);
                        break;
                    }
                    break;
          // Previously Random
          case RANDOM:
              switch (grader.getType())
              {
                case ALL:
                  sendNotificationForAdd(content, grader.getUserId(), isGroupAssignment, gradableItem, oldGradableItem, false);
                  // No remove needed...
                  break;
                case RANDOM:
                  sendNotificationForAdd(content, grader.getUserId(), isGroupAssignment, gradableItem, oldGradableItem, false);
                  // The assigned students may differ even though the type is unchanged, so both
                  // adds and removes are sent, per student.
                  sendNotificationsForRemove(grader, isGroupAssignment, gradableItem, oldGradableItem, true, false);
                  break;
                case NONE:
                  assignmentEventManager.handleRemoveGraderFromAllAttempts(gradableItem.getId(), grader.getUserId());
                  break;
                case GROUPS:
                  sendNotificationForAdd(content, grader.getUserId(), isGroupAssignment, gradableItem, oldGradableItem, false);
                  // Removals stay in individual mode because the old RANDOM set held students.
                  sendNotificationsForRemove(grader, isGroupAssignment, gradableItem, oldGradableItem, true, false);
                  break;
              }
              break;
        }
      }
    }
  }

  /**
   * Delegated grading was turned off, so every grader now grades all attempts. Sends the add grader
   * events for all graders in the course, except those who already had ALL.
   * 
   * @param courseId
   * @param content
   * @param oldGradableItem
   * @param currentGradableItem
   * @param isGroupAssignment
   * @throws PersistenceException
   */
  private static void notifyAllGraders(Id courseId, Content content, GradableItem oldGradableItem, GradableItem currentGradableItem, boolean isGroupAssignment)
      throws PersistenceException
  {
    List<CourseMembership> graderList = LimitedGraderUtil.getAllGraders(courseId);
    for (CourseMembership grader : graderList)
    {
      DelegatedGrader dg = getDelegatedGraderByGrader(oldGradableItem.getDelegatedGraders(), grader.getUserId());
      if (dg == null || dg.getType().equals(GraderType.ALL))
      {
        // Skip grader with ALL perms or no old entry (counted as ALL), nothing changes for them
        continue;
      }
      // forceSendToAll passes ALL as the grader's new type to the attempt lookup, because the new
      // item has no delegated types any more.
      sendNotificationForAdd(content, grader.getUserId(), isGroupAssignment, currentGradableItem, oldGradableItem, true);
    }
  }

  /**
   * Sends add grader events for the attempts the grader gains compared with the old gradable item.
   * 
   * The students or groups of the old configuration are collected and the attempt manager returns
   * the attempts that were added for the grader.
   */
  private static void sendNotificationForAdd(Content content, Id currentUserId, boolean isGroupAssignment, GradableItem gradableItem, GradableItem oldGradableItem,
      boolean forceSendToAll)
  {

    AttemptManager attemptManager = AttemptManagerFactory.getInstance();
    AssignmentEventManager assignmentEventManager = AssignmentEventManager.Factory.getInstance();
    //For Group Assignments with a random distribution, the students are handled individually.
    //This flag is set to treat this as an independent assignment in this code.
    boolean isGroupRandomSetCase = (isGroupAssignment && (isRandomDelegatedGrading(gradableItem, currentUserId) || isRandomDelegatedGrading(oldGradableItem, currentUserId)));

    // The old item's ids for this grader. In the random group case these are course user ids even
    // on a group assignment.
    List<Id> originalList = getCourseUserOrGroupIdFromGradableItem(oldGradableItem, currentUserId, isGroupAssignment, null, isGroupRandomSetCase);

    if (isGroupAssignment && !isGroupRandomSetCase)
    {
      // Get the list of affected group attempts for this add
      List<GroupAttempt> groupAttempts = attemptManager.getIncrementalGroupAttemptListForGraderAndGradableItem(currentUserId, originalList, gradableItem, forceSendToAll ? GraderType.ALL
          : null);
      assignmentEventManager.handleAddGraderForGroupAssignmentAttempt(content, gradableItem, currentUserId, groupAttempts);
    }
    else
    {
      /* treat this as an independent grader */
      Set<Id> addedAttemptDetailIds = attemptManager.getIncrementalAttemptIdsForGraderAndGradableItem(currentUserId, originalList, gradableItem, forceSendToAll ? GraderType.ALL : null);
      // Stays null outside the random group case, and is handed on as null.
      Set<Id> unchangedAttemptDetailIds = null;
      // In the random group case, also collect the attempts of students who are in both the old and the current list.
      if (isGroupRandomSetCase)
      {
        unchangedAttemptDetailIds = new HashSet<Id>();
        List<Id> currentList = getCourseUserOrGroupIdFromGradableItem(gradableItem, currentUserId, isGroupAssignment, forceSendToAll ? GraderType.ALL : null, isGroupRandomSetCase);
        // Keeps only students in both lists. For example, old {a,b,c} and current {b,c,d} leave
        // {b,c}, whose attempts are reported as unchanged.
        currentList.retainAll(originalList);
        List<Id> attempts = AttemptDAO.get().getAttemptIdsByStudentMembershipsAndColumn(currentList, gradableItem.getId(), true);
        unchangedAttemptDetailIds.addAll(attempts);
      }
      assignmentEventManager.handleAddGraderForAssignmentAttempt(content, oldGradableItem, currentUserId, addedAttemptDetailIds, unchangedAttemptDetailIds);
    }
  }

  /**
   * Lists the ids a grader covers on an item. These are group ids for a group assignment, and
   * course membership ids otherwise or when forceAsIndividual is set. forceGraderType overrides
   * the grader's own type. NONE gives an empty list. With delegated grading off, every group or
   * student of the course is listed whatever the grader.
   */
  private static List<Id> getCourseUserOrGroupIdFromGradableItem(GradableItem gradableItem, Id graderId, boolean isGroupAssignment, GraderType forceGraderType,
      boolean forceAsIndividual)
  {
    GroupDAO groupdao = GroupDAO.get();
    List<Id> retIdList = new ArrayList<Id>();
    if (gradableItem.isDelegatedGrading())
    {
      DelegatedGrader grader = getDelegatedGraderByGrader(gradableItem.getDelegatedGraders(), graderId);
      GraderType currentType = forceGraderType != null ? forceGraderType : grader.getType();

      if (isGroupAssignment && !forceAsIndividual)
      {
        switch (currentType)
        {
          case ALL:
            retIdList = IdentifiableUtil.convertObjectListToIdList(groupdao.loadByCourseId(gradableItem.getCourseId()));
            break;
          case GROUPS:
            for (DelegatedGraderGroup dg : grader.getDelegatedGroups())
            {
              retIdList.add(dg.getGroupId());
            }
            break;
          case RANDOM:
            for (DelegatedGraderUser dgu : grader.getDelegatedUsers())
            {
              retIdList.add(dgu.getCourseUserId());
            }
            break;
        }
      } // End is Group Assignment
      else
      {
        switch (currentType)
        {
          case ALL:
            retIdList = IdentifiableUtil.convertObjectListToIdList(CourseMembershipDAO.get().loadByCourseIdAndRole(gradableItem.getCourseId(), CourseMembership.Role.STUDENT, false));
            break;
          case GROUPS:
            List<Id> groupIdList = new ArrayList<Id>();
            for (DelegatedGraderGroup dg : grader.getDelegatedGroups())
            {
              groupIdList.add(dg.getGroupId());
            }

            // An empty group list skips the membership lookup and leaves the result empty.
            if (groupIdList.size() > 0)
            {
              List<Id> courseIdList = new ArrayList<Id>();

              courseIdList.add(gradableItem.getCourseId());

              // Only memberships within this item's course are loaded for the listed groups.
              List<GroupMembership> gmList = GroupMembershipDAO.get().loadByGroupIdAndCourseId(groupIdList, courseIdList);

              for (GroupMembership gs : gmList)
              {
                retIdList.add(gs.getCourseMembershipId());
              }
            }

            break;
          case RANDOM:
            for (DelegatedGraderUser dgu : grader.getDelegatedUsers())
            {
              retIdList.add(dgu.getCourseUserId());
            }
            break;
        }
      }
    }
    else
    {
      // No grading restriction then just get the all list
      if (isGroupAssignment)
      {
        retIdList = IdentifiableUtil.convertObjectListToIdList(GroupDAO.get().loadByCourseId(gradableItem.getCourseId()));
      }
      else
      {
        retIdList = IdentifiableUtil.convertObjectListToIdList(CourseMembershipDAO.get().loadByCourseIdAndRole(gradableItem.getCourseId(), CourseMembership.Role.STUDENT, false));
      }

    }

    return retIdList;
  }

  /**
   * Returns the first grader whose user id matches, or null when none matches.
   */
  private static DelegatedGrader getDelegatedGraderByGrader(Set<DelegatedGrader> delegatedGraderList, Id graderUserId)
  {
    DelegatedGrader g = null;
    for (DelegatedGrader grader : delegatedGraderList)
    {
      if (grader.getUserId().equals(graderUserId))
      { // Takes the first match; duplicate graders would indicate inconsistent data
        g = grader;
        break;
      }
    }

    return g;
  }

  /**
   * Sends remove events for the attempts the grader no longer has. forceDeleteFromAll takes the
   * old side as ALL. forceIndividualAssignmentMode lists students instead of groups and removes
   * per attempt rather than per group attempt.
   */
  private static void sendNotificationsForRemove(DelegatedGrader grader, boolean isGroupAssignment, GradableItem gradableItem, GradableItem oldGradableItem,
      boolean forceIndividualAssignmentMode, boolean forceDeleteFromAll)
  {
    AttemptManager attemptManager = AttemptManagerFactory.getInstance();
    AssignmentEventManager assignmentEventManager = AssignmentEventManager.Factory.getInstance();

    // The students or groups of the old configuration; the attempt manager compares them with the current configuration
    List<Id> originalList = getCourseUserOrGroupIdFromGradableItem(oldGradableItem, grader.getUserId(), isGroupAssignment, forceDeleteFromAll ? GraderType.ALL : null,
        forceIndividualAssignmentMode);

    if (isGroupAssignment && !forceIndividualAssignmentMode)
    {
      List<Id> groupAttemptIdList = IdentifiableUtil.convertObjectListToIdList(attemptManager.getRemovedGroupAttemptListForGraderAndGradableItem(grader.getUserId(), originalList,
          gradableItem));
      // Collecting into a set drops any repeated group attempt ids.
      Set<Id> groupAttemptIdSet = new HashSet<Id>();

      groupAttemptIdSet.addAll(groupAttemptIdList);

      // Send remove notifications for the group attempts the grader no longer has access to
      assignmentEventManager.handleRemoveGraderFromSomeGroupAttempts(gradableItem.getId(), grader.getUserId(), groupAttemptIdSet);
    }
    else
    {
      // Send remove notifications for the attempts the grader no longer has access to
      Set<Id> attemptIdSet = attemptManager.getRemovedAttemptIdsForGraderAndGradableItem(grader.getUserId(), originalList, gradableItem);

      assignmentEventManager.handleRemoveGraderFromSomeAttempts(gradableItem.getId(), grader.getUserId(), attemptIdSet);
    }
  }

  /**
   * Whether the grader's delegated grader type is RANDOM.
   * @param gradableItem
   * @param graderUserId
   * @return true if delegated grading is on and the grader's type is RANDOM
   */
  private static boolean isRandomDelegatedGrading(GradableItem gradableItem, Id graderUserId)
  {
    // False whenever delegated grading is off on the item, whatever type the grader had.
    boolean isRandomSet = false;
    if (gradableItem.isDelegatedGrading())
    {
      DelegatedGrader currentDelegatedGrader = getDelegatedGraderByGrader(gradableItem.getDelegatedGraders(), graderUserId);
      if (currentDelegatedGrader.getType().equals(DelegatedGrader.GraderType.RANDOM))
      {
        isRandomSet = true;
      }
    }
    return isRandomSet;
  }

}

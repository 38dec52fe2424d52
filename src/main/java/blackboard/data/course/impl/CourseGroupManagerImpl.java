/*
 * Saves course groups and group sets and keeps their tool rows, sign-up sheets, memberships,
 * blogs, journals and notification recipients in step with them. Most writes go through
 * persistCoreGroupAttributes, which stores the group row, replaces its tool and sign-up sheet
 * rows, and creates or updates the blog and journal for new rows and existing plain groups. A new
 * set is persisted before its children, so getNewGroupForSet can copy the set's id into each
 * child. Before old memberships are deleted, updateGroupNotifications compares them with the new
 * enrollment set so recipients can be added or removed. Course-wide flags for student group
 * creation and modification live in the course registry.
 */
package blackboard.data.course.impl;

import blackboard.data.course.AvailableGroupTool;
import blackboard.data.course.Course;
import blackboard.data.course.CourseGroupManager;
import blackboard.data.course.CourseMembership;
import blackboard.data.course.Group;
import blackboard.data.course.GroupMembership;
import blackboard.data.course.GroupSignUpSheet;
import blackboard.data.course.GroupUpdate;
import blackboard.data.course.RandomEnrollmentOption;
import blackboard.data.registry.CourseRegistryUtil;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.course.CourseMembershipDbLoader;
import blackboard.persist.course.impl.AvailableGroupToolDAO;
import blackboard.persist.course.impl.GroupDAO;
import blackboard.persist.course.impl.GroupMembershipDAO;
import blackboard.persist.course.impl.GroupSignUpSheetDAO;
import blackboard.platform.blog.Blog;
import blackboard.platform.blog.BlogManagerFactory;
import blackboard.platform.blog.impl.BlogDAO;
import blackboard.platform.coursecontent.GroupAssignmentManagerFactory;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.filesystem.manager.GroupFileManager;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.modulepage.GroupModulePageManagerFactory;
import blackboard.platform.nautilus.service.internal.InternalNotificationStoreManager;
import blackboard.platform.nautilus.service.internal.InternalNotificationStoreManagerFactory;
import blackboard.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This class is the implementation of CourseGroupManager.
 */
public class CourseGroupManagerImpl implements CourseGroupManager {
  /** Course setting param: Allow student to create group */
  private static final String ALLOW_STUDENT_CREATE_GROUP = "allow_student_create_group";
  
  /** Course setting param: Allow student to modify group */
  private static final String ALLOW_STUDENT_MODIFY_GROUP = "allow_student_modify_group";

  /**
   * @see CourseGroupManager#persistGroup(Group)
   */
  @Override
  public void persistGroup(Group group) {
    // Plain groups are saved directly. A set with a valid primary key goes through updateGroupSet;
    // a new set goes through createGroupSet with zero children.
    if (!group.isGroupSet()) {
      persistCoreGroupAttributes(group);

      // A module page is created only while the group has no set tab id.
      if (group.getTabId() == null || !group.getTabId().isSet()) {
        GroupModulePageManagerFactory.getInstance().createPage(group);
      }
    } else if (Id.isValidPkId(group.getId())) {
      updateGroupSet(group);
    } else {
      createGroupSet(group, 0);
    }
  }

  /**
   * @see CourseGroupManager#createGroupSet(Group, int)
   */
  @Override
  public List<Group> createGroupSet(Group group, int numberOfGroups) {
    // The caller must pass a set with no id yet; existing sets go through persistGroup instead.
    if (!group.isGroupSet()) {
      throw new IllegalArgumentException("The group is not set as a group set");
    }

    if (Id.isValidPkId(group.getId())) {
      throw new IllegalArgumentException("The group is not a new group, id is:"
          + group.getId().toExternalString());
    }

    // The set must be persisted first so that its id exists for getNewGroupForSet to copy into
    // each child's set id.
    persistCoreGroupAttributes(group);
    List<Group> groupsInSet = new ArrayList<Group>();
    String groupBaseTitle = group.getTitle();
    // The title is trimmed to 250 characters before the space and number are added. For example, a
    // 260-character title keeps its first 250 characters and becomes that text plus " 1", " 2",
    // and so on.
    if (groupBaseTitle.length() > 250) {
      groupBaseTitle = groupBaseTitle.substring(0, 250);
    }

    for (int i = 0; i < numberOfGroups; i++) {
      // Child names use a one-based index, so a set titled "Team" with numberOfGroups 3 gets "Team
      // 1", "Team 2" and "Team 3". Zero or a negative count returns an empty list with only the
      // set saved.
      String groupName = groupBaseTitle + ' ' + (i + 1);

      Group groupInSet = getNewGroupForSet(group, groupName);
      persistCoreGroupAttributes(groupInSet);

      groupsInSet.add(groupInSet);
    }

    return groupsInSet;
  }

  /**
   * Creates a group for an existing set.
   * 
   * @param rootGroup
   *          The parent group set.
   * @return The new group.
   */
  private Group getNewGroupForSet(Group rootGroup, String groupName) {
    // Builds an unsaved child that copies the set's course, tools, description, enrollment limit,
    // sign-up options and availability. The caller must persist it, and the set must already have
    // an id.
    Group groupInSet = new Group();
    groupInSet.setSetId(rootGroup.getId());
    groupInSet.setCourseId(rootGroup.getCourseId());
    groupInSet.addAvailableTool(rootGroup.getAvailableTools());
    groupInSet.setTitle(groupName);
    groupInSet.setDescription(rootGroup.getDescription());
    groupInSet.setMaximumEnrollment(rootGroup.getMaximumEnrollment());
    groupInSet.setCustomizable(rootGroup.isCustomizable());
    groupInSet.setSelfEnrolledAllowed(rootGroup.isSelfEnrolledAllowed());
    groupInSet.setShowSignUp(rootGroup.isShowSignUp());
    groupInSet.setSignUpOnly(rootGroup.isSignUpOnly());
    groupInSet.setGroupSet(false);
    groupInSet.setIsAvailable(rootGroup.getIsAvailable());
    return groupInSet;
  }

  /**
   * Persists the group set, syncs its groups to it and persists
   * the blogs and journals of those groups.
   * 
   * @param group
   */
  private void updateGroupSet(Group group) {
    // The set's own row and tools are saved before syncGroupsToGroupSet runs for its id.
    persistCoreGroupAttributes(group);

    GroupDAO.get().syncGroupsToGroupSet(group.getId());

    // The tool flags are read from the set, not from each child, and they decide whether every
    // child's blog or journal is created or has its availability refreshed.
    boolean blogEnabled = enabledBlogJournalTool(group, false);
    boolean journalEnabled = enabledBlogJournalTool(group, true);
    for (Group subGroup : GroupDAO.get().loadGroupSetList(group.getId())) {
      if (blogEnabled) {
        persistBlog(subGroup);
      }
      if (journalEnabled) {
        persistJournal(subGroup);
      }
    }
  }

  /**
   * Creates and persists a blog journal.
   * 
   * @param group
   *          The group to create a blog for.
   * @param isJournal
   *          true if the blog is a journal. false for standard blog.
   */
  private void persistBlogJournal(Group group, boolean isJournal) {
    // Both blogs and journals are Blog rows; isJournal picks which kind newGroupBlog builds.
    Blog blog = Blog.newGroupBlog(group, isJournal);

    BlogDAO.get().persist(blog);
  }

  /**
   * Creates and persists a blog. If a blog already exists, then
   * adjusts its availability.
   * 
   * @param group persisted group
   * 
   */
  private void persistBlog(Group group) {
    // Regular groups, and sets that are also flagged as in a set, get a blog. Other sets are
    // skipped.
    if (!group.isGroupSet() || group.isInGroupSet()) {
      BlogDAO bDAO = BlogDAO.get();
      Blog blog = bDAO.loadByGroupId(group.getId(), false);
      if (blog == null) {
        persistBlogJournal(group, false);
      } else {
        // Self-enrolled, sign-up-only groups always get a hidden blog. Otherwise the blog follows
        // the group's availability.
        if (group.isSelfEnrolledAllowed() && group.isSignUpOnly()) {
          blog.setIsAvailable(false);
        } else {
          blog.setIsAvailable(group.getIsAvailable());
        }

        bDAO.persist(blog);
      }
    }
  }

  /**
   * Creates and persists a journal. If a journal already exists, then
   * adjusts the availability.
   * 
   * @param group persisted group
   * 
   */
  private void persistJournal(Group group) {
    // As in persistBlog, a group set gets a journal only when it is also flagged as in a set.
    if (group.isGroupSet() && !group.isInGroupSet()) {
      return;
    }
    // The lookup passes true to find the journal rather than the standard blog.
    BlogDAO bDAO = BlogDAO.get();
    Blog blog = bDAO.loadByGroupId(group.getId(), true);
    if (blog == null) {
      persistBlogJournal(group, true);
    } else {
      if (group.isSelfEnrolledAllowed() && group.isSignUpOnly()) {
        blog.setIsAvailable(false);
      } else {
        blog.setIsAvailable(group.getIsAvailable());
      }
      bDAO.persist(blog);
    }
  }

  /**
   * @see blackboard.data.course.CourseGroupManager#addGroupToSet(Id)
   */
  @Override
  public void addGroupToSet(Id groupSetId) {
    // A missing set falls through to the catch below and the call does nothing. A row that exists
    // but is not a set is rejected.
    try {
      Group groupSet = GroupDAO.get().loadById(groupSetId);
      if (!groupSet.isGroupSet()) {
        throw new IllegalArgumentException("Specified group is not a group set "
            + groupSetId.toExternalString());
      }

      Set<String> groupNames = new HashSet<String>();

      List<Group> subGroupList = GroupDAO.get().loadGroupSetList(groupSetId);
      for (Group subGroup : subGroupList) {
        groupNames.add(subGroup.getTitle());
      }

      int i = 0;
      // Naming starts from the set's reported size and counts up until the name is unused. For
      // example, with size 3 and children "Team 2", "Team 3" and "Team 4", it tries "Team 3" and
      // "Team 4" before settling on "Team 5".
      String newGroupName = groupSet.getTitle() + ' ' + (groupSet.getGroupSetSize() + i);
      while (groupNames.contains(newGroupName)) {
        newGroupName = groupSet.getTitle() + ' ' + (groupSet.getGroupSetSize() + ++i);
      }
      Group newGroup = getNewGroupForSet(groupSet, newGroupName);
      persistCoreGroupAttributes(newGroup);
    } catch (KeyNotFoundException kx) {
      // The group set doesn't exist; nothing to add to.
    }
  }
  
  @Override
  public Collection<Group> createGroupSetWithRandomEnrollment(Group groupSet,
      RandomEnrollmentOption randomOption) {
    try {
      // Only course members with the student role are placed, and their count decides how many
      // groups the option asks for.
      List<CourseMembership> students = CourseMembershipDbLoader.Default.getInstance()
          .loadByCourseIdAndRole(groupSet.getCourseId(), CourseMembership.Role.STUDENT);
      List<Group> groups = createGroupSet(groupSet,
          randomOption.getNumOfGroupsToCreate(students.size()));
      
      // Shuffling the loaded list is what makes the enrollment random; groups then take students
      // in this shuffled order.
      Collections.shuffle(students);

      int numPerGroups = randomOption.getNumOfMembersPerGroup(students.size());
      int numOfStudentsInGroup = 0;
      // Group g takes shuffled students g*n through g*n+n-1, where n is numPerGroups. For example,
      // with 10 students, 3 groups and 3 per group, indices 0 to 8 are placed and index 9 is left
      // over.
      for (int groupIndex = 0; groupIndex < groups.size(); groupIndex++) {
        for (int i = 0; i < numPerGroups; i++) {
          enrollInGroup(groups.get(groupIndex).getId(), students.get(groupIndex * numPerGroups + i).getId());
          numOfStudentsInGroup++;
        }
      }
      
      if (numOfStudentsInGroup != students.size()) {
        // DISTRIBUTE gives one leftover each to groups 0, 1 and onward. In the example, student 9
        // joins the first group. EXTRA_GROUP saves one more child, "Team 4", and puts every
        // leftover there. Any other option leaves the leftovers unenrolled.
        if (randomOption.getReminderOption() == RandomEnrollmentOption.ReminderOption.DISTRIBUTE) {
          for ( int i = 0; numOfStudentsInGroup + i < students.size(); i++) {
            enrollInGroup(groups.get(i).getId(), students.get(numOfStudentsInGroup + i).getId());
          }
        } else if (randomOption.getReminderOption() == RandomEnrollmentOption.ReminderOption.EXTRA_GROUP) {
          Group extraGroup = getNewGroupForSet(groupSet, groupSet.getTitle()
              + ' ' + (groups.size() + 1));
          persistCoreGroupAttributes(extraGroup);
          groups.add(extraGroup);
          for (int i = numOfStudentsInGroup; i < students.size(); i++) {
            enrollInGroup(extraGroup.getId(), students.get(i).getId());
          }
        }
      }
      return groups;
    } catch (KeyNotFoundException kx) {
      // Checked load failures are rethrown unchecked so the transactional caller sees them.
      throw new RuntimeException(kx);
    } catch (PersistenceException px) {
      throw new RuntimeException(px);
    }
  }
  
  /**
   * The stored link is to the course membership id, not to a user id.
   */
  private void enrollInGroup(Id groupId, Id memberId) {
    GroupMembership groupMembership = new GroupMembership();
    groupMembership.setGroupId(groupId);
    groupMembership.setCourseMembershipId(memberId);
    GroupMembershipDAO.get().persist(groupMembership);
  }
  
  @Override
  public void persistGroupAvailabilityAttributes(Group group) {
    // Only the availability-related columns are updated. The blog and journal are then created or
    // have their visibility refreshed, and a set also pushes its availability to its children.
    GroupDAO.get().partialUpdate(group);

    if (enabledBlogJournalTool(group, false)) {
      persistBlog(group);
    }
    if (enabledBlogJournalTool(group, true)) {
      persistJournal(group);
    }

    if (group.isGroupSet()) {
      GroupDAO.get().syncGroupsToGroupSetAvailabiltiy(group.getId());
    }
  }

  /**
   * Returns whether the blog or journal tool is enabled.
   * 
   * @param group
   *          The group with the tool settings.
   * @param isJournal
   *          Whether to check for journal.
   * @return True for enabled, false for disabled.
   */
  boolean enabledBlogJournalTool(Group group, boolean isJournal) {
    // Tool handles are compared as exact strings: "journal" enables the journal and "blogs"
    // enables the blog. An empty tool list enables neither.
    List<AvailableGroupTool> selectedTools = group.getAvailableTools();
    Set<String> selectedToolHandles = new HashSet<String>();
    for (AvailableGroupTool availTool : selectedTools) {
      selectedToolHandles.add(availTool.getApplicationHandle());
    }

    if (isJournal && selectedToolHandles.contains("journal")) {
      return true;
    } else if (!isJournal && selectedToolHandles.contains("blogs")) {
      return true;
    }

    return false;
  }

  /**
   * Persist the core data of a group
   * @param group
   */
  private void persistCoreGroupAttributes(Group group) {
    AvailableGroupToolDAO toolDAO = AvailableGroupToolDAO.get();

    // Existing groups lose their tool rows here and get them back in the loop below, so the stored
    // tools match the group's current list exactly.
    if (Id.isValidPkId(group.getId())) {
      toolDAO.deleteByGroupId(group.getId());
    }

    // Existing sets take a partial update and skip blog work. New rows and existing plain groups
    // get a full persist, which assigns the id used below, then blog and journal handling, then
    // the blog name is synced to the title.
    if (group.isGroupSet() && Id.isValidPkId(group.getId())) {
      GroupDAO.get().partialUpdate(group);
    } else {
      GroupDAO.get().persist(group, true);

      if (enabledBlogJournalTool(group, false)) {
        persistBlog(group);
      }

      if (enabledBlogJournalTool(group, true)) {
        persistJournal(group);
      }
      BlogDAO.get().syncBlogName(group.getId(), group.getTitle());
    }

    // The ids are reset after the delete above so each tool is saved as a new row; tools given
    // before the group had an id get it here.
    for (AvailableGroupTool tool : group.getAvailableTools()) {
      // The ids are reset after the delete above so each tool is saved as a new row; tools given
      // before the group had an id get it here.
      tool.setId(Id.UNSET_ID);
      tool.setGroupId(group.getId());
      toolDAO.persist(tool);
    }

    GroupSignUpSheet signup = group.getSignUpSheet();
    if (signup != null) {
      signup.setGroupId(group.getId());
      // Any earlier sheet for the group is deleted and the id is reset, so the current sheet is
      // always inserted as a single new row.
      GroupSignUpSheetDAO.get().deleteByGroupId(group.getId());
      signup.setId(Id.UNSET_ID);
      GroupSignUpSheetDAO.get().persist(signup);
    }
  }

  /**
   * @see blackboard.data.course.CourseGroupManager#persistGroupAndEnroll(blackboard.data.course.Group,
   *      java.util.Set)
   */
  @Override
  public void persistGroupAndEnroll(Group group, Set<Id> courseUsers) {
    // For an existing group, notification recipients are compared while the old memberships still
    // exist, and only then are those memberships cleared. New groups skip this and get their id
    // from persistGroup before members are added.
    if (Id.isValidPkId(group.getId())) {
      updateGroupNotifications(group.getId(), courseUsers);
      GroupMembershipDAO.get().deleteByGroupId(group.getId());
    }

    persistGroup(group);

    GroupMembershipDAO.get().addMembersToGroup(group.getId(), courseUsers);
  }

  /**
   * @see blackboard.data.course.CourseGroupManager#deleteGroup(Id)
   */
  @Override
  public void deleteGroup(Id groupId) {
    try {
      // The course id is read before anything is deleted because the file-store path needs it
      // after the group row is gone. A missing group returns quietly; any other failure is logged
      // and rethrown unchecked.
      Id courseId = GroupDAO.get().loadById(groupId).getCourseId();
      Course course = CourseDbLoader.Default.getInstance().loadById(courseId);

      GroupAssignmentManagerFactory.getInstanceNoTransaction().unassignGroupFromAllContent(groupId);
      BlogManagerFactory.getInstanceNoTransaction().deleteAllBlogsByGroupId(course, groupId);
      GroupDAO.get().deleteById(groupId);

      // Delete the files out of the course group file store
      GroupFileManager gMgr = (GroupFileManager) FileSystemServiceFactory.getInstance()
          .getFileManager(Group.DATA_TYPE);
      File groupRoot = gMgr.getRootDirectory(courseId, groupId);

      if (groupRoot.exists()) {
        FileUtil.delete(groupRoot);
      }
    } catch (KeyNotFoundException kx) {
      return;
    } catch (Exception px) {
      LogServiceFactory.getInstance().logError("Could not delete group", px);
      throw new PersistenceRuntimeException(px);
    }
  }

  /**
   * @see blackboard.data.course.CourseGroupManager#deleteGroupSet(Id)
   */
  @Override
  public void deleteGroupSet(Id groupSetId) {
    try {
      Group groupSet = GroupDAO.get().loadById(groupSetId);
      // Each child goes through deleteGroup so its content links, blogs and files are removed
      // before the set row itself.
      for (Group groupInSet : groupSet.loadSetGroups()) {
        deleteGroup(groupInSet.getId());
      }

      GroupDAO.get().deleteById(groupSet.getId());
    } catch (KeyNotFoundException px) {
      // The group set doesn't exist; nothing to delete.
    }
  }
  
  /**
   * @see blackboard.data.course.CourseGroupManager#getAvailableGroupSetList(blackboard.persist.Id,
   *      blackboard.persist.Id)
   */
  @Override
  public List<Group> getAvailableGroupSetList(Id groupSetId, Id userId) {
    List<Group> groupSetList = new ArrayList<Group>();
    for (Group group : GroupDAO.get().loadGroupSetList(groupSetId)) {
      // A group is offered only when it is below its enrollment limit and the membership lookup
      // throws KeyNotFoundException, meaning the user is not already in it.
      boolean maxReached = GroupDAO.get().isMaxEnrollmentReached(group.getId());
      boolean isEnrolled = true;
      try {
        GroupMembershipDAO.get().loadByGroupAndUserId(group.getId(), userId);
      } catch (KeyNotFoundException kx) {
        isEnrolled = false;
      }

      if (!maxReached && !isEnrolled) {
        groupSetList.add(group);
      }
    }

    return groupSetList;
  }

  /**
   * @see blackboard.data.course.CourseGroupManager#updateGroupSet(blackboard.persist.Id,
   *      java.util.Collection, java.util.Collection)
   */
  @Override
  public boolean updateGroupSet(Id groupSetId, Collection<Id> groupsToRemove,
      Collection<GroupUpdate> groupUpdates) {
    // The ids to remove and the ids of updates that already exist are checked together against the
    // set. Updates without a valid id are new groups and are left out. If the check fails, false
    // is returned before anything changes.
    List<Id> incomingGroupIds = new ArrayList<Id>();
    incomingGroupIds.addAll(groupsToRemove);
    for (GroupUpdate groupUpdate : groupUpdates) {
      if (Id.isValidPkId(groupUpdate.getGroupId())) {
        incomingGroupIds.add(groupUpdate.getGroupId());
      }
    }

    if (!GroupDAO.get().checkGroupSetIdsEquality(groupSetId, incomingGroupIds)) {
      return false;
    }

    try {
      Group groupSet = GroupDAO.get().loadById(groupSetId);
      for (Id groupToRemove : groupsToRemove) {
        deleteGroup(groupToRemove);
      }

      // Existing groups get a recipient comparison, have their memberships cleared and are
      // renamed. New groups are built from the set, persisted, and have their id written back to
      // the update. Both kinds then receive the update's members.
      for (GroupUpdate groupUpdate : groupUpdates) {
        if (Id.isValidPkId(groupUpdate.getGroupId())) {
          updateGroupNotifications(groupUpdate.getGroupId(), groupUpdate.getGroupCourseMemberIds());
          GroupMembershipDAO.get().deleteByGroupId(groupUpdate.getGroupId());
          GroupDAO.get().updateGroupName(groupUpdate.getGroupId(), groupUpdate.getGroupName());
        } else {
          Group group = getNewGroupForSet(groupSet, groupUpdate.getGroupName());
          persistGroup(group);
          groupUpdate.setGroupId(group.getId());
        }
        GroupMembershipDAO.get().addMembersToGroup(groupUpdate.getGroupId(),
            groupUpdate.getGroupCourseMemberIds());
      }

      return true;
    } catch (KeyNotFoundException px) {
      return false;
    }
  }
  
  @Override
  public boolean getCourseAllowStudentCreateGroup(Id courseId) {
    // Reads the course registry flag, passing true as the default, so student group creation is
    // allowed unless it has been switched off; the modify flag below works the same way.
    return CourseRegistryUtil.getBoolean(courseId, ALLOW_STUDENT_CREATE_GROUP, true);
  }
  
  @Override
  public boolean getCourseAllowStudentModifyGroup(Id courseId) {
    return CourseRegistryUtil.getBoolean(courseId, ALLOW_STUDENT_MODIFY_GROUP, true);
  }

  @Override
  public void setCourseAllowStudentCreateGroup(Id courseId, boolean allow) {
    CourseRegistryUtil.setBoolean(courseId, ALLOW_STUDENT_CREATE_GROUP, allow);
  }

  @Override
  public void setCourseAllowStudentModifyGroup(Id courseId, boolean allow) {
    CourseRegistryUtil.setBoolean(courseId, ALLOW_STUDENT_MODIFY_GROUP, allow);
  }

  /**
   * Determines if group enrollments have changed, and performs the necessary notification
   * DB operations.
   * 
   * @param groupId group ID in question
   * @param enrollments new enrollment set
   */
  private void updateGroupNotifications(Id groupId, Set<Id> enrollments) {
    // Compares stored members with the new set. For example, current {A, B} and new {B, C} remove
    // A's recipients and add C's. This must run before the memberships are deleted, or every
    // member would look new.
    List<GroupMembership> currentMemberships = GroupMembershipDAO.get().loadByGroupId(groupId);

    // Convert to Set for comparisons
    HashSet<Id> currentMembershipIds = new HashSet<Id>();

    for (GroupMembership membership : currentMemberships) {
      currentMembershipIds.add(membership.getCourseMembershipId());
    }

    // Find enrollments that are different
    HashSet<Id> newMembershipIds = new HashSet<Id>(enrollments);
    newMembershipIds.removeAll(currentMembershipIds);
    currentMembershipIds.removeAll(enrollments);

    // Handle the differences
    InternalNotificationStoreManager mgr = InternalNotificationStoreManagerFactory.getInstance();
    if (currentMembershipIds.size() > 0) {
      mgr.hardDeleteRecipientsByGroupAndMembership(groupId, currentMembershipIds);
    }
    if (newMembershipIds.size() > 0) {
      mgr.addRecipientsForNewGroupEnrollment(groupId, newMembershipIds);
    }
  }
}

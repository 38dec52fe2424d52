package blackboard.data.course.impl;

import blackboard.data.ValidationException;
import blackboard.data.course.Course;
import blackboard.data.course.CourseCloneQueueOperationHandlerFactory;
import blackboard.data.course.CourseCourse;
import blackboard.data.course.CourseCourseManager;
import blackboard.data.course.CourseCourseManagerEx;
import blackboard.data.course.CourseManagerFactory;
import blackboard.data.course.CourseMembership;
import blackboard.data.course.FailedCrossListEnrollments;
import blackboard.db.DbUtil;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CourseCourseDbLoader;
import blackboard.persist.course.CourseCourseDbPersister;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.course.CourseDbPersister;
import blackboard.persist.course.CourseMembershipDbLoader;
import blackboard.persist.course.CourseMembershipDbLoaderEx;
import blackboard.persist.course.CourseMembershipDbPersister;
import blackboard.persist.course.impl.CourseDbLoaderImpl;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.ModificationQuery;
import blackboard.platform.course.CourseEnrollmentManagerFactory;
import blackboard.platform.log.LogServiceFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Map;

/**
 * Manages cross listing. Each child membership is copied into the master together with the id of
 * the child it came from. A master membership without a valid child id is a direct enrollment in
 * the master.
 */
public class CourseCourseManagerImpl implements CourseCourseManager, CourseCourseManagerEx
{
  /**
   * Appended to a child's external id to name the course that replaces the child when it leaves a
   * cross listing.
   */
  private static final String TEMP_COURSE_NEW_MARKER = "__.___NEW__.__";
  /**
   * Appended to the old child's id to free its course id, batch uid and title before the
   * replacement takes them.
   */
  private static final String TEMP_COURSE_OLD_MARKER = "__.___OLD__.__";


  /* (non-Javadoc)
   * @see blackboard.data.course.CourseCourseManager#loadParent(blackboard.persist.Id)
   */
  public CourseCourse loadParent(Id childId) throws PersistenceException
  {
    CourseCourseDbLoader childParentLoader = CourseCourseDbLoader.Default.getInstance();
    CourseCourse parentCourse = null;
      // A missing link gives null, so callers test for null instead of catching.
      try { parentCourse = childParentLoader.loadParent(childId); return parentCourse; }
      catch (KeyNotFoundException knfe) { return null; }
  }

  /* (non-Javadoc)
   * @see blackboard.data.course.CourseCourseManager#isCourseCrossListed(blackboard.persist.Id)
   */
  public boolean isCourseCrossListed(Id courseId) throws PersistenceException
  {
    CourseCourseDbLoader loader = CourseCourseDbLoader.Default.getInstance();

    // First: Check whether the course is a child course
    try
    {
      CourseCourse parent = loader.loadParent(courseId);
      if(null != parent) return true;
    }
    catch (KeyNotFoundException knfe) { }


    // Second: Check whether the course is a master course.
    try
    {
      // Reached only when the course is not a child; a missing key here means it is not a master
      // either.
      List<CourseCourse> children = loader.loadByParentId(courseId);
      if( (null != children) && (children.size() > 0) ) return true;
    }
    catch (KeyNotFoundException knfe) { return false; }

    return false;
  }

  public void applyCrosslistingSettingsToChild(Id childCourseId) throws PersistenceException, ValidationException
  {
    CourseDbLoader courseLoader = CourseDbLoader.Default.getInstance();
    CourseDbPersister coursePersister = CourseDbPersister.Default.getInstance();
    // Loaded ignoring row status, so the update also applies to a child whose row status was
    // already changed.
    Course crs = ((CourseDbLoaderImpl) courseLoader).loadByIdIgnoreRowStatus(childCourseId);
    crs.getBbAttributes().setInteger("RowStatus", 2);
    coursePersister.persist(crs);
  }


  /* (non-Javadoc)
   * @see blackboard.data.course.CourseCourseManager#addChildToMaster(blackboard.persist.Id, blackboard.persist.Id)
   */
  public FailedCrossListEnrollments addChildToMaster(Id childCourseId, Id masterCourseId) throws PersistenceException, ValidationException
  {
    // Do validation for the cross list course
    validateCrossListCourses(childCourseId, masterCourseId);

    FailedCrossListEnrollments failedEnrollments = new FailedCrossListEnrollments();
    List<CourseCourse> childCourses = null; //delay-load...

    CourseCourseDbPersister persister = CourseCourseDbPersister.Default.getInstance();
    CourseCourse cc = new CourseCourse();

    cc.setParentCourseId(masterCourseId);
    cc.setChildCourseId(childCourseId);

    // The link is stored before any membership is copied, so membership failures do not undo the
    // cross listing; they are only reported in the returned result.
    persister.persist(cc);

    // Copy the child memberships into the master course, associating each one
    // with the child course it came from.
    CourseMembershipDbPersister cmdp = CourseMembershipDbPersister.Default.getInstance();
    CourseMembershipDbLoader cmdl = CourseMembershipDbLoader.Default.getInstance();

    List<CourseMembership> childMembers = cmdl.loadByCourseId(childCourseId);
    for(CourseMembership cm : childMembers)
    {
      // Clearing the id makes the persist create a new master row rather than move the child's
      // membership.
      cm.setId(Id.UNSET_ID);
      cm.setChildCourseId(childCourseId);
      cm.setCourseId(masterCourseId);
      try
      {
        // A failed persist is taken to mean the user already has a membership in the master, which
        // the catch block looks up.
        cmdp.persist(cm);
      }
      catch (PersistenceException pe)
      {
        CourseMembership parentMembership = cmdl.loadByCourseAndUserId(masterCourseId,cm.getUserId());

        // Handle case where no existing parent membership was found
        if (parentMembership == null)
        {
          LogServiceFactory.getInstance().logError("Failed to persist membership for " +
                                                   cm.getUserId() + " in " +
                                                   cm.getCourseId() +
                                                   " and could not find existing parent membership",
                                                   pe);
          failedEnrollments.addFailureByConflictingRoles(cm, parentMembership);
          continue;
        }

        boolean parentAvailable = parentMembership.getIsAvailable();
        Id childIdInParent = parentMembership.getChildCourseId();

        // A disabled master membership that already came from this child is re-enabled as it is;
        // its role is not compared with the child's.
        if (!parentAvailable && childCourseId.equals(childIdInParent))
        {
          // The master membership already belongs to this child, just re-enable it
          parentMembership.setIsAvailable(true);
          cmdp.persist(parentMembership);
          continue;
        }

        boolean stealUser = false;

        // Only a disabled master membership can be taken over. An available one stays with its
        // current child or as a direct member.
        if (!parentAvailable)
        {
          // Loaded at most once, and only when a conflict needs it. The list already includes the
          // link stored above, but that child cannot match here because that case was handled just
          // before.
          if(null == childCourses) childCourses = CourseCourseDbLoader.Default.getInstance().loadByParentId(masterCourseId);
          boolean foundOriginalChild = false;
          for(CourseCourse childCourse : childCourses)
          {
            if (childCourse.getChildCourseId().equals(childIdInParent))
            {
              foundOriginalChild = true;
            }
          }
          if (!foundOriginalChild)
          {
            // since the original child isn't cross listed with this master any more,
            // we take over the existing master membership for the new child.
            stealUser = true;
            // Set that this is now valid with the new child
            parentMembership.setIsAvailable(true);
            parentMembership.setChildCourseId(childCourseId);
          }
        }

        // Students never get a second copy unless the master membership was taken over. For other
        // roles, a matching role records nothing. A different role replaces the master's on
        // takeover; otherwise a conflict is recorded. Example: a child instructor against a master
        // teaching assistant without takeover gives a conflict, and the master row keeps its role.
        if (cm.getRole().equals(CourseMembership.Role.STUDENT) && !stealUser)
        {
          failedEnrollments.addFailureByDuplicateChildEnrollment(cm, parentMembership);
          LogServiceFactory.getInstance().logWarning("Failed to persist membership for " +
                                                     cm.getUserId() + " in " +
                                                     cm.getCourseId());
        }
        else if (!parentMembership.getRole().equals(cm.getRole()))
        {
          if (stealUser)
          {
            parentMembership.setRole(cm.getRole());
          }
          else
          {
            failedEnrollments.addFailureByConflictingRoles(cm, parentMembership);
          }
        }

        if(stealUser)
        {
          // Without a takeover, the existing master membership is left unchanged in the database.
          cmdp.persist(parentMembership);
        }
      }
    }

    // Make the newly cross listed child course unavailable
    CourseDbLoader courseLoader = CourseDbLoader.Default.getInstance();
    Course childCourse = courseLoader.loadById(childCourseId);
    // Term availability is switched off along with the flag. removeChildFromMaster later sets the
    // flag back but does not restore term availability.
    childCourse.setIsAvailable(false);
    childCourse.setHonorTermAvailability(false);
    CourseDbPersister.Default.getInstance().persist(childCourse);

    return failedEnrollments;
  }

  private void validateCrossListCourses(Id childCourseId, Id masterCourseId) throws PersistenceException {
    if (childCourseId.equals(masterCourseId))
    {
      throw new IllegalArgumentException("Failed to cross list because the child course is the same as the master course, with id: " + childCourseId.toExternalString());
    }

    CourseCourseDbLoader loader = CourseCourseDbLoader.Default.getInstance();
    CourseCourse alreadyChildCC = null;
    try
    {
      // if the child course is already a child in a cross listing, it can not be cross listed with another master course
      alreadyChildCC = loadParent(childCourseId);
      if(alreadyChildCC != null)
      {
        throw new IllegalArgumentException("Failed to add child course(id = " + childCourseId.toExternalString() + ") to master course (id = " +
                masterCourseId.toExternalString() + ") because the specified child course is already cross listed with another " +
                "master course (id = " + alreadyChildCC.getParentCourseId().toExternalString());
      }
      // load to see whether the child course we want to add is already a master course in cross list
      List<CourseCourse> listOfCC = loader.loadByParentId(childCourseId);
      if(listOfCC!= null && !listOfCC.isEmpty())
      {
        throw new IllegalArgumentException("Failed to add child course(id = " + childCourseId.toExternalString() + ") to master course (id = " +
                masterCourseId.toExternalString() + ") because the specified child course is already a master course involved in cross listing.");
      }

    }
    catch (KeyNotFoundException knfe)
    {
      // the exception is OK, it means the course is not a master or child
    }
  }

  /* (non-Javadoc)
   * @see blackboard.data.course.CourseCourseManager#removeChildFromMaster(blackboard.persist.Id, blackboard.data.course.CourseCourseManager.DecrosslistStyle)
   */
  public void removeChildFromMaster(Id childCourseId, Id masterCourseId, DecrosslistStyle style) throws Exception
  {
    CourseCourse cc = loadParent(childCourseId);

    // An invalid master id means whichever master the child is linked to; a valid one must match
    // that link.
    if (!Id.isValid(masterCourseId))
    {
      masterCourseId = cc.getParentCourseId();
    }
    else if (!cc.getParentCourseId().equals(masterCourseId))
    {
      throw new IllegalArgumentException("Invalid master course, id: " +
                                         masterCourseId.toExternalString() +
                                         ", passed in for separating child course, id: " +
                                         childCourseId.toExternalString() +
                                         ", from the cross listing.");
    }

    // For this style nothing is dissociated now; postCloneForDecrossList does that after the
    // queued clone. A style not listed here leaves everything unchanged.
    if (style == DecrosslistStyle.KEEP_CONTENT_FROM_MASTER)
    {
      // Queue a job to replace content from the child course with content from the master
      addCopyExactCloneTask(childCourseId, masterCourseId);
    }
    else if (style == DecrosslistStyle.KEEP_ORIGINAL_COURSE ||
             style == DecrosslistStyle.KEEP_ORIGINAL_COURSE_RETAIN_CHILD_ENROLLMENTS_IN_MASTER)
    {
      // Remove the child course records from course_course and do proper cleanup of course membership records of
      // the master course.
      dissociateChildFromMaster(childCourseId, masterCourseId, cc,
                                style
                                == DecrosslistStyle.KEEP_ORIGINAL_COURSE_RETAIN_CHILD_ENROLLMENTS_IN_MASTER);

      // Set the original child course as available
      Course child = CourseDbLoader.Default.getInstance().loadById(childCourseId);
      child.setIsAvailable(true);
      CourseDbPersister.Default.getInstance().persist(child);
    }
  }

  /* (non-Javadoc)
   * @see blackboard.data.course.CourseCourseManager#postCloneForDecrossList(blackboard.persist.Id, blackboard.persist.Id)
   */
  public void postCloneForDecrossList(Id masterCourseId, Id newCourseId) throws Exception
  {
    // Delete the child from the master course, perform any other data operations for decrosslisting.

    Course newCourse = null;

    try
    {
      // Load the cloned course and the child course whose id is encoded in the cloned course id
      CourseDbLoader courseLoader = CourseDbLoader.Default.getInstance();
      newCourse = courseLoader.loadById(newCourseId); // The cloned course is actually the final decross listed course
      // Recovers the child's external id from the name given to the clone target in
      // addCopyExactCloneTask: the child's external id followed by TEMP_COURSE_NEW_MARKER. This
      // only works for courses created there.
      String childCoursePk1String = newCourse.getCourseId().replace(TEMP_COURSE_NEW_MARKER, "");
      Id childCoursePk1 = Id.generateId(Course.DATA_TYPE, childCoursePk1String);
      Course childCourse = courseLoader.loadById(childCoursePk1);

      String childCourseId = childCourse.getCourseId();
      String childBatchUID = childCourse.getBatchUid();
      String childCourseTitle = childCourse.getTitle();

      // Now remove user added to master but not in the child course membership list from the cloned course
      // which is the final decross listed course
      removeNonMemberFromNewCourse(childCourse, newCourse);

      // Dissociate child course from master course.
      CourseCourse cc = loadParent(childCourse.getId());
      // On a mismatch the dissociation is skipped, but the child is still renamed and removed and
      // the clone still takes its place.
      if(cc.getParentCourseId().equals(masterCourseId))
      {
        dissociateChildFromMaster(childCourse.getId(), masterCourseId, cc,false);
      }
      else
      {
        LogServiceFactory.getInstance().logWarning(
            "Failed to dissociate child course, id:" + childCourse.getId().toExternalString() +
                ", from master course, id: " + masterCourseId.toExternalString() + ", because the actual master " +
                "course, id: " + cc.getParentCourseId().toExternalString() + ", is unexpected.");
        // Continue with the rest of the work even though the master course is unexpected
      }

      // Temporarily change the course id of the child course to avoid a unique index conflict when
      //    the final decross listed course takes over the child's course id
      String oldCourseIdWithTempMarker = childCoursePk1 + TEMP_COURSE_OLD_MARKER;
      // The child's course id, batch uid and title are all set to the temporary value and the
      // course is made unavailable. This lets the clone take over all three of the child's values
      // at the second update below, so it must come before that update.
      updateCourseIdAndTitle(childCourse.getId(), oldCourseIdWithTempMarker, oldCourseIdWithTempMarker,
                            oldCourseIdWithTempMarker, false);

      // Rename the course folders
      RenameCourseFolders renameToTempMarker = new RenameCourseFolders(childCourse, oldCourseIdWithTempMarker);
      renameToTempMarker.rename();

      // Delete the original child course
      CourseManagerFactory.getInstance().remove(childCoursePk1);

      // Rename the course id of the final decross listed course, set to be available
      updateCourseIdAndTitle(newCourse.getId(), childCourseId, childBatchUID, childCourseTitle, true);

      // Rename the course folders of the final decross listed course
      RenameCourseFolders renameToTargetCourseId = new RenameCourseFolders(newCourse, childCourseId);
      renameToTargetCourseId.rename();

    } // Clean up if any failure occurs during the decross listing process
    catch (Exception e)
    {
      // Only the clone is removed here. Work already done above, such as the dissociation, the
      // rename or the removal of the child, is not undone before the exception is rethrown.
      if(newCourse!= null)
      {
        CourseDbPersister.Default.getInstance().deleteById(newCourse.getId());
      }

      LogServiceFactory.getInstance().logError(
          "Failed to perform post clone operations for decross listing a child course from master course, with id: " +
              masterCourseId.toExternalString(), e);
      throw e;
    }
  }

  private void updateCourseIdAndTitle(Id id, String courseId, String batchUID, String title, boolean isAvailable) throws PersistenceException
  {
    ActivateDecrossListedCourseUpdateQuery query = new ActivateDecrossListedCourseUpdateQuery(id, courseId, batchUID, title, isAvailable);
    query.run();
  }

  private void removeNonMemberFromNewCourse(Course childCourse, Course newCourse) throws PersistenceException
  {
    CourseMembershipDbLoader cmdl = CourseMembershipDbLoader.Default.getInstance();
    Map<Id, Id> childUserIdToCourseMemberIds = cmdl.loadIdByCourseIdQuery(childCourse.getId());
    Map<Id, Id> newCourseUserIdToMemberIds = cmdl.loadIdByCourseIdQuery(newCourse.getId());
    // If the child course has no members, nothing is taken out of the map, so every membership of
    // the new course is deleted below. Example: new course users {A, B, C} and child users {A}
    // leave B and C to delete; child users {} leave all three.
    if(childUserIdToCourseMemberIds == null || childUserIdToCourseMemberIds.isEmpty() ||
       newCourseUserIdToMemberIds == null || newCourseUserIdToMemberIds.isEmpty())
    {
      // There is no member for the child course to compare with members for the new course, then there is nothing
      //      to exclude from the removal
    }
    else
    {
      // Keep only the users of the new course who are not members of the child course
      newCourseUserIdToMemberIds.keySet().removeAll(childUserIdToCourseMemberIds.keySet());
    }

    if(newCourseUserIdToMemberIds == null || newCourseUserIdToMemberIds.isEmpty())
    {
      // Nothing to delete
    }
    else
    {
      // Delete
      for(Map.Entry<Id, Id> entry : newCourseUserIdToMemberIds.entrySet())
      {
        Id newUserId = entry.getKey();
        Id newCourseMemberId = entry.getValue();
         CourseEnrollmentManagerFactory.getInstance().deleteUserEnrollment(newCourse.getId(), newCourseMemberId, newUserId);
      }
    }
  }

  /*
   * Queues up a process to copy the contents of the master course
   * over the contents of the child course.
   */
  private void addCopyExactCloneTask(Id childCourseId, Id masterCourseId) throws Exception
  {
    try
    {
      // Load up the master course and the child course:
      CourseDbLoader courseLoader = CourseDbLoader.Default.getInstance();
      Course childCourse = courseLoader.loadById(childCourseId);
      Course masterCourse = courseLoader.loadById(masterCourseId);

      // Create the target course to clone the data into.  The source and target must have the same SLT
      Course targetCourse = new Course();
      targetCourse.setServiceLevelType(masterCourse.getServiceLevelType());
      // to get core course settings
      CourseManagerFactory.getInstance().setDefaultSettings(targetCourse);
      // to copy the settings of the master course
      CourseManagerFactory.getInstance().duplicateSettings(masterCourse, targetCourse, true, false);
      // The clone target is named after the child's external id plus TEMP_COURSE_NEW_MARKER, and
      // postCloneForDecrossList strips the marker to find the child. The batch uid and title take
      // the same value, and the course stays unavailable until that method activates it.
      targetCourse.setCourseId(childCourse.getId().toExternalString() + TEMP_COURSE_NEW_MARKER);
      targetCourse.setBatchUid(targetCourse.getCourseId());
      targetCourse.setTitle(targetCourse.getCourseId());
      targetCourse.setIsAvailable(false);
      CourseDbPersister.Default.getInstance().persist(targetCourse);

      CourseCloneQueueOperationHandlerFactory.getInstance().queueExactCopyCloneTask(masterCourse, targetCourse, true);
    }
    catch (Exception e)
    {
      LogServiceFactory.getInstance().logError("Failed to queue exact copying of the master course, with id: " +
                                               masterCourseId.toExternalString() + ", for separating child course, " +
                                               "with id: " + childCourseId.toExternalString(),
                                               e);
      throw e;
    }
  }

  private void dissociateChildFromMaster(Id childCourseId, Id masterCourseId, CourseCourse cc,
                                         boolean retainChildEnrollmentsInMaster)
      throws PersistenceException
  {
    // Delete the row from the course_course table.
    CourseCourseDbPersister persister = CourseCourseDbPersister.Default.getInstance();
    // The link row is deleted before the cleanup below, so the departing child is no longer among
    // the master's children there. Otherwise its members would be re-tagged with the very child
    // that is leaving instead of being removed.
    persister.deleteById(cc.getId());

    // Update and/or remove enrollments in the master course for users from the original child course.
    //
    // For the users who are not involved in any cross listing after the crosslisting cutting,
    // remove them from the master course
    cleanupEnrollmentsAfterChildRemoval(childCourseId, masterCourseId, retainChildEnrollmentsInMaster);
  }

  /*
   * Deletes any enrollments within a master course that remains from a child course
   * if the user is not involved in any other cross listings.
   */
  private void cleanupEnrollmentsAfterChildRemoval(Id childCourseId, Id masterCourseId,
                                                   boolean retainChildEnrollmentsInMaster) throws PersistenceException, KeyNotFoundException
  {
    CourseCourseDbLoader childParentLoader = CourseCourseDbLoader.Default.getInstance();
    List<CourseCourse> otherChildren = childParentLoader.loadByParentId(masterCourseId);

    // Get all the master members from the departing child
    CourseMembershipDbLoader cmdl = CourseMembershipDbLoader.Default.getInstance();
    CourseMembershipDbPersister cmdp = CourseMembershipDbPersister.Default.getInstance();
    // Only master memberships tagged with this child are handled; direct master members are left
    // alone.
    List<CourseMembership> members = cmdl.loadByCourseIdAndChildCourseId(masterCourseId, childCourseId);

    // With each student in the master from that child
    for(CourseMembership member : members)
    {
      // Assume that we are deleting this member
      boolean canDelete = true;

      // See if they are a member of another child
      for(CourseCourse cc : otherChildren)
      {
        try
        {
          // The first other child the user belongs to takes over the membership, and that child's
          // role replaces the one in the master.
          CourseMembership otherCM = cmdl.loadByCourseAndUserId(cc.getChildCourseId(), member.getUserId());

          // Not a member of this child course
          if (otherCM == null) continue;

          // The user is still involved in a cross listed course
          // Make them a member of that course instead and preserve
          // the role that was listed in that child course

          // update the member to have the other child course id and the membership (role) from that
          // course
          member.setChildCourseId(cc.getChildCourseId());
          member.setRole(otherCM.getRole());
          try
          {
            cmdp.persist(member);
          }
          catch (ValidationException e)
          {
            LogServiceFactory.getInstance().logError("Failed to update membership for " +
                                                     member.getUserId().toExternalString() +
                                                     " in master course " + masterCourseId.toExternalString(),
                                                     e);
          }
          canDelete = false;
          break;
        }
        catch (KeyNotFoundException knfe)
        {
          // Not a member of this child course, check the next one
        }
      }

      if (canDelete)
      {
        if(retainChildEnrollmentsInMaster)
        {
          // Kept master memberships stay tagged with the departing child. If that child is listed
          // again, addChildToMaster can simply re-enable them.
          member.setIsAvailable(false);
          try
          {
            cmdp.persist(member);
          }
          catch (ValidationException e)
          {
            LogServiceFactory.getInstance().logError("Failed to update membership to unavailable for " +
                                                     member.getUserId().toExternalString() + " in master course " +
                                                     masterCourseId.toExternalString(), e);
          }
        }
        else
        {
          CourseEnrollmentManagerFactory.getInstance().deleteUserEnrollment(masterCourseId, member.getId(),
                                                                            member.getUserId());
        }
      }
    }
  }

  /* (non-Javadoc)
   * @see blackboard.data.course.CourseCourseManager#isParentCourse(blackboard.persist.Id)
   */
  public boolean isParentCourse(Id courseId)
  {
    try
    {
      Course course = CourseDbLoader.Default.getInstance().loadById(courseId);
      return course.isParent();
    }
    catch (Exception e)
    {
      // Any failure, including a missing course, is logged and reported as not a parent.
      LogServiceFactory.getInstance().logWarning("Failed to determine whether " +
                                                 courseId.toExternalString() +
                                                 " is a Parent Course", e);
      return false;
    }
  }

  /**
   * Updates one course row directly by primary key, setting the course id, its lower-case copy,
   * the batch uid, the title and the availability, stored as Y or N.
   */
  private static class ActivateDecrossListedCourseUpdateQuery extends ModificationQuery
  {
    private String  _courseId;
    private Id      _id;
    private String  _title;
    private String  _batchUID;
    private boolean _isAvailable;

    public ActivateDecrossListedCourseUpdateQuery(Id id, String courseId, String batchUID, String title,
                                                  boolean isAvailable)
    {
      _id = id;
      _courseId = courseId;
      _title = title;
      _batchUID = batchUID;
      _isAvailable = isAvailable;
    }

    @Override
    protected Statement prepareStatement(Connection con) throws SQLException
    {
      StringBuilder sql = new StringBuilder();
      sql.append("UPDATE course_main SET ");
      sql.append("course_id = ?, ");
      sql.append("lower_course_id = ?, ");
      sql.append("batch_uid = ?, ");
      sql.append("course_name = ?, ");
      sql.append("available_ind = ? ");
      sql.append("WHERE pk1 = ? ");

      PreparedStatement stmt = con.prepareStatement(sql.toString());
      DbUtil.setString(stmt, 1, _courseId);
      // lower_course_id is kept as the lower-case copy of course_id. This query writes the table
      // directly, so both columns must be set together here.
      DbUtil.setString(stmt, 2, _courseId.toLowerCase());
      DbUtil.setString(stmt, 3, _batchUID);
      DbUtil.setString(stmt, 4, _title);
      DbUtil.setString(stmt, 5, DbUtil.booleanToYN(_isAvailable));
      Bb5Util.setId(stmt, 6, _id);

      return stmt;
    }
  }

  /* (non-Javadoc)
   * @see blackboard.data.course.CourseCourseManager#removeCrossListCourseMembership(blackboard.persist.Id)
   */
  public boolean removeCrossListCourseMembership(Id memberId)
  throws PersistenceException, KeyNotFoundException
  {
    CourseMembershipDbLoaderEx cmdl = CourseMembershipDbLoaderEx.Default.getInstance();
    CourseMembership member = cmdl.loadByIdIgnoreRowStatus(memberId);

    return removeCrossListCourseMembership(member);
  }

  /* (non-Javadoc)
   * @see blackboard.data.course.CourseCourseManager#removeCrossListCourseMembership(blackboard.persist.Id, blackboard.persist.Id)
   */
  public boolean removeCrossListCourseMembership(Id courseId, Id userId)
    throws   PersistenceException, KeyNotFoundException
  {
    CourseMembershipDbLoaderEx cmdl = CourseMembershipDbLoaderEx.Default.getInstance();
    CourseMembership member = cmdl.loadByCourseAndUserIdIgnoreRowStatus(courseId, userId);

    return removeCrossListCourseMembership(member);
  }

  /**
   * Helper method to handle different cases of removing a cross-listing course membership
   * @param member the {@code CourseMembership} to remove
   * @return boolean true if CourseMembership was deleted or handled appropriately
   * @throws PersistenceException
   * @throws KeyNotFoundException
   */
  private boolean removeCrossListCourseMembership(CourseMembership member)
                 throws      PersistenceException,KeyNotFoundException
  {
    boolean memberDeleteHandled = false;

    // If we are deleting a master membership that is holding the place of the
    // direct child membership, handle this carefully.
    // Load all possible children.
    boolean specialDelete = shouldSpecialDeleteMasterCourseMemberShip(member);

    CourseCourseDbLoader childParentLoader = CourseCourseDbLoader.Default.getInstance();
    List<CourseCourse> allChildren = childParentLoader.loadByParentId(member.getCourseId());

    Id origChildId = member.getChildCourseId();

    // If the master membership isn't holding the place of any direct child, then skip
    // special delete
    if (specialDelete || (!Id.isValid(origChildId)) &&
        (allChildren!= null && allChildren.size()>0) )
    {
      CourseMembershipDbLoaderEx cmdl = CourseMembershipDbLoaderEx.Default.getInstance();
      CourseMembershipDbPersister cmdp = CourseMembershipDbPersister.Default.getInstance();

      CourseMembership childCourseMembership = null;
      // Get the direct child membership, disable it, and later delete it from the database:
      if(Id.isValid(origChildId))
      {
        childCourseMembership =
          cmdl.loadByCourseAndUserIdIgnoreRowStatus(origChildId, member.getUserId());

        // The child record is disabled first and physically deleted only after the master row has
        // been moved to another child.
        childCourseMembership.getBbAttributes().setInteger("RowStatus", 2);
        try
        {
          cmdp.persist(childCourseMembership);
        }
        catch (ValidationException e)
        {
          LogServiceFactory.getInstance().logError("Failed to disable child membership " + childCourseMembership, e);
        }
      }

      // Check if the member is a member of another child.
      for(CourseCourse cc : allChildren)
      {
        try
        {
          // Skip checking against the child we have already deleted
          if (cc.getChildCourseId().equals(origChildId))
          {
            continue;
          }

          // The user is still involved in a cross listed course
          // Associate course_users record as a member of that course instead,
          // keeping membership (role) from the other course.

          CourseMembership otherCM = cmdl.loadByCourseAndUserId(cc.getChildCourseId(), member.getUserId());

          // Skip if the user is not a member of this child course
          if (otherCM == null) continue;

          // update the member to have the other child course id and the membership(role) from that
          // course
          member.setChildCourseId(cc.getChildCourseId());
          member.setRole(otherCM.getRole());
          try
          {
            cmdp.persist(member);
            memberDeleteHandled = true;
          }
          catch (ValidationException e)
          {
            LogServiceFactory.getInstance().logError("Failed to update master membership's child course id " +
                                                     "during member deletion for " + member.getUserId().toExternalString() +
                                                     " in master course " +  member.getCourseId().toExternalString(), e);
          }
          break;
        }
        catch (KeyNotFoundException knfe)
        {
          // The user was not found as a member of this child course.
          continue;
        }
      }

      if(childCourseMembership != null)
      {

        // After original child course_users record is associated with a different child course, go ahead and physically
        // delete original child course_users record from the database.
        CourseEnrollmentManagerFactory.getInstance().deleteUserEnrollment(
            childCourseMembership.getCourseId(), childCourseMembership.getId(), childCourseMembership.getUserId());

        // This is true whenever the direct child record was deleted, even if no other child was
        // found for the user and the master membership kept its old child id.
        memberDeleteHandled = true;
      }

      return memberDeleteHandled;
    }

    // else if we don't need the special case, return false indicating the
    // delete has not been handled. The calling method will handle the regular delete.
    return memberDeleteHandled;
  }

  /**
   * Checks whether the {@code CourseMembership} requires special handling because the
   * membership has been holding the place of the direct child course membership for
   * a cross listed member course. If special handling is not needed, return false. If
   * special handling is needed, return true.
   *
   * @param masterCourseMember the {@code CourseMembership}
   * @return boolean true if special handling is needed
   * @throws PersistenceException
   */
  private boolean shouldSpecialDeleteMasterCourseMemberShip(CourseMembership masterCourseMember)
      throws PersistenceException
  {
    boolean shouldSpecialDelete = false;

    if (Id.isValid(masterCourseMember.getChildCourseId()))
    {
      // For a master course membership, if you are deleting it and it also holds
      // a place for a direct child to a master course, handle it correctly.
      CourseCourseDbLoader childParentLoader = CourseCourseDbLoader.Default.getInstance();
      try
      {
        CourseCourse currentCC = childParentLoader.loadParent(masterCourseMember.getChildCourseId());
        // True only if the child named on the membership is still linked to this membership's
        // course as its parent.
        shouldSpecialDelete = currentCC.getParentCourseId().equals(masterCourseMember.getCourseId());
      }
      catch (KeyNotFoundException knfe)
      {
        // Don't assume it is a parent course membership, but go through to log it
        LogServiceFactory.getInstance().logDebug("No special handling for deleting master course member, user id: " +
                                                 masterCourseMember.getUserId().toExternalString() +
                                                 ", in master course " + masterCourseMember.getCourseId().toExternalString() +
                                                 ", because the child course, with id: " + masterCourseMember.getChildCourseId().toExternalString()
                                                 + ", associated is not cross listed with the master course.");
      }
    }
    return shouldSpecialDelete;
  }

  /* (non-Javadoc)
   * @see blackboard.data.course.CourseCourseManager#moveStudentBetweenCourses(blackboard.persist.Id, blackboard.persist.Id, blackboard.persist.Id)
   */
  public boolean moveStudentBetweenCourses(Id masterCourseId, Id desiredCourseId, Id userId)
  throws          PersistenceException, ValidationException
  {
    // Validate the method parameters.
    if(!Id.isValid(masterCourseId) || !Id.isValid(desiredCourseId) || !Id.isValid(userId))
    {
      // Invalid ids, a master without children, or a desired course that is not one of its
      // children all give false. True means the user was already where asked or has been moved.
      return false;
    }

    // Verify that the desiredCourseId is in the list of children
    CourseCourseDbLoader courseCourseLoader = CourseCourseDbLoader.Default.getInstance();
    CourseMembershipDbLoaderEx cmdl = CourseMembershipDbLoaderEx.Default.getInstance();
    CourseMembershipDbPersister cmdp = CourseMembershipDbPersister.Default.getInstance();

    List<CourseCourse> courses = courseCourseLoader.loadByParentId(masterCourseId);
    if(courses== null || courses.size() == 0)
    {
      return false;
    }
    boolean desiredIsMaster = masterCourseId.equals(desiredCourseId);
    // Otherwise its the id of a child course, verify that it is a valid child course id.
    if(!desiredIsMaster)
    {
      boolean found = false;
      for(CourseCourse cc: courses)
      {
        if(cc.getChildCourseId().equals(desiredCourseId))
        {
          found = true;
          break;
        }
      }
      if(!found) return false;
    }

    // Get the course membership record for the user in the master course.
    CourseMembership masterMember = cmdl.loadByCourseAndUserId(masterCourseId, userId);
    // A master membership without a valid child id belongs to a user enrolled directly in the
    // master.
    boolean isOriginallyDirectInMaster = !Id.isValid(masterMember.getChildCourseId());

    // Nothing to do if the desired course is the master and student is in master
    if(desiredIsMaster && isOriginallyDirectInMaster) return true;

    // Nothing to do if the desired course is the specific child course where
    // the user was originally created.
    if (!desiredIsMaster && desiredCourseId.equals(masterMember.getChildCourseId()))
      return true;

    CourseMembership childMember;

    if (isOriginallyDirectInMaster) {
      // student originally in master, just use existing masterMember
      childMember = masterMember;
    }
    else {
      // student was directly in child course, so let's find that member and use it.
      childMember = cmdl.loadByCourseAndUserId(masterMember.getChildCourseId(), userId);
    }

    Id memberToDelete = childMember.getId();
    // Captured before any record changes; it is used below only when the user was not direct in
    // the master.
    Id childCourseToDeleteFrom = masterMember.getChildCourseId();

    // The record the user is leaving is disabled first. When the user was direct in the master,
    // this is the master membership itself.
    childMember.getBbAttributes().setInteger("RowStatus", 2);
    cmdp.persist(childMember);

    if (desiredIsMaster) {

      // For desired master, just make master course master record not directly associated
      masterMember.getBbAttributes().setInteger("RowStatus", 0);
      masterMember.setChildCourseId(null);
      cmdp.persist(masterMember);

    } else {

      // look for an existing record of the user in the desired course, possibly disabled
      CourseMembership existingChildMember = null;
      try
      {
        // Loaded ignoring row status, so a record disabled by an earlier move is reused instead of
        // adding a second row for the same user and course.
        existingChildMember = cmdl.loadByCourseAndUserIdIgnoreRowStatus(desiredCourseId, userId);
      }
      catch(KeyNotFoundException knfe)
      {
        // okay if one was not found
      }

      // Reuse the existing record if there is one
      if(existingChildMember != null)
      {
        childMember = existingChildMember;
      }
      else
      {
        // A new record is needed, don't give it the same id as the record we want to delete.
        childMember.setId(null);
      }
      childMember.getBbAttributes().setInteger("RowStatus", 0);
      // Clear the child course id since it is now a direct member of the desired course
      childMember.setChildCourseId(null);

      // associate the updated member object with the new child course
      childMember.setCourseId(desiredCourseId);
      cmdp.persist(childMember);
    }

    if(!isOriginallyDirectInMaster)
    {
      // Remove the original child course enrollment through the enrollment manager.
      CourseEnrollmentManagerFactory.getInstance().deleteUserEnrollment(childCourseToDeleteFrom, memberToDelete, userId);

    }

    return true;
  }

  /* (non-Javadoc)
   * @see blackboard.data.course.CourseCourseManagerEx#moveStudentBetweenCoursesIgnoreOtherEnrollments(blackboard.persist.Id, blackboard.persist.Id, blackboard.persist.Id, boolean)
   */
  public boolean moveStudentBetweenCoursesIgnoreOtherEnrollments(Id masterCourseId, Id desiredCourseId, Id userId,
                                                                 boolean ignoreRowStatus)
  throws          PersistenceException, ValidationException
  {
    if(!Id.isValid(masterCourseId) || !Id.isValid(desiredCourseId) || !Id.isValid(userId))
    {
      return false;
    }

    CourseMembershipDbLoaderEx cmdl = CourseMembershipDbLoaderEx.Default.getInstance();
    CourseMembershipDbPersister cmdp = CourseMembershipDbPersister.Default.getInstance();

    List<CourseCourse> courses = CourseCourseDbLoader.Default.getInstance().loadByParentId(masterCourseId);
    if(courses == null || courses.size() == 0)
    {
      return false;
    }
    boolean desiredIsMaster = masterCourseId.equals(desiredCourseId);
    if(!desiredIsMaster)
    {
      boolean found = false;
      for(CourseCourse cc: courses)
      {
        found = found || cc.getChildCourseId().equals(desiredCourseId);
      }
      if(!found) return false;
    }

    CourseMembership masterMember = ignoreRowStatus ? cmdl.loadByCourseAndUserIdIgnoreRowStatus(masterCourseId, userId)
                                                    : cmdl.loadByCourseAndUserId(masterCourseId, userId);
    boolean isDirectInMaster = !Id.isValid(masterMember.getChildCourseId());

    if(desiredIsMaster)
    {
      // Make the master record a direct, enabled membership again; child records stay as they are.
      masterMember.getBbAttributes().setInteger("RowStatus", 0);
      masterMember.setChildCourseId(null);
      cmdp.persist(masterMember);
      return true;
    }

    if (!isDirectInMaster && masterMember.getChildCourseId().equals(desiredCourseId))
      return true;

    CourseMembership childMember;
    try
    {
      // A record disabled by an earlier move is reused instead of adding a second one.
      childMember = cmdl.loadByCourseAndUserIdIgnoreRowStatus(desiredCourseId, userId);
    }
    catch(KeyNotFoundException knfe)
    {
      childMember = null;
    }

    if(isDirectInMaster)
    {
      // The user leaves the master, as in moveStudentBetweenCourses.
      masterMember.getBbAttributes().setInteger("RowStatus", 2);
      cmdp.persist(masterMember);
    }

    if(childMember == null)
    {
      childMember = masterMember;
      childMember.setId(null);
      childMember.setCourseId(desiredCourseId);
    }
    childMember.getBbAttributes().setInteger("RowStatus", 0);
    childMember.setChildCourseId(null);
    cmdp.persist(childMember);

    return true;
  }

}

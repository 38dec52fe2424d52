/*
 * Reacts to course membership updates by removing grading work from users who lose grading rights.
 * When the inherited roleChanged reports a role change, it collects every course role that has the
 * ReconcileGrades or ModifyGradebook entitlement. If the old role was among them and the new one
 * is not, it deletes the user's delegated-grader records in that course. It then deletes their
 * staged attempts that still need grading, one gradable item at a time. Persistence failures are
 * rethrown as an unchecked PersistenceRuntimeException because the overridden method declares no
 * checked exceptions.
 */
package blackboard.platform.gradebook2.impl;

import blackboard.data.course.BaseCourseMembershipPersistListener;
import blackboard.data.course.CourseMembership;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.platform.gradebook2.GradebookEntitlement;
import blackboard.platform.gradebook2.GradebookManagerFactory;
import blackboard.platform.security.CourseRole;
import blackboard.platform.security.persist.impl.CourseRoleDAO;

import java.util.ArrayList;
import java.util.List;

public class DelegatedGraderCourseMembershipPersistListener extends BaseCourseMembershipPersistListener
{

   /**
    * Update delegated graders in course when the grading specified course role changes to a non-grading course role
    */
   @Override
   public void onUpdateCourseMembership(CourseMembership oldCourseMembership, CourseMembership newCourseMembership)
   {
      Id courseId = newCourseMembership.getCourseId();
      Id userId = newCourseMembership.getUserId();
      // Updates that do not change the role do nothing.
      if (roleChanged(oldCourseMembership, newCourseMembership))
      {

         List<CourseRole> graderRoles = new ArrayList<CourseRole>();
         // Grader roles are the union of roles with either entitlement; a role holding both
         // appears twice, which is harmless because the flags below are combined with OR.
         graderRoles = CourseRoleDAO.get().loadWithEntitlement(GradebookEntitlement.ReconcileGrades.getEntitlementUid());
         graderRoles.addAll(CourseRoleDAO.get().loadWithEntitlement(GradebookEntitlement.ModifyGradebook.getEntitlementUid()));

         boolean oldRoleIsGrader = false;
         boolean newRoleIsGrader = false;
         // Roles are matched by the id of the underlying database role. For example, if the old
         // role matches a ReconcileGrades entry and the new one matches nothing, the old flag
         // becomes true and the new flag stays false.
         for (CourseRole cr : graderRoles)
         {
            oldRoleIsGrader |= cr.getId().equals(oldCourseMembership.getRole().getDbRole().getId());
            newRoleIsGrader |= cr.getId().equals(newCourseMembership.getRole().getDbRole().getId());
         }

         // Only losing grading rights triggers cleanup; moving from one grader role to another, or
         // gaining grading rights, changes nothing.
         if (oldRoleIsGrader && !newRoleIsGrader)
         {
            try
            {
               // The delegated-grader assignments are removed before the staged attempts are
               // looked up and deleted.
               DelegatedGraderDAO.get().deleteByCourseAndGrader(courseId, userId);

               // This finds the gradable items in this course for which the user has staged
               // attempts still needing grading.
               List<Id> gradableItems = AttemptStagedGradingDAO.get().loadNeedsGradingGradableItemIdsByCourseIdAndGrader(
                  courseId, userId);

               for (Id gradableItemId : gradableItems)
               {
                  // Each item's staged attempts for this user are deleted through the attempt
                  // manager obtained without a security check.
                  GradebookManagerFactory.getAttemptManagerWithoutSecurityCheck().deleteAllNeedsGradingStagedAttempts(
                     gradableItemId, userId);
               }
            }
            catch (PersistenceException e)
            {
               // A failure part-way leaves earlier deletions in whatever state the persistence
               // layer has committed.
               throw new PersistenceRuntimeException(e);
            }
         }
      }
   }
}

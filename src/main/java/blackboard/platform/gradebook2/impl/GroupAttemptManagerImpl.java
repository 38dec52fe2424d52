/*
 * Creates, grades, clears and reverts group attempts, and pushes each group result down to the
 * individual attempt of every member. Grading stores the score, grade text, feedback, notes and
 * status on the group attempt and persists it. It then copies those values onto each member's
 * AttemptDetail, except attempts marked override, where only the grade detail version is raised.
 * Clearing takes a COMPLETED group attempt back to NEEDS_GRADING, and reverting copies the group
 * values onto one individual attempt again. The notification methods forward to event managers
 * after null checks, and data access goes through DAO instances from their get() methods.
 */
package blackboard.platform.gradebook2.impl;

import blackboard.base.FormattedText;
import blackboard.data.content.Content;
import blackboard.data.course.CourseMembership;
import blackboard.data.course.Group;
import blackboard.data.course.GroupMembership;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.course.GroupMembershipDbLoader;
import blackboard.persist.course.impl.GroupDAO;
import blackboard.persist.impl.JdbcQueryHelper;
import blackboard.platform.coursecontent.impl.AssignmentEventManager;
import blackboard.platform.gradebook2.AttemptDetail;
import blackboard.platform.gradebook2.AttemptStatus;
import blackboard.platform.gradebook2.GradableItem;
import blackboard.platform.gradebook2.GradeDetail;
import blackboard.platform.gradebook2.GradebookManagerFactory;
import blackboard.platform.gradebook2.GroupAttempt;
import blackboard.platform.gradebook2.GroupAttemptManager;
import blackboard.platform.gradebook2.InteractiveActivityManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.rubric.GradedRubricRequest;

import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;

public class GroupAttemptManagerImpl implements GroupAttemptManager
{
    /**
     * {@inheritDoc}
     */
    @Override
    public GroupAttempt createGroupAttempt(Id groupId, Id gradableItemId)
    {
        // The group's title is stored as the attempt's name; any exception while loading the group
        // leaves the placeholder "--" instead.
        GroupAttempt attempt = new GroupAttempt();

        try {
            Group group = GroupDAO.get().loadById(groupId);
            attempt.setGroupName(group.getTitle());
        }
        catch (Exception ex)
        {
            //The group could not be loaded, use a placeholder name
            attempt.setGroupName("--");
        }

        attempt.setGroupId(groupId);
        attempt.setGradableItemId(gradableItemId);
        // A new attempt starts as NOT_ATTEMPTED, with its creation and modified dates set to the
        // current time, and is persisted before it is returned.
        attempt.setStatus(AttemptStatus.NOT_ATTEMPTED);
        attempt.setCreationDate(Calendar.getInstance());
        attempt.setModifiedDate(Calendar.getInstance());

        GroupAttemptDAO.get().persist(attempt);

        return attempt;
    }
    
    /**
     * 
     * @param contentId
     * @return
     */
    public List<GroupAttempt> getGroupAttemptsByContent(Id contentId)
    {
        return GroupAttemptDAO.get().loadByContent(contentId);
    }
    
    @Override
    public AttemptDetail getIndividualAttemptByGroupAttempt(GroupAttempt groupAttempt, Id gradeItemId, Id courseMembershipId)
    {
        // A null grade detail means the member has no grade record for this item, so null is
        // returned without looking for an attempt.
        GradeDetail gradeDetail = GradeDetailDAO.get().getGradeDetail(gradeItemId, courseMembershipId);
        if (gradeDetail == null)
        {
            return null;
        }
        
        // Any exception from the lookup also yields null, so a caller cannot tell a missing
        // attempt from a failed lookup.
        try
        {
            AttemptDetail attempt = AttemptDAO.get().getAttemptByGradeAndGroup(gradeDetail.getId(), groupAttempt.getId());
            return attempt;
        }
        catch (Exception e)
        {
            return null;
        }
    }
    
    @Override
    public GroupAttempt getGroupAttempt(Id groupAttemptId)
    {
        return GroupAttemptDAO.get().loadById(groupAttemptId);
    }

    @Override
    public void removeUnsubmittedAttempts(Id groupAssignmentId)
    {
        GroupAttemptDAO.get().removeUnsubmittedAttempts(groupAssignmentId);
    }

    @Override
    public void removeAllAttempts(Id groupAssignmentId)
    {
        GroupAttemptDAO.get().removeAllAttempts(groupAssignmentId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public AttemptDetail revertAttemptToGroupGrade(Id individualAttemptId)
    {
        AttemptDetail attempt = null;
        //Load the attempt
        try
        {
            attempt = AttemptDAO.get().loadById(individualAttemptId);
        }
        catch (KeyNotFoundException e)
        {
            // The attempt is still null at this point, so an unknown id returns null.
            return attempt;
        }
        
        GroupAttempt groupAttempt = attempt.getGroupAttempt();
        // If the attempt has no group attempt, it is returned as loaded and nothing is saved.
        if(groupAttempt != null)
        {        
            //Set the attempt information from the group attempt
            attempt.setGrade(groupAttempt.getGrade());
            attempt.setScore(groupAttempt.getScore());
            attempt.setStatus(groupAttempt.getStatus());
            // For a group still in NEEDS_GRADING the copied grade is blanked; for example, group
            // grade "8.0" becomes "" on the individual attempt.
            if(groupAttempt.getStatus() == AttemptStatus.NEEDS_GRADING)
            {
                attempt.setGrade("");   //Clear the grade
            }
            
            // Objects.toString with a null default keeps null notes as null instead of turning
            // them into the text "null".
            attempt.setInstructorNotes(Objects.toString(groupAttempt.getInstructorNotes(), null));
            attempt.setFeedBackToUser(Objects.toString(groupAttempt.getFeedbackToUser(), null));
            // Exempt and override are both cleared, so later group grading reaches this attempt
            // again; the change is saved and logged under "revert_to_grp_grade".
            attempt.setExempt(false);

            //Clear any override grade
            attempt.setOverride(false);
            //Persist and log that changed
            AttemptDAO.get().persistAttemptGradeWithHistoryLog(attempt, "revert_to_grp_grade", true, true, true);
         }
        return attempt;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public GroupAttempt clearGroupAttempt(Id groupAttemptId)
    {
        //Get old status/grade but don't log it
        GroupAttempt groupAttempt = GroupAttemptDAO.get().loadById(groupAttemptId);
        // Only a COMPLETED group attempt is cleared; in any other status it is returned unchanged
        // and not saved.
        if(!groupAttempt.getStatus().equals(AttemptStatus.COMPLETED))
            return groupAttempt; //Only allow action if it is in graded state
        
        //Set new attempt status - we always clear the group attempt info
        groupAttempt.setStatus(AttemptStatus.NEEDS_GRADING); 
        
        //Get all the attempts that match this group attempt
        Collection<AttemptDetail> attempts = AttemptDAO.get().loadAttemptsByGroupAttempt(groupAttempt.getId());        
        // Override attempts keep their values and only get a higher grade detail version; every
        // other attempt gets NEEDS_GRADING and a blank grade and is logged as "grp_grade_update".
        // The group attempt is saved after all members.
        for(AttemptDetail attempt: attempts)
        {
            //Override attempts will still exist, as-is - so increase version
            if(attempt.isOverride())
            {
                GradeDetailDAO.get().increaseVersion(attempt.getGradeId());    
            }
            else
            {
                //Always clear the attempt
                attempt.setStatus(AttemptStatus.NEEDS_GRADING);
                attempt.setGrade("");
                //Persist and log that changed
                AttemptDAO.get().persistAttemptGradeWithHistoryLog(attempt, "grp_grade_update", false, true, true);
            }
        }
        
        //Update the group attempt for the status change
        GroupAttemptDAO.get().persist(groupAttempt);

        return groupAttempt;
    }
    
    @Override
    public GroupAttempt gradeGroupAttempt(Id groupAttemptId, HttpServletRequest request, float score, FormattedText instructorNotes, FormattedText feedbackToGroup, boolean isSubmit)
    {
        // With isSubmit false, only the score, grade and feedback are saved on the group attempt
        // and its status is unchanged; with true it becomes COMPLETED and the values are pushed to
        // the individual attempts.
        GroupAttempt attempt = GroupAttemptDAO.get().loadById(groupAttemptId);
        attempt.setScore(score);
        // The grade text comes from Float.toString, so 7.5f gives "7.5" and 8f gives "8.0".
        attempt.setGrade(Float.toString(score));
        attempt.setFeedbackToUser(feedbackToGroup);
        attempt.setInstructorNotes(instructorNotes);
        if(isSubmit)
        {
            attempt.setStatus(AttemptStatus.COMPLETED);            
        }
        
        GroupAttemptDAO.get().persist(attempt);

        if(isSubmit)
        {
            // The rubric request is built from the HTTP request, keyed by the group attempt's
            // external id string.
            updateIndividualAttempts(attempt, new GradedRubricRequest(request, groupAttemptId.toExternalString()));
        }
        
        return attempt;    
    }

    private void updateIndividualAttempts(GroupAttempt groupAttempt, GradedRubricRequest gradedRubric)
    {
        //Get all the attempts that match this group attempt
        Collection<AttemptDetail> attempts = AttemptDAO.get().loadAttemptsByGroupAttempt(groupAttempt.getId());
        
        for(AttemptDetail attempt: attempts)
        {
            //Override attempts will still exist, as-is - so increase version
            if(attempt.isOverride())
            {
                GradeDetailDAO.get().increaseVersion(attempt.getGradeId());
            }
            else
            {
                attempt.setScore(groupAttempt.getScore());
                // String.valueOf on a float gives the same text as Float.toString, so the
                // individual grade matches the group's.
                attempt.setGrade(String.valueOf(groupAttempt.getScore()));
                attempt.setStatus(AttemptStatus.COMPLETED);
                attempt.setFeedBackToUser(Objects.toString(groupAttempt.getFeedbackToUser(), null));
                attempt.setInstructorNotes(Objects.toString(groupAttempt.getInstructorNotes(), null));
                AttemptDAO.get().persistAttemptGradeWithHistoryLog(attempt, "grp_grade_update", false, true, true, gradedRubric);
            }
        }        
    }

    @Override
    public boolean isUserMemberOfGroupAttempt(GroupAttemptDAO.GroupAttemptViewHelper groupAttempt, User user)
    {
        Collection<GroupAttempt.Submitter> submitters = GroupAttemptDAO.get().getSubmitters(groupAttempt.getId());
        
        for(GroupAttempt.Submitter submitter : submitters)
        {
            // Ids are compared by their external string form, and the first matching submitter
            // returns true.
            if (submitter.getUserId().toExternalString().equals(user.getId().toExternalString())) 
            {
                return true;             
            }
        }
        
        return false;
    }
    
    public void handleAttemptNotification(GroupAttempt groupAttempt, CourseMembership courseMembership, Content content)
    {
        AssignmentEventManager.handleGroupAssignmentAttemptSubmission(groupAttempt, courseMembership, content);
    }
    
    @Override
    public void handleGroupAttemptGradedNotification(GroupAttempt groupAttempt)     
    {
        if (null != groupAttempt)
        {
            GradeEventManager.registerGroupGradeAttemptChanged(groupAttempt);
        }
    }
    
    @Override
    public void handleClearGroupAttemptNotification(GradableItem gradeItem, GroupAttempt groupAttempt, Collection<AttemptDetail> individualAttempts)     
    {
        // The event is registered only when all three arguments are present and at least one
        // individual attempt is given.
        if (gradeItem != null && groupAttempt != null && individualAttempts != null && individualAttempts.size() > 0)
        {
            GradeEventManager.registerGroupAttemptCleared(gradeItem, groupAttempt, individualAttempts);            
        }
    }
    
    @Override
    public GroupAttempt gradeGroupAttempt(Id groupAttemptId, Id groupId, Id gradableItemId, float score, Calendar lastViewedTime, GradedRubricRequest gradedRubric)
    {
        // This overload grades without notes or feedback and saves the member attempts without
        // history logging.
        return gradeGroupAttempt(groupAttemptId, groupId, gradableItemId, score, null, null, false, lastViewedTime, gradedRubric);
    }
    
    @Override
    public GroupAttempt gradeGroupAttemptAndLogGradeChange(Id groupAttemptId, Id groupId, Id gradableItemId, float score, FormattedText instructorNotes, FormattedText feedbackToGroup, Calendar lastViewedTime, GradedRubricRequest gradedRubric)
    {
        return gradeGroupAttempt(groupAttemptId, groupId, gradableItemId, score, instructorNotes, feedbackToGroup, true, lastViewedTime, gradedRubric);
    }
    
    /**
     * The group attempt is loaded, scored, marked COMPLETED and persisted first. Activity counts
     * are then reset, and every student member's attempt is brought in line with the group. Any
     * exception is logged and rethrown as PersistenceRuntimeException.
     */
    private GroupAttempt gradeGroupAttempt(Id groupAttemptId, Id groupId, Id gradableItemId, float score, FormattedText instructorNotes, FormattedText feedbackToGroup, boolean canLogGradeAttempt, Calendar lastViewedTime, GradedRubricRequest gradedRubric)
    {
        try
        {
            GradableItem gradableItem = GradableItemDAO.get().loadById(gradableItemId);
            
            //Grade the group attempt
            GroupAttempt groupAttempt = GroupAttemptDAO.get().loadById(groupAttemptId);    
            String eventKey = "grp_grade_update";

            //Score
            groupAttempt.setScore(score);
            groupAttempt.setGrade(Float.toString(score));
            //Feedback and notes
            groupAttempt.setFeedbackToUser(feedbackToGroup);
            groupAttempt.setInstructorNotes(instructorNotes);
            //Status
            groupAttempt.setStatus(AttemptStatus.COMPLETED);
            
            GroupAttemptDAO.get().persist(groupAttempt);

            //Reset the group activity counts for the group attempt
            InteractiveActivityManagerFactory.getInstance().resetGroupActivityCounts(groupAttemptId, lastViewedTime);
            
            //Get the members of the group
            List<GroupMembership> groupMems = GroupMembershipDbLoader.Default.getInstance().loadByGroupAndRole(groupId, CourseMembership.Role.STUDENT);
            //Loop through the members
            for(GroupMembership groupMember : groupMems)
            {
                //Get the grade of the member for this gradable item
                GradeDetail gradeDetail = GradeDetailDAO.get().getGradeDetail(gradableItemId, groupMember.getCourseMembershipId());
                // A missing grade detail is created and persisted first, so that its id exists
                // when a new attempt's grade id is set.
                if(gradeDetail == null)
                {   //Didn't exist then we need to create it
                    gradeDetail = new GradeDetail();
                    gradeDetail.setCourseUserId(groupMember.getCourseMembershipId());
                    gradeDetail.setGradableItemId(gradableItemId);
                    GradeDetailDAO.get().persist(gradeDetail);
                }
                
                Id attemptId = GradebookManagerFactory.getInstance().getGradeAttemptId(gradableItem, gradeDetail);
                AttemptDetail attempt = null;
                // The attempt is loaded only for a valid id; otherwise a new one is built below.
                if(Id.isValid(attemptId))
                    attempt = AttemptDAO.get().loadById(attemptId);
                
                // A new attempt is linked to this group attempt and grade detail and is saved by
                // the persist call further down. Any attempt already marked override is skipped
                // without changes.
                if(null == attempt)
                {   //Didn't exist then we need to create it
                    attempt = new AttemptDetail();
                    //Assign this attempt to this group attempt
                    attempt.setGroupAttemptId(groupAttempt.getId());
                    attempt.setGradeId(gradeDetail.getId());
                    //Save() later when grading
                }
                
                //Override was done regardless of group changes so we skip it
                if(attempt.isOverride())
                    continue;
                
                //Copy the score, status and feedback from the group attempt to the individual attempt
                attempt.setGrade(groupAttempt.getGrade());
                attempt.setScore(groupAttempt.getScore());
                attempt.setStatus(groupAttempt.getStatus());
                attempt.setFeedBackToUser(Objects.toString(groupAttempt.getFeedbackToUser(), null));
                attempt.setInstructorNotes(Objects.toString(groupAttempt.getInstructorNotes(), null));
                attempt.setAttemptDate(groupAttempt.getAttemptedDate());
                                
                // The flag chooses between a save with a history log and a plain save; in both,
                // the notes and feedback flags are true only when the group values are non-null.
                if(canLogGradeAttempt)
                {
                    //Save and do logging
                    AttemptDAO.get().persistAttemptGradeWithHistoryLog(attempt, eventKey, true, null != groupAttempt.getInstructorNotes(), null != groupAttempt.getFeedbackToUser(), gradedRubric);
                }
                else
                {
                    //don't log, but save
                    AttemptDAO.get().persistAttemptGrade(attempt, false, null != groupAttempt.getInstructorNotes(), null != groupAttempt.getFeedbackToUser(), gradedRubric);
                }
            }
           
            return groupAttempt;
        } 
        catch (Exception ex)
        {
            //Log error and abort the save of the group attempt
            LogServiceFactory.getInstance().logError("Error grading group attempts", ex);
            throw new PersistenceRuntimeException(ex);
        }     
    }
    
    /**
     * Update the name of the groupID in the GroupAttempt table
     * 
     * @param groupId
     * @param title
     */
    @Override
    public void syncGroupName(Id groupId, String title)
    {
        //Don't update for nulls or ""
        if(null == title || 0 == title.length())
        {
            // A null or empty title leaves the stored names unchanged.
            return;
        }
        // Every group_attempt row for this group gets the new name through a direct SQL update.
        JdbcQueryHelper update = new JdbcQueryHelper("update group_attempt set group_name = ? where groups_pk1 = ?");
        update.setNString(1, title);
        update.setId(2, groupId);
        update.executeUpdate();
    }
}

/*
 * Records, reads, reverts and clears grades on a collaborative object's gradable item, either for
 * one course member or for a whole group attempt, and assembles the grade data a viewer may see.
 * Group-level grading (the object has a group id and no course user is given) is handed to the
 * group attempt manager. Individual grading works through the member's GradeDetail and its
 * AttemptDetail, resetting any manual override on that detail. The grade and clear methods end by
 * calling getAttempt to return what was stored, and getGradeData runs visibility, limited-grader
 * and canViewGradingResult checks before it reads. The only shared state written is the request
 * context attribute holding the last persisted rubric JSON.
 */
package blackboard.platform.collab.impl;

import blackboard.base.FormattedText;
import blackboard.data.course.CourseMembership;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CourseMembershipDbLoader;
import blackboard.persist.course.impl.GroupDAO;
import blackboard.persist.user.UserDbLoader;
import blackboard.platform.collab.CollabGradeData;
import blackboard.platform.collab.CollabGradeManager;
import blackboard.platform.collab.CollabObject;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.gradebook2.AttemptDetail;
import blackboard.platform.gradebook2.AttemptStatus;
import blackboard.platform.gradebook2.GradableItem;
import blackboard.platform.gradebook2.GradeDetail;
import blackboard.platform.gradebook2.GradebookManager;
import blackboard.platform.gradebook2.GradebookManagerFactory;
import blackboard.platform.gradebook2.GroupAttempt;
import blackboard.platform.gradebook2.GroupAttemptManagerFactory;
import blackboard.platform.gradebook2.impl.AttemptDAO;
import blackboard.platform.gradebook2.impl.GradeDetailDAO;
import blackboard.platform.gradebook2.impl.GradeHistoryDAO;
import blackboard.platform.gradebook2.impl.GroupAttemptDAO;
import blackboard.platform.gradebook2.impl.LimitedGraderUtil;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.LocaleManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.rubric.GradedRubricRequest;
import blackboard.platform.rubric.RubricEvaluationSet;
import blackboard.platform.rubric.RubricGradingView;
import blackboard.platform.security.Entitlement;
import blackboard.platform.security.authentication.BbSecurityException;

import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;
import java.util.Objects;

/**
 * Holds no fields; each call fetches its DAOs, loaders and managers from their singletons or
 * factories, so instances carry no state between calls.
 */
public class CollabGradeManagerImpl implements CollabGradeManager
{
 
    @Override
    public AttemptDetail grade (CollabObject cobj, Id course_userId, Id groupAttemptId, float score) throws BbSecurityException, PersistenceException
    {
        // Takes the non-logging path: no feedback, notes, last-viewed time or rubric request, so
        // individual grades are saved with persistAttemptGrade and group grades with
        // gradeGroupAttempt.
        return grade(cobj, course_userId, groupAttemptId, score, null /* no feedback */, null /* no instructor notes */, false, null, null);
    }
    
    /**
     * Log grade and feedback edit related events with performed user detail.
     * @throws PersistenceException 
     * @throws BbSecurityException 
     */
    @Override
    public AttemptDetail gradeAndLogGradeChange (CollabObject cobj, Id course_userId, Id groupAttemptId, float score, FormattedText feedback, FormattedText notes, Calendar lastViewedTime, GradedRubricRequest gradedRubricRequest) throws BbSecurityException, PersistenceException
    {
        // Same flow as the plain grade call, but with the history-logging persistence calls, and
        // feedback and notes are stored with the score.
        return grade (cobj, course_userId, groupAttemptId, score, feedback, notes, true, lastViewedTime, gradedRubricRequest);
    }
    
    /**
     * Group grades are written by the group attempt manager and read back through getAttempt.
     * Individual grades are written to an AttemptDetail that hangs off the member's GradeDetail,
     * which is created if missing.
     */
    private AttemptDetail grade (CollabObject cobj, Id course_userId, Id groupAttemptId, float score, FormattedText feedback, FormattedText notes, boolean canLogGradeAttempt, Calendar lastViewedTime, GradedRubricRequest gradedRubricRequest) throws BbSecurityException, PersistenceException
    {
        GradableItem gradableItem = cobj.loadGradableItem();    
        Id        gradableItem_id = gradableItem.getId();
        Calendar  cal             = Calendar.getInstance();
        AttemptDetail attempt_detail = null;

        // A null course user with a group object means grading the group attempt itself. Only the
        // logging call receives notes and feedback; the plain call drops them. The result is the
        // transient AttemptDetail that getAttempt builds from the GroupAttempt.
        if (null != cobj.getGroupId() && null == course_userId)
        {
            if (canLogGradeAttempt)
            {
                GroupAttemptManagerFactory.getInstance().gradeGroupAttemptAndLogGradeChange (groupAttemptId, cobj.getGroupId(), gradableItem_id, score, notes, feedback, lastViewedTime, gradedRubricRequest);
            }
            else
            {
                GroupAttemptManagerFactory.getInstance().gradeGroupAttempt (groupAttemptId, cobj.getGroupId(), gradableItem_id, score, lastViewedTime, gradedRubricRequest);
            }
                
            return getAttempt(cobj, course_userId, groupAttemptId);
        }

        // The GradeDetail is persisted, with its manual grade cleared, before any new attempt is
        // created, because a new attempt takes this detail's id as its grade id.
        GradeDetail gradeDetail = GradeDetailDAO.get().getGradeDetail(gradableItem_id, course_userId);
        if ( gradeDetail == null )
        {
            gradeDetail = new GradeDetail();
            gradeDetail.setCourseUserId(course_userId);
            gradeDetail.setGradableItemId(gradableItem_id);
        }  
        gradeDetail.setManualGrade(null);
        GradeDetailDAO.get().persist (gradeDetail);
        
        // When no valid attempt id exists for this detail, or the load returns null, a fresh
        // AttemptDetail linked to the detail is built instead.
        Id attempt_id = GradebookManagerFactory.getInstance().getGradeAttemptId(gradableItem, gradeDetail);
        if (Id.isValid(attempt_id))
        {
            attempt_detail = AttemptDAO.get().loadById(attempt_id);
        }
            
        if (null == attempt_detail)
        {
            attempt_detail = new AttemptDetail ();
            attempt_detail.setGradeId (gradeDetail.getId());
        }
            
        attempt_detail.setGroupAttemptId (groupAttemptId);
        // Only a plain individual object (no group id) with a given user has its override reset
        // here. A group member graded on their own keeps the GradeDetail as it is.
        if (null == cobj.getGroupId() && null != course_userId)
        {
            resetOverride(gradableItem, course_userId, gradeDetail);
        }
        // Any individual grade saved alongside a group attempt is flagged as an override.
        // clearGrade relies on this flag to leave such grades untouched when the group grade is
        // cleared.
        attempt_detail.setOverride(null != groupAttemptId); 
        attempt_detail.setStatus (AttemptStatus.COMPLETED);
        // The grade text is the float's string form; for example, a score of 8.5f gives "8.5" and
        // 10f gives "10.0".
        attempt_detail.setGrade (score + "");
        attempt_detail.setScore (score);
        // Objects.toString with a null default keeps an absent feedback or note as null instead of
        // the text "null".
        attempt_detail.setFeedBackToUser(Objects.toString(feedback, null));
        attempt_detail.setInstructorNotes(Objects.toString(notes, null));
        attempt_detail.setAttemptDate (cal);
            
        if (canLogGradeAttempt)
        {
            // Persisting grade attempt history with instructor notes and feedback.
            AttemptDAO.get().persistAttemptGradeWithHistoryLog(attempt_detail, "", false, (notes != null), (feedback != null), lastViewedTime, gradedRubricRequest); 
        }
        else 
        {
            // The two booleans after false tell the DAO whether notes and feedback were supplied
            // in this call.
            AttemptDAO.get().persistAttemptGrade(attempt_detail, false, (notes != null), (feedback != null), lastViewedTime, gradedRubricRequest);
        }
        return attempt_detail;
    }

    @Override
    public AttemptDetail getAttempt (CollabObject cobj, Id course_userId, Id groupAttemptId) throws PersistenceException
    {
        // Three outcomes: a valid group attempt with no user gives a copy built from the
        // GroupAttempt; a group attempt id with no user but no loaded GroupAttempt gives null; any
        // other case reads the individual attempt.
        if (Id.isValidPkId (groupAttemptId))
        {
            GroupAttempt ga = GroupAttemptDAO.get().loadById(groupAttemptId);
            if (null != ga && null == course_userId)
            {
                // Built fresh and never persisted, so it carries the group's date, status, grade,
                // score and texts but no attempt id.
                AttemptDetail new1 = new AttemptDetail();
                new1.setAttemptDate (ga.getAttemptedDate());
                new1.setStatus (ga.getStatus());
                new1.setGrade (ga.getGrade());
                new1.setScore (ga.getScore());
                new1.setFeedBackToUser(Objects.toString(ga.getFeedbackToUser(), null));
                new1.setInstructorNotes(Objects.toString(ga.getInstructorNotes(), null));
                return new1;
            }
            else if (null == course_userId)
            {
                return null;
            }
        }

        GradableItem gradableItem = cobj.loadGradableItem();            
        GradeDetail gd = GradeDetailDAO.get().getGradeDetail (gradableItem.getId(), course_userId);
        // With no GradeDetail or no attempt id for the member, nothing has been graded and null is
        // returned.
        if (null == gd)
        {
            return null;
        }
            
        Id attemptId = GradebookManagerFactory.getInstance().getGradeAttemptId(gradableItem, gd);
        if (null == attemptId)
        {
            return null;
        }
            
        return AttemptDAO.get().loadById(attemptId);
    }

    @Override
    public AttemptDetail revertGrade (CollabObject cobj, Id course_userId)
    {
        // The attempt id is looked up before the override is reset, and the group attempt manager
        // then reverts that attempt to the group's grade.
        GradableItem gradableItem = cobj.loadGradableItem();            
        GradeDetail gradeDetail = GradeDetailDAO.get().getGradeDetail(gradableItem.getId(), course_userId);
            
        Id attemptId = GradebookManagerFactory.getInstance().getGradeAttemptId(gradableItem, gradeDetail);            
        try
        {
            resetOverride(gradableItem, course_userId, gradeDetail);
        }
        catch (BbSecurityException e)
        {
            // The method declares no checked exceptions, so a security failure from the override
            // reset is rethrown unchecked.
            throw new RuntimeException (e);
        }
        return GroupAttemptManagerFactory.getInstance().revertAttemptToGroupGrade(attemptId);
    }

    @Override
    public AttemptDetail clearGrade (CollabObject cobj, Id course_userId, Id groupAttemptId) throws PersistenceException
    {
        // Any failure in the three clearing paths, including a PersistenceException, surfaces as a
        // RuntimeException. The final getAttempt call then returns the state after clearing.
        try
        {
            if (null != cobj.getGroupId())
            {
                if (null == course_userId)
                {
                    // clear the group level grade
                    GroupAttempt ga = GroupAttemptDAO.get().loadById (groupAttemptId);
                    // Clearing the group attempt zeroes its score, blanks its grade, drops
                    // feedback and notes, and puts it back into needs-grading status.
                    ga.setScore (0.0);
                    ga.setGrade ("");
                    ga.setFeedbackToUser(null);
                    ga.setInstructorNotes(null);
                    ga.setStatus (AttemptStatus.NEEDS_GRADING);
                    GroupAttemptDAO.get().persist (ga);
                        
                    Collection<AttemptDetail> list = AttemptDAO.get().loadAttemptsByGroupAttempt(ga.getId());
                    Iterator<AttemptDetail> iter = list.iterator();
                    while (iter.hasNext())
                    {
                        AttemptDetail ad = iter.next();
                        // Member attempts flagged as overrides keep their own grade; only their
                        // GradeDetail version is raised. All others are cleared like the group
                        // attempt and logged under "grp_grade_update".
                        if (ad.isOverride())
                        {
                            GradeDetailDAO.get().increaseVersion(ad.getGradeId());
                        }
                        else
                        {
                            ad.setScore (0.0);
                            ad.setGrade ("");
                            ad.setStatus (AttemptStatus.NEEDS_GRADING);
                            ad.setFeedBackToUser(null);
                            ad.setInstructorNotes(null);
                            AttemptDAO.get().persistAttemptGradeWithHistoryLog (ad, "grp_grade_update", false, true, true, null);
                        }
                    }
                    
                    // The group attempt's rubric evaluation is serialized into the context after
                    // the clear, so the group grade log can capture the change.
                    RubricEvaluationSet res = new RubricEvaluationSet (cobj.loadGradableItem().getId(), groupAttemptId, null, 
                            RubricGradingView.EDITMODE, false);
                    //saving an attribute 'last.persisted.rubric.json' in the context for capturing 
                    //change for group grade log
                    ContextManagerFactory.getInstance().getContext().setAttribute ("last.persisted.rubric.json",res.toJSON());
                }
                else 
                {
                    // For one member of a group object, clearing means reverting that member to
                    // the group grade.
                    revertGrade(cobj, course_userId);
                }
            }
            else
            {   
                // clear the 1-student grade
                GradableItem gradableItem = cobj.loadGradableItem();            
                GradeDetail gradeDetail = GradeDetailDAO.get().getGradeDetail(gradableItem.getId(), course_userId);
                Id attemptId = GradebookManagerFactory.getInstance().getGradeAttemptId(gradableItem, gradeDetail);
                // A lone student's attempt gets a blank grade and needs-grading status, but its
                // score, feedback and notes are not touched. resetOverride runs after this, even
                // when no attempt was found.
                AttemptDetail ad = AttemptDAO.get().loadById (attemptId);
                if (ad != null)
                {
                    ad.setGrade ("");
                    ad.setStatus (AttemptStatus.NEEDS_GRADING);
                    AttemptDAO.get().persistAttemptGradeWithHistoryLog(ad, "submit", false, false, false, null);
                    
                    RubricEvaluationSet res = new RubricEvaluationSet (gradableItem.getId(), attemptId, null, 
                            RubricGradingView.EDITMODE, false);
                    //saving an attribute 'last.persisted.rubric.json' in the context for capturing 
                    //change for revert
                    ContextManagerFactory.getInstance().getContext().setAttribute ("last.persisted.rubric.json",res.toJSON());
                }
                resetOverride(gradableItem, course_userId, gradeDetail);
            }
        }
        catch (Exception e)
        {
            throw new RuntimeException (e);
        }
        
        return getAttempt (cobj, course_userId, groupAttemptId);
    }
    
    /**
     * Method tells whether an user can see grading result or not
     * 1) if the grader can't grade and the currentContributor is also not a grader. Any other case grader can grade and see result;
     * 2) if user is neither a grader nor belongs to the group.
     * @param cobj
     * @param currentContributorId
     * @param isCurrentViewerAGrader
     */
    @Override
    public boolean canViewGradingResult (CollabObject cobj, Id currentContributorId, boolean isCurrentViewerAGrader)
    {
        // A lookup failure or a missing membership or role returns false right away, even for a
        // viewer who is a grader. Example traces: a grader viewing a student's work gets true; a
        // grader viewing another grader's work gets false; with no contributor, a grader gets true
        // only on a group object.
        boolean isCurrentContributorAGrader = false;
        boolean isGroupGrading = false;
        //if group grading, contributorId should be empty
        if (currentContributorId != null)
        {
            try
            {
                CourseMembershipDbLoader loader = CourseMembershipDbLoader.Default.getInstance();             
                CourseMembership theCourseMembership = loader.loadById(currentContributorId);
                //this courseMembership or role turn to be null? Then not a grader for sure!
                if(theCourseMembership == null || theCourseMembership.getRole() == null)
                {
                    return false;
                }
                // if a user can edit/modify the gradebook then he is a grader 
                isCurrentContributorAGrader = theCourseMembership.getRole().getEntitlements().has(new Entitlement("course.gradebook.MODIFY"));
            }
            catch (PersistenceException e)
            {
                LogServiceFactory.getInstance().logError("Cannot get course membership due to exception ", e);     
                return false;
            }
        }
        else
        {
            // With no contributor, the object counts as group grading whenever it has a group id.
            isGroupGrading = null != cobj.getGroupId() ? true : false;
        }

        //1st condition, current viewer can grade, the contributor is not grader or is one grading group!
        if ((isCurrentViewerAGrader && (((!isCurrentContributorAGrader && currentContributorId != null)) || isGroupGrading)))
        {
            return true;
        }
        //2nd condition, current viewer cannot edit/modify gradebook and is neither 
        //student owner of the collab object nor belong to the group that 
        //created that collab object of an attempt done by contributor of that collab object
        if(!isCurrentViewerAGrader)
        {
            Context ctx = ContextManagerFactory.getInstance().getContext();
            if(ctx == null)
            {
                return false;
            }    
            CourseMembership courseMembership = ctx.getCourseMembership();
            if ( courseMembership != null )
            {                
                if (courseMembership.getId().equals(currentContributorId))
                {
                    return true;
                }
            }   
            // if viewer belongs the group, people can see group's grade        
            if (GroupDAO.get().belongsToGroup (cobj.getGroupId(), ctx.getUserId()) )
            {
                return true;
            }
        }
        // no other case allows viewing the result.
        return false;
    }

    @Override
    public CollabGradeData getGradeData(CollabObject cobj, GradableItem gradableItem, Id userId, boolean canEdit) throws PersistenceException
    {
        // Resolves the user to their membership in the object's course and formats a short display
        // name. This path never passes a group attempt id.
        User user = UserDbLoader.Default.getInstance().loadById(userId);
        CourseMembership courseMembership = CourseMembershipDbLoader.Default.getInstance().loadByCourseAndUserId(cobj.getCourseId(), userId);
        return getGradeData(cobj, gradableItem, courseMembership.getId(), LocaleManagerFactory.getInstance().getLocale().formatName(user, BbLocale.Name.SHORT), null, canEdit);
    }
    
    @Override
    public CollabGradeData getGradeData(CollabObject cobj, Id course_userId, String course_userName, Id groupAttemptId, boolean canEdit) throws PersistenceException
    {
        return getGradeData(cobj, null, course_userId, course_userName, groupAttemptId, canEdit);
    }

    @Override
    public CollabGradeData getGradeData (CollabObject cobj, GradableItem gradableItem, Id course_userId, String course_userName,
                                         Id groupAttemptId, boolean canEdit)
    throws PersistenceException
    {
        // When no gradable item is passed in, it is loaded from the object; a null result makes
        // hasGrade false, and the method returns null.
        if ( gradableItem == null )
        {
            gradableItem = cobj.loadGradableItem();
        }

        boolean hasGrade = gradableItem != null;
        // Editors always see the grade; others see it only when the item is visible to students.
        boolean showGrade = canEdit || (hasGrade && gradableItem.isVisibleToStudents());
        boolean isGradableCourseUser = course_userId != null || cobj.isGroup();
        
        // also check the LimitedGraderUtil.canGradeIfLimited() flag.
        if (hasGrade && showGrade && isGradableCourseUser && LimitedGraderUtil.canGradeIfLimited(course_userId)
                && canViewGradingResult (cobj, course_userId, canEdit))
        {
            AttemptDetail ad = getAttempt (cobj, course_userId, groupAttemptId);
            AttemptDetail group_ad = null;
            // group_ad is null without a group attempt, a separate read of the group attempt when
            // a valid member is given, and the same object as ad when the group itself is being
            // graded.
            if (null == groupAttemptId)
            {
                // nothing special - nothing to do
            }
            else if (Id.isValid(course_userId))
            {
                // individual -> attach the group grade too.
                group_ad = getAttempt (cobj, null, groupAttemptId);
            }
            else // group grading, where gd == null
            {
                // attach group's attempt as the individual's grade
                group_ad = ad;   
            }
            
            // Only a valid member has a GradeDetail to attach; when one exists, its grade history
            // is loaded onto it for the returned data.
            GradeDetail gradeDetail = Id.isValid(course_userId) ? GradeDetailDAO.get().getGradeDetail(gradableItem.getId(), course_userId) : null;
            if (gradeDetail != null)
            {
                gradeDetail.setHistory(GradeHistoryDAO.get().getGradeHistoryByGradeDetail(gradeDetail));
            }
            
            return new CollabGradeData(cobj, course_userId, course_userName, groupAttemptId, 
                    ad, group_ad, gradeDetail, gradableItem.getPoints());
        }

        return null;
    }
    
    private void resetOverride(GradableItem gradableItem, Id course_userId, GradeDetail gradeDetail) throws BbSecurityException
    {
        // Does nothing unless the detail exists and is overridden. Otherwise it writes a zero
        // manual score, a null manual grade and empty comments, with both comment-changed flags
        // set to true.
        if (null != gradableItem && gradeDetail != null && gradeDetail.isOverridden())
        {         
            updateOverride(gradableItem, course_userId, gradeDetail, 0d, null, new FormattedText(), new FormattedText(), true, true);
        }
    }
    
    /**
     * A null detail is replaced by a new one with a null id. The user, item, manual score, manual
     * grade and both comment fields are then all overwritten before the update is sent to the
     * gradebook manager.
     */
    private void updateOverride(GradableItem gradableItem, Id course_userId, GradeDetail gd, Double manualScore, String manualGrade, 
                                FormattedText comments, FormattedText feedbackComments, boolean fb2UserChanged, boolean instCommentsChanged) throws BbSecurityException
    {
        Id itemId = gradableItem.getId();
        if (gd==null)
        {
            gd = new GradeDetail();
            gd.setId(null);
        }
        
        gd.setCourseUserId(course_userId);
        gd.setGradableItemId(gradableItem.getId());
        gd.setManualScore(manualScore);
        gd.setManualGrade(manualGrade);
        gd.setInstructorComments(comments);
        gd.setStudentComments(feedbackComments);

        try
        {
            GradebookManager manager = GradebookManagerFactory.getInstance();
            // The notification is sent only after the override update returns without throwing.
            manager.updateOverride(gd, false, instCommentsChanged, fb2UserChanged);
            // send msg notification.
            manager.handleGradeDetailNotification(itemId, gd, course_userId);
        }
        catch (BbSecurityException be)
        {
            // The security failure is rethrown as a new BbSecurityException with an empty message
            // that wraps the original as its cause.
            throw new BbSecurityException("", be);
        }
    }
}

/*
 * Creates, grades, exempts and deletes grade attempts, handing storage to AttemptDAO and
 * GradeDetailDAO. Each grade change is recorded in GradeHistoryDAO, along with the current
 * context's user and IP address, which are both null when there is no context. Methods that take
 * an eventKey write history and notify the gradebook manager only when the DAO reports a change.
 * With securityCheck set, removeAttempt, getAttemptIds and the public updateAttemptGrade overloads
 * first require the "course.gradebook.MODIFY" entitlement.
 */
package blackboard.platform.gradebook2.impl;

import blackboard.base.FormattedText;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.coursecontent.AssignmentAttemptManagerFactory;
import blackboard.platform.gradebook2.AttemptDTO;
import blackboard.platform.gradebook2.AttemptDetail;
import blackboard.platform.gradebook2.AttemptInfo;
import blackboard.platform.gradebook2.AttemptManager;
import blackboard.platform.gradebook2.AttemptStatus;
import blackboard.platform.gradebook2.GradableItem;
import blackboard.platform.gradebook2.GradeDetail;
import blackboard.platform.gradebook2.GradebookManagerFactory;
import blackboard.platform.gradebook2.impl.GradeHistoryDAO.OperationType;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.rubric.GradedRubricRequest;
import blackboard.platform.security.SecurityUtil;
import blackboard.platform.security.authentication.BbSecurityException;
import blackboard.util.FormattedTextUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;

public final class AttemptManagerImpl implements AttemptManager {

  /**
   * The no-argument constructor leaves this false, which skips the entitlement checks. The flag is
   * also passed to GradeManagerImpl when grade ids are resolved.
   */
  private boolean _securityCheck = false;
  
  public AttemptManagerImpl() {
  }
  
  public AttemptManagerImpl(boolean securityCheck) {
    _securityCheck = securityCheck;
  }
  
  /**
   * Returns false and creates nothing when the grade already has an attempt in progress, so this
   * method never adds a second in-progress attempt.
   */
  public boolean addBonusAttempt(Id gradeId) {
    if (GradeDAO.get().hasAttemptInProgress(gradeId)) {
      return false;
    }
    AttemptDetail bonusAttempt = new AttemptDetail();
    bonusAttempt.setStatus(AttemptStatus.IN_PROGRESS);
    bonusAttempt.setGradeId(gradeId);
    bonusAttempt.setCreationDate(Calendar.getInstance());
    AttemptDAO.get().persist(bonusAttempt);
    
    return true;
  }

  public void adjustAttemptGrade(Id attemptId, float delta, String eventKey, boolean notifyUser) {
    // The DAO returns whether it changed the grade. When it returns false, nothing is logged and
    // nobody is notified.
    if (AttemptDAO.get().adjustAttemptGrade(attemptId, delta)) {
      logAttemptGradeChange(attemptId, null, eventKey);
      if (notifyUser) {
        notifyOfAttemptChange(attemptId);
      }
    }
  }
  
  public AttemptDetail createAttempt(Id gradableItemId, Id courseMembershipId) {
    GradeDetail gradeDetail = null;
    gradeDetail = GradeDetailDAO.get().getGradeDetail(gradableItemId, courseMembershipId);
    // An attempt needs a grade id, so a missing grade detail for this item and membership is
    // created and persisted before the attempt. An existing one is reused.
    if (gradeDetail == null) {
      gradeDetail = new GradeDetail();
      gradeDetail.setCourseUserId(courseMembershipId);
      gradeDetail.setGradableItemId(gradableItemId);
      GradeDetailDAO.get().persist(gradeDetail);
    }
    
    AttemptDetail attempt = new AttemptDetail();
    attempt.setGradeId(gradeDetail.getId());
    attempt.setStatus(AttemptStatus.IN_PROGRESS);
    // The attempt starts in progress with an empty grade string and, unlike a bonus attempt, no
    // creation date set here.
    attempt.setGrade("");
    AttemptDAO.get().persist(attempt);
    return attempt;
  }
  
  /**
   * Removes the grader's staged attempts of the item that still need grading.
   */
  public void deleteAllNeedsGradingStagedAttempts(Id gradableItemId, Id graderUserId) {
    AttemptStagedGradingDAO.get().deleteNeedsGradingByGradableItemIdAndGrader(gradableItemId, graderUserId);
  }

  public AttemptDetail getAttempt(Id attemptId) {
    try {
      // Invalid ids return null without a load, and a valid id with no stored row also returns
      // null.
      if (!Id.isValidPkId(attemptId)) {
        return null;
      }
      return AttemptDAO.get().loadById(attemptId);
    }
    catch (KeyNotFoundException e) {
      return null;
    }
  }
  
  public List<AttemptInfo> getAttemptInfos(Id gradableItemId, AttemptStatus status) {
    return AttemptDAO.get().getAttemptInfos(gradableItemId, status);
  }
  
  public List<AttemptDetail> getAttempts(Id gradableItemId, Id courseMembershipId) {
    GradeDetail gradeDetail = null;
    gradeDetail = GradeDetailDAO.get().getGradeDetail(gradableItemId, courseMembershipId);
    if (gradeDetail == null) {
      // No grade detail means no attempts can exist, so the shared empty list is returned without
      // querying attempts.
      return Collections.emptyList();
    }
    return AttemptDAO.get().getAttemptsOrderedByDate(gradeDetail.getId());
  }
  
  public List<Id> getAttemptIds(Id itemId, AttemptSelectionOption type, Calendar startDate, Calendar endDate) throws BbSecurityException {
    if (_securityCheck && !SecurityUtil.userHasEntitlement("course.gradebook.MODIFY")) {
      throw new BbSecurityException();
    }
    return AttemptDAO.get().getAttemptIds(itemId, type, startDate, endDate);
  }
  
  public List<AttemptDTO>  getAttemptsByStatusItemIdAndUserId(AttemptStatus status, Id itemId, Id userId, Id courseId) {
    return AttemptDAO.get().getAttemptsByStatusItemIdAndUserId(status, itemId, userId, courseId);
  }
  
  public Id getGradeAttemptId(GradableItem item, GradeDetail detail) {
    if (null != item && null != detail) {
      // The detail picks which attempt counts for the grade according to the item's aggregation
      // model. The method returns null when either argument is null.
      return detail.getGradeAttemptId(item.getAggregationModel());
    }
    
    return null;
  }
  
  public void removeAttempt(Id attemptId) throws BbSecurityException {
    if (_securityCheck && !SecurityUtil.userHasEntitlement("course.gradebook.MODIFY")) {
      throw new BbSecurityException();
    }
    
    // Add a log about the attempt deletion
    Id modifierId = null;
    String ip = null;
    Context ctx = ContextManagerFactory.getInstance().getContext();
    if (ctx != null) {
      modifierId = ctx.getUserId();
      ip = ctx.getIPAddress();
    }
    // The deletion is logged before the files and the row are removed, so the history entry is
    // written even if a later step fails.
    GradeHistoryDAO.get().logAttemptDeletion(attemptId, ip, modifierId);
    
    // Remove the attempt files
    try {
      AssignmentAttemptManagerFactory.getInstance().removeAttemptFiles(attemptId, ctx.getCourseId());
    }
    catch (Exception e) {
      LogServiceFactory.getInstance().logError("Some attempt file(s) cannot be removed", e);
    }
    
    // Remove the attempt
    AttemptDAO.get().deleteById(attemptId, false);
  }
  
  public void removeNonStudentAttempts(Id columnTestOrContentId) {
    // Unlike removeAttempt, this performs no entitlement check and writes no history. Attempts are
    // deleted one at a time.
    List<Id> attemptsToRemove = AttemptDAO.get().getNonStudentAttemptIds(columnTestOrContentId);
    for (Id attemptId : attemptsToRemove) {
      AttemptDAO.get().deleteById(attemptId);
    }
  }

  public void setAttemptGrade(Id attemptId, double grade, String eventKey, boolean notifyUser) {
    if (AttemptDAO.get().setAttemptGrade(attemptId, grade)) {
      logAttemptGradeChange(attemptId, null, eventKey);
      if (notifyUser) {
        notifyOfAttemptChange(attemptId);
      }
    }
  }
  
  public void setAttemptToNeedsGrading(Id attemptId, String eventKey, boolean notifyUser) {
    if (AttemptDAO.get().setAttemptToNeedsGrading(attemptId)) {
      logAttemptGradeChange(attemptId, null, eventKey);
      if (notifyUser) {
        notifyOfAttemptChange(attemptId);
      }
    }
  }

  /**
   * Updates the ignored flag, then writes an exemption entry to grade history. There is no
   * entitlement check and no notification.
   */
  public void setAttemptIgnored(Id courseId, Id attemptId, boolean isIgnored) {
      AttemptDAO.get().setAttemptIgnored(courseId, attemptId, isIgnored);
      List<OperationType> operationType = new ArrayList<OperationType>();
      operationType.add(GradeHistoryDAO.OperationType.GRADE_MODIFIED);
      operationType.add(GradeHistoryDAO.OperationType.EXEMPTED); 
      GradeHistoryDAO.get().logAttemptExemption(attemptId);
  }
  
  @Override
  public long updateAttemptGrade(AttemptDetail newAttempt, Id courseUserId, Id gradableItemId) throws BbSecurityException {
    if (_securityCheck && !SecurityUtil.userHasEntitlement("course.gradebook.MODIFY")) {
      throw new BbSecurityException();
    }
    Id gradeId = new GradeManagerImpl(_securityCheck).getOrCreateGradeId(courseUserId, gradableItemId);
    AttemptDetail attempt = null;
    try {
      attempt = AttemptDAO.get().loadById(newAttempt.getId());
    } catch (KeyNotFoundException knfe) {
      attempt = new AttemptDetail();
      attempt.setId(null);
      attempt.setGradeId(gradeId);
    }
    boolean exemptChanged = true;
    boolean instructorNotesChanged = true;
    boolean commentsToUserChanged = true;
    if (attempt.getId() != null) {
      exemptChanged = newAttempt.isExempt() != attempt.isExempt();
      instructorNotesChanged = !Objects.equals(newAttempt.getInstructorNotes(), attempt.getInstructorNotes());
      commentsToUserChanged = !Objects.equals(newAttempt.getFeedBackToUser(), attempt.getFeedBackToUser());
    }
    // Only score, grade, feedback, notes, exempt and override are copied from newAttempt.
    attempt.setScore(newAttempt.getScore());
    attempt.setExempt(newAttempt.isExempt());
    attempt.setGrade(newAttempt.getGrade());
    attempt.setFeedBackToUser(newAttempt.getFeedBackToUser());
    attempt.setInstructorNotes(newAttempt.getInstructorNotes());
    attempt.setOverride(newAttempt.isOverride());
    // No rubric request is passed, so no rubric evaluation id goes into the history entry.
    AttemptDAO.get().persistAttemptGrade(attempt, exemptChanged, instructorNotesChanged, commentsToUserChanged, null);
    List<OperationType> operationType = new ArrayList<OperationType>();
    operationType.add(OperationType.GRADE_MODIFIED);
    if(exemptChanged==true){
      operationType.add(OperationType.EXEMPTED);
    }
    if(instructorNotesChanged==true){
      operationType.add(OperationType.NOTE_MODIFIED);
    }
	 if(commentsToUserChanged==true){
      operationType.add(OperationType.COMMENT_MODIFIED);
    }
    // Writes the persisted attempt's id and grade id back into the caller's object, so a newly
    // created attempt becomes identifiable to the caller.
    newAttempt.setId(attempt.getId());
    newAttempt.setGradeId(attempt.getGradeId());
    return logAttemptChange(attempt, null, operationType.toArray(new OperationType[operationType.size()]));
  }

  @Override
  public long updateAttemptGrade(Id courseUserId, Id itemId, Id attemptId, double score, String textInput) throws BbSecurityException {
    if (_securityCheck && !SecurityUtil.userHasEntitlement("course.gradebook.MODIFY")) {
      throw new BbSecurityException();
    }
    Id gradeId = new GradeManagerImpl(_securityCheck).getOrCreateGradeId(courseUserId, itemId);
    AttemptDetail attempt = AttemptDAO.get().persistAttemptGrade(attemptId, gradeId, score, textInput);
    return logAttemptChange(attempt, null, OperationType.GRADE_MODIFIED);
  }

  @Override
  public long updateAttemptGrade(Id courseUserId, Id itemId, Id attemptId, double score, String textInput, FormattedText comments, boolean isCommentsForStudent)
          throws BbSecurityException {
    if (_securityCheck && !SecurityUtil.userHasEntitlement("course.gradebook.MODIFY")) {
      throw new BbSecurityException();
    }
    Id gradeId = new GradeManagerImpl(_securityCheck).getOrCreateGradeId(courseUserId, itemId);
    AttemptDetail attempt = AttemptDAO.get().persistAttemptGrade(attemptId, gradeId, score, textInput, comments, isCommentsForStudent);
    // The comments are logged as COMMENT_MODIFIED when they are meant for the student and as
    // NOTE_MODIFIED otherwise.
    return logAttemptChange(attempt, null, OperationType.GRADE_MODIFIED, (isCommentsForStudent ? OperationType.COMMENT_MODIFIED : OperationType.NOTE_MODIFIED));
  }

  @Override
  public long updateAttemptGrade(Id courseUserId, Id itemId, Id attemptId, double score, String textInput, FormattedText comments, FormattedText forStudentComments)
          throws BbSecurityException {
    if (_securityCheck && !SecurityUtil.userHasEntitlement("course.gradebook.MODIFY")) {
      throw new BbSecurityException();
    }
    Id gradeId = new GradeManagerImpl(_securityCheck).getOrCreateGradeId(courseUserId, itemId);
    AttemptDetail attempt = AttemptDAO.get().persistAttemptGrade(attemptId, gradeId, score, textInput, comments, forStudentComments);
    // After grading, a group attempt is marked as overridden and persisted a second time.
    if (attempt.isGroupAttempt()) {
      attempt.setOverride(true);
      AttemptDAO.get().persist(attempt);
    }
    // All three operation types are logged regardless of whether either comment actually changed.
    return logAttemptChange(attempt, null, OperationType.GRADE_MODIFIED, OperationType.COMMENT_MODIFIED, OperationType.NOTE_MODIFIED);
  }

  public long updateAttemptGrade(AttemptDetail attempt, Id courseUserId, Id itemId, HttpServletRequest request, boolean exemptChanged, boolean notesChanged, boolean commentsChanged) throws BbSecurityException {
    // The public form always writes grade history.
    return updateAttemptGrade(attempt, courseUserId, itemId, request, exemptChanged, notesChanged, commentsChanged, true);
  }
  
  private long updateAttemptGrade(AttemptDetail attempt, Id courseUserId, Id itemId, HttpServletRequest request, boolean exemptChanged, boolean notesChanged, boolean commentsChanged, boolean logGradeChange) throws BbSecurityException {
    if (_securityCheck && !SecurityUtil.userHasEntitlement("course.gradebook.MODIFY")) {
      throw new BbSecurityException();
    }
    // Both the membership id and the item id must be non-null and set, or an
    // IllegalArgumentException is thrown before anything is persisted.
    if (courseUserId == null || !courseUserId.isSet() || itemId == null || !itemId.isSet()) {
      throw new IllegalArgumentException();
    }
    Id gradeId = attempt.getGradeId();
    // A grade id is resolved, creating a grade if needed, only when the attempt does not already
    // carry one.
    if(gradeId == null || !gradeId.isSet()) {
      attempt.setGradeId(new GradeManagerImpl(_securityCheck).getOrCreateGradeId(courseUserId, itemId));
    } 
    // The request is wrapped for rubric grading. The rubric evaluation id that is returned is
    // attached to the history entry.
    Id rubricEvalId = AttemptDAO.get().persistAttemptGrade(attempt, exemptChanged, notesChanged, commentsChanged, new GradedRubricRequest(request, null));
    if (logGradeChange) {
      List<OperationType> operationType = new ArrayList<OperationType>();
      operationType.add(OperationType.GRADE_MODIFIED);
      if(exemptChanged) {
        operationType.add(GradeHistoryDAO.OperationType.EXEMPTED);
      }
      if(notesChanged) {
        operationType.add(GradeHistoryDAO.OperationType.NOTE_MODIFIED);
      }
      if(commentsChanged) {
        operationType.add(GradeHistoryDAO.OperationType.COMMENT_MODIFIED);
      }
      return logAttemptChange(attempt, rubricEvalId, operationType.toArray(new OperationType[operationType.size()]));
    }
    else {
      return 0L;
    }
  }
  
  /*
   * Logs a change to the attempt with the given operations
   */
  long logAttemptChange(AttemptDetail attempt, Id rubricEvalId, OperationType... operations) {
    Id modifierId = null;
    String ip = null;
    Context ctx = ContextManagerFactory.getInstance().getContext();
    if (ctx != null) {
      modifierId = ctx.getUserId();
      ip = ctx.getIPAddress();
    }
    return GradeHistoryDAO.get().logAttemptChange(attempt, ip, modifierId, rubricEvalId, "", operations);
  }
  
  /*
   * Logs a grade change on the attempt under the given event key
   */
  long logAttemptGradeChange(Id attemptId, Id rubricEvalId, String eventKey) {
    Id modifierId = null;
    String ip = null;
    Context ctx = ContextManagerFactory.getInstance().getContext();
    if (ctx != null) {
      modifierId = ctx.getUserId();
      ip = ctx.getIPAddress();
    }
    return GradeHistoryDAO.get().logAttemptGradeChange(attemptId, ip, modifierId, rubricEvalId, eventKey);
  }
  
  private void notifyOfAttemptChange(Id attemptId) {
    // A light grade detail gives the item and member for the notification. When no detail is found
    // for the attempt, nothing is sent. The manager is obtained without a security check.
    GradeDetail gradeDetail = GradeDetailDAO.get().getSuperLightGradeDetailByAttempt(attemptId);
    if (gradeDetail != null) {
      Id gradeItemId = gradeDetail.getGradableItemId();
      Id memberId = gradeDetail.getCourseUserId();
      GradebookManagerFactory.getInstanceWithoutSecurityCheck().handleGradeAttemptNotification(gradeItemId, attemptId, memberId, false);
    }
  }
}

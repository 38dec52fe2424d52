/*
 * Implements GradeManager by checking the caller's entitlements and then driving the gradebook
 * DAOs. Reads go through GradeDAO and GradeDetailDAO. Most writes resolve or create the grade row
 * of a member and column with getOrCreateGradeId, persist it, call updateGrade and log a
 * GradeHistoryDAO entry that takes its IP and user from the current context. The single field,
 * fixed at construction, decides whether checkView and checkModify look at entitlements at all.
 * Some comment and override changes then notify the student through the gradebook manager.
 * Calculated columns are refreshed by loading the whole book, and attendance columns are synced
 * with course groups.
 */
package blackboard.platform.gradebook2.impl;

import blackboard.base.FormattedText;
import blackboard.data.course.CourseMembership;
import blackboard.db.ConnectionManager;
import blackboard.db.ConnectionNotAvailableException;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.PkId;
import blackboard.persist.course.CourseMembershipDbLoader;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.gradebook2.AttemptDetail;
import blackboard.platform.gradebook2.BookData;
import blackboard.platform.gradebook2.BookDataRequest;
import blackboard.platform.gradebook2.CourseUserInformation;
import blackboard.platform.gradebook2.GradableItem;
import blackboard.platform.gradebook2.GradeDTO;
import blackboard.platform.gradebook2.GradeDetail;
import blackboard.platform.gradebook2.GradeManager;
import blackboard.platform.gradebook2.GradeWithAttemptScore;
import blackboard.platform.gradebook2.GradebookException;
import blackboard.platform.gradebook2.GradebookManagerFactory;
import blackboard.platform.gradebook2.GradebookSettings;
import blackboard.platform.gradebook2.Groups;
import blackboard.platform.gradebook2.impl.GradeHistoryDAO.OperationType;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.security.SecurityUtil;
import blackboard.platform.security.authentication.BbSecurityException;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Grade operations. With securityCheck true, reads require course.user.grades.VIEW or
 * course.gradebook.MODIFY and changes require course.gradebook.MODIFY; otherwise
 * BbSecurityException is thrown.
 */
public final class GradeManagerImpl implements GradeManager
{
  /**
   * Keys of the map getComments returns.
   */
  private static final String INSTRUCTOR_COMMENT = "instructorComment";
  private static final String FOR_STUDENT_COMMENT = "forStudentComment";

  /**
   * When false, checkView and checkModify pass without looking at entitlements; setComments hands
   * the same flag to the AttemptManagerImpl it creates.
   */
  private final boolean _securityCheck;

  public GradeManagerImpl(boolean securityCheck)
  {
    _securityCheck = securityCheck;
  }

  public GradeWithAttemptScore getGrade(Id gradableItemId, Id userId) throws KeyNotFoundException, BbSecurityException
  {
    checkView();
    return GradeDAO.get().getGrade(gradableItemId, userId);
  }

  public GradeDetail getGradeDetailWithAttemptsAndHistory(Id gradableItemId, Id userId) throws BbSecurityException
  {
    checkView();
    GradeDetail gradeDetail = GradeDetailDAO.get().getGradeDetail(gradableItemId, userId);
    // Attempts and history are attached only when a detail row exists; an unknown grade gives
    // null.
    if (gradeDetail != null)
    {
      gradeDetail.setAttempts(AttemptDAO.get().getAttemptsOrderedByDate(gradeDetail.getId()));
      gradeDetail.setHistory(GradeHistoryDAO.get().getGradeHistoryByGradeDetail(gradeDetail));
    }
    return gradeDetail;
  }

  @Deprecated
  public GradeDetail getGradeDetail(Id gradableItemId, Id userId) throws BbSecurityException
  {
    // Same result and same view check as the method it calls.
    return getGradeDetailWithAttemptsAndHistory(gradableItemId, userId);
  }

  /**
   * Without includeStartedAttempts, grades whose only state is an attempt in progress are left out.
   */
  public List<GradeWithAttemptScore> getGradesForItem(Id gradableItemId, boolean includeStartedAttempts)
  {
    try
    {
      checkView();
    }
    catch (BbSecurityException e)
    {
      // This method declares no BbSecurityException, so a failed view check surfaces as the
      // unchecked SecurityException, keeping the cause.
      throw new SecurityException(e.getMessage(), e);
    }
    List<GradeWithAttemptScore> grades = new ArrayList<GradeWithAttemptScore>();
    for (GradeWithAttemptScore grade : GradeDAO.get().getGradeBookGradesForItem(gradableItemId, true))
    {
      // Example: an in-progress grade that is not overridden is kept only with
      // includeStartedAttempts; an in-progress but overridden grade is always kept; a grade not in
      // progress is always kept.
      if (includeStartedAttempts || !grade.isInProgress() || grade.isOverridden())
      {
        grades.add(grade);
      }
    }
    return grades;
  }

  /**
   * A grade counts as changed when its override or its last attempt is later than lastExportDate.
   */
  public List<GradeWithAttemptScore> getGradesForItem(Id gradableItemId, boolean includeStartedAttempts, long lastExportDate)
  {
    List<GradeWithAttemptScore> grades = new ArrayList<GradeWithAttemptScore>();
    for (GradeWithAttemptScore grade : getGradesForItem(gradableItemId, includeStartedAttempts))
    {
      // A null date never counts, and a date equal to lastExportDate is not later, so a change in
      // exactly that millisecond is left out.
      if (isAfter(grade.getOverrideDate(), lastExportDate) || isAfter(grade.getLastAttemptDate(), lastExportDate))
      {
        grades.add(grade);
      }
    }
    return grades;
  }

  public List<CourseUserInformation> getStudentList(Id courseId)
  {
    return CourseUserInformationDAO.get().getStudentList(courseId);
  }

  /**
   * The requesting member comes from the context; without a course membership there only the
   * students without limited graders are returned.
   */
  public List<CourseUserInformation> getStudentListByLimitedGrader(Id courseId)
  {
    Set<Id> gradedByOthers = new HashSet<Id>();
    Set<Id> gradedByMe = new HashSet<Id>();
    // Null when the context has no course membership; then no grader entry is mine and every
    // assigned student lands in gradedByOthers.
    CourseMembership grader = ContextManagerFactory.getInstance().getContext().getCourseMembership();
    for (Map.Entry<Id, List<Id>> entry : LimitedGraderStudentDAO.get().getStudentsByGraderId(courseId).entrySet())
    {
      boolean mine = grader != null && grader.getId().equals(entry.getKey());
      // A student listed under several graders can end up in both sets.
      for (Id studentId : entry.getValue())
      {
        (mine ? gradedByMe : gradedByOthers).add(CourseUserInformation.fixDataType(studentId));
      }
    }
    List<CourseUserInformation> students = new ArrayList<CourseUserInformation>();
    for (CourseUserInformation student : getStudentList(courseId))
    {
      // Ids from both sources pass through fixDataType before the set lookups, so that the two
      // sides compare equal.
      Id studentId = CourseUserInformation.fixDataType(student.getId());
      // Example: A is in my list, B only in another grader's list, and C in no list. A and C are
      // returned and B is not; a student in both my list and another's is kept.
      if (gradedByMe.contains(studentId) || !gradedByOthers.contains(studentId))
      {
        students.add(student);
      }
    }
    return students;
  }

  public GradeDetail getGradeDetailForAttempt(Id attemptId) throws BbSecurityException
  {
    checkView();
    // Unlike getGradeDetailWithAttemptsAndHistory, only the attempts are attached, not the
    // history.
    GradeDetail gradeDetail = GradeDetailDAO.get().getGradeDetailByAttempt(attemptId);
    if (gradeDetail != null)
    {
      gradeDetail.setAttempts(AttemptDAO.get().getAttemptsOrderedByDate(gradeDetail.getId()));
    }
    return gradeDetail;
  }

  public void updateExemption(Id gradebookItemId, Id userId, boolean val) throws BbSecurityException
  {
    checkModify();
    // Creates an empty grade row first when the member has none, so a never-graded column can
    // still be exempted.
    GradeDetail gradeDetail = loadGradeDetail(getOrCreateGradeId(userId, gradebookItemId));
    gradeDetail.setExempt(val);
    GradeDetailDAO.get().persistGrade(gradeDetail, true, false, false);
    // updateGrade is called after the persist here; updateOverrideComments and setComments persist
    // without it.
    GradeDetailDAO.get().updateGrade(gradeDetail.getId());
    logGradeChange(gradeDetail.getId(), OperationType.EXEMPTED);
  }

  public void updateGrade(double score, String grade, Id gradebookItemId, Id userId) throws BbSecurityException
  {
    checkModify();
    Id gradeId = getOrCreateGradeId(userId, gradebookItemId);
    // Writes score and grade text straight onto the grade row by id; the history names the context
    // user as modifier.
    GradeDetailDAO.get().persistGrade(gradeId, score, grade);
    GradeDetailDAO.get().updateGrade(gradeId);
    logGradeChange(gradeId, OperationType.GRADE_MODIFIED);
  }

  /**
   * Clears the grade of one member on one column. Its override is removed; with deleteHistory its
   * attempts are deleted too, otherwise they stay to be graded again.
   */
  public void clearAll(boolean deleteHistory, Id courseUserId, Id gradableItemId) throws BbSecurityException
  {
    checkModify();
    Id gradeId = GradeDAO.get().getGradeId(courseUserId, gradableItemId);
    // No grade row means nothing to clear, and unlike the update methods none is created.
    if (gradeId != null)
    {
      // The modifier is the context user here, while clearSelected takes it from its caller.
      clearGrade(gradeId, deleteHistory, getContextUserId());
    }
  }

  /**
   * Clears every grade of the selected columns of the course, as clearAll does for one grade.
   */
  public void clearSelected(Collection<Id> selectedBybAssignmentIds, boolean deleteHistory, Id courseId, Id modifierId)
    throws BbSecurityException
  {
    checkModify();
    for (Id itemId : selectedBybAssignmentIds)
    {
      // Columns of other courses are skipped; an id with no column throws
      // PersistenceRuntimeException from loadItem and stops the loop, leaving earlier columns
      // cleared.
      if (loadItem(itemId).getCourseId().equals(courseId))
      {
        for (GradeDetail gradeDetail : GradeDetailDAO.get().getGradeDetails(itemId))
        {
          clearGrade(gradeDetail.getId(), deleteHistory, modifierId);
        }
      }
    }
  }

  public Collection<GradeDTO> getStudentChanges(Id gradableItemId, Id courseId, long sinceTime)
  {
    Collection<GradeDTO> changes = new ArrayList<GradeDTO>();
    // Includes grades with attempts in progress, and only those changed after sinceTime.
    for (GradeWithAttemptScore grade : getGradesForItem(gradableItemId, true, sinceTime))
    {
      GradeDTO dto = new GradeDTO();
      // Takes the numeric pk1 of the ids, which are cast to PkId.
      dto.setCourseUserId(((PkId) grade.getCourseUserId()).getPk1());
      dto.setItemId(((PkId) gradableItemId).getPk1());
      dto.setTextInput(grade.getTextValue());
      Double score = grade.getScoreValue();
      // A missing score is sent as 0; setReset below carries whether the grade is a null grade.
      dto.setScore(score == null ? 0 : score);
      dto.setPoints(grade.getPointsPossible());
      dto.setOverride(grade.isOverridden());
      dto.setOverrideBeforeAttempt(grade.isOverrideBeforeAttempt());
      dto.setInProgress(grade.isInProgress());
      dto.setNeedsGrading(grade.isNeedsGrading());
      dto.setExempt(grade.isExempt());
      dto.setExcluded(grade.isExcluded());
      dto.setReset(grade.isNullGrade());
      changes.add(dto);
    }
    return changes;
  }

  /**
   * With anonymousGrading the history entry carries no modifier.
   */
  public long updateOverride(GradeDetail gradeDetail, boolean logAttempt, boolean anonymousGrading, boolean notifyStudent)
    throws BbSecurityException
  {
    checkModify();
    // A detail without a valid id is bound to the member's grade row, created if needed, before it
    // is saved.
    if (!Id.isValid(gradeDetail.getId()))
    {
      gradeDetail.setId(getOrCreateGradeId(gradeDetail.getCourseUserId(), gradeDetail.getGradableItemId()));
    }
    // The override time set here is what the export-date filter of getGradesForItem compares
    // later.
    gradeDetail.setOverrideDate(Calendar.getInstance());
    GradeDetailDAO.get().persistGrade(gradeDetail, false, true, true);
    GradeDetailDAO.get().updateGrade(gradeDetail.getId());
    // Without logAttempt the result is the current time; with it, the value the history DAO
    // returns for the new entry.
    long dateModified = System.currentTimeMillis();
    if (logAttempt)
    {
      // One history entry records grade, comment and note changes together; the IP still comes
      // from the context when the modifier is withheld.
      dateModified = GradeHistoryDAO.get().logGradeChange(gradeDetail.getId(), getContextIp(),
                                                          anonymousGrading ? null : getContextUserId(), "",
                                                          OperationType.GRADE_MODIFIED, OperationType.COMMENT_MODIFIED,
                                                          OperationType.NOTE_MODIFIED);
    }
    if (notifyStudent)
    {
      notifyOfGradeChange(gradeDetail);
    }
    return dateModified;
  }

  /**
   * The stored grade keeps its score unless overrideGraded; both comments are taken from
   * gradeDetail.
   */
  public void updateOverrideComments(GradeDetail gradeDetail, boolean overrideGraded, boolean notifyStudent)
    throws BbSecurityException
  {
    checkModify();
    // Same id resolution as updateOverride; the stored row is loaded so that fields not copied
    // below keep their saved values.
    Id gradeId = Id.isValid(gradeDetail.getId()) ? gradeDetail.getId()
                                                  : getOrCreateGradeId(gradeDetail.getCourseUserId(), gradeDetail.getGradableItemId());
    GradeDetail stored = loadGradeDetail(gradeId);
    // Example: with overrideGraded false, a call carrying score 8 changes only the two comments,
    // and the stored score stays.
    if (overrideGraded)
    {
      stored.setManualScore(gradeDetail.getManualScore());
      stored.setManualGrade(gradeDetail.getManualGrade());
    }
    stored.setInstructorComments(gradeDetail.getInstructorComments());
    stored.setStudentComments(gradeDetail.getStudentComments());
    // Unlike updateOverride, no override date is set and updateGrade is not called.
    GradeDetailDAO.get().persistGrade(stored, false, true, true);
    // Writes the resolved id back so the caller's object refers to the saved row.
    gradeDetail.setId(gradeId);
    logGradeChange(gradeId, OperationType.COMMENT_MODIFIED, OperationType.NOTE_MODIFIED);
    // A null or empty student comment never notifies, whatever notifyStudent says.
    if (notifyStudent && stored.getStudentComments() != null && stored.getStudentComments().getText() != null
        && stored.getStudentComments().getText().length() > 0)
    {
      notifyOfGradeChange(stored);
    }
  }

  public Id updateOverride(Id courseUserId, Id gradableItemId, double score, String grade) throws BbSecurityException
  {
    checkModify();
    // Returns the grade id, which may belong to a row created just now.
    Id gradeId = getOrCreateGradeId(courseUserId, gradableItemId);
    GradeDetailDAO.get().persistGrade(gradeId, score, grade);
    GradeDetailDAO.get().updateGrade(gradeId);
    logGradeChange(gradeId, OperationType.GRADE_MODIFIED);
    return gradeId;
  }

  /**
   * anonFlag tells where the comment goes: true for the student feedback, false for the
   * instructor notes.
   */
  public Id updateOverride(Id courseUserId, Id gradableItemId, double score, String grade, FormattedText instructorComment,
                           boolean anonFlag) throws BbSecurityException
  {
    checkModify();
    Id gradeId = getOrCreateGradeId(courseUserId, gradableItemId);
    // The single comment goes into the field chosen by anonFlag; a null comment is passed as null
    // text.
    GradeDetailDAO.get().persistGrade(gradeId, score, grade, textOf(instructorComment), anonFlag);
    GradeDetailDAO.get().updateGrade(gradeId);
    // The history names the comment or the note change, matching the field written.
    logGradeChange(gradeId, OperationType.GRADE_MODIFIED,
                   anonFlag ? OperationType.COMMENT_MODIFIED : OperationType.NOTE_MODIFIED);
    return gradeId;
  }

  public Id updateOverride(Id courseUserId, Id gradableItemId, double score, String grade, FormattedText instructorComment,
                           FormattedText forStudentComment) throws BbSecurityException
  {
    checkModify();
    Id gradeId = getOrCreateGradeId(courseUserId, gradableItemId);
    // Both comments are stored as their plain text, and the history logs grade, comment and note
    // changes.
    GradeDetailDAO.get().persistGrade(gradeId, score, grade, textOf(instructorComment), textOf(forStudentComment));
    GradeDetailDAO.get().updateGrade(gradeId);
    logGradeChange(gradeId, OperationType.GRADE_MODIFIED, OperationType.COMMENT_MODIFIED,
                   OperationType.NOTE_MODIFIED);
    return gradeId;
  }

  public Id getOrCreateGradeId(Id courseUserId, Id gradableItemId)
  {
    // Looks up the member's grade row on the column and creates a null grade when there is none,
    // so a never-graded member can still receive a value.
    Id gradeId = GradeDAO.get().getGradeId(courseUserId, gradableItemId);
    if (gradeId == null)
    {
      gradeId = GradeDetailDAO.get().createNullGrade(courseUserId, gradableItemId);
    }
    return gradeId;
  }

  /**
   * A grade with an attempt in progress counts as locked and is left alone unless force is set.
   */
  public void updateGrade(GradeDetail gradeDetail, boolean force, Id modifierId) throws BbSecurityException
  {
    checkModify();
    Id gradeId = Id.isValid(gradeDetail.getId()) ? gradeDetail.getId()
                                                  : getOrCreateGradeId(gradeDetail.getCourseUserId(), gradeDetail.getGradableItemId());
    // Example: a member with an open attempt and force false makes the call return without saving
    // or logging, and gradeDetail keeps the id it came with.
    if (!force && GradeDAO.get().hasAttemptInProgress(gradeId))
    {
      return;
    }
    // Only manual score and grade are copied from the argument; the rest of the stored row stays
    // as loaded.
    GradeDetail stored = loadGradeDetail(gradeId);
    stored.setManualScore(gradeDetail.getManualScore());
    stored.setManualGrade(gradeDetail.getManualGrade());
    stored.setOverrideDate(Calendar.getInstance());
    GradeDetailDAO.get().persistGrade(stored, false, false, false);
    GradeDetailDAO.get().updateGrade(gradeId);
    gradeDetail.setId(gradeId);
    // The modifier is the argument, not the context user; the IP still comes from the context.
    GradeHistoryDAO.get().logGradeChange(gradeId, getContextIp(), modifierId, "", OperationType.GRADE_MODIFIED);
  }

  public Map<String, FormattedText> getComments(Id gradeItemId, Id userId) throws BbSecurityException
  {
    checkView();
    Map<String, FormattedText> comments = new HashMap<String, FormattedText>();
    // An unknown grade gives an empty map; an existing grade maps both keys, even to null
    // comments.
    GradeDetail gradeDetail = GradeDetailDAO.get().getGradeDetail(gradeItemId, userId);
    if (gradeDetail != null)
    {
      comments.put(INSTRUCTOR_COMMENT, gradeDetail.getInstructorComments());
      comments.put(FOR_STUDENT_COMMENT, gradeDetail.getStudentComments());
    }
    return comments;
  }

  /**
   * With createAttempt, a member without any attempt on the column gets one, so the comments
   * belong to a submission.
   */
  public long setComments(final Id gradeItemId, final Id userId, FormattedText instructorComment,
                          FormattedText forStudentComment, final boolean createAttempt, final boolean notify)
    throws BbSecurityException
  {
    checkModify();
    Id gradeId = getOrCreateGradeId(userId, gradeItemId);
    // An attempt is created only when the grade has none; existing attempts are not given the
    // comments, which then go only to the grade.
    if (createAttempt && AttemptDAO.get().getAttemptsOrderedByDate(gradeId).isEmpty())
    {
      // The new attempt gets both comments as text and is persisted before the grade itself is
      // saved.
      AttemptDetail attempt = new AttemptManagerImpl(_securityCheck).createAttempt(gradeItemId, userId);
      attempt.setInstructorNotes(textOf(instructorComment));
      attempt.setFeedBackToUser(textOf(forStudentComment));
      AttemptDAO.get().persist(attempt);
    }
    GradeDetail gradeDetail = loadGradeDetail(gradeId);
    gradeDetail.setInstructorComments(instructorComment);
    gradeDetail.setStudentComments(forStudentComment);
    GradeDetailDAO.get().persistGrade(gradeDetail, false, true, true);
    // The grade is saved without updateGrade, and the history time becomes the result.
    long dateModified = logGradeChange(gradeId, OperationType.COMMENT_MODIFIED, OperationType.NOTE_MODIFIED);
    // Unlike updateOverrideComments, this test reads the argument rather than the stored row.
    if (notify && forStudentComment != null && forStudentComment.getText() != null
        && forStudentComment.getText().length() > 0)
    {
      notifyOfGradeChange(gradeDetail);
    }
    return dateModified;
  }

  /**
   * The grade of the member on the course's public column; null when the course has none or the
   * user is no member.
   */
  public GradeWithAttemptScore getCourseGrade(Id courseId, Id userId) throws BbSecurityException
  {
    checkView();
    GradebookSettings settings = GradebookSettingsDAO.get().getSettingsForCourse(courseId);
    // Without settings or a valid public column id there is no course grade to look up.
    if (settings == null || !Id.isValid(settings.getPublicItemId()))
    {
      return null;
    }
    try
    {
      CourseMembership membership = CourseMembershipDbLoader.Default.getInstance().loadByCourseAndUserId(courseId, userId);
      return GradeDAO.get().getGrade(settings.getPublicItemId(), membership.getId());
    }
    catch (KeyNotFoundException e)
    {
      // Raised when either the membership or the grade is not found; both give null.
      return null;
    }
    catch (PersistenceException e)
    {
      // Other persistence failures are rethrown unchecked.
      throw new PersistenceRuntimeException(e);
    }
  }

  /**
   * Runs all formulas of the course on a full book, so the calculated columns are computed from
   * the current grades, and drops the cached statistics of those columns. A stored grade on a
   * calculated column is an override and is left alone. False when the book cannot be computed or
   * some formula could not be evaluated.
   */
  public boolean refreshCalculatedGrades(Id courseId, Id modifierId)
  {
    BookDataRequest request = new BookDataRequest(courseId);
    // Grades are requested too, so that the formulas have values to compute from.
    request.setIncludeGrades(true);
    BookData bookData;
    Connection con = null;
    Savepoint savepoint = null;
    try
    {
      // Loading the book sets the transaction read-only: inside a transaction it runs in a savepoint
      // that is rolled back, so the deletes below and the caller's later writes still run.
      if (ConnectionManager.getDefaultInstance().isInTransaction(null))
      {
        // The savepoint is taken on the connection of the running transaction; outside one, none
        // is taken and nothing is rolled back.
        con = ConnectionManager.getDefaultInstance().getConnection();
        savepoint = con.setSavepoint();
      }
      // The book is loaded by a GradebookManagerImpl built with false, so no entitlement is
      // checked for it.
      bookData = new GradebookManagerImpl(false).getBookData(request);
    }
    catch (GradebookException e)
    {
      // A book that cannot be built is logged and reported as false, and no cached statistics are
      // dropped.
      LogServiceFactory.getInstance().logError("calculated grades of course " + courseId + " cannot be computed", e);
      return false;
    }
    catch (BbSecurityException e)
    {
      LogServiceFactory.getInstance().logError("calculated grades of course " + courseId + " cannot be computed", e);
      return false;
    }
    catch (ConnectionNotAvailableException | SQLException e)
    {
      // Failures to get the connection or to set the savepoint are rethrown unchecked.
      throw new PersistenceRuntimeException(e);
    }
    finally
    {
      try
      {
        // The rollback runs on every exit, the false returns included; a failing rollback throws
        // from here and replaces any exception already under way.
        if (savepoint != null)
          con.rollback(savepoint);
      }
      catch (SQLException e)
      {
        throw new PersistenceRuntimeException(e);
      }
    }
    // Reached only with a loaded book; only calculated columns lose their cached statistics.
    for (GradableItem item : bookData.getGradableItems())
    {
      if (item.isCalculated())
      {
        CachedItemStatDAO.get().deleteByItemId(item.getId());
      }
    }
    // Example: if one cumulative column's formula failed, the list holds that column, so the
    // result is false even though the cache was dropped.
    return bookData.getCorruptedCumulativeItems().isEmpty();
  }

  public boolean refreshCalculatedGrades(Id courseId)
  {
    // The modifier is the context user, or null without a context.
    return refreshCalculatedGrades(courseId, getContextUserId());
  }

  public void addAllAsAttendee(Id gradebookItemId, Id groupId)
  {
    try
    {
      GradeAttendanceDAO.get().addAllAsAttendee(gradebookItemId, groupId);
    }
    catch (PersistenceException e)
    {
      throw new PersistenceRuntimeException(e);
    }
  }

  public void addAllAsAttendee(String groupName, Id gradebookItemId)
  {
    // An unknown group name does nothing here, whereas syncAttendanceWithGroup by name goes on
    // with a null group.
    Id groupId = getGroupId(groupName, gradebookItemId);
    if (groupId != null)
    {
      addAllAsAttendee(gradebookItemId, groupId);
    }
  }

  public void syncAttendanceWithGroups(Id gradebookItemId, Collection<Id> groupIds)
  {
    try
    {
      GradeAttendanceDAO.get().syncAttendanceWithGroups(gradebookItemId, groupIds);
    }
    catch (PersistenceException e)
    {
      throw new PersistenceRuntimeException(e);
    }
  }

  public void syncAttendanceWithGroup(Id gradebookItemId, Id groupId)
  {
    try
    {
      GradeAttendanceDAO.get().syncAttendanceWithGroup(gradebookItemId, groupId);
    }
    catch (PersistenceException e)
    {
      throw new PersistenceRuntimeException(e);
    }
  }

  /**
   * An unknown group name syncs with no group: every empty grade of the column is excluded.
   */
  public void syncAttendanceWithGroup(String groupName, Id gradebookItemId)
  {
    syncAttendanceWithGroup(gradebookItemId, getGroupId(groupName, gradebookItemId));
  }

  private void checkView() throws BbSecurityException
  {
    // Either entitlement is enough to read, so a user with only course.gradebook.MODIFY can read
    // grades too.
    if (_securityCheck && !SecurityUtil.userHasEntitlement("course.user.grades.VIEW")
        && !SecurityUtil.userHasEntitlement("course.gradebook.MODIFY"))
    {
      throw new BbSecurityException();
    }
  }

  private void checkModify() throws BbSecurityException
  {
    if (_securityCheck && !SecurityUtil.userHasEntitlement("course.gradebook.MODIFY"))
    {
      throw new BbSecurityException();
    }
  }

  private GradeDetail loadGradeDetail(Id gradeId)
  {
    // Turns a missing grade row into the unchecked PersistenceRuntimeException, so callers do not
    // declare KeyNotFoundException.
    try
    {
      return GradeDetailDAO.get().loadById(gradeId);
    }
    catch (KeyNotFoundException e)
    {
      throw new PersistenceRuntimeException(e);
    }
  }

  private void clearGrade(Id gradeId, boolean deleteAttempts, Id modifierId)
  {
    // With deleteAttempts, the grade's attempts are deleted one at a time, oldest first, before
    // the grade is reset.
    if (deleteAttempts)
    {
      for (AttemptDetail attempt : AttemptDAO.get().getAttemptsOrderedByDate(gradeId))
      {
        AttemptDAO.get().deleteById(attempt.getId(), true);
      }
    }
    // Resets the grade with score NaN and empty text, then calls updateGrade on it.
    GradeDetailDAO.get().persistGrade(gradeId, Double.NaN, "");
    GradeDetailDAO.get().updateGrade(gradeId);
    // The history logs DELETED when attempts were removed, else GRADE_MODIFIED.
    GradeHistoryDAO.get().logGradeChange(gradeId, getContextIp(), modifierId, "",
                                         deleteAttempts ? OperationType.DELETED : OperationType.GRADE_MODIFIED);
  }

  private static GradableItem loadItem(Id itemId)
  {
    try
    {
      return GradableItemDAO.get().loadById(itemId);
    }
    catch (KeyNotFoundException e)
    {
      throw new PersistenceRuntimeException(e);
    }
  }

  /**
   * The id of the group with this title in the column's course, or null.
   */
  private Id getGroupId(String groupName, Id gradebookItemId)
  {
    // An unknown column throws PersistenceRuntimeException. Titles are compared with equals, so
    // the match is case-sensitive, and among groups with the same title the first the DAO returns
    // wins.
    Id courseId = loadItem(gradebookItemId).getCourseId();
    for (Groups group : GroupDAO.get().getGroupsByCourse(courseId))
    {
      if (group.getTitle() != null && group.getTitle().equals(groupName))
      {
        return group.getId();
      }
    }
    return null;
  }

  private long logGradeChange(Id gradeId, OperationType... operations)
  {
    // Records the change with the context's IP and user and returns what the history DAO returns,
    // which setComments passes on as its result.
    return GradeHistoryDAO.get().logGradeChange(gradeId, getContextIp(), getContextUserId(), "", operations);
  }

  private void notifyOfGradeChange(GradeDetail gradeDetail)
  {
    // Uses the manager without security check, so a notification does not depend on the caller's
    // entitlements.
    GradebookManagerFactory.getInstanceWithoutSecurityCheck()
        .handleGradeDetailNotification(gradeDetail.getGradableItemId(), gradeDetail.getId(), gradeDetail.getCourseUserId());
  }

  private static String textOf(FormattedText text)
  {
    return text == null ? null : text.getText();
  }

  private static boolean isAfter(Calendar date, long time)
  {
    // A null date counts as not later.
    return date != null && date.getTimeInMillis() > time;
  }

  private static Id getContextUserId()
  {
    // Without a context, both user and IP are null, and the history entries are written without
    // them.
    Context ctx = ContextManagerFactory.getInstance().getContext();
    return ctx == null ? null : ctx.getUserId();
  }

  private static String getContextIp()
  {
    Context ctx = ContextManagerFactory.getInstance().getContext();
    return ctx == null ? null : ctx.getIPAddress();
  }
}

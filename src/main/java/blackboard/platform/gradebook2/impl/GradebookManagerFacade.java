/*
 * Implements the whole GradebookManager interface by handing each call to one of nine area
 * managers: gradebook-wide data and notifications, student info, attempts, grades, gradable items,
 * grading schemas, grading periods, custom views and grade history. All nine are built once in the
 * constructor with one shared security flag, and the facade keeps no other state. Most methods
 * forward their arguments unchanged to a single delegate. A few reorder arguments, supply a fixed
 * book version of 0, build an Id from a raw key, or first read a grading period id from a second
 * delegate. Only two methods catch anything, turning a checked exception into
 * PersistenceRuntimeException; every other exception passes through as thrown.
 */
package blackboard.platform.gradebook2.impl;

import blackboard.base.FormattedText;
import blackboard.base.Metadata;
import blackboard.data.course.Course;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.platform.gradebook2.AttemptDTO;
import blackboard.platform.gradebook2.AttemptDetail;
import blackboard.platform.gradebook2.AttemptInfo;
import blackboard.platform.gradebook2.AttemptStatus;
import blackboard.platform.gradebook2.BookData;
import blackboard.platform.gradebook2.BookDataRequest;
import blackboard.platform.gradebook2.CourseUserInformation;
import blackboard.platform.gradebook2.CsvGradableItem;
import blackboard.platform.gradebook2.CsvGradebookData;
import blackboard.platform.gradebook2.CumulativeGradingFormula;
import blackboard.platform.gradebook2.DefaultGradingSchema;
import blackboard.platform.gradebook2.GradableItem;
import blackboard.platform.gradebook2.GradableItemForDisplay;
import blackboard.platform.gradebook2.GradeDTO;
import blackboard.platform.gradebook2.GradeDetail;
import blackboard.platform.gradebook2.GradeHistoryEntry;
import blackboard.platform.gradebook2.GradeWithAttemptScore;
import blackboard.platform.gradebook2.GradebookCustomView;
import blackboard.platform.gradebook2.GradebookException;
import blackboard.platform.gradebook2.GradebookManager;
import blackboard.platform.gradebook2.GradebookSettings;
import blackboard.platform.gradebook2.GradebookStudentInfoLayout;
import blackboard.platform.gradebook2.GradebookType;
import blackboard.platform.gradebook2.GradingPeriod;
import blackboard.platform.gradebook2.GradingSchema;
import blackboard.platform.gradebook2.GroupView;
import blackboard.platform.security.authentication.BbSecurityException;

import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.servlet.http.HttpServletRequest;

/**
 * The single object behind GradebookManagerFactory: each manager interface that GradebookManager
 * joins is served by its own implementation, all created with the same security-check flag.
 */
public class GradebookManagerFacade implements GradebookManager
{
  /**
   * Serves book data, gradebook types, settings, frozen columns, groups, report data, the CSV
   * import and every handle*Notification call. It also supplies the course's default grading
   * period for updateDefaultView.
   */
  private final GradebookManagerImpl _gradebookManager;
  /**
   * Serves per-student course info, student and column visibility, and the student info column
   * layouts, including their positions.
   */
  private final GCStudentInfoManagerImpl _studentInfoManager;
  /**
   * Serves every attempt operation: creating, reading, grading, ignoring and removing attempts,
   * and the five updateAttemptGrade overloads.
   */
  private final AttemptManagerImpl _attemptManager;
  /**
   * Serves grades, overrides, comments, exemptions, clearing, student lists, the course grade, the
   * calculated-grade refresh and attendance sync with groups.
   */
  private final GradeManagerImpl _gradeManager;
  /**
   * Serves gradable items, cumulative formulas, ownership transfer and hiding. It is also read by
   * updateGradebookItemLayout to find an item's grading period.
   */
  private final GradableItemManagerImpl _gradableItemManager;
  /**
   * Serves grading schemas, including the default schema and copies.
   */
  private final GradingSchemaManagerImpl _gradingSchemaManager;
  /**
   * Serves grading periods and their order and links to items.
   */
  private final GradingPeriodManagerImpl _gradingPeriodManager;
  /**
   * Serves custom views and favourites, plus the default view set through updateDefaultView.
   */
  private final CustomViewManagerImpl _customViewManager;
  /**
   * Serves grade history and the logging availability flags per service level.
   */
  private final GradeHistoryManagerImpl _gradeHistoryManager;

  /**
   * Creates every delegate eagerly, each with the same flag, so all delegates of one facade agree
   * on it. The flag is not stored here and reaches the delegates only through their constructors.
   * Because the fields are final and set only here, each reference is fixed for the life of the
   * facade.
   */
  public GradebookManagerFacade(boolean securityCheck)
  {
    _gradebookManager = new GradebookManagerImpl(securityCheck);
    _studentInfoManager = new GCStudentInfoManagerImpl(securityCheck);
    _attemptManager = new AttemptManagerImpl(securityCheck);
    _gradeManager = new GradeManagerImpl(securityCheck);
    _gradableItemManager = new GradableItemManagerImpl(securityCheck);
    _gradingSchemaManager = new GradingSchemaManagerImpl(securityCheck);
    _gradingPeriodManager = new GradingPeriodManagerImpl(securityCheck);
    _customViewManager = new CustomViewManagerImpl(securityCheck);
    _gradeHistoryManager = new GradeHistoryManagerImpl(securityCheck);
  }

  /**
   * The request is handed over as is. Both GradebookException and BbSecurityException come
   * straight from the gradebook delegate.
   */
  public BookData getBookData(BookDataRequest request) throws GradebookException, BbSecurityException
  {
    return _gradebookManager.getBookData(request);
  }

  /**
   * Student course info comes from the student info delegate, not the grade delegate. A missing
   * course user surfaces as the delegate's KeyNotFoundException.
   */
  public CourseUserInformation getCourseUserInfo(Id courseUserId) throws KeyNotFoundException, BbSecurityException
  {
    return _studentInfoManager.getCourseUserInfo(courseUserId);
  }

  public List<Metadata> setAllB2navItems()
  {
    return _gradebookManager.setAllB2navItems();
  }

  /**
   * Returns the delegate's list for the course unchanged. The same delegate also serves
   * single-type lookups by type id.
   */
  public List<GradebookType> getGradebookTypeForCourse(Id courseId) throws KeyNotFoundException, PersistenceRuntimeException, BbSecurityException
  {
    return _gradebookManager.getGradebookTypeForCourse(courseId);
  }

  public GradebookType getGradebookType(Id gradebookTypeId) throws KeyNotFoundException, PersistenceRuntimeException, BbSecurityException
  {
    return _gradebookManager.getGradebookType(gradebookTypeId);
  }

  /**
   * Parameters arrive as course id then type id, but the delegate is called with the type id first
   * and the course id second. Both are Id, so a mistaken order would still compile; keep this swap
   * in step if either signature changes.
   */
  public void removeUserDefinedGradebookType(Id courseId, Id gradebookTypeId) throws BbSecurityException
  {
    _gradebookManager.removeUserDefinedGradebookType(gradebookTypeId, courseId);
  }

  public void persist(GradebookType gradebookType) throws BbSecurityException
  {
    _gradebookManager.persist(gradebookType);
  }

  /**
   * Forwards both the new and the previous item state, plus the visibility flag, so the gradebook
   * delegate can compare them.
   */
  public void handlesNotification(GradableItem gradableItem, boolean visibleToStudent, GradableItem previous)
  {
    _gradebookManager.handlesNotification(gradableItem, visibleToStudent, previous);
  }

  public void updateGradebookItemLayout(Id courseId, Id id, int userRow, Id categoryId, boolean userVisible, boolean showStatistics) throws BbSecurityException
  {
    // The implementation takes the item first and its grading period second.
    try
    {
      // The item is loaded first only to read its grading period id. A missing item throws
      // KeyNotFoundException here before any layout change is attempted. Example: for item X in
      // period P, the delegate receives X, P, userRow, categoryId, userVisible and showStatistics,
      // in that order. BbSecurityException from either delegate call passes through untouched.
      _gradebookManager.updateGradebookItemLayout(id, _gradableItemManager.getGradebookItem(id).getGradingPeriodId(), userRow, categoryId, userVisible, showStatistics);
    }
    catch (KeyNotFoundException e)
    {
      // KeyNotFoundException is checked and not in this method's throws clause, so it is wrapped
      // in the unchecked PersistenceRuntimeException before leaving.
      throw new PersistenceRuntimeException(e);
    }
  }

  /**
   * Handled by the student info delegate. The excluded ids are passed as given, with no copy or
   * filtering at this layer.
   */
  public void showAllStudentsExcluding(Id courseId, Collection<Id> excludedUserIds) throws BbSecurityException
  {
    _studentInfoManager.showAllStudentsExcluding(courseId, excludedUserIds);
  }

  /**
   * Keyed by a raw long primary key rather than an Id. The int result is the delegate's and is
   * returned unchanged.
   */
  public int updateUserVisibility(long pk1, boolean visible) throws BbSecurityException
  {
    return _studentInfoManager.updateUserVisibility(pk1, visible);
  }

  /**
   * Although it concerns a column, this goes to the student info delegate, not the gradable item
   * delegate. The result map is returned as built there.
   */
  public Map<String,Object> setColumnStudentVisibility(long pk1, boolean showStatistics) throws BbSecurityException
  {
    return _studentInfoManager.setColumnStudentVisibility(pk1, showStatistics);
  }

  /**
   * The whole import, including how gradeInfos combine with the CSV rows and items, is done by the
   * gradebook delegate. Its result map is returned as is.
   */
  public Map<String,Object> importGradebook(CsvGradebookData csvGradebookData, List<CsvGradableItem> csvGradableItems, Id courseId, Set<SimpleGradeInfo> gradeInfos) throws BbSecurityException
  {
    return _gradebookManager.importGradebook(csvGradebookData, csvGradableItems, courseId, gradeInfos);
  }

  public List<GradebookStudentInfoLayout> getStudentInfoLayouts(Id courseId, boolean isStudent, boolean includeDefaultColumns) throws BbSecurityException
  {
    return _studentInfoManager.getStudentInfoLayouts(courseId, isStudent, includeDefaultColumns);
  }

  public void createStudentInfoLayout(GradebookStudentInfoLayout layout) throws BbSecurityException
  {
    _studentInfoManager.createStudentInfoLayout(layout);
  }

  /**
   * The position and the next/previous flag are passed through without any range check here.
   */
  public void updateStudentInfoLayoutPosition(Id layoutID, int position, boolean isNextPrevious) throws BbSecurityException
  {
    _studentInfoManager.updateStudentInfoLayoutPosition(layoutID, position, isNextPrevious);
  }

  public GradebookSettings getGradebookSettings(Id courseId) throws BbSecurityException
  {
    return _gradebookManager.getGradebookSettings(courseId);
  }

  /**
   * Any int, including zero or a negative value, reaches the delegate; range rules, if any, belong
   * there.
   */
  public void updateNumFrozenColumnsSetting(Id courseId, int numFrozenColumns) throws BbSecurityException
  {
    _gradebookManager.updateNumFrozenColumnsSetting(courseId, numFrozenColumns);
  }

  /**
   * The flag is passed through so the delegate decides whether groups are read for grading
   * periods.
   */
  public List<GroupView> getGroups(Id courseId, boolean isGroupGradingPeriod) throws BbSecurityException
  {
    return _gradebookManager.getGroups(courseId, isGroupGradingPeriod);
  }

  public Map<String,Object> getInfoForReport(Id courseId, boolean isInstructor) throws BbSecurityException
  {
    return _gradebookManager.getInfoForReport(courseId, isInstructor);
  }

  /**
   * The two handleGradeAttemptNotification overloads differ only in whether the caller passes an
   * attempt id or an already loaded AttemptDetail. Both go to the gradebook delegate with the same
   * recalculation flag.
   */
  public void handleGradeAttemptNotification(Id gradableItemId, Id attemptId, Id courseUserId, boolean calculateGradebook)
  {
    _gradebookManager.handleGradeAttemptNotification(gradableItemId, attemptId, courseUserId, calculateGradebook);
  }

  public void handleGradeAttemptNotification(Id gradableItemId, AttemptDetail attempt, Id courseUserId, boolean calculateGradebook)
  {
    _gradebookManager.handleGradeAttemptNotification(gradableItemId, attempt, courseUserId, calculateGradebook);
  }

  /**
   * As with attempts, the two detail notifications take either a detail id or a loaded
   * GradeDetail, and both forward to the gradebook delegate.
   */
  public void handleGradeDetailNotification(Id gradableItemId, Id detailId, Id userId)
  {
    _gradebookManager.handleGradeDetailNotification(gradableItemId, detailId, userId);
  }

  public void handleGradeDetailNotification(Id gradableItemId, GradeDetail detail, Id userId)
  {
    _gradebookManager.handleGradeDetailNotification(gradableItemId, detail, userId);
  }

  public void handleGradeItemDeleteNotification(GradableItem item)
  {
    _gradebookManager.handleGradeItemDeleteNotification(item);
  }

  /**
   * Arguments go on in the order received: item, attempt, course user.
   */
  public void handleClearAttemptNotification(Id gradableItemId, Id attemptId, Id courseUserId)
  {
    _gradebookManager.handleClearAttemptNotification(gradableItemId, attemptId, courseUserId);
  }

  /**
   * Parameters arrive as item, course user, attempt, but the delegate gets item, attempt, course
   * user, the same order handleClearAttemptNotification uses. All three are Id, so a wrong order
   * would compile silently.
   */
  public void handleClearAttemptGradeNotification(Id gradableItemId, Id courseUserId, Id attemptId)
  {
    _gradebookManager.handleClearAttemptGradeNotification(gradableItemId, attemptId, courseUserId);
  }

  public List<GradableItemForDisplay> getGradableItemsForDisplay(Id id)
  {
    return _gradableItemManager.getGradableItemsForDisplay(id);
  }

  /**
   * The delta is a float, while setAttemptGrade takes a double grade. Both pass the event key and
   * notify flag through unchanged.
   */
  public void adjustAttemptGrade(Id attemptId, float delta, String eventKey, boolean notifyUser)
  {
    _attemptManager.adjustAttemptGrade(attemptId, delta, eventKey, notifyUser);
  }

  public AttemptDetail createAttempt(Id gradableItemId, Id courseMembershipId)
  {
    return _attemptManager.createAttempt(gradableItemId, courseMembershipId);
  }

  /**
   * The grader id is forwarded so the delegate decides which staged attempts are removed for that
   * item.
   */
  public void deleteAllNeedsGradingStagedAttempts(Id gradableItemId, Id graderUserId)
  {
    _attemptManager.deleteAllNeedsGradingStagedAttempts(gradableItemId, graderUserId);
  }

  public AttemptDetail getAttempt(Id attemptId)
  {
    return _attemptManager.getAttempt(attemptId);
  }

  public List<AttemptInfo> getAttemptInfos(Id gradableItemId, AttemptStatus status)
  {
    return _attemptManager.getAttemptInfos(gradableItemId, status);
  }

  public List<AttemptDetail> getAttempts(Id gradableItemId, Id courseMembershipId)
  {
    return _attemptManager.getAttempts(gradableItemId, courseMembershipId);
  }

  /**
   * The date range is passed as given; whether null bounds are accepted is decided by the attempt
   * delegate.
   */
  public List<Id> getAttemptIds(Id itemId, AttemptSelectionOption type, Calendar startDate, Calendar endDate) throws BbSecurityException
  {
    return _attemptManager.getAttemptIds(itemId, type, startDate, endDate);
  }

  /**
   * All four filters reach the delegate in this order: status, item, user, course.
   */
  public List<AttemptDTO> getAttemptsByStatusItemIdAndUserId(AttemptStatus status, Id itemId, Id userId, Id courseId)
  {
    return _attemptManager.getAttemptsByStatusItemIdAndUserId(status, itemId, userId, courseId);
  }

  public Id getGradeAttemptId(GradableItem item, GradeDetail detail)
  {
    return _attemptManager.getGradeAttemptId(item, detail);
  }

  public void removeAttempt(Id attemptId) throws BbSecurityException
  {
    _attemptManager.removeAttempt(attemptId);
  }

  public void setAttemptGrade(Id attemptId, double grade, String eventKey, boolean notifyUser)
  {
    _attemptManager.setAttemptGrade(attemptId, grade, eventKey, notifyUser);
  }

  public void setAttemptToNeedsGrading(Id attemptId, String eventKey, boolean notifyUser)
  {
    _attemptManager.setAttemptToNeedsGrading(attemptId, eventKey, notifyUser);
  }

  public void setAttemptIgnored(Id courseId, Id attemptId, boolean isIgnored)
  {
    _attemptManager.setAttemptIgnored(courseId, attemptId, isIgnored);
  }

  /**
   * The five updateAttemptGrade overloads differ only in how the new grade is described. They take
   * a whole AttemptDetail; a score and text; the same plus one comment and a for-student flag; the
   * same with separate instructor and student comments; or a detail with the request and change
   * flags. Each forwards to the overload of the same shape on the attempt delegate and returns its
   * long result.
   */
  public long updateAttemptGrade(AttemptDetail newAttempt, Id courseUserId, Id gradableItemId) throws BbSecurityException
  {
    return _attemptManager.updateAttemptGrade(newAttempt, courseUserId, gradableItemId);
  }

  public long updateAttemptGrade(Id courseUserId, Id itemId, Id attemptId, double score, String textInput) throws BbSecurityException
  {
    return _attemptManager.updateAttemptGrade(courseUserId, itemId, attemptId, score, textInput);
  }

  public long updateAttemptGrade(Id courseUserId, Id itemId, Id attemptId, double score, String textInput, FormattedText comments, boolean isCommentsForStudent) throws BbSecurityException
  {
    return _attemptManager.updateAttemptGrade(courseUserId, itemId, attemptId, score, textInput, comments, isCommentsForStudent);
  }

  public long updateAttemptGrade(Id courseUserId, Id itemId, Id attemptId, double score, String textInput, FormattedText comments, FormattedText forStudentComments) throws BbSecurityException
  {
    return _attemptManager.updateAttemptGrade(courseUserId, itemId, attemptId, score, textInput, comments, forStudentComments);
  }

  /**
   * The servlet request is forwarded as is, so the delegate can read request data. The three flags
   * tell it which parts of the attempt changed.
   */
  public long updateAttemptGrade(AttemptDetail attempt, Id courseUserId, Id itemId, HttpServletRequest request, boolean exemptChanged, boolean notesChanged, boolean commentsChanged) throws BbSecurityException
  {
    return _attemptManager.updateAttemptGrade(attempt, courseUserId, itemId, request, exemptChanged, notesChanged, commentsChanged);
  }

  /**
   * Grade reads start here. This one declares KeyNotFoundException, unlike the two GradeDetail
   * reads below, which declare only BbSecurityException.
   */
  public GradeWithAttemptScore getGrade(Id gradableItemId, Id userId) throws KeyNotFoundException, BbSecurityException
  {
    return _gradeManager.getGrade(gradableItemId, userId);
  }

  public GradeDetail getGradeDetailWithAttemptsAndHistory(Id gradableItemId, Id userId) throws BbSecurityException
  {
    return _gradeManager.getGradeDetailWithAttemptsAndHistory(gradableItemId, userId);
  }

  public GradeDetail getGradeDetail(Id gradableItemId, Id userId) throws BbSecurityException
  {
    return _gradeManager.getGradeDetail(gradableItemId, userId);
  }

  public List<GradeWithAttemptScore> getGradesForItem(Id gradableItemId, boolean includeStartedAttempts)
  {
    return _gradeManager.getGradesForItem(gradableItemId, includeStartedAttempts);
  }

  /**
   * Same as the two-argument form, plus the lastExportDate bound, a long passed through unchanged.
   */
  public List<GradeWithAttemptScore> getGradesForItem(Id gradableItemId, boolean includeStartedAttempts, long lastExportDate)
  {
    return _gradeManager.getGradesForItem(gradableItemId, includeStartedAttempts, lastExportDate);
  }

  /**
   * Student lists come from the grade delegate, not the student info delegate. The limited-grader
   * variant below takes the same course id.
   */
  public List<CourseUserInformation> getStudentList(Id courseId)
  {
    return _gradeManager.getStudentList(courseId);
  }

  public List<CourseUserInformation> getStudentListByLimitedGrader(Id courseId)
  {
    return _gradeManager.getStudentListByLimitedGrader(courseId);
  }

  public GradeDetail getGradeDetailForAttempt(Id attemptId) throws BbSecurityException
  {
    return _gradeManager.getGradeDetailForAttempt(attemptId);
  }

  public void updateExemption(Id gradebookItemId, Id userId, boolean val) throws BbSecurityException
  {
    _gradeManager.updateExemption(gradebookItemId, userId, val);
  }

  public void updateGrade(double score, String grade, Id gradebookItemId, Id userId) throws BbSecurityException
  {
    _gradeManager.updateGrade(score, grade, gradebookItemId, userId);
  }

  /**
   * clearAll and clearSelected both pass the deleteHistory flag and modifier id through. The
   * selected form adds the collection of item ids, passed as given.
   */
  public void clearAll(boolean deleteHistory, Id courseId, Id modifierId) throws BbSecurityException
  {
    _gradeManager.clearAll(deleteHistory, courseId, modifierId);
  }

  public void clearSelected(Collection<Id> selectedBybAssignmentIds, boolean deleteHistory, Id courseId, Id modifierId) throws BbSecurityException
  {
    _gradeManager.clearSelected(selectedBybAssignmentIds, deleteHistory, courseId, modifierId);
  }

  public Collection<GradeDTO> getStudentChanges(Id gradableItemId, Id courseId, long sinceTime)
  {
    return _gradeManager.getStudentChanges(gradableItemId, courseId, sinceTime);
  }

  /**
   * This updateOverride form takes a full GradeDetail and returns a long, while the three forms
   * below take item, user, score and grade text and return an Id.
   */
  public long updateOverride(GradeDetail gradeDetail, boolean logAttempt, boolean anonymousGrading, boolean notifyStudent) throws BbSecurityException
  {
    return _gradeManager.updateOverride(gradeDetail, logAttempt, anonymousGrading, notifyStudent);
  }

  public void updateOverrideComments(GradeDetail gradeDetail, boolean overrideGraded, boolean notifyStudent) throws BbSecurityException
  {
    _gradeManager.updateOverrideComments(gradeDetail, overrideGraded, notifyStudent);
  }

  public Id updateOverride(Id gradebookItemId, Id userId, double score, String grade) throws BbSecurityException
  {
    return _gradeManager.updateOverride(gradebookItemId, userId, score, grade);
  }

  /**
   * The anonymous flag goes with a single instructor comment. The next overload takes separate
   * instructor and student comments instead.
   */
  public Id updateOverride(Id gradebookItemId, Id userId, double score, String grade, FormattedText instructorComment, boolean anonFlag) throws BbSecurityException
  {
    return _gradeManager.updateOverride(gradebookItemId, userId, score, grade, instructorComment, anonFlag);
  }

  public Id updateOverride(Id gradebookItemId, Id userId, double score, String grade, FormattedText instructorComment, FormattedText forStudentComment) throws BbSecurityException
  {
    return _gradeManager.updateOverride(gradebookItemId, userId, score, grade, instructorComment, forStudentComment);
  }

  /**
   * Returns the delegate's Id for the item and user pair; whether a grade row is created is
   * decided there.
   */
  public Id getOrCreateGradeId(Id gradableItemId, Id userId)
  {
    return _gradeManager.getOrCreateGradeId(gradableItemId, userId);
  }

  public void updateGrade(GradeDetail gradeDetail, boolean force, Id modifierId) throws BbSecurityException
  {
    _gradeManager.updateGrade(gradeDetail, force, modifierId);
  }

  public Map<String,FormattedText> getComments(Id gradeItemId, Id userId) throws BbSecurityException
  {
    return _gradeManager.getComments(gradeItemId, userId);
  }

  /**
   * The final modifiers have no effect on callers. Both comments and both flags are forwarded in
   * order.
   */
  public long setComments(final Id gradeItemId, final Id userId, FormattedText instructorComment, FormattedText forStudentComment, final boolean createAttempt, final boolean notify) throws BbSecurityException
  {
    return _gradeManager.setComments(gradeItemId, userId, instructorComment, forStudentComment, createAttempt, notify);
  }

  public GradeWithAttemptScore getCourseGrade(Id courseId, Id userId) throws BbSecurityException
  {
    return _gradeManager.getCourseGrade(courseId, userId);
  }

  /**
   * The refreshCalculatedGrades overloads differ only by the modifier id. Each returns the
   * delegate's boolean unchanged.
   */
  public boolean refreshCalculatedGrades(Id courseId, Id modifierId)
  {
    return _gradeManager.refreshCalculatedGrades(courseId, modifierId);
  }

  public boolean refreshCalculatedGrades(Id courseId)
  {
    return _gradeManager.refreshCalculatedGrades(courseId);
  }

  /**
   * The attendance methods name a group either by Id or by name. The Id forms take the item first
   * and the group second, while the name forms take the group name first and the item second. Each
   * forwards in its own order, and the differing types keep overload resolution unambiguous.
   */
  public void addAllAsAttendee(Id gradebookItemId, Id groupId)
  {
    _gradeManager.addAllAsAttendee(gradebookItemId, groupId);
  }

  public void addAllAsAttendee(String groupName, Id gradebookItemId)
  {
    _gradeManager.addAllAsAttendee(groupName, gradebookItemId);
  }

  /**
   * Syncs against a whole collection of groups at once. The single-group forms follow.
   */
  public void syncAttendanceWithGroups(Id gradebookItemId, Collection<Id> groupIds)
  {
    _gradeManager.syncAttendanceWithGroups(gradebookItemId, groupIds);
  }

  public void syncAttendanceWithGroup(Id gradebookItemId, Id groupId)
  {
    _gradeManager.syncAttendanceWithGroup(gradebookItemId, groupId);
  }

  public void syncAttendanceWithGroup(String groupName, Id gradebookItemId)
  {
    _gradeManager.syncAttendanceWithGroup(groupName, gradebookItemId);
  }

  /**
   * The persistGradebookItem overloads differ by the isUserProvided flag. Both go to the gradable
   * item delegate.
   */
  public void persistGradebookItem(GradableItem gradableItem, boolean isUserProvided) throws BbSecurityException
  {
    _gradableItemManager.persistGradebookItem(gradableItem, isUserProvided);
  }

  public void persistGradebookItem(GradableItem gradableItem) throws BbSecurityException
  {
    _gradableItemManager.persistGradebookItem(gradableItem);
  }

  public void deleteGradebookItem(Id gradableItemId) throws PersistenceRuntimeException, BbSecurityException
  {
    _gradableItemManager.deleteGradebookItem(gradableItemId);
  }

  public boolean isEmptyItem(Id gradableItemId)
  {
    return _gradableItemManager.isEmptyItem(gradableItemId);
  }

  /**
   * Item lookups follow by item id, content id and assessment id. Only the id form declares
   * KeyNotFoundException.
   */
  public GradableItem getGradebookItem(Id gradableItemId) throws KeyNotFoundException, PersistenceRuntimeException, BbSecurityException
  {
    return _gradableItemManager.getGradebookItem(gradableItemId);
  }

  public GradableItem getGradebookItemByContentId(Id contentId) throws PersistenceRuntimeException, BbSecurityException
  {
    return _gradableItemManager.getGradebookItemByContentId(contentId);
  }

  public GradableItem getGradebookItemByAssessmentId(Id assessmentId) throws PersistenceRuntimeException, BbSecurityException
  {
    return _gradableItemManager.getGradebookItemByAssessmentId(assessmentId);
  }

  public List<GradableItem> getGradebookItems(Id courseId) throws PersistenceRuntimeException, BbSecurityException
  {
    return _gradableItemManager.getGradebookItems(courseId);
  }

  public List<GradableItem> getGradebookItemsByGradingPeriod(Id courseId, long gradingPeriodId) throws PersistenceRuntimeException, BbSecurityException
  {
    // The implementation takes the grading period's id first and a book version (0: the current
    // items) second; the period names its course.
    try
    {
      // Id.generateId turns the raw long key into a grading period Id. For example,
      // gradingPeriodId 42 becomes the GradingPeriod Id with key 42, which then goes to the
      // delegate with book version 0.
      return _gradableItemManager.getGradebookItemsByGradingPeriod(Id.generateId(GradingPeriod.DATA_TYPE, gradingPeriodId), 0L);
    }
    catch (PersistenceException e)
    {
      // PersistenceException is checked and not declared here, so it is rethrown as
      // PersistenceRuntimeException. The catch covers both building the Id and the lookup.
      throw new PersistenceRuntimeException(e);
    }
  }

  /**
   * Both ids are passed through in order, original first.
   */
  public void updatePublicItemId(Id originalId, Id newId) throws BbSecurityException
  {
    _gradableItemManager.updatePublicItemId(originalId, newId);
  }

  public CumulativeGradingFormula getCumulativeFormulaForItem(Id itemId) throws PersistenceRuntimeException, BbSecurityException, KeyNotFoundException
  {
    return _gradableItemManager.getCumulativeFormulaForItem(itemId);
  }

  /**
   * The formula string and its map of names to item Ids are handed over unchanged, with no parsing
   * at this layer.
   */
  public void createCumulativeFormulaItem(GradableItem gradableItem, String formula, Map<String, Id> gradableItemIds) throws PersistenceRuntimeException, BbSecurityException
  {
    _gradableItemManager.createCumulativeFormulaItem(gradableItem, formula, gradableItemIds);
  }

  /**
   * All eight values are forwarded in the order received, and the created item is returned.
   */
  public GradableItem createGradableItem(String title, Id courseId, double pointsPossible, String displayGradeScheme, String unformattedDescription, String externalId, String griddedName, boolean isVisible)
  {
    return _gradableItemManager.createGradableItem(title, courseId, pointsPossible, displayGradeScheme, unformattedDescription, externalId, griddedName, isVisible);
  }

  public void setLimitedAttendance(Id gradebookMainId, boolean limitedAttendance, boolean limitedAttendanceEnabled)
  {
    _gradableItemManager.setLimitedAttendance(gradebookMainId, limitedAttendance, limitedAttendanceEnabled);
  }

  public void transferOwnershipToGradeCenter(Id itemId)
  {
    _gradableItemManager.transferOwnershipToGradeCenter(itemId);
  }

  /**
   * Takes the course id as a String rather than an Id; the single-argument form omits it.
   */
  public void transferOwnershipToGradeCenter(Id itemId, String courseId)
  {
    _gradableItemManager.transferOwnershipToGradeCenter(itemId, courseId);
  }

  /**
   * Returns the delegate's list of items, course by course.
   */
  public List<GradableItem> transferOwnershipIfUnlinked(Id courseId)
  {
    return _gradableItemManager.transferOwnershipIfUnlinked(courseId);
  }

  /**
   * Keyed by a raw long item key. The audit note is passed as given.
   */
  public void hideItem(long gradableItemId, String auditNote) throws BbSecurityException
  {
    _gradableItemManager.hideItem(gradableItemId, auditNote);
  }

  /**
   * Unlike getCustomViews, the caller's book version number is passed through here rather than
   * fixed at 0.
   */
  public List<GradingSchema> getGradingSchemasWithSymbols(Id courseId, long bookVersionNumber) throws PersistenceRuntimeException, BbSecurityException
  {
    return _gradingSchemaManager.getGradingSchemasWithSymbols(courseId, bookVersionNumber);
  }

  public List<GradingSchema> getGradingSchemaForCourse(Id courseId) throws PersistenceRuntimeException, BbSecurityException
  {
    return _gradingSchemaManager.getGradingSchemaForCourse(courseId);
  }

  public void createGradingSchema(GradingSchema schema) throws BbSecurityException
  {
    _gradingSchemaManager.createGradingSchema(schema);
  }

  /**
   * The default schema has its own modify and get calls. Other schemas are created, removed, read
   * and copied by Id.
   */
  public void modifyDefaultGradingSchema(DefaultGradingSchema schema) throws BbSecurityException
  {
    _gradingSchemaManager.modifyDefaultGradingSchema(schema);
  }

  public void removeGradingSchema(Id id) throws BbSecurityException
  {
    _gradingSchemaManager.removeGradingSchema(id);
  }

  public GradingSchema getGradingSchema(Id id) throws KeyNotFoundException, PersistenceRuntimeException, BbSecurityException
  {
    return _gradingSchemaManager.getGradingSchema(id);
  }

  public DefaultGradingSchema getDefaultGradingSchema() throws KeyNotFoundException, PersistenceRuntimeException, BbSecurityException
  {
    return _gradingSchemaManager.getDefaultGradingSchema();
  }

  public List<String> getGradingSchemaNames(Id courseId, String name) throws PersistenceRuntimeException, BbSecurityException
  {
    return _gradingSchemaManager.getGradingSchemaNames(courseId, name);
  }

  /**
   * The new title is forwarded as given; name clashes can be checked first with
   * getGradingSchemaNames.
   */
  public void copyGradingSchema(Id srcSchemaId, String newTitle) throws PersistenceRuntimeException, KeyNotFoundException, BbSecurityException
  {
    _gradingSchemaManager.copyGradingSchema(srcSchemaId, newTitle);
  }

  public GradingPeriod getGradingPeriod(Id gradingPeriodId) throws KeyNotFoundException, PersistenceRuntimeException, BbSecurityException
  {
    return _gradingPeriodManager.getGradingPeriod(gradingPeriodId);
  }

  public List<GradingPeriod> getGradingPeriods(Id courseId) throws BbSecurityException
  {
    return _gradingPeriodManager.getGradingPeriods(courseId);
  }

  public void removeGradingPeriod(Id gradingPeriodId) throws BbSecurityException
  {
    _gradingPeriodManager.removeGradingPeriod(gradingPeriodId);
  }

  /**
   * The new position is forwarded without any range check at this layer.
   */
  public void updateGradingPeriodPosition(Id periodToUpdateId, int newPosition) throws BbSecurityException
  {
    _gradingPeriodManager.updateGradingPeriodPosition(periodToUpdateId, newPosition);
  }

  public void associatePeriodToItems(GradingPeriod period) throws BbSecurityException
  {
    _gradingPeriodManager.associatePeriodToItems(period);
  }

  /**
   * The splitSource flag is forwarded so the period delegate decides whether the source is split.
   */
  public void createGradingPeriod(GradingPeriod newPeriod, boolean splitSource) throws BbSecurityException
  {
    _gradingPeriodManager.createGradingPeriod(newPeriod, splitSource);
  }

  public List<GradebookCustomView> getCustomViews(Id inCourseId, long userPk1) throws BbSecurityException
  {
    // The implementation's second argument is a book version (0: all current views), not a user.
    return _customViewManager.getCustomViews(inCourseId, 0L);
  }

  public GradebookCustomView getCustomView(Id viewId) throws KeyNotFoundException, PersistenceRuntimeException, BbSecurityException
  {
    return _customViewManager.getCustomView(viewId);
  }

  public void createCustomView(GradebookCustomView view) throws BbSecurityException
  {
    _customViewManager.createCustomView(view);
  }

  public void removeCustomView(Id inCustomViewPk1) throws BbSecurityException
  {
    _customViewManager.removeCustomView(inCustomViewPk1);
  }

  /**
   * Marks or unmarks one view. getFavoriteCustomViews reads them back by user.
   */
  public void setFavoriteCustomView(Id inViewPk1, boolean inIsFavorite) throws BbSecurityException
  {
    _customViewManager.setFavoriteCustomView(inViewPk1, inIsFavorite);
  }

  public List<GradebookCustomView> getFavoriteCustomViews(Id inUserPk1) throws BbSecurityException
  {
    return _customViewManager.getFavoriteCustomViews(inUserPk1);
  }

  /**
   * The gradebook settings are read on every call, before the custom view delegate is touched. The
   * default grading period used is therefore whatever is stored at that moment, and a
   * BbSecurityException from either call propagates.
   */
  public void updateDefaultView(Id inCourseId, Id inUserId, Id inCustomViewId) throws BbSecurityException
  {
    // The implementation takes the course's default grading period second.
    _customViewManager.updateDefaultView(inCourseId, _gradebookManager.getGradebookSettings(inCourseId).getDefaultGradingPeriodId(), inCustomViewId);
  }

  /**
   * The four logging queries each take a service level; only this one is also scoped to a course.
   */
  public boolean isLoggingEnabledForCourse(Id courseId, Course.ServiceLevel type) throws BbSecurityException
  {
    return _gradeHistoryManager.isLoggingEnabledForCourse(courseId, type);
  }

  public boolean isLoggingEnabledForSystem(Course.ServiceLevel type) throws BbSecurityException
  {
    return _gradeHistoryManager.isLoggingEnabledForSystem(type);
  }

  public boolean isLoggingControlAvailable(Course.ServiceLevel type) throws BbSecurityException
  {
    return _gradeHistoryManager.isLoggingControlAvailable(type);
  }

  public boolean isLoggingDeletionAllowed(Course.ServiceLevel type) throws BbSecurityException
  {
    return _gradeHistoryManager.isLoggingDeletionAllowed(type);
  }

  /**
   * Course availability is set per service level through the history delegate.
   */
  public void setGradebookCourseAvailability(Id courseId, Course.ServiceLevel type, boolean available) throws BbSecurityException
  {
    _gradeHistoryManager.setGradebookCourseAvailability(courseId, type, available);
  }

  public void clearHistory(Id courseId) throws BbSecurityException
  {
    _gradeHistoryManager.clearHistory(courseId);
  }

  public List<GradeHistoryEntry> getCourseGradeHistory(Id courseId, Id gradeId, Calendar since) throws BbSecurityException
  {
    return _gradeHistoryManager.getCourseGradeHistory(courseId, gradeId, since);
  }

  /**
   * The paged form adds sort order, a starting index and a record count, all passed through.
   * getCourseGradeHistoryCountBySince gives the total for the same filters.
   */
  public List<GradeHistoryEntry> getCourseGradeHistory(Id courseId, Id gradeId, Calendar since, boolean sortAscending, int startingIndex, int numberOfRecords) throws BbSecurityException
  {
    return _gradeHistoryManager.getCourseGradeHistory(courseId, gradeId, since, sortAscending, startingIndex, numberOfRecords);
  }

  public int getCourseGradeHistoryCountBySince(Id courseId, Id gradeId, Calendar since) throws BbSecurityException
  {
    return _gradeHistoryManager.getCourseGradeHistoryCountBySince(courseId, gradeId, since);
  }

  /**
   * Counts a course's history without the gradeId or since filters used above.
   */
  public int getNumCourseGradeHistory(Id courseId) throws BbSecurityException
  {
    return _gradeHistoryManager.getNumCourseGradeHistory(courseId);
  }
}

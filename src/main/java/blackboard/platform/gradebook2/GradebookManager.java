package blackboard.platform.gradebook2;

import blackboard.base.Metadata;
import blackboard.db.Transaction;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.platform.gradebook2.impl.SimpleGradeInfo;
import blackboard.platform.security.authentication.BbSecurityException;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p>
 * Gradebook related manager.
 * </p>
 * 
 */
public interface GradebookManager extends AttemptManager, GradeManager, GradableItemManager,
 GradingSchemaManager, GradingPeriodManager, CustomViewManager,GradeHistoryManager {
  /**
   * Takes a request object and may throw GradebookException, which is unchecked, as well as the
   * declared security exception.
   */
  @Transaction
  BookData getBookData(BookDataRequest request) throws GradebookException, BbSecurityException;

  CourseUserInformation getCourseUserInfo(Id courseUserId) throws KeyNotFoundException, BbSecurityException;

  List<Metadata> setAllB2navItems();

  List<GradebookType> getGradebookTypeForCourse(Id courseId) throws KeyNotFoundException, PersistenceRuntimeException,
      BbSecurityException;
  
  GradebookType getGradebookType(Id gradebookTypeId) throws KeyNotFoundException, PersistenceRuntimeException,
  BbSecurityException;

  void removeUserDefinedGradebookType(Id courseId, Id gradebookTypeId) throws BbSecurityException;

  void persist(GradebookType gradebookType) throws BbSecurityException;

  @Transaction
  void handlesNotification(GradableItem gradableItem, boolean visibleToStudent, GradableItem previous);

  /**
   * Updates the display row and the type and sequence for the gradable item.
   * @param courseId
   * @param id
   *          gradableItem id to update
   * @param userRow
   *          display row
   * @param categoryId
   *          category (gradebook type) id
   * @param userVisible
   *          visible to student
   * @param showStatistics 
   *          show statistics
   * @throws BbSecurityException
   */
  @Transaction
  void updateGradebookItemLayout(Id courseId, Id id, int userRow, Id categoryId, boolean userVisible,
      boolean showStatistics) throws BbSecurityException;

  /**
   * 
   * @param courseId
   * @param excludedUserIds Collection of course user ids to exclude
   * @throws BbSecurityException 
   */
  @Transaction
  void showAllStudentsExcluding(Id courseId, Collection<Id> excludedUserIds) throws BbSecurityException;
  
  /**
   * Addressed by raw pk1 rather than Id. The returned int is passed back to the caller unchanged.
   */
  @Transaction
  int updateUserVisibility(long pk1, boolean visible) throws BbSecurityException;
  
  /**
   * Sets the show statistics for the gradable item with the given pk1.
   * @param pk1
   *        pk1 for the gradable item.
   * @param showStatistics
   *        the statistics setting.
   */
  @Transaction
  Map<String,Object> setColumnStudentVisibility(long pk1, boolean showStatistics) throws BbSecurityException;

  /**
   * Imports a complete gradebook from a CSV file. Imports the data for gradebook, gradable items and
   * grades.
   * 
   * @param csvGradebookData
   *          the data on the gradebook.
   * @param csvGradableItems
   *          the gradable items to import.
   * @param courseId
   *          the id of the course.
   * @param gradeInfos
   *          grades to import.
   * @throws BbSecurityException
   */
  @Transaction
  Map<String,Object> importGradebook(CsvGradebookData csvGradebookData, List<CsvGradableItem> csvGradableItems, Id courseId, Set<SimpleGradeInfo> gradeInfos) throws BbSecurityException;
  
  /**
   * The flags choose between student and instructor layouts and whether default columns are
   * included.
   */
  @Transaction
  List<GradebookStudentInfoLayout> getStudentInfoLayouts(Id courseId, boolean isStudent, boolean includeDefaultColumns) throws BbSecurityException;

  /**
   * This method is used to create the course membership field default layouts, if the default layouts is not found.
   * @param layout Default object including position & column id
   * @throws BbSecurityException 
   */
  @Transaction
  void createStudentInfoLayout(GradebookStudentInfoLayout layout) throws BbSecurityException;
  
  /**
   * Addressed by layout Id. isNextPrevious changes how the position is applied.
   */
  @Transaction
  void updateStudentInfoLayoutPosition(Id layoutID, int position,boolean isNextPrevious) throws BbSecurityException;
  
  /**
   * Loads the grade center settings for a course.
   * 
   * @param courseId
   * @return
   * @throws BbSecurityException 
   */
  GradebookSettings getGradebookSettings(Id courseId) throws BbSecurityException;

  /**
   * Set the number of frozen columns setting for given course.
   * 
   * @param courseId
   * @param numFrozenColumns
   * @throws BbSecurityException 
   */
  @Transaction
  void updateNumFrozenColumnsSetting(Id courseId,
      int numFrozenColumns) throws BbSecurityException;
    
  /**
   * Returns list of all groups for a course (excluding Membership/Enrollment group)
   * 
   * @param courseId
   * @param isGroupGradingPeriod
   * @return
   * @throws BbSecurityException
   */
  List<GroupView> getGroups(Id courseId, boolean isGroupGradingPeriod ) throws BbSecurityException;

  /**
   * Returns gradable items, grades and metadata information for a course in a format compatible by the report manager.
   * 
   * @param courseId
   *          the id of the course.
   * @param isInstructor
   *          true if the user is an instructor.
   * @return
   *          the data from the gradebook.
   */
  Map<String,Object> getInfoForReport(Id courseId, boolean isInstructor) throws BbSecurityException;

  /**
   * Provides a synchronous method of updating the grade centre.
   * 
   * This calculates (i.e. extracts and stores in grade centre tables) the information from an attempt id.
   * 
   * @param gradableItemId
   * @param attemptId
   * @param courseUserId
   * @param calculateGradebook
   */
  @Transaction
  void handleGradeAttemptNotification(Id gradableItemId, Id attemptId, Id courseUserId, boolean calculateGradebook);
  
  /**
   * Provides a synchronous method of updating the grade centre.
   * 
   * This calculates (i.e. extracts and stores in grade centre tables) the information from an attempt.
   * 
   * @param gradableItemId
   * @param attempt
   * @param courseUserId
   * @param calculateGradebook
   */
  @Transaction
  void handleGradeAttemptNotification(Id gradableItemId, AttemptDetail attempt, Id courseUserId, boolean calculateGradebook);
  
  /**
   * Overload taking a detail id. The overload below takes an already-loaded GradeDetail.
   */
  @Transaction
  void handleGradeDetailNotification(Id gradableItemId, Id detailId, Id userId);
  
  @Transaction
  void handleGradeDetailNotification(Id gradableItemId, GradeDetail detail, Id userId);
  
  @Transaction
  void handleGradeItemDeleteNotification(GradableItem item);
  
  /**
   * Parameter order is item, attempt, course user. The next method takes item, course user,
   * attempt. All are Ids, so swapping them still compiles.
   */
  @Transaction
  void handleClearAttemptNotification(Id gradableItemId, Id attemptId, Id courseUserId);
  
  @Transaction
  void handleClearAttemptGradeNotification(Id gradableItemId, Id courseUserId, Id attemptId);

  /**
   * Unlike most methods here, this declares no security exception.
   */
  List<GradableItemForDisplay> getGradableItemsForDisplay(Id id);
}

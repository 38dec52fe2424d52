package blackboard.platform.gradebook2;

import blackboard.data.course.Course;
import blackboard.db.Transaction;
import blackboard.persist.Id;
import blackboard.platform.security.authentication.BbSecurityException;

import java.util.Calendar;
import java.util.List;

/**
 * GradeHistoryManager provides access to the history of changes made to grades.
 * 
 */
public interface GradeHistoryManager 
{
  /**
   * Whether or not the current course enables gradebook history logging.
   * @param courseId
   * @return true if the course has history logging enabled; otherwise, false.
   * @throws BbSecurityException if the user does not have permission to view
   * the option
   */
  boolean isLoggingEnabledForCourse(Id courseId, Course.ServiceLevel type) throws BbSecurityException;
  
  /**
   * Returns false if it is explicitly set to false, otherwise returns true.
   */
  boolean isLoggingEnabledForSystem(Course.ServiceLevel type) throws BbSecurityException;
  
  /**
   * Returns true if allowed at the organization level, otherwise returns false.
   */
  boolean isLoggingControlAvailable(Course.ServiceLevel type) throws BbSecurityException;
  
  /**
   * Returns true if allowed at the system level, otherwise returns false.
   */
  boolean isLoggingDeletionAllowed(Course.ServiceLevel type) throws BbSecurityException;

  /**
   * Sets the "logging is available" flag on the gradebook table for the supplied course.
   * 
   * @param courseId
   * @param available
   * @throws BbSecurityException if the user does not have permission to modify
   * the option
   */
  @Transaction
  void setGradebookCourseAvailability(Id courseId, Course.ServiceLevel type, boolean available) throws BbSecurityException;
  
  /**
   * Removes the history for the supplied course.
   * @param courseId
   * @throws BbSecurityException if the user does not have permission to modify
   *  the option
   */
  @Transaction
  void clearHistory(Id courseId) throws BbSecurityException;
  
  /**
   * Returns a collection of all the modifiable entries for the supplied grade in the supplied course.
   * Entries will be ordered from newest to oldest.
   * @param courseId
   * @param gradeId
   * @param since optional: list all entries since supplied date (inclusive); null to include all entries
   * @throws BbSecurityException if the user does not have permission to view
   * the option
   */
  List<GradeHistoryEntry> getCourseGradeHistory(Id courseId, Id gradeId, Calendar since) throws BbSecurityException;
  
  /**
   * Returns a collection of all the modifiable entries for the supplied grade in the supplied course.
   * 
   * This method supports paging, sorting ascending or descending, and filtering based on Since.
   * 
   * @param courseId
   * @param gradeId
   * @param since optional: list all entries since supplied date (inclusive); null to include all entries
   * @param sortAscending if true, sort the entries based on date ascending
   * @param startingIndex optional: the starting index of the list to return. 
   * @param numberOfRecords optional: the number of records to return.
   * @throws BbSecurityException if the user does not have permission to view
   * the option
   */
  List<GradeHistoryEntry> getCourseGradeHistory(Id courseId, Id gradeId, Calendar since, boolean sortAscending, int startingIndex, int numberOfRecords) throws BbSecurityException;
  
  /**
   * This returns the number of entries that would come back from the method above:
   *  List<GradeHistoryEntry> getCourseGradeHistory(Id courseId, Id gradeId, Calendar since, boolean sortAscending, int startingIndex, int numberOfRecords)
   * @param courseId
   * @param gradeId
   * @param since optional: list all entries since supplied date (inclusive); null to include all entries
   * @throws BbSecurityException
   */
  int getCourseGradeHistoryCountBySince(Id courseId, Id gradeId, Calendar since) throws BbSecurityException;
  
  /**
   * Returns the number of grade history entries for the supplied course.
   * @param courseId
   * @throws BbSecurityException if the user does not have permission to view
   * the option
   */
  int getNumCourseGradeHistory(Id courseId)  throws BbSecurityException;
}

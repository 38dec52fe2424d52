package blackboard.platform.gradebook2;

import blackboard.db.Transaction;
import blackboard.persist.Id;

import java.util.Calendar;
import java.util.List;

public interface InteractiveActivityManager
{

  /**
   * Called during a user activity posting.
   * 
   * @param userId
   * @param activityType
   * @param userName
   */
  @Transaction
  public void postUserActivity(Id userId, String activityType, String userName);

  /**
   * Saves the activity column def list for a course.
   * 
   * @param course_id
   * @param columns
   */
  @Transaction
  public void persistActivityCountColumnDefs(Id course_id, List<ActivityCountColumnDef> columns);

  /**
   * Copies over activity definitions in one course to another.
   * 
   * @param sourceCourseId
   * @param targetCourseId
   */
  public void copyDefinitions(Id sourceCourseId, Id targetCourseId);

  /**
   * Clears counts for an activity from the beginning of time until the given date.
   * 
   * @param activityDefId
   * @param untilDate
   */
  @Transaction
  public void resetActivityCounts(Id activityDefId, Calendar untilDate);

  /**
   * Clears counts for a set of course groups from the beginning of time until the given date.
   * 
   * @param activityDefId
   * @param untilDate
   */
  @Transaction
  public void resetGroupActivityCounts(Id activityDefId, Calendar untilDate);

  /**
   * Used for module cleanup.  Clears out state tables.
   * 
   * @param module_pk1
   */
  @Transaction
  int resetAllStateAndActivityCounts(Id module_pk1);

  /**
   * Loads a course's activity column definitions for one column name. getActivityCountColumnDef
   * narrows the same search by pk3.
   */
  public List<ActivityCountColumnDef> getActivityCountColumnDefs(Id courseId, String columnName);


  /**
   * Helper method for searching on found column def rows.
   * 
   * @param courseId
   * @param columnName
   * @param pk3
   */
  public ActivityCountColumnDef getActivityCountColumnDef(Id courseId, String columnName, String pk3);

}

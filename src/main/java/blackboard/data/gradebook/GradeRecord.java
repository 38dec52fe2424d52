/*
 * Holds one grade record for a course: the course id, the course, user and data-source batch UIDs
 * and a reporting period are kept in plain fields, while the grade itself is read from the wrapped
 * Outcome. The deprecated Course and User accessors only translate to and from the batch UID
 * fields, and they build a new object on each read.
 */
package blackboard.data.gradebook;

import blackboard.data.course.Course;
import blackboard.data.gradebook.impl.Outcome;
import blackboard.data.user.User;
import blackboard.persist.Id;

public class GradeRecord
{
  private String _title = null;
  private Id _courseId = Id.UNSET_ID;
  private String _courseBatchUid = null;
  private String _userBatchUid = null;

  private String _dataSourceBatchUid = null;
  
  private ReportingPeriod _period;
  
  private Outcome _outcome = null;

  public GradeRecord()
  {
  }

  public GradeRecord(Outcome outcome)
  {
    _outcome = outcome;
  }

  public Id getCourseId()
  {
    return _courseId;
  }
  
  public void setCourseId(Id courseId) {
    _courseId = courseId;
  }
  
  public String getCourseBatchUid()
  {
    return _courseBatchUid;
  }

  public void setCourseBatchUid(String courseBatchUid)
  {
    _courseBatchUid = courseBatchUid;
  }
  
  public String getDataSourceBatchUid()
  {
    return _dataSourceBatchUid;
  }
  
  public void setDataSourceBatchUid(String dataSourceBatchUid)
  {
    _dataSourceBatchUid = dataSourceBatchUid;
  }

  public String getUserBatchUid()
  {
    return _userBatchUid;
  }

  public void setUserBatchUid(String userBatchUid)
  {
    _userBatchUid = userBatchUid;
  }

  /**
   * Reads through to the Outcome, so it needs the instance to have been built with the Outcome
   * constructor, because the no-argument constructor leaves _outcome null.
   */
  public String getGrade()
  {
    return _outcome.getGrade();
  }

  @Deprecated
  public void setGrade(String grade)
  {
  }
  
  public ReportingPeriod getReportingPeriod() { return _period; }
  public void setReportingPeriod(ReportingPeriod rp) { _period = rp; }

  @Deprecated
  public String getGradebookName()
  {
    return _title;
  }

  @Deprecated
  public void setGradebookName(String name)
  {
  }

  /**
   * Builds a new Course on each call that carries only the stored course batch UID, so changes
   * made to the returned object are not kept.
   */
  @Deprecated
  public Course getCourse()
  {
    Course course = new Course();
    
    course.setBatchUid(_courseBatchUid);

    return course;
  }

  /**
   * Copies only the batch UID and leaves _courseId as it was.
   */
  @Deprecated
  public void setCourse(Course crs)
  {
    _courseBatchUid = crs.getBatchUid();
  }

  @Deprecated
  public User getUser() 
  {
    User user = new User();
    
    user.setBatchUid(_userBatchUid);
    
    return user;
  }

  @Deprecated
  public void setUser(User user)
  {
    _userBatchUid=user.getBatchUid();
  }

  public void validate()
  {

  }
}

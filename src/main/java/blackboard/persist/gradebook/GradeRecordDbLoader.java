/*
 * Declares the lookups that read grade records for one reporting period, keyed by a single course,
 * a list of courses or a data source key string. Each lookup comes in two forms. One returns a
 * List of GradeRecord; the other writes to a caller-supplied OutputStream and returns nothing. The
 * List forms also have an overload that takes a JDBC Connection.
 */
package blackboard.persist.gradebook;

import blackboard.data.course.Course;
import blackboard.data.gradebook.GradeRecord;
import blackboard.data.gradebook.ReportingPeriod;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.io.OutputStream;
import java.sql.Connection;
import java.util.List;

public interface GradeRecordDbLoader extends Loader
{
  /**
   * Name string for this loader type, the same text as the interface name.
   */
  public static final String TYPE = "GradeRecordDbLoader";

  public List<GradeRecord> loadByCourse(ReportingPeriod reportingPeriod, Course course) throws KeyNotFoundException, PersistenceException;
  public List<GradeRecord> loadByCourse(ReportingPeriod reportingPeriod, Course course, Connection con) throws KeyNotFoundException, PersistenceException;
  public List<GradeRecord> loadByCourseList(ReportingPeriod reportingPeriod, List<Course> courseList) throws KeyNotFoundException, PersistenceException;
  public List<GradeRecord> loadByCourseList(ReportingPeriod reportingPeriod, List<Course> courseList, Connection con) throws KeyNotFoundException, PersistenceException;
  public List<GradeRecord> loadBySourceKey(ReportingPeriod reportingPeriod, String dataSourceKey) throws KeyNotFoundException, PersistenceException;
  public List<GradeRecord> loadBySourceKey(ReportingPeriod reportingPeriod, String dataSourceKey, Connection con) throws KeyNotFoundException, PersistenceException;
  public void loadByCourse(ReportingPeriod reportingPeriod, Course course, OutputStream output) throws KeyNotFoundException, PersistenceException;
  /**
   * Unlike the other two stream forms, this one declares only PersistenceException, not
   * KeyNotFoundException.
   */
  public void loadByCourseList(ReportingPeriod reportingPeriod, List<Course> courseList, OutputStream output) throws PersistenceException;
  public void loadBySourceKey(ReportingPeriod reportingPeriod, String dataSourceKey, OutputStream output) throws KeyNotFoundException, PersistenceException;
}

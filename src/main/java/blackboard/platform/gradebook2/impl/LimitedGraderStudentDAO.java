/*
 * Reads and writes limited_grader rows, each pairing a grader's course membership with one
 * student's course membership that the grader may grade. Writing is a delete-by-grader followed by
 * a batch insert, which the manager class combines into a full replacement. Reading either groups
 * the pairs per grader for a course, loads full student rows through named external queries and
 * LimitedGraderStudentResultHandler, or counts matching pairs to decide whether a grader may grade
 * a student or a group. Each method opens its own query and closes it or runs it to the end before
 * returning.
 */
package blackboard.platform.gradebook2.impl;

import blackboard.data.course.CourseMembership;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.JdbcQueryHelper;
import blackboard.persist.impl.SimpleDeleteQuery;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.persist.impl.external.ExternalSelectQuery;
import blackboard.platform.gradebook2.LimitedGraderStudent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LimitedGraderStudentDAO extends SimpleDAO<LimitedGraderStudent>
{
  /**
   * The Oracle form fills pk1 from limited_grader_seq, while the SQL Server form leaves pk1 out of
   * the column list; both take the grader membership id as parameter 1 and the student membership
   * id as parameter 2.
   */
  private static final String ORACLE_INSERT = "insert into limited_grader (pk1, grader_course_user_pk1, student_course_user_pk1) values (limited_grader_seq.nextval, ?, ?)";
  private static final String MSSQL_INSERT  = "insert into limited_grader (grader_course_user_pk1, student_course_user_pk1) values ( ?, ?)";

  public LimitedGraderStudentDAO()
  {
    super(LimitedGraderStudent.class);
  }

  /**
   * Builds a new instance on every call rather than handing out a shared one.
   */
  public static LimitedGraderStudentDAO get()
  {
    return new LimitedGraderStudentDAO();
  }
  
  /**
   * Maps each grader membership id to the ids of the students assigned to that grader, keeping
   * only pairs where both memberships belong to the given course. Example: rows (g1,s1), (g1,s2),
   * (g2,s3) give {g1=[s1,s2], g2=[s3]}; a course with no pairs gives an empty map.
   */
  public Map<Id, List<Id>> getStudentsByGraderId(Id courseId)
  {
    StringBuffer sql = new StringBuffer();
    sql.append("select lg.grader_course_user_pk1, lg.student_course_user_pk1 ");
    sql.append("from limited_grader lg, course_users cg, course_users cs ");
    sql.append("where lg.grader_course_user_pk1 = cg.pk1 ");
    sql.append("and cg.crsmain_pk1=? ");
    sql.append("and lg.student_course_user_pk1 = cs.pk1 ");
    sql.append("and cs.crsmain_pk1=? ");
    
    JdbcQueryHelper query = new JdbcQueryHelper(sql.toString());
    // The same course id is bound twice, so both the grader's membership and the student's
    // membership must be in this course.
    query.setId(1, courseId);
    query.setId(2, courseId);
    
    try
    {
      query.executeQuery();
      
      Map<Id, List<Id>> studentsByGraderMap = new HashMap<Id, List<Id>>();

      while(query.next())
      {
        Id graderId = query.getId(1, CourseMembership.DATA_TYPE);
        Id studentId = query.getId(2, CourseMembership.DATA_TYPE);
        
        // Each grader's list is created on the first row seen for that grader, and students are
        // added in the order the rows arrive.
        List<Id> entries = studentsByGraderMap.get(graderId);
        
        if(null == entries)
        {
          entries = new ArrayList<Id>();
          studentsByGraderMap.put(graderId, entries);
        }
        
        entries.add(studentId);
      }
      
      return studentsByGraderMap;
    }
    finally
    {
      // Closing in finally releases the statement even when execution or row reading throws.
      query.close();
    }
  }
  
  /**
   * Delete all LimitedGradeStudent objects for the specified grader
   * 
   * @param graderCourseUserId
   */
  public void deleteByGraderUserId(Id graderCourseUserId)
  {
    SimpleDeleteQuery query = new SimpleDeleteQuery(getDAOSupport().getMap());
    // Filters on the mapped property name from LimitedGraderDef rather than on the column name,
    // because the delete goes through the DAO's object mapping.
    query.addWhere(LimitedGraderDef.GRADER_COURSE_USER_ID, graderCourseUserId);
    
    getDAOSupport().execute(query);
  }
  
  /**
   * Add students for a given limited grader
   * 
   * @param graderCourseUserId
   * @param studentCourseUserIds
   */
  public void addStudentsForGrader(Id graderCourseUserId, List<Id> studentCourseUserIds)
  {
    // The SQL Server statement is passed first and the Oracle one second; each student adds one
    // batched row carrying the same grader id, and all rows go out in a single executeBatch.
    JdbcQueryHelper insert = new JdbcQueryHelper(MSSQL_INSERT, ORACLE_INSERT, false);
    
    try
    {
      for(Id studentCourseUserId : studentCourseUserIds)
      {
        insert.setId(1, graderCourseUserId);
        insert.setId(2, studentCourseUserId);
        insert.addBatch();
      }
      
      insert.executeBatch();
    }
    finally
    {
      insert.close();
    }
  }
  
  public List<LimitedGraderStudent> loadByGraderCourseUserId(Id graderCourseUserId)
  {
    ExternalSelectQuery query = 
      ExternalQueryFactory.getInstance().loadSelect("gradebook2/gradebook/gradebook.load_students_by_limited_grader");

    query.setResultHandler(new LimitedGraderStudentResultHandler());
    // The name grader_id must match the parameter name used inside the external query.
    query.setValue("grader_id", graderCourseUserId);

    try
    {
      query.run();
    }
    catch (PersistenceException e)
    {
      // Checked persistence failures are rethrown unchecked, so callers need not declare them.
      throw new PersistenceRuntimeException(e);
    }

    List<LimitedGraderStudent> results = query.getResults();

    return results;
  }
  
  public List<LimitedGraderStudent> loadByCourseId(Id courseId)
  {
    ExternalSelectQuery query = 
      ExternalQueryFactory.getInstance().loadSelect("gradebook2/gradebook/gradebook.load_limited_grader_student_by_course");

    query.setResultHandler(new LimitedGraderStudentResultHandler());
    query.setValue("course_id", courseId);

    try
    {
      query.run();
    }
    catch (PersistenceException e)
    {
      throw new PersistenceRuntimeException(e);
    }

    List<LimitedGraderStudent> results = query.getResults();

    return results;
  }
  
  public boolean canGradeStudent(Id graderCourseUserId, Id studentUserId)
  {
    // Any count above zero means a row assigns this student to the grader.
    JdbcQueryHelper query = new JdbcQueryHelper("select count(1) from limited_grader where grader_course_user_pk1 = ? and student_course_user_pk1 = ?");
    query.setId(1, graderCourseUserId);
    query.setId(2, studentUserId);
    
    try
    {
      query.executeQuery();
      query.next();
      
      return query.getInt(1) > 0;
    }
    finally
    {
      query.close();
    }
  }
  
  public boolean canGradeGroup(Id graderCourseUserId, Id groupId)
  {
    // Joins through group_users, so the result is true when at least one member of the group is
    // assigned to the grader.
    JdbcQueryHelper query = new JdbcQueryHelper("select count(1) from limited_grader lg, group_users gu where lg.grader_course_user_pk1 = ? and lg.student_course_user_pk1 = gu.course_users_pk1 and gu.groups_pk1 = ?");
    query.setId(1, graderCourseUserId);
    query.setId(2, groupId);
    
    try
    {
      query.executeQuery();
      query.next();
      
      return query.getInt(1) > 0;
    }
    finally
    {
      query.close();
    }
  }
}

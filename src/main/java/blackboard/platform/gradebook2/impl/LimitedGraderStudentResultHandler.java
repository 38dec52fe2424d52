/*
 * Turns each row of a limited-grader student query into a LimitedGraderStudent and returns them in
 * row order. Each object gets the pair ids, the student's user id, the student's name parts and a
 * child course id. LimitedGraderStudentDAO uses this handler for both of its external-query loads.
 */
package blackboard.platform.gradebook2.impl;

import blackboard.data.course.Course;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.ResultHandler;
import blackboard.persist.impl.SelectQuery;
import blackboard.platform.gradebook2.CourseUserInformation;
import blackboard.platform.gradebook2.LimitedGraderStudent;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class LimitedGraderStudentResultHandler implements ResultHandler
{
  @Override
  public List<Object> processResults(SelectQuery query, ResultSet rst) throws SQLException, PersistenceException
  {
    List<Object> lst = new ArrayList<Object>();

    while (rst.next())
    {
      LimitedGraderStudent limitedGraderStudent = new LimitedGraderStudent();
      // Every query this handler is attached to must select all the column names read here.
      // Numeric keys are wrapped as Ids of their data type: grader and student as course user
      // information, and the child course as a Course.
      limitedGraderStudent.setId(Id.generateId(LimitedGraderStudent.DATA_TYPE, rst.getInt("pk1")));
      limitedGraderStudent.setGraderCourseUserId(Id.generateId(CourseUserInformation.DATA_TYPE, rst.getInt("grader_pk1")));
      limitedGraderStudent.setStudentCourseUserId(Id.generateId(CourseUserInformation.DATA_TYPE, rst.getInt("student_pk1")));
      limitedGraderStudent.setStudentUserId(rst.getString("student_user_id"));
      limitedGraderStudent.setFirstname(rst.getString("firstname"));
      limitedGraderStudent.setMiddlename(rst.getString("middlename"));
      limitedGraderStudent.setLastname(rst.getString("lastname"));
      limitedGraderStudent.setTitle(rst.getString("title"));
      limitedGraderStudent.setOthername(rst.getString("othername"));
      limitedGraderStudent.setSuffix(rst.getString("suffix"));
      limitedGraderStudent.setChildCrsmainId(Id.generateId(Course.DATA_TYPE, rst.getInt("child_crsmain_pk1")));
      lst.add(limitedGraderStudent);
    }

    return lst;
  }

}

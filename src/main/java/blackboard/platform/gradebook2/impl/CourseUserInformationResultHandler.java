/*
 * Turns every row of a course member query into a CourseUserInformation, reading columns by name,
 * and serves as the result handler for the named external queries in CourseUserInformationDAO.
 */
package blackboard.platform.gradebook2.impl;

import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.ResultHandler;
import blackboard.persist.impl.SelectQuery;
import blackboard.platform.gradebook2.CourseUserInformation;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CourseUserInformationResultHandler
  implements ResultHandler
{
  public List<Object> processResults(SelectQuery query, ResultSet rst)
    throws SQLException, PersistenceException
  {
    List lst = new ArrayList();
    while (rst.next()) {
      CourseUserInformation student = new CourseUserInformation();
      student.setFirstName(rst.getString("firstname"));
      student.setLastName(rst.getString("lastname"));
      student.setUserName(rst.getString("user_id"));
      student.setStudentId(rst.getString("student_id"));
      student.setLastAccessDate(rst.getTimestamp("last_access_date"));
      // The last modify time is the later of the membership and user modification timestamps,
      // starting from the epoch. If both are null, the epoch itself is kept; if only the user time
      // is set and later than the epoch, it wins.
      Date maxDate = new Date(0L);
      Date memberModifiedDate = rst.getTimestamp("memberdtmodified");
      // wasNull is checked right after reading this column, so it reflects the membership
      // timestamp and not an earlier column.
      if ((!rst.wasNull()) && (memberModifiedDate.after(maxDate)))
        maxDate = memberModifiedDate;
      Date userModifiedDate = rst.getTimestamp("userdtmodified");
      if ((!rst.wasNull()) && (userModifiedDate.after(maxDate)))
        maxDate = userModifiedDate;
      student.setLastModifyTime(maxDate);
      // The member counts as available only when both the membership and the user indicators equal
      // "Y".
      student.setAvailable((rst.getString("available_ind").equals("Y")) && (rst.getString("u_available_ind").equals("Y")));

      // The pk1 and users_pk1 columns are read as ints to build the membership and user Ids.
      Id studentId = Id.generateId(CourseUserInformation.DATA_TYPE, rst.getInt("pk1"));
      student.setId(studentId);
      student.setUserId(Id.generateId(User.DATA_TYPE, rst.getInt("users_pk1")));
      lst.add(student);
    }
    return lst;
  }
}

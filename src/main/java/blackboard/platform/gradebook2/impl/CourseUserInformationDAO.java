/*
 * Loads course member details for the gradebook and keeps a per-member hidden flag in
 * gradebook_courseusers_ext. The student, instructor, TA and single-member lookups run named
 * external select queries, and CourseUserInformationResultHandler turns their rows into
 * CourseUserInformation objects. The teaching role list is built here from direct SQL instead.
 * Hiding a student first tries an insert and falls back to an update, while showing only updates.
 * A member without a row therefore never appears among the hidden ids. The limited grader list
 * runs one single-member query for each linked student.
 */
package blackboard.platform.gradebook2.impl;

import blackboard.data.course.CourseMembership;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.persist.impl.external.ExternalSelectQuery;
import blackboard.platform.gradebook2.CourseUserInformation;
import blackboard.platform.gradebook2.LimitedGraderStudent;
import blackboard.platform.intl.LocalizationUtil;
import blackboard.platform.security.CourseRole;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CourseUserInformationDAO
{
  private static final String INSERT_MSSQL = "insert into gradebook_courseusers_ext (course_users_pk1) values (?)";
  /**
   * The Oracle form supplies pk1 from a sequence; the other form leaves pk1 to the database.
   */
  private static final String INSERT_ORACLE = "insert into gradebook_courseusers_ext (pk1, course_users_pk1) values (gradebook_courseusers_ext_seq.nextval, ?)";
  /**
   * Read by getInsName to get the institution label.
   */
  private static final String GET_INS_NAME = "select label from tab where ext_ref = 'my_institution'";

  public static CourseUserInformationDAO get()
  {
    return new CourseUserInformationDAO();
  }

  public List<CourseUserInformation> getStudentList(Id courseId)
  {
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect("gradebook2/gradebook/gradebook.student.information");
    query.setResultHandler(new CourseUserInformationResultHandler());
    query.setValue("course_id", courseId);
    try
    {
      query.run();
    } catch (PersistenceException e) {
      throw new PersistenceRuntimeException(e);
    }
    // The raw list holds the objects built by CourseUserInformationResultHandler and is returned
    // as a typed list.
    List results = query.getResults();
    return results;
  }

  /**
   * The students linked to the limited grader with this course membership id.
   */
  public List<CourseUserInformation> getStudentListByLimitedGrader(Id graderCourseUserId)
  {
    List<CourseUserInformation> results = new ArrayList<CourseUserInformation>();
    for (LimitedGraderStudent link : LimitedGraderStudentDAO.get().loadByGraderCourseUserId(graderCourseUserId))
    {
      // Runs one query per link, so the cost grows with the number of linked students.
      CourseUserInformation student = getStudent(link.getStudentCourseUserId());
      // Links whose student lookup does not yield exactly one row are skipped, so this list can be
      // shorter than the link list.
      if (student != null)
      {
        results.add(student);
      }
    }
    return results;
  }

  public CourseUserInformation getStudent(Id courseUserId)
  {
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect(
      "gradebook2/gradebook/gradebook.one.student.information");
    query.setResultHandler(new CourseUserInformationResultHandler());
    query.setValue("course_user_id", courseUserId);
    try
    {
      query.run();
    } catch (PersistenceException e) {
      throw new PersistenceRuntimeException(e);
    }
    List results = query.getResults();
    // Zero rows, or more than one, both give null; callers such as getStudentListByLimitedGrader
    // rely on this to drop a member.
    if (results.size() == 1) {
      return (CourseUserInformation)results.get(0);
    }

    return null;
  }

  public List<Id> getHiddenCourseUserIdByCourse(Id courseId)
  {
    // Rejects null or unset ids, which getHiddenUserIds itself does not check before querying.
    if ((courseId == null) || (!courseId.isSet())) {
      throw new IllegalArgumentException("courseId=" + courseId);
    }
    return getHiddenUserIds(courseId);
  }

  public List<Id> getHiddenUserIds(Id courseId)
  {
    List users = new ArrayList();
    // Returns only course membership ids that have a row with visible_ind 'N' and whose membership
    // belongs to the course.
    JdbcQueryHelper query = new JdbcQueryHelper("select course_users_pk1 from gradebook_courseusers_ext e                                        join course_users cu on cu.pk1=course_users_pk1                                       where cu.crsmain_pk1 = ? and visible_ind='N'");
    query.setId(1, courseId);

    try
    {
      query.executeQuery();
      while (query.next()) {
        users.add(query.getId(1, CourseMembership.DATA_TYPE));
      }
    }
    finally {
      query.close();
    }
    return users;
  }

  /**
   * Returns the number of updated rows, which is 0 when the student has no row, since showing
   * never inserts one.
   */
  public int showStudent(Id studentId)
  {
    return updateVisibility(studentId, true);
  }

  public int hideStudent(Id studentId)
  {
    // A successful insert returns 1 without updating. If the insert throws, for example because a
    // row already exists, the update's row count is returned instead.
    if (!hideByInsert(studentId))
      return updateVisibility(studentId, false);
    return 1;
  }

  private int updateVisibility(Id studentId, boolean visible)
  {
    JdbcQueryHelper query = new JdbcQueryHelper("update gradebook_courseusers_ext set visible_ind=? where course_users_pk1=?");
    query.setString(1, visible ? "Y" : "N");
    query.setId(2, studentId);
    return query.executeUpdate();
  }

  // inserting fails when a row for the student already exists; the caller then updates it instead
  private boolean hideByInsert(Id studentId)
  {
    JdbcQueryHelper query = new JdbcQueryHelper("insert into gradebook_courseusers_ext (course_users_pk1) values (?)", "insert into gradebook_courseusers_ext (pk1, course_users_pk1) values (gradebook_courseusers_ext_seq.nextval, ?)", false);
    query.setId(1, studentId);
    try {
      query.executeUpdate();
      return true;
    } catch (Exception e) {
    }
    return false;
  }

  public void showAllStudents(Id courseId)
  {
    // Only touches existing rows for the course's members; no rows are inserted or removed.
    JdbcQueryHelper query = new JdbcQueryHelper("update gradebook_courseusers_ext set visible_ind='Y' where course_users_pk1 in (select pk1 from course_users where crsmain_pk1=?)");
    query.setId(1, courseId);
    query.executeUpdate();
  }

  public List<CourseUserInformation> getInstructorList(Id courseId)
  {
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect("gradebook2/gradebook/gradebook.instructor.information");
    query.setResultHandler(new CourseUserInformationResultHandler());
    query.setValue("course_id", courseId);
    try {
      query.run();
    } catch (PersistenceException e) {
      throw new PersistenceRuntimeException(e);
    }
    List results = query.getResults();
    return results;
  }

  public List<CourseUserInformation> getTAList(Id courseId)
  {
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect("gradebook2/gradebook/gradebook.ta.information");
    query.setResultHandler(new CourseUserInformationResultHandler());
    query.setValue("course_id", courseId);
    try {
      query.run();
    } catch (PersistenceException e) {
      throw new PersistenceRuntimeException(e);
    }
    List results = query.getResults();
    return results;
  }

  /**
   * The members whose course role acts as instructor, with the names of their course role as used
   * in courses and in organizations.
   */
  public List<CourseUserInformation> getTeachingRoleList(Id courseId)
  {
    List<CourseUserInformation> results = new ArrayList<CourseUserInformation>();
    // Only active memberships (row_status 0) in roles that act as instructor, sorted by last name
    // and then first name. The column positions read below follow this select list.
    JdbcQueryHelper query = new JdbcQueryHelper("select cu.pk1, cu.users_pk1, u.firstname, u.lastname, u.user_id, u.student_id, cu.last_access_date, cu.available_ind, u.available_ind, cr.name, cr.org_name from course_users cu join users u on u.pk1 = cu.users_pk1 join course_roles cr on cr.course_role = cu.role where cu.crsmain_pk1 = ? and cu.row_status = 0 and cr.act_as_instructor_ind = 'Y' order by u.lastname, u.firstname");
    query.setId(1, courseId);
    try
    {
      query.executeQuery();
      while (query.next())
      {
        CourseUserInformation user = new CourseUserInformation(query.getId(1, CourseUserInformation.DATA_TYPE));
        user.setUserId(query.getId(2, User.DATA_TYPE));
        user.setFirstName(query.getString(3));
        user.setLastName(query.getString(4));
        user.setUserName(query.getString(5));
        user.setStudentId(query.getString(6));
        Calendar lastAccess = query.getCalendar(7);
        // A missing last access date stays null instead of failing on getTime.
        user.setLastAccessDate(lastAccess == null ? null : lastAccess.getTime());
        // A null indicator counts as false, so the member is available only when both the
        // membership and the user indicators are 'Y'.
        user.setAvailable(Boolean.TRUE.equals(query.getYesNo(8)) && Boolean.TRUE.equals(query.getYesNo(9)));
        // The stored role names are resource bundle keys, localized here through CourseRole's
        // bundle.
        user.setCourseRoleName(LocalizationUtil.getBundleString(CourseRole.RESOURCE_BUNDLE, query.getString(10)));
        user.setOrgRoleName(LocalizationUtil.getBundleString(CourseRole.RESOURCE_BUNDLE, query.getString(11)));
        results.add(user);
      }
    }
    finally
    {
      query.close();
    }
    return results;
  }

  /**
   * The members who can be made limited graders: the instructors and the teaching assistants.
   */
  public List<CourseUserInformation> getPotentialLimitedGraders(Id courseId)
  {
    // Instructors come first, then TAs. No duplicates are removed, so a member returned by both
    // queries appears twice.
    List<CourseUserInformation> results = new ArrayList<CourseUserInformation>(getInstructorList(courseId));
    results.addAll(getTAList(courseId));
    return results;
  }

  public String getInsName()
  {
    JdbcQueryHelper query = new JdbcQueryHelper("select label from tab where ext_ref = 'my_institution'");

    try
    {
      query.executeQuery();
      // With no matching row, an empty string is returned instead of null.
      if (!query.next())
        return "";
      return query.getString(1);
    } finally {
      query.close();
    }
  }
}

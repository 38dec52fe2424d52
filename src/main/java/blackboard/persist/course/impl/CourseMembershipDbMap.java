/*
 * Defines how CourseMembership objects map to columns of the course_users table. At class load,
 * the static block first binds every CourseMembership.Role to its identifier. It then fills MAP,
 * so both shared static fields are complete before any caller can read them. Each mapping pairs a
 * property name with one or more columns and two DbMapping.Use settings. The key uses OUTPUT and
 * NONE, modifiedDate uses NONE for both, and every other mapping uses INPUT for both.
 */
package blackboard.persist.course.impl;

import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.datasource.DataSource;
import blackboard.data.user.User;
import blackboard.db.DbUtil;
import blackboard.persist.Container;
import blackboard.persist.impl.mapping.DbBbEnumMapping;
import blackboard.persist.impl.mapping.DbBbFileMapping;
import blackboard.persist.impl.mapping.DbBbLinkMapping;
import blackboard.persist.impl.mapping.DbBbListMapping;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbClobMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class CourseMembershipDbMap
{
  /**
   * The shared map for the course_users table is empty when created. It gets all its column
   * mappings in the static block below, which runs after both field initializers.
   */
  public static final DbObjectMap MAP = new DbBbObjectMap(CourseMembership.class, "course_users");
  /**
   * Stores each course role by its identifier; kept as a field so that other code can convert
   * roles the same way.
   */
  public static final DbBbEnumMapping COURSE_ROLE_MAPPING = new DbBbEnumMapping("Role", "role", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false)
  {
    /**
     * Query values may also be given as role identifiers, which are stored as they are.
     */
    @Override
    public int marshall(Container container, PreparedStatement stmt, int nStartPos, Object obj) throws SQLException
    {
      // A String takes one statement parameter, and 1 is returned as the count of positions used.
      // For example, with nStartPos 3 the identifier is set as parameter 3. Any other value, such
      // as a Role, goes to the parent's conversion.
      if (obj instanceof String)
      {
        DbUtil.setString(stmt, nStartPos, (String)obj);
        return 1;
      }
      return super.marshall(container, stmt, nStartPos, obj);
    }
  };
  static
  {
    // Role bindings are registered before the mapping is added to MAP. Each role is paired with
    // its own identifier, which is the value stored in the role column.
    for (CourseMembership.Role role : CourseMembership.Role.getValues())
    {
      COURSE_ROLE_MAPPING.bind(role, role.getIdentifier());
    }
    COURSE_ROLE_MAPPING.setDefault(CourseMembership.Role.DEFAULT);

    // The key column pk1 is the only mapping here whose flag after the two Use values is true. It
    // is also the only one with OUTPUT use rather than INPUT.
    MAP.addMapping(new DbIdMapping("id", CourseMembership.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    // Unlike the enrollment and last-access dates further down, modifiedDate is given NONE for
    // both uses.
    MAP.addMapping(new DbCalendarMapping("modifiedDate", "dtmodified", DbMapping.Use.NONE, DbMapping.Use.NONE, false));
    MAP.addMapping(new DbIdMapping("UserId", User.DATA_TYPE, "users_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbIdMapping("CourseId", Course.DATA_TYPE, "crsmain_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbIdMapping("DataSourceId", DataSource.DATA_TYPE, "data_src_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // The role column holds the role identifier, which the enum mapping converts to and from
    // CourseMembership.Role.
    MAP.addMapping(COURSE_ROLE_MAPPING);

    // The three link mappings are grouped into one list mapping, so FavoriteLinks spans nine
    // columns, three per link: name, URL and description.
    List list = new ArrayList();
    list.add(new DbBbLinkMapping("Link #1", "link_name_1", "link_url_1", "link_desc_1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    list.add(new DbBbLinkMapping("Link #2", "link_name_2", "link_url_2", "link_desc_2", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    list.add(new DbBbLinkMapping("Link #3", "link_name_3", "link_url_3", "link_desc_3", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBbListMapping("FavoriteLinks", list, DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    // The file mapping and the three CLOB mappings that follow take one more trailing true flag
    // than the scalar mappings.
    MAP.addMapping(new DbBbFileMapping("ImageFile", "photo_link", null, DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbClobMapping("Introduction", "intro", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbClobMapping("Notes", "note", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbClobMapping("PersonalInfo", "pinfo", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));

    // Each boolean property maps to a single column whose name ends in _ind.
    MAP.addMapping(new DbBooleanMapping("HasCartridgeAccess", "cartridge_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("IsAvailable", "available_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("ReceiveEmail", "receive_email_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("IncludedInRoster", "roster_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("IsLimitedGrader", "limited_grader_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    MAP.addMapping(new DbIntegerMapping("RowStatus", "row_status", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    MAP.addMapping(new DbCalendarMapping("EnrollmentDate", "enrollment_date", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbCalendarMapping("LastAccessDate", "last_access_date", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    // ChildCourseId is a second Course id, held in its own column apart from CourseId in
    // crsmain_pk1.
    MAP.addMapping(new DbIdMapping("ChildCourseId", Course.DATA_TYPE, "child_crsmain_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
  }
}

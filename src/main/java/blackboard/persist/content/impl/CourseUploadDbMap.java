/*
 * Defines the static mapping between CourseUpload properties and the columns of the
 * course_user_uploads table. The loader queries and the persister both use this mapping. The
 * static block registers every column mapping when the class is loaded.
 */
package blackboard.persist.content.impl;

import blackboard.data.content.CourseUpload;
import blackboard.data.content.UploadedFile;
import blackboard.data.course.CourseMembership;
import blackboard.persist.impl.mapping.DbBbEnumMapping;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbClobMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;

/**
 * CourseUploadDbMap
 * 
 * @see blackboard.data.content.CourseUpload
 */
public class CourseUploadDbMap
{
  public static final DbObjectMap MAP = new DbBbObjectMap(CourseUpload.class,
      "course_user_uploads");

  static
  {
    // The primary key pk1 is the only mapping given OUTPUT and NONE usages and a true final flag.
    // The data columns below use INPUT for both usages.
    MAP.addMapping(new DbIdMapping("id", CourseUpload.DATA_TYPE, "pk1",
        DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));

    // The modified date is mapped with NONE for both usages.
    MAP.addMapping(new DbCalendarMapping("modifiedDate", "dtmodified",
        DbMapping.Use.NONE, DbMapping.Use.NONE, false));

    MAP.addMapping(new DbIdMapping("CourseMembershipId", CourseMembership.DATA_TYPE,
        "course_users_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    MAP.addMapping(new DbCalendarMapping("UploadDate", "upload_date",
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    MAP.addMapping(new DbIdMapping("FileId", UploadedFile.DATA_TYPE, "files_pk1",
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    // Comments are stored in a CLOB column.
    MAP.addMapping(new DbClobMapping("Comments", "comments", DbMapping.Use.INPUT,
        DbMapping.Use.INPUT, false, true));

    // Status is stored as a single letter: "a" for ADDED, "r" for RECEIVED and "s" for SENT.
    DbBbEnumMapping statusMapping = new DbBbEnumMapping("Status", "status_ind",
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false);
    statusMapping.bind(CourseUpload.Status.ADDED, "a");
    statusMapping.bind(CourseUpload.Status.RECEIVED, "r");
    statusMapping.bind(CourseUpload.Status.SENT, "s");
    MAP.addMapping(statusMapping);
  }
}

/*
 * Names the attribute keys CourseMembership stores in its _bbAttributes map; each value is a key
 * its constructor registers, so a change here must be matched there, where the strings are written
 * out literally rather than through these constants.
 */
package blackboard.data.course;

import blackboard.data.BbObjectDef;

public interface CourseMembershipDef extends BbObjectDef
{
    static final String CHILD_COURSE_ID = "ChildCourseId";
    static final String COURSE_ID = "CourseId";
    static final String DATA_SOURCE_ID = "DataSourceId";
    static final String ENROLLMENT_DATE = "EnrollmentDate";
    static final String FAVORITE_LINKS = "FavoriteLinks";
    static final String HAS_CARTRIDGE_ACCESS = "HasCartridgeAccess";
    static final String IMAGE_FILE = "ImageFile";
    static final String INCLUDED_IN_ROSTER = "IncludedInRoster";
    static final String INTRODUCTION = "Introduction";
    static final String IS_AVAILABLE = "IsAvailable";
    static final String LAST_ACCESS_DATE = "LastAccessDate";
    static final String NOTES = "Notes";
    static final String PERSONAL_INFO = "PersonalInfo";
    static final String RECEIVE_EMAIL = "ReceiveEmail";
    static final String ROLE = "Role";
    static final String ROW_STATUS = "RowStatus";
    static final String USER = "User";
    static final String USER_ID = "UserId";
}

/*
 * Translates between the compact codes kept in database columns (single characters, small integers
 * and short strings) and the enumeration types of courses, users, calendar entries, documents,
 * tasks and messages. It also turns flat content and message lists into trees and moves PkId keys
 * into and out of JDBC statements. Each code has a reader that maps unrecognised codes to the
 * enum's DEFAULT, and a writer that throws RuntimeException for any value without a code, so
 * DEFAULT never round-trips. All members are static and no mutable state is kept. Several
 * constants hold the same character, and only the method that reads them keeps them apart.
 */
package blackboard.persist.impl;

import blackboard.base.FormattedText;
import blackboard.data.calendar.CalendarEntry;
import blackboard.data.content.Content;
import blackboard.data.content.CourseDocument;
import blackboard.data.content.Folder;
import blackboard.data.course.ButtonStyle;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.discussionboard.Message;
import blackboard.data.task.Task;
import blackboard.data.task.TaskProgress;
import blackboard.data.user.User;
import blackboard.persist.Container;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.PkId;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A Utility class to help convert legacy Blackboard 5 values to the current
 * enumeration types.
 * 
 */
public class Bb5Util
{
  /**
   * MySQL Pk2 is always set to 1.
   */
  public static final int                        MYSQL_PK2                 = 1;

  // Course Related
  private static final char     CHR_INSTRUCTOR_LED        = 'I';
  /**
   * CHR_SELF_ENROLLMENT here and CHR_SELF_PACED below both hold 'S'. The Enrollment and Pace
   * methods keep them apart, and CHR_INSTRUCTOR_LED serves both of those enums.
   */
  private static final char     CHR_SELF_ENROLLMENT       = 'S';
  private static final char     CHR_CONTINUOUS            = 'C';
  private static final char     CHR_DATE_RANGE            = 'R';
  private static final char     CHR_FIXED_NUM_DAYS        = 'D';
  private static final char     CHR_SELF_PACED            = 'S';
  /**
   * Service level codes are lower case, so charToServiceLevelType lower-cases its input where the
   * other course readers upper-case theirs. As a result 'C' reads as COMMUNITY there but as
   * CONTINUOUS in charToDurationType.
   */
  private static final char     CHR_COMMUNITY             = 'c';
  private static final char     CHR_FULL                  = 'f';
  private static final char     CHR_REGISTERED            = 'r';
  private static final char     CHR_TEST_DRIVE            = 't';
  
  /**
   * Button type strings are compared with equalsIgnoreCase, so "SOLID" reads as SOLID. The write
   * direction always returns these lower-case spellings.
   */
  private static final String   STR_PATTERN               = "pattern";
  private static final String   STR_SOLID                 = "solid";
  private static final String   STR_STRIPED               = "striped";
  /**
   * Shape codes are two-letter strings matched without regard to case; an unrecognised shape such
   * as "oval" reads as Shape.DEFAULT.
   */
  private static final String   STR_RECTANGULAR           = "sq";
  private static final String   STR_ROUNDED_CORNERS       = "rc";
  private static final String   STR_ROUNDED_ENDS          = "re";
  
  // CalendarEntry Related
  private static final String   STR_COURSE                = "course";
  /**
   * Calendar type strings are matched ignoring case; any other non-null string reads as
   * CalendarEntry.Type.DEFAULT.
   */
  private static final String   STR_INSTITUTION           = "institution";
  private static final String   STR_PERSONAL              = "personal";
  
  // CourseDocument Related
  private static final String   STR_COURSE_INFORMATION    = "co1";
  /**
   * Area codes are compared ignoring case, so "CO2" reads as COURSE_DOCUMENTS, and the writer
   * returns the lower-case form.
   */
  private static final String   STR_COURSE_DOCUMENTS      = "co2";
  private static final String   STR_COURSE_ASSIGNMENTS    = "co3";
  private static final String   STR_COURSE_BOOKS          = "co4";
  /**
   * Document type codes are upper case and the reader upper-cases its input. The 'N' here has the
   * same character as CHR_NONE but is read only by the document type methods.
   */
  private static final char     CHR_CONTENT               = 'N';
  private static final char     CHR_LESSON                = 'Y';
  private static final char     CHR_FILE_LESSON           = 'F';

  // Membership Related
  private static final int      NUM_STUDENT             = 1; //NOPMD
  private static final int      NUM_FACULTY             = 2; //NOPMD
  private static final int      NUM_STAFF               = 3; //NOPMD
  private static final int      NUM_ALUMNI              = 4; //NOPMD
  private static final int      NUM_PROSPECTIVE_STUDENT = 5; //NOPMD
  private static final int      NUM_GUEST               = 6; //NOPMD
  private static final int      NUM_OTHER               = 7; //NOPMD
  
  /**
   * System role codes are lower case except CHR_NONE. The values 'c', 'r' and 'u' coincide with
   * other constants in this class, but each method compares only against its own set.
   */
  private static final char     CHR_SYSTEM_ADMIN        = 'z';
  private static final char     CHR_SYSTEM_SUPPORT      = 'h';
  private static final char     CHR_COURSE_CREATOR      = 'c';
  private static final char     CHR_COURSE_SUPPORT      = 'r';
  private static final char     CHR_ACCOUNT_ADMIN       = 'a';
  private static final char     CHR_USER                = 'n';
  private static final char     CHR_SYSTEM_GUEST        = 'u';
  /**
   * CHR_NONE is shared by charToSystemRole and charToCourseMembershipRole. Both compare it
   * case-sensitively, so only upper-case 'N' means NONE.
   */
  private static final char     CHR_NONE                = 'N';

  /**
   * Gender codes are matched ignoring case; a null column value is handled separately as UNKNOWN
   * rather than through these strings.
   */
  private static final String   STR_FEMALE                = "F";
  private static final String   STR_MALE                  = "M";
  
  /**
   * Education level numbers are not contiguous. The values 9 to 11, 17 and 19 have no level and
   * read as EducationLevel.DEFAULT, as do values below 8 or above 20.
   */
  private static final int      NUM_K_8                   = 8; //NOPMD
  private static final int      NUM_HIGH_SCHOOL           = 12;//NOPMD
  private static final int      NUM_FRESHMAN              = 13;//NOPMD
  private static final int      NUM_SOPHOMORE             = 14;//NOPMD
  private static final int      NUM_JUNIOR                = 15;//NOPMD
  private static final int      NUM_SENIOR                = 16;//NOPMD
  private static final int      NUM_GRADUATE_SCHOOL       = 18;//NOPMD
  private static final int      NUM_POST_GRADUATE_SCHOOL  = 20;//NOPMD

  /**
   * Membership role codes are compared exactly as given with no case folding, so upper-case 'P'
   * reads as CourseMembership.Role.DEFAULT, not INSTRUCTOR.
   */
  private static final char     CHR_INSTRUCTOR            = 'p';
  private static final char     CHR_TEACHING_ASSISTANT    = 't';
  private static final char     CHR_COURSE_BUILDER        = 'b';
  private static final char     CHR_GRADER                = 'g';
  private static final char     CHR_STUDENT               = 's';
  private static final char     CHR_MEMBERSHIP_GUEST      = 'u';

  // Task Related
  private static final int      NUM_NONE              = 0;
  /**
   * NUM_NONE is only ever read, never written. intToTaskPriority maps both 0 and 2 to NORMAL, and
   * taskPriorityToInt writes NORMAL back as 2.
   */
  private static final int      NUM_LOW               = 1;
  private static final int      NUM_NORMAL            = 2;
  private static final int      NUM_HIGH              = 3;
  /**
   * Task type and progress numbers reuse 0 to 2 independently of the priority numbers; which table
   * applies depends only on the method called.
   */
  private static final int      NUM_COURSE            = 0;
  private static final int      NUM_PERSONAL          = 1;
  private static final int      NUM_NOT_STARTED       = 0;
  private static final int      NUM_IN_PROGRESS       = 1;
  private static final int      NUM_COMPLETED         = 2;

  /**
   * Enrollment
   * 
   * @deprecated
   */
  @Deprecated
  public static final Course.Enrollment charToEnrollmentType(char c)
  {
    // Upper-casing first lets 'i' and 's' match as well as 'I' and 'S'. Any other character, such
    // as 'X', falls through to Enrollment.DEFAULT rather than failing.
    Course.Enrollment t;
    c = Character.toUpperCase(c);
    if (c == CHR_INSTRUCTOR_LED)
    {
      t = Course.Enrollment.INSTRUCTOR_LED;

    }
    else if (c == CHR_SELF_ENROLLMENT)
    {
      t = Course.Enrollment.SELF_ENROLLMENT;

    }
    else
    {
      t = Course.Enrollment.DEFAULT;
    }
    return t;
  }

  /**
   * Enrollment
   * 
   * @deprecated
   */
  @Deprecated
  public static final char enrollmentTypeToChar(Course.Enrollment type)
  {
    // DEFAULT and null both fail every comparison and reach the throw, so a value that
    // charToEnrollmentType produced from an unknown code cannot be written back.
    if (type == Course.Enrollment.INSTRUCTOR_LED)
    {
      return CHR_INSTRUCTOR_LED;

    }
    else if (type == Course.Enrollment.SELF_ENROLLMENT)
    {
      return CHR_SELF_ENROLLMENT;

    }
    else
    {
      throw new RuntimeException("Unknown enumeration value provided.");
    }
  }

  /**
   * Duration
   * 
   * @deprecated
   */
  @Deprecated
  public static final Course.Duration charToDurationType(char c)
  {
    Course.Duration t;
    c = Character.toUpperCase(c);
    // Lower-case 'c', 'r' and 'd' match after upper-casing; for example 'r' becomes 'R' and reads
    // as DATE_RANGE.
    if (c == CHR_CONTINUOUS)
    {
      t = Course.Duration.CONTINUOUS;

    }
    else if (c == CHR_DATE_RANGE)
    {
      t = Course.Duration.DATE_RANGE;

    }
    else if (c == CHR_FIXED_NUM_DAYS)
    {
      t = Course.Duration.FIXED_NUM_DAYS;

    }
    else
    {
      t = Course.Duration.DEFAULT;
    }
    return t;
  }

  /**
   * Duration
   * 
   * @deprecated
   */
  @Deprecated
  public static final char durationTypeToChar(Course.Duration type)
  {
    // Each branch returns the upper-case constant, so a code read in lower case by
    // charToDurationType is written back in upper case.
    if (type == Course.Duration.CONTINUOUS)
    {
      return CHR_CONTINUOUS;

    }
    else if (type == Course.Duration.DATE_RANGE)
    {
      return CHR_DATE_RANGE;

    }
    else if (type == Course.Duration.FIXED_NUM_DAYS)
    {
      return CHR_FIXED_NUM_DAYS;

    }
    else
    {
      throw new RuntimeException("Unknown enumeration value provided.");
    }
  }

  /**
   * Pace
   * 
   * @deprecated
   */
  @Deprecated
  public static final Course.Pace charToPaceType(char c)
  {
    Course.Pace t;
    c = Character.toUpperCase(c);
    // 'S' here means SELF_PACED, the same character that charToEnrollmentType reads as
    // SELF_ENROLLMENT; only the method called decides the meaning.
    if (c == CHR_INSTRUCTOR_LED)
    {
      t = Course.Pace.INSTRUCTOR_LED;

    }
    else if (c == CHR_SELF_PACED)
    {
      t = Course.Pace.SELF_PACED;

    }
    else
    {
      t = Course.Pace.DEFAULT;
    }
    return t;
  }

  /**
   * Pace
   * 
   * @deprecated
   */
  @Deprecated
  public static final char paceTypeToChar(Course.Pace type)
  {
    // Only INSTRUCTOR_LED and SELF_PACED have codes; Pace.DEFAULT or null reaches the throw.
    if (type == Course.Pace.INSTRUCTOR_LED)
    {
      return CHR_INSTRUCTOR_LED;

    }
    else if (type == Course.Pace.SELF_PACED)
    {
      return CHR_SELF_PACED;

    }
    else
    {
      throw new RuntimeException("Unknown enumeration value provided.");
    }
  }

  /**
   * ServiceLevel
   * 
   * @deprecated
   */
  @Deprecated
  public static final Course.ServiceLevel charToServiceLevelType(char c)
  {
    Course.ServiceLevel t;
    // Lower-casing rather than upper-casing matches the lower-case service level constants; for
    // example 'F' becomes 'f' and reads as FULL.
    c = Character.toLowerCase(c);
    if (c == CHR_COMMUNITY)
    {
      t = Course.ServiceLevel.COMMUNITY;

    }
    else if (c == CHR_FULL)
    {
      t = Course.ServiceLevel.FULL;

    }
    else if (c == CHR_REGISTERED)
    {
      t = Course.ServiceLevel.REGISTERED;

    }
    else if (c == CHR_TEST_DRIVE)
    {
      t = Course.ServiceLevel.TEST_DRIVE;

    }
    else
    {
      t = Course.ServiceLevel.DEFAULT;
    }
    return t;
  }

  /**
   * ServiceLevel
   * 
   * @deprecated
   */
  @Deprecated
  public static final char serviceLevelTypeToChar(
      Course.ServiceLevel type)
  {
    // Returns lower-case codes, so a value read from 'F' is written back as 'f'.
    if (type == Course.ServiceLevel.COMMUNITY)
    {
      return CHR_COMMUNITY;

    }
    else if (type == Course.ServiceLevel.FULL)
    {
      return CHR_FULL;

    }
    else if (type == Course.ServiceLevel.REGISTERED)
    {
      return CHR_REGISTERED;

    }
    else if (type == Course.ServiceLevel.TEST_DRIVE)
    {
      return CHR_TEST_DRIVE;

    }
    else
    {
      throw new RuntimeException("Unknown enumeration value provided.");
    }
  }
  
  /**
   * ButtonStyle Type Enumeration
   * 
   * @deprecated
   */
  @Deprecated
  public static final ButtonStyle.Type stringToButtonStyleType(String style)
  {
    ButtonStyle.Type t;
    // style must not be null, since equalsIgnoreCase is called on it; a null argument raises
    // NullPointerException before any match is tried.
    if (style.equalsIgnoreCase(STR_PATTERN))
    {
      t = ButtonStyle.Type.PATTERN;

    }
    else if (style.equalsIgnoreCase(STR_SOLID))
    {
      t = ButtonStyle.Type.SOLID;

    }
    else if (style.equalsIgnoreCase(STR_STRIPED))
    {
      t = ButtonStyle.Type.STRIPED;

    }
    else
    {
      t = ButtonStyle.Type.DEFAULT;
    }
    return t;
  }

  /**
   * ButtonStyle Type Enumeration
   * 
   * @deprecated
   */
  @Deprecated
  public static final String buttonStyleTypeToString(ButtonStyle.Type type)
  {
    // Returns the lower-case constant whatever case the value was read with, so "Solid" reads as
    // SOLID and is stored as "solid".
    if (type == ButtonStyle.Type.PATTERN)
    {
      return STR_PATTERN;

    }
    else if (type == ButtonStyle.Type.SOLID)
    {
      return STR_SOLID;

    }
    else if (type == ButtonStyle.Type.STRIPED)
    {
      return STR_STRIPED;

    }
    else
    {
      throw new RuntimeException("Unknown enumeration value provided.");
    }
  }

  /**
   * ButtonStyle Shape Enumeration
   * 
   * @deprecated
   */
  @Deprecated
  public static final ButtonStyle.Shape stringToButtonStyleShape(
      String shape)
  {
    // Same null precondition as stringToButtonStyleType. For example "RC" matches
    // STR_ROUNDED_CORNERS ignoring case and returns ROUNDED_CORNERS.
    if (shape.equalsIgnoreCase(STR_RECTANGULAR))
    {
      return ButtonStyle.Shape.RECTANGULAR;
    }
    else if (shape.equalsIgnoreCase(STR_ROUNDED_CORNERS))
    {
      return ButtonStyle.Shape.ROUNDED_CORNERS;
    }
    else if (shape.equalsIgnoreCase(STR_ROUNDED_ENDS))
    {
      return ButtonStyle.Shape.ROUNDED_ENDS;
    }
    else
    {
      return ButtonStyle.Shape.DEFAULT;
    }
  }

  /**
   * ButtonStyle Shape Enumeration
   * 
   * @deprecated
   */
  @Deprecated
  public static final String buttonStyleShapeToString(
      ButtonStyle.Shape type)
  {
    // Shape.DEFAULT, which the reader returns for unknown shape strings, has no code and throws
    // here.
    if (type == ButtonStyle.Shape.RECTANGULAR)
    {
      return STR_RECTANGULAR;
    }
    else if (type == ButtonStyle.Shape.ROUNDED_CORNERS)
    {
      return STR_ROUNDED_CORNERS;
    }
    else if (type == ButtonStyle.Shape.ROUNDED_ENDS)
    {
      return STR_ROUNDED_ENDS;
    }
    else
    {
      throw new RuntimeException("Unknown enumeration value provided.");
    }
  }

  /**
   * CalendarEntry Type Enumeration
   * 
   * @deprecated
   */
  @Deprecated
  public static final CalendarEntry.Type stringToCalendarEntryType(
      String type)
  {
    CalendarEntry.Type t;
    // type must be non-null because equalsIgnoreCase is called on it; "Personal" reads as PERSONAL
    // because the comparison ignores case.
    if (type.equalsIgnoreCase(STR_COURSE))
    {
      t = CalendarEntry.Type.COURSE;

    }
    else if (type.equalsIgnoreCase(STR_INSTITUTION))
    {
      t = CalendarEntry.Type.INSTITUTION;

    }
    else if (type.equalsIgnoreCase(STR_PERSONAL))
    {
      t = CalendarEntry.Type.PERSONAL;

    }
    else
    {
      t = CalendarEntry.Type.DEFAULT;
    }
    return t;
  }

  /**
   * CalendarEntry Type Enumeration
   * 
   * @deprecated
   */
  @Deprecated
  public static final String calendarEntryTypeToString(
      CalendarEntry.Type type)
  {
    // Null or CalendarEntry.Type.DEFAULT fails all three comparisons and reaches the throw.
    if (type == CalendarEntry.Type.COURSE)
    {
      return STR_COURSE;

    }
    else if (type == CalendarEntry.Type.INSTITUTION)
    {
      return STR_INSTITUTION;

    }
    else if (type == CalendarEntry.Type.PERSONAL)
    {
      return STR_PERSONAL;

    }
    else
    {
      throw new RuntimeException("Unknown enumeration value provided.");
    }
  }

  /**
   * CourseDocument Area Enumeration
   * 
   * @deprecated
   */
  @Deprecated
  public static final CourseDocument.Area stringToCourseDocumentArea(
      String type)
  {
    CourseDocument.Area a;
    // Checks the four area codes in order and counts only whole-string matches, so "co5" or "co"
    // reads as Area.DEFAULT.
    if (type.equalsIgnoreCase(STR_COURSE_INFORMATION))
    {
      a = CourseDocument.Area.COURSE_INFORMATION;

    }
    else if (type.equalsIgnoreCase(STR_COURSE_DOCUMENTS))
    {
      a = CourseDocument.Area.COURSE_DOCUMENTS;

    }
    else if (type.equalsIgnoreCase(STR_COURSE_ASSIGNMENTS))
    {
      a = CourseDocument.Area.COURSE_ASSIGNMENTS;

    }
    else if (type.equalsIgnoreCase(STR_COURSE_BOOKS))
    {
      a = CourseDocument.Area.COURSE_BOOKS;

    }
    else
    {
      a = CourseDocument.Area.DEFAULT;
    }
    return a;
  }

  /**
   * CourseDocument Area Enumeration
   * 
   * @deprecated
   */
  @Deprecated
  public static final String courseDocumentAreaToString(
      CourseDocument.Area area)
  {
    // Returns the lower-case code constants; Area.DEFAULT and null throw.
    if (area == CourseDocument.Area.COURSE_INFORMATION)
    {
      return STR_COURSE_INFORMATION;

    }
    else if (area == CourseDocument.Area.COURSE_DOCUMENTS)
    {
      return STR_COURSE_DOCUMENTS;

    }
    else if (area == CourseDocument.Area.COURSE_ASSIGNMENTS)
    {
      return STR_COURSE_ASSIGNMENTS;

    }
    else if (area == CourseDocument.Area.COURSE_BOOKS)
    {
      return STR_COURSE_BOOKS;

    }
    else
    {
      throw new RuntimeException("Unknown enumeration value provided.");
    }
  }

  /**
   * CourseDocument Type Enumeration
   * 
   * @deprecated
   */
  @Deprecated
  public static final CourseDocument.Type charToCourseDocumentType(char c)
  {
    CourseDocument.Type t;
    // Upper-cases first, so 'y' becomes 'Y' and reads as LESSON, and 'f' reads as
    // FILE_ONLY_LESSON.
    c = Character.toUpperCase(c);
    if (c == CHR_CONTENT)
    {
      t = CourseDocument.Type.CONTENT;

    }
    else if (c == CHR_LESSON)
    {
      t = CourseDocument.Type.LESSON;

    }
    else if (c == CHR_FILE_LESSON)
    {
      t = CourseDocument.Type.FILE_ONLY_LESSON;

    }
    else
    {
      t = CourseDocument.Type.DEFAULT;
    }
    return t;
  }

  /**
   * CourseDocument Type Enumeration
   * 
   * @deprecated
   */
  @Deprecated
  public static final char courseDocumentTypeToChar(CourseDocument.Type type)
  {
    // Type.DEFAULT and null have no code and throw.
    if (type == CourseDocument.Type.CONTENT)
    {
      return CHR_CONTENT;

    }
    else if (type == CourseDocument.Type.LESSON)
    {
      return CHR_LESSON;

    }
    else if (type == CourseDocument.Type.FILE_ONLY_LESSON)
    {
      return CHR_FILE_LESSON;

    }
    else
    {
      throw new RuntimeException("Unknown enumeration value provided.");
    }
  }

  /**
   * Institution Role Enumeration
   * 
   * @deprecated
   */
  @Deprecated
  public static final User.InstRole intToInstitutionRole(int role)
  {
    // Compares against 1 to 7 in order; for example 5 returns PROSPECTIVE_STUDENT and 0 returns
    // InstRole.DEFAULT.
    if (role == NUM_STUDENT)
    {
      return User.InstRole.STUDENT;
    }
    else if (role == NUM_FACULTY)
    {
      return User.InstRole.FACULTY;
    }
    else if (role == NUM_STAFF)
    {
      return User.InstRole.STAFF;
    }
    else if (role == NUM_ALUMNI)
    {
      return User.InstRole.ALUMNI;
    }
    else if (role == NUM_PROSPECTIVE_STUDENT)
    {
      return User.InstRole.PROSPECTIVE_STUDENT;
    }
    else if (role == NUM_GUEST)
    {
      return User.InstRole.GUEST;
    }
    else if (role == NUM_OTHER)
    {
      return User.InstRole.OTHER;
    }
    else
    {
      return User.InstRole.DEFAULT;
    }
  }

  /**
   * Institution Role Enumeration
   * 
   * @deprecated
   */
  @Deprecated
  public static final int institutionRoleToInt(User.InstRole role)
  {
    // Inverse of intToInstitutionRole for the seven named roles; InstRole.DEFAULT throws instead
    // of producing a number.
    if (role == User.InstRole.STUDENT)
    {
      return NUM_STUDENT;
    }
    else if (role == User.InstRole.FACULTY)
    {
      return NUM_FACULTY;
    }
    else if (role == User.InstRole.STAFF)
    {
      return NUM_STAFF;
    }
    else if (role == User.InstRole.ALUMNI)
    {
      return NUM_ALUMNI;
    }
    else if (role == User.InstRole.PROSPECTIVE_STUDENT)
    {
      return NUM_PROSPECTIVE_STUDENT;
    }
    else if (role == User.InstRole.GUEST)
    {
      return NUM_GUEST;
    }
    else if (role == User.InstRole.OTHER)
    {
      return NUM_OTHER;
    }
    else
    {
      throw new RuntimeException("Unknown enumeration value provided.");
    }
  }

  /**
   * System Role Enumeration
   * 
   * @deprecated
   */
  @Deprecated
  public static final User.SystemRole charToSystemRole(char c)
  {
    // The upper-case 'N' must be checked before lower-casing, as 'n' means USER
    if (c == CHR_NONE)
    {
      return User.SystemRole.NONE;
    }
    else if (Character.toLowerCase(c) == CHR_SYSTEM_ADMIN)
    {
      return User.SystemRole.SYSTEM_ADMIN;
    }
    else if (Character.toLowerCase(c) == CHR_SYSTEM_SUPPORT)
    {
      return User.SystemRole.SYSTEM_SUPPORT;
    }
    else if (Character.toLowerCase(c) == CHR_COURSE_CREATOR)
    {
      return User.SystemRole.COURSE_CREATOR;
    }
    else if (Character.toLowerCase(c) == CHR_COURSE_SUPPORT)
    {
      return User.SystemRole.COURSE_SUPPORT;
    }
    else if (Character.toLowerCase(c) == CHR_ACCOUNT_ADMIN)
    {
      return User.SystemRole.ACCOUNT_ADMIN;
    }
    else if (Character.toLowerCase(c) == CHR_USER)
    {
      return User.SystemRole.USER;
    }
    else if (Character.toLowerCase(c) == CHR_SYSTEM_GUEST)
    {
      return User.SystemRole.GUEST;
    }
    else
    {
      return User.SystemRole.DEFAULT;
    }
  }

  /**
   * System Role Enumeration
   * 
   * @deprecated
   */
  @Deprecated
  public static final char systemRoleToChar(User.SystemRole role)
  {
    // Returns lower-case codes for every role but NONE, so a role read from 'Z' is written back as
    // 'z'. NONE becomes upper-case 'N' so that charToSystemRole reads it back as NONE and not
    // USER.
    if (role == User.SystemRole.SYSTEM_ADMIN)
    {
      return CHR_SYSTEM_ADMIN;
    }
    else if (role == User.SystemRole.SYSTEM_SUPPORT)
    {
      return CHR_SYSTEM_SUPPORT;
    }
    else if (role == User.SystemRole.COURSE_CREATOR)
    {
      return CHR_COURSE_CREATOR;
    }
    else if (role == User.SystemRole.COURSE_SUPPORT)
    {
      return CHR_COURSE_SUPPORT;
    }
    else if (role == User.SystemRole.ACCOUNT_ADMIN)
    {
      return CHR_ACCOUNT_ADMIN;
    }
    else if (role == User.SystemRole.USER)
    {
      return CHR_USER;
    }
    else if (role == User.SystemRole.GUEST)
    {
      return CHR_SYSTEM_GUEST;
    }
    else if (role == User.SystemRole.NONE)
    {
      return CHR_NONE;
    }
    else
    {
      throw new RuntimeException("Unknown enumeration value provided.");
    }
  }

  /**
   * Gender Enumeration
   * 
   * @deprecated
   */
  @Deprecated
  public static final User.Gender stringToGender(String gender)
  {
    // Null is tested first so the equalsIgnoreCase calls never see it. Any non-null string other
    // than the two codes reads as Gender.DEFAULT, not UNKNOWN.
    if (gender == null)
    {
      return User.Gender.UNKNOWN;
    }
    else if (gender.equalsIgnoreCase(STR_FEMALE))
    {
      return User.Gender.FEMALE;
    }
    else if (gender.equalsIgnoreCase(STR_MALE))
    {
      return User.Gender.MALE;
    }
    else
    {
      return User.Gender.DEFAULT;
    }
  }

  /**
   * Gender Enumeration
   * 
   * @deprecated
   */
  @Deprecated
  public static final String genderToString(User.Gender gender)
  {
    // UNKNOWN maps to null, mirroring stringToGender, so a null column survives a read and a write
    // unchanged; Gender.DEFAULT throws.
    if (gender == User.Gender.FEMALE)
    {
      return STR_FEMALE;
    }
    else if (gender == User.Gender.MALE)
    {
      return STR_MALE;
    }
    else if (gender == User.Gender.UNKNOWN)
    {
      return null;
    }
    else
    {
      throw new RuntimeException("Unknown enumeration value provided.");
    }
  }

  /**
   * EducationLevel Enumeration
   * 
   * @deprecated
   */
  @Deprecated
  public static final User.EducationLevel intToEducationLevel(int n)
  {
    // For example 15 returns JUNIOR and 10 returns EducationLevel.DEFAULT.
    if (n == NUM_K_8)
    {
      return User.EducationLevel.K_8;
    }
    else if (n == NUM_HIGH_SCHOOL)
    {
      return User.EducationLevel.HIGH_SCHOOL;
    }
    else if (n == NUM_FRESHMAN)
    {
      return User.EducationLevel.FRESHMAN;
    }
    else if (n == NUM_SOPHOMORE)
    {
      return User.EducationLevel.SOPHOMORE;
    }
    else if (n == NUM_JUNIOR)
    {
      return User.EducationLevel.JUNIOR;
    }
    else if (n == NUM_SENIOR)
    {
      return User.EducationLevel.SENIOR;
    }
    else if (n == NUM_GRADUATE_SCHOOL)
    {
      return User.EducationLevel.GRADUATE_SCHOOL;
    }
    else if (n == NUM_POST_GRADUATE_SCHOOL)
    {
      return User.EducationLevel.POST_GRADUATE_SCHOOL;
    }
    else
    {
      return User.EducationLevel.DEFAULT;
    }
  }

  /**
   * EducationLevel Enumeration
   * 
   * @deprecated
   */
  @Deprecated
  public static final int educationLevelToInt(User.EducationLevel priority)
  {
    // Inverse of intToEducationLevel for the eight named levels; EducationLevel.DEFAULT and null
    // throw.
    if (priority == User.EducationLevel.K_8)
    {
      return NUM_K_8;
    }
    else if (priority == User.EducationLevel.HIGH_SCHOOL)
    {
      return NUM_HIGH_SCHOOL;
    }
    else if (priority == User.EducationLevel.FRESHMAN)
    {
      return NUM_FRESHMAN;
    }
    else if (priority == User.EducationLevel.SOPHOMORE)
    {
      return NUM_SOPHOMORE;
    }
    else if (priority == User.EducationLevel.JUNIOR)
    {
      return NUM_JUNIOR;
    }
    else if (priority == User.EducationLevel.SENIOR)
    {
      return NUM_SENIOR;
    }
    else if (priority == User.EducationLevel.GRADUATE_SCHOOL)
    {
      return NUM_GRADUATE_SCHOOL;
    }
    else if (priority == User.EducationLevel.POST_GRADUATE_SCHOOL)
    {
      return NUM_POST_GRADUATE_SCHOOL;
    }
    else
    {
      throw new RuntimeException("Unknown enumeration value provided.");
    }
  }

  /**
   * CourseMembership Role Enumeration
   * 
   * @deprecated
   */
  @Deprecated
  public static final CourseMembership.Role charToCourseMembershipRole(char c)
  {
    // No case folding here, unlike most of the other char readers, so 'N' returns NONE while 'n'
    // returns Role.DEFAULT.
    if (c == CHR_INSTRUCTOR)
    {
      return CourseMembership.Role.INSTRUCTOR;
    }
    else if (c == CHR_TEACHING_ASSISTANT)
    {
      return CourseMembership.Role.TEACHING_ASSISTANT;
    }
    else if (c == CHR_COURSE_BUILDER)
    {
      return CourseMembership.Role.COURSE_BUILDER;
    }
    else if (c == CHR_GRADER)
    {
      return CourseMembership.Role.GRADER;
    }
    else if (c == CHR_STUDENT)
    {
      return CourseMembership.Role.STUDENT;
    }
    else if (c == CHR_MEMBERSHIP_GUEST)
    {
      return CourseMembership.Role.GUEST;
    }
    else if (c == CHR_NONE)
    {
      return CourseMembership.Role.NONE;
    }
    else
    {
      return CourseMembership.Role.DEFAULT;
    }
  }

  /**
   * CourseMembership Role Enumeration
   * 
   * @deprecated
   */
  @Deprecated
  public static final char courseMembershipRoleToChar(CourseMembership.Role role)
  {
    // The GUEST and NONE codes come from constants holding the same characters as system role
    // codes; the written column alone does not tell which table produced it.
    if (role == CourseMembership.Role.INSTRUCTOR)
    {
      return CHR_INSTRUCTOR;
    }
    else if (role == CourseMembership.Role.TEACHING_ASSISTANT)
    {
      return CHR_TEACHING_ASSISTANT;
    }
    else if (role == CourseMembership.Role.COURSE_BUILDER)
    {
      return CHR_COURSE_BUILDER;
    }
    else if (role == CourseMembership.Role.GRADER)
    {
      return CHR_GRADER;
    }
    else if (role == CourseMembership.Role.STUDENT)
    {
      return CHR_STUDENT;
    }
    else if (role == CourseMembership.Role.GUEST)
    {
      return CHR_MEMBERSHIP_GUEST;
    }
    else if (role == CourseMembership.Role.NONE)
    {
      return CHR_NONE;
    }
    else
    {
      throw new RuntimeException("Unknown enumeration value provided.");
    }
  }

  /**
   * Task Priority Enumeration
   * 
   * @deprecated
   */
  @Deprecated
  public static final Task.Priority intToTaskPriority(int n)
  {
    // 0 and 2 both read as NORMAL, so a stored 0 becomes NORMAL and taskPriorityToInt writes it
    // back as 2. Values outside 0 to 3 read as Priority.DEFAULT.
    if (n == NUM_NONE)
    {
      return Task.Priority.NORMAL;
    }
    else if (n == NUM_LOW)
    {
      return Task.Priority.LOW;
    }
    else if (n == NUM_NORMAL)
    {
      return Task.Priority.NORMAL;
    }
    else if (n == NUM_HIGH)
    {
      return Task.Priority.HIGH;
    }
    else
    {
      return Task.Priority.DEFAULT;
    }
  }

  /**
   * Task Priority Enumeration
   * 
   * @deprecated
   */
  @Deprecated
  public static final int taskPriorityToInt(Task.Priority priority)
  {
    // No branch returns NUM_NONE; Priority.DEFAULT and null reach the throw.
    if (priority == Task.Priority.LOW)
    {
      return NUM_LOW;
    }
    else if (priority == Task.Priority.NORMAL)
    {
      return NUM_NORMAL;
    }
    else if (priority == Task.Priority.HIGH)
    {
      return NUM_HIGH;
    }
    else
    {
      throw new RuntimeException("Unknown enumeration value provided.");
    }
  }

  /**
   * Task Type Enumeration
   * 
   * @deprecated
   */
  @Deprecated
  public static final Task.Type intToTaskType(int n)
  {
    // Any integer other than 0 or 1, such as 2, reads as Type.DEFAULT.
    if (n == NUM_COURSE)
    {
      return Task.Type.COURSE;
    }
    else if (n == NUM_PERSONAL)
    {
      return Task.Type.PERSONAL;
    }
    else
    {
      return Task.Type.DEFAULT;
    }
  }

  /**
   * Task Type Enumeration
   * 
   * @deprecated
   */
  @Deprecated
  public static final int taskTypeToInt(Task.Type type)
  {
    // Inverse of intToTaskType; Type.DEFAULT and null throw.
    if (type == Task.Type.COURSE)
    {
      return NUM_COURSE;
    }
    else if (type == Task.Type.PERSONAL)
    {
      return NUM_PERSONAL;
    }
    else
    {
      throw new RuntimeException("Unknown enumeration value provided.");
    }
  }

  /**
   * TaskProgress Status Enumeration
   * 
   * @deprecated
   */
  @Deprecated
  public static final TaskProgress.Status intToTaskProgressStatus(int n)
  {
    // For example 2 returns COMPLETED; negative values and anything above 2 read as
    // Status.DEFAULT.
    if (n == NUM_NOT_STARTED)
    {
      return TaskProgress.Status.NOT_STARTED;
    }
    else if (n == NUM_IN_PROGRESS)
    {
      return TaskProgress.Status.IN_PROGRESS;
    }
    else if (n == NUM_COMPLETED)
    {
      return TaskProgress.Status.COMPLETED;
    }
    else
    {
      return TaskProgress.Status.DEFAULT;
    }
  }

  /**
   * TaskProgress Status Enumeration
   * 
   * @deprecated
   */
  @Deprecated
  public static final int taskProgressStatusToInt(TaskProgress.Status status)
  {
    // Inverse of intToTaskProgressStatus; Status.DEFAULT and null throw.
    if (status == TaskProgress.Status.NOT_STARTED)
    {
      return NUM_NOT_STARTED;
    }
    else if (status == TaskProgress.Status.IN_PROGRESS)
    {
      return NUM_IN_PROGRESS;
    }
    else if (status == TaskProgress.Status.COMPLETED)
    {
      return NUM_COMPLETED;
    }
    else
    {
      throw new RuntimeException("Unknown enumeration value provided.");
    }
  }

  /**
   * Translates flags associated with discussion board messages to a formatted
   * text enumeration.
   * 
   * @param breakInd
   *          Line Break Indicator (True = "\n" is a line break, False =
   *          otherwise).
   * @param preformatInd
   *          Preformatted Indicator (True = "\n" should be respected, False =
   *          otherwise).
   */
  @Deprecated
  public static final FormattedText.Type msgFlagsToFormatType(
      boolean breakInd, boolean preformatInd)
  {
    // Three of the four flag pairs have a type: (true, false) smart text, (false, false) HTML and
    // (true, true) plain text. The remaining pair, break false with preformat true, falls to
    // DEFAULT.
    if (breakInd && !preformatInd)
    {
      return FormattedText.Type.SMART_TEXT;
    }
    else if (!breakInd && !preformatInd)
    {
      return FormattedText.Type.HTML;
    }
    else if (breakInd && preformatInd)
    {
      return FormattedText.Type.PLAIN_TEXT;
    }
    else
    {
      return FormattedText.Type.DEFAULT;
    }
  }

  /**
   * Recovers the breakInd flag used by msgFlagsToFormatType. It is true for PLAIN_TEXT and
   * SMART_TEXT, the two types produced with breakInd true; HTML, DEFAULT and null give false.
   */
  @Deprecated
  public static final boolean toLineBreakInd(FormattedText.Type type)
  {
    if ((type == FormattedText.Type.PLAIN_TEXT)
        || (type == FormattedText.Type.SMART_TEXT))
    {
      return true;
    }
    return false;
  }

  /**
   * Returns the opposite of preformatInd, since SMART_TEXT and HTML are the types produced with
   * preformatInd false. Passing toLineBreakInd(t) and !toHtmlInd(t) back to msgFlagsToFormatType
   * returns t for those three types; for example PLAIN_TEXT gives (true, true) and reads back as
   * PLAIN_TEXT.
   */
  @Deprecated
  public static final boolean toHtmlInd(FormattedText.Type type)
  {
    if ((type == FormattedText.Type.SMART_TEXT)
        || (type == FormattedText.Type.HTML))
    {
      return true;
    }
    return false;
  }

  /**
   * This method builds a content tree from a flat list.
   * 
   * This method expects a list of Content. This method looks for the Folder
   * with no parent and returns that Folder.
   * 
   */
  public static final Folder buildContentTree(List<Content> list)
  {
    // Stays null if no Folder in the list lacks a parent id; if several do, the last one in list
    // order wins.
    Folder topFolder = null;
    // Only Folders are indexed, so only Folders can become parents. Hashtable rejects null keys,
    // so every Folder must have a non-null id.
    Map<Id, Content> folders = new Hashtable<Id, Content>();
    int listLength = list.size();
    for (int i = 0; i < listLength; i++)
    {
      Content ct = list.get(i);
      if (ct instanceof Folder)
      {
        folders.put(ct.getId(), ct);
        if (!ct.getParentId().isSet())
        {
          topFolder = (Folder) ct;
        }
      }
    }
    // The first pass must finish before this one so that a child listed ahead of its parent folder
    // still finds it in the map.
    for (int i = 0; i < listLength; i++)
    {
      Content ct = list.get(i);
      // Items without a parent id, including the top folder itself, are not attached anywhere, so
      // a non-folder item with no parent is left out of the tree.
      if (ct.getParentId().isSet())
      {
        // The cast holds because the map holds only Folders. A parent id naming a non-folder, or
        // an item absent from the list, yields null.
        Folder target = (Folder) folders.get(ct.getParentId());
        if (target != null)
        {
          // Children are added in list order, so each folder's contents keep the order the flat
          // list gave them.
          target.addContent(ct);
        }
      }
    }
    return topFolder;
  }

  /**
   * Build a message tree from a flat list.
   * 
   * This method accepts a list in any order. The returned list contains the
   * root messages, each with its responses attached.
   * 
   */
  public static final List<Message> buildMessageTree(List<Message> list)
  {
    // Roots are collected in list order.
    List<Message> topMsgs = new ArrayList<Message>();
    int listLength = list.size();
    // Every message is indexed, not only roots, because any message can have responses; the table
    // is sized to the list length.
    Map<Id, Message> folders = new Hashtable<Id, Message>(
        listLength);
    Iterator<Message> itr = list.iterator();
    while (itr.hasNext())
    {
      Message m = itr.next();
      folders.put(m.getId(), m);
      // For messages A (no parent), B (parent A) and C (parent B), only A is a root; the second
      // pass appends B to A and C to B.
      if (!m.getParentId().isSet())
      {
        topMsgs.add(m);
      }
    }
    itr = list.iterator();
    while (itr.hasNext())
    {
      Message m = itr.next();
      // Same two-pass order as buildContentTree, so a reply may come before its parent in the
      // input list.
      if (m.getParentId().isSet())
      {
        Message target = folders.get(m.getParentId());
        // A reply whose parent is not in the list is dropped and does not appear anywhere in the
        // returned tree.
        if (target != null)
        {
          target.appendResponse(m);
        }
      }
    }
    return topMsgs;
  }
  
  /**
   * Helper function that disassembles / "unmarshalls" Id objects into a
   * "one-dimensional" value.
   * 
   * @param id
   *          The Id object to unmarshall.
   * @return A "one-dimensional" value (Integer) of the given Id object, or null
   *         if the Id could not be unmarshalled.
   */
  public static final Object getIdValue(Id id)
  {
    // Null, unset and non-PkId ids all give null. Only pk1 survives, so PkIds with pk1 7 and
    // different pk2 values both yield Integer 7.
    if (id == null || !id.isSet() || !(id instanceof PkId))
    {
      return null;
    }
    return Integer.valueOf(((PkId) id).getPk1());
  }

  /**
   * Sets / "marshalls" a two-dimensional Id object into a
   * <code>PreparedStatement</code>. Marshalling methods take Ids and set
   * the relevant parameters for storage in the database.
   * 
   */
  public static final void setId(PreparedStatement stmt,
      int pk1ColNum, int pk2ColNum, Id targetId) throws SQLException
  {
    // The same three conditions as getIdValue decide that the key is written as a NUMERIC-typed
    // NULL.
    if (targetId == null || !targetId.isSet() || !(targetId instanceof PkId))
    {
      stmt.setNull(pk1ColNum, java.sql.Types.NUMERIC);
      // pk2 is still written as MYSQL_PK2 rather than NULL, so an unset id is stored as the pair
      // (NULL, 1).
      stmt.setInt(pk2ColNum, MYSQL_PK2);
    }
    else
    {
      PkId id = (PkId) targetId;
      // For example a PkId with pk1 42 and pk2 1 binds 42 and 1 to the two parameter indexes.
      stmt.setInt(pk1ColNum, id.getPk1());
      stmt.setInt(pk2ColNum, id.getPk2());
    }
  }

  /**
   * Assembles / "unmarshalls" Id objects from a <code>ResultSet</code>.
   * Unmarshalling methods read the stored key columns and build the Id.
   * 
   */
  public static final Id unmarshallId(ResultSet rst, String pk1Col, String pk2Col,
      DataType dataType, Container container) throws SQLException
  {
    // getInt returns 0 for SQL NULL, so wasNull is checked right after each read and before the
    // next; checking after reading pk2 would only report on the pk2 column.
    int iPk1 = rst.getInt(pk1Col);
    if (!rst.wasNull())
    {
      // pk2 is read only when pk1 is non-null; a NULL in either column makes the method return
      // null rather than an Id.
      int iPk2 = rst.getInt(pk2Col);
      if (!rst.wasNull())
      {
        try
        {
          // container and dataType are passed to the new PkId unchanged alongside both key values.
          return new PkId(container,  dataType, iPk1, iPk2);
        }
        catch (IllegalArgumentException iae)
        {
          // A key pair the PkId constructor rejects becomes Id.UNSET_ID. This differs from the
          // null returned for NULL columns, so callers can tell a missing key from one that could
          // not be built.
          return Id.UNSET_ID;
        }
      }
    }
    // Reached when either key column is SQL NULL.
    return null;
  }

  /**
   * Assembles / "unmarshalls" Id objects from a <code>ResultSet</code>.
   * Unmarshalling methods read the stored key columns and build the Id.
   * 
   */
  public static final Id unmarshallId(ResultSet rst, int pk1Col, int pk2Col,
      DataType dataType, Container container) throws SQLException
  {
    // Same steps as the column-name overload, addressing columns by their JDBC index, which starts
    // at 1.
    int iPk1 = rst.getInt(pk1Col);
    if (!rst.wasNull())
    {
      int iPk2 = rst.getInt(pk2Col);
      if (!rst.wasNull())
      {
        try
        {
          return new PkId(container,  dataType, iPk1, iPk2);
        }
        catch (IllegalArgumentException iae)
        {
          return Id.UNSET_ID;
        }
      }
    }
    return null;
  }

  /**
   * Assembles / "unmarshalls" Id objects from a <code>CallableStatement</code>.
   * Unmarshalling methods read the stored key columns and build the Id.
   * 
   */
  public static final Id unmarshallId(CallableStatement stmt, int pk1Col, int pk2Col,
      DataType dataType, Container container) throws SQLException
  {
    // Reads OUT parameters of a callable statement rather than result columns. The wasNull check
    // applies to the statement in the same way, after each read.
    int iPk1 = stmt.getInt(pk1Col);
    if (!stmt.wasNull())
    {
      int iPk2 = stmt.getInt(pk2Col);
      if (!stmt.wasNull())
      {
        try
        {
          return new PkId(container,  dataType, iPk1, iPk2);
        }
        catch (IllegalArgumentException iae)
        {
          return Id.UNSET_ID;
        }
      }
    }
    return null;
  }

  /**
   * Sets / "marshalls" a one-dimensional Id object into a
   * <code>PreparedStatement</code>. Marshalling methods take Ids and set
   * the relevant parameters for storage in the database.
   * 
   */
  public static final void setId(PreparedStatement stmt,
      int pk1ColNum, Id targetId) throws SQLException
  {
    // Single-column counterpart of the two-column setId: only pk1 is bound and pk2 is discarded,
    // so an unset id becomes NULL and a PkId with pk1 42 binds 42.
    if (targetId == null || !targetId.isSet() || !(targetId instanceof PkId))
    {
      stmt.setNull(pk1ColNum, java.sql.Types.NUMERIC);
    }
    else
    {
      PkId id = (PkId) targetId;
      stmt.setInt(pk1ColNum, id.getPk1());
    }
  }

  /**
   * Assembles / "unmarshalls" Id objects from a <code>ResultSet</code>.
   * Only the first key column is read; the second key is always 1.
   * 
   */
  public static final Id unmarshallId(ResultSet rst, String pk1Col,
      DataType dataType, Container container) throws SQLException
  {
    // Only one column is read, so a single wasNull check suffices. For example a value of 42 gives
    // PkId(container, dataType, 42, 1).
    int iPk1 = rst.getInt(pk1Col);
    if (!rst.wasNull())
    {
      try
      {
        // The literal 1 equals MYSQL_PK2, the pk2 that the two-column setId writes for unset ids.
        return new PkId(container,  dataType, iPk1, 1);
      }
      catch (IllegalArgumentException iae)
      {
        // A value the PkId constructor rejects becomes Id.UNSET_ID, while a NULL column falls
        // through to return null.
        return Id.UNSET_ID;
      }
    }
    return null;
  }

  /**
   * Assembles / "unmarshalls" Id objects from a <code>ResultSet</code>.
   * Only the first key column is read; the second key is always 1.
   * 
   */
  public static final Id unmarshallId(ResultSet rst, int pk1Col,
      DataType dataType, Container container) throws SQLException
  {
    // Same steps as the column-name overload, with the column addressed by its JDBC index.
    int iPk1 = rst.getInt(pk1Col);
    if (!rst.wasNull())
    {
      try
      {
        return new PkId(container,  dataType, iPk1, 1);
      }
      catch (IllegalArgumentException iae)
      {
        return Id.UNSET_ID;
      }
    }
    return null;
  }

  /**
   * Assembles / "unmarshalls" Id objects from a <code>CallableStatement</code>.
   * Only the first key column is read; the second key is always 1.
   * 
   */
  public static final Id unmarshallId(CallableStatement stmt, int pk1Col,
      DataType dataType, Container container) throws SQLException
  {
    // Reads a single OUT parameter and fixes pk2 at 1, with the same null and UNSET_ID outcomes as
    // the ResultSet overloads.
    int iPk1 = stmt.getInt(pk1Col);
    if (!stmt.wasNull())
    {
      try
      {
        return new PkId(container,  dataType, iPk1, 1);
      }
      catch (IllegalArgumentException iae)
      {
        return Id.UNSET_ID;
      }
    }
    return null;
  }

}

package blackboard.persist.whatsnew;

import blackboard.data.content.Content;
import blackboard.data.course.CourseMembership.Role;
import blackboard.persist.Id;
import blackboard.persist.PkId;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

/**
 * <code>CourseChanges</code> represents WhatsNew data for a particular course
 * and user.
 * 
 */

public class CourseChanges
{
  /**
   * Creates a new WhatsNew results object.
   * 
   * @param userId
   * @param coursePkId 
   * @param courseTitle
   * @param courseId
   * @param courseRole
   * @param sinceDate
   * @param assignments
   * @param content
   * @param surveys
   * @param tests
   * @param announcements
   * @param calendarEvents
   * @param discussionBoardPosts
   * @param messages
   */
  CourseChanges(Id userId,
      Id coursePkId,
      String courseTitle,
      String courseId,
      Role courseRole,
      Calendar sinceDate,
      List assignments,
      List content,
      List surveys,
      List tests,
      List announcements,
      List calendarEvents,
      List discussionBoardPosts,
      List messages)
  {
    // Both constructors store the given lists by reference; nothing here copies them.
    super();
    _userId = userId;
    _coursePkId = coursePkId;
    setCourseTitle(courseTitle);
    setCourseId(courseId);
    setCourseRole(courseRole);
    _sinceDate = sinceDate;

    _assignments = assignments;
    _content = content;
    _surveys = surveys;
    _tests = tests;
    _announcements = announcements;
    // This form needs non-null announcement, calendar event, post and message lists. Each count is
    // taken once here, so later changes to a list do not change its count.
    _announcementCount = _announcements.size();
    _calendarEvents = calendarEvents;
    _calEventCount = _calendarEvents.size();
    _discussionBoardPosts = discussionBoardPosts;
    _dbPostCount = _discussionBoardPosts.size();
    _messages = messages;
    _messageCount = _messages.size();
  }

  /**
   * Creates a new WhatsNew results object holding only the counts of
   * announcements, calendar events, discussion board posts and messages.
   * 
   * @param userId
   * @param coursePkId 
   * @param courseTitle
   * @param courseId
   * @param courseRole
   * @param sinceDate
   * @param assignments
   * @param content
   * @param surveys
   * @param tests
   * @param announcementCount
   * @param calEventCount
   * @param dbPostCount
   * @param msgCount 
   */
  CourseChanges(Id userId,
      Id coursePkId,
      String courseTitle,
      String courseId,
      Role courseRole,
      Calendar sinceDate,
      List assignments,
      List content,
      List surveys,
      List tests,
      Integer announcementCount,
      Integer calEventCount,
      Integer dbPostCount,
      Integer msgCount)
  {
    super();
    _userId = userId;
    _coursePkId = coursePkId;
    setCourseTitle(courseTitle);
    setCourseId(courseId);
    setCourseRole(courseRole);
    _sinceDate = sinceDate;

    _assignments = assignments;
    _content = content;
    _surveys = surveys;
    _tests = tests;
    // In this form the four detail lists are null, so callers must use the count getters. A null
    // count becomes 0.
    _announcements = null;
    _calendarEvents = null;
    _announcementCount = (null == announcementCount ? 0 : announcementCount.intValue());
    _calEventCount = (null == calEventCount ? 0 : calEventCount.intValue());
    _discussionBoardPosts = null;
    _dbPostCount = (null == dbPostCount ? 0 : dbPostCount.intValue());
    _messageCount = (null == msgCount ? 0 : msgCount.intValue());
    _messages = null;
  }

  /**
   * Returns the userId of the User for this CourseChanges.
   * 
   * @return
   */
  public Id getUserId()
  {
    return _userId;
  }

  /**
   * Returns the coursePkId of the course for this CourseChanges.
   * 
   * @return
   */
  public Id getCoursePkId()
  {
    return _coursePkId;
  }

  /**
   * Returns the course id string (i.e. the external id) of the course for this
   * CourseChanges.
   * 
   * @return
   */
  public String getCourseId()
  {
    return _courseId;
  }

  private void setCourseId(String courseId)
  {
    _courseId = courseId;
  }

  /**
   * Returns the User's role for this CourseChanges.
   * 
   * @return
   */
  public Role getCourseRole()
  {
    return _courseRole;
  }

  private void setCourseRole(Role courseRole)
  {
    _courseRole = courseRole;
  }

  /**
   * Returns the sinceDate of the course for this CourseChanges.
   * 
   * @return
   */
  public Calendar getSinceDate()
  {
    return _sinceDate;
  }

  /**
   * Returns true if the user is teaching the course for this CourseChanges.
   * 
   * @return
   */
  boolean getUserIsTeachingCourse()
  {
    boolean isTeacher = getRoleIsTeachingCourse(_courseRole);

    return isTeacher;
  }

  /**
   * @param courseRole
   * @return
   */
  static boolean getRoleIsTeachingCourse(Role courseRole)
  {
    // A null role is neither teaching nor participating. A role outside both sets gets false from
    // both checks.
    boolean isTeacher = (courseRole != null);

    if (isTeacher)
    {
      isTeacher = (Role.COURSE_BUILDER.equals(courseRole)
          || Role.GRADER.equals(courseRole) || Role.INSTRUCTOR
          .equals(courseRole) || Role.TEACHING_ASSISTANT.equals(courseRole));
    }

    return (isTeacher);
  }

  /**
   * Returns true if the user is participating in the course for this
   * CourseChanges.
   * 
   * @return
   */
  boolean getUserIsParticipatingInCourse()
  {
    boolean isStudent = getRoleIsParticipatingInCourse(_courseRole);

    return isStudent;
  }

  /**
   * @param courseRole
   * @return
   */
  static boolean getRoleIsParticipatingInCourse(Role courseRole)
  {
    boolean isStudent = (courseRole != null);

    if (isStudent)
    {
      // Only GUEST and STUDENT count as participating. The teaching roles are checked separately,
      // so no role satisfies both.
      isStudent = (Role.GUEST.equals(courseRole) || Role.STUDENT
          .equals(courseRole));
    }

    return (isStudent);
  }

  /**
   * Returns the course title of the course for this CourseChanges.
   * 
   * @return
   */
  public String getCourseTitle()
  {
    return _courseTitle;
  }

  private void setCourseTitle(String courseTitle)
  {
    _courseTitle = courseTitle;
  }

  /**
   * Returns the assignments for this CourseChanges.
   * 
   * @return List
   */
  public List getAssignments()
  {
    return _assignments;
  }

  /**
   * Returns the content for this CourseChanges.
   * 
   * @return List
   */
  public List getContent()
  {
    return _content;
  }

  /**
   * Returns the surveys for this CourseChanges.
   * 
   * @return List
   */
  public List getSurveys()
  {
    return _surveys;
  }

  /**
   * Returns the tests for this CourseChanges.
   * 
   * @return List
   */
  public List getTests()
  {
    return _tests;
  }

  /**
   * Returns the announcements for this CourseChanges.
   * 
   * @return
   */
  public List getAnnouncements()
  {
    return _announcements;
  }

  /**
   * Returns the count of announcements for this CourseChanges.
   * 
   * @return
   */
  public int getAnnouncementCount()
  {
    return _announcementCount;
  }

  /**
   * Returns the calendarEvents for this CourseChanges.
   * 
   * @return
   */
  public List getCalendarEvents()
  {
    return _calendarEvents;
  }

  /**
   * Returns the count of calendarEvents for this CourseChanges.
   * 
   * @return
   */
  public int getCalEventCount()
  {
    return _calEventCount;
  }

  /**
   * Returns the list of discussionBoards posts for this CourseChanges.
   * 
   * @return List
   */
  public List getDiscussionBoardPosts()
  {
    return _discussionBoardPosts;
  }

  /**
   * Returns the number of discussionBoards posts for this CourseChanges.
   * 
   * @return integer
   */
  public int getDbPostCount()
  {
    return _dbPostCount;
  }

  /**
   * Returns the list of messages for this CourseChanges.
   * 
   * @return List
   */
  public List getMessages()
  {
    return _messages;
  }

  /**
   * Returns the count of messages for this CourseChanges.
   * 
   * @return int
   */
  public int getMessageCount()
  {
    return _messageCount;
  }

  /**
   * Returns the hash code for this CourseChanges. The hash code is the XOR of
   * the User's userID and the Ids of the assignments, content, surveys and
   * tests.
   * 
   * @return
   */
  @Override
  public int hashCode()
  {
    // A null user Id makes hashCode throw IllegalStateException, and equals calls hashCode, so
    // equals throws too.
    if (null == getUserId())
    {
      throw new IllegalStateException();
    }

    int hashResult;

    // Only the user Id and the Ids in the assignment, content, survey and test lists feed the
    // hash. The title, role, dates, counts and the other lists do not.
    hashResult = getUserId().hashCode() ^ listsHashCode();

    return (hashResult);
  }

  /**
   * @return
   */
  private int listsHashCode()
  {
    // XOR ignores order, and an Id occurring twice cancels out, even across two lists. Example: Id
    // hashes 5 and 3 give 6; adding 5 again gives 3. All four lists must be non-null.
    int hashResult = getContentListHashCode(getAssignments())
        ^ getContentListHashCode(getContent())
        ^ getContentListHashCode(getSurveys())
        ^ getContentListHashCode(getTests());

    return (hashResult);
  }

  /**
   * @param contentList
   * @return
   */
  private int getContentListHashCode(List contentList)
  {
    int hashResult = 0;

    // An empty list contributes 0. Every element must be a Content with a non-null Id, or this
    // throws.
    for (Iterator itr = contentList.iterator(); itr.hasNext();)
    {
      hashResult ^= ((Content) (itr.next())).getId().hashCode();
    }

    return (hashResult);
  }

  /**
   * 
   * Returns true if the object being compared is exactly equal to this
   * CourseChanges object.
   * 
   * @param obj
   *          Object to be compared against this CourseChanges
   */
  @Override
  public boolean equals(Object obj)
  {
    if (!(obj instanceof CourseChanges))
    {
      return false;
    }

    // Compare the hash code values, then the course and role, which the hash ignores
    int hashCode = hashCode();
    int objHashCode = obj.hashCode();

    if (hashCode != objHashCode)
    {
      return false;
    }

    CourseChanges other = (CourseChanges) obj;

    return sameValue(getCoursePkId(), other.getCoursePkId())
        && sameValue(getCourseRole(), other.getCourseRole());
  }

  private static boolean sameValue(Object a, Object b)
  {
    return (a == null ? b == null : a.equals(b));
  }

  /**
   * Returns a string representation of this CourseChanges.
   * 
   * @return
   */
  @Override
  public String toString()
  {
    StringBuffer strBuf = new StringBuffer("CourseChanges ");

    strBuf.append("for ");
    // The course id must be non-null, and the user Id must be a PkId, or toString throws.
    strBuf.append(getCourseId().toUpperCase());
    strBuf.append(":");
    strBuf.append(getCourseTitle());
    strBuf.append(" for User with Id=");
    strBuf.append(((PkId) getUserId()).getPk1());

    strBuf.append(": ");

    // The four lists must be non-null here. The announcement, event, post and message data are not
    // included.
    strBuf.append(getAssignments().size());
    strBuf.append(" assignments; ");
    strBuf.append(getContent().size());
    strBuf.append(" content items; ");
    strBuf.append(getSurveys().size());
    strBuf.append(" surveys; ");
    strBuf.append(getTests().size());
    strBuf.append(" tests.");

    return (strBuf.toString());
  }

  /**
   * Returns the number of days for which WhatsNew results are obtained.
   * 
   * @return
   */
  public static long getIntervalInDays()
  {
    return INTERVAL_IN_DAYS;
  }

  /**
   * This value is separate from the day count WhatsNewCache uses for its default since date, so
   * changing one does not change the other.
   */
  private static final long INTERVAL_IN_DAYS = 7;

  private Id _userId;
  private Id _coursePkId;
  private String _courseTitle;
  private String _courseId;
  private Role _courseRole;

  private Calendar _sinceDate;

  private List _content;
  private List _assignments;
  private List _surveys;
  private List _tests;
  
  private List _announcements;
  private List _calendarEvents;
  private List _discussionBoardPosts;
  private List _messages;

  private int _dbPostCount;
  private int _messageCount;
  private int _announcementCount;
  private int _calEventCount;
}

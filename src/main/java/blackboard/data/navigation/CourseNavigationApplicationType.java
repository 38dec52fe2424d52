/*
 * Maps each built-in course tool to its application name and to the icon path shown for it in the
 * course map. A stored name is turned back into a type through getTypeByApplicationString. That
 * method scans the constants in declaration order and throws rather than returning null when
 * nothing matches.
 */
package blackboard.data.navigation;

/**
 * The built-in course tools, each with the application name it is registered under and the icon
 * shown for it in the course map.
 */
public enum CourseNavigationApplicationType
{
  ADDRESS_BOOK("address_book", "/images/ci/icons/addressbook_ti.gif"),
  ANNNOUNCEMENTS("announcements", "/images/ci/icons/announcements_ti.gif"),
  BLOGS("blogs", "/images/ci/icons/blog_ti.gif"),
  CALENDAR("calendar", "/images/ci/icons/calendar_ti.gif"),
  COLLAB("collab", "/images/ci/icons/collaboration_ti.gif"),
  /**
   * The content area tool is registered under "content", not under a name built from its constant.
   */
  CONTENT_AREA("content", "/images/ci/icons/folderopen_ti.gif"),
  COURSE_OBJECTIVES("course_objectives", "/images/ci/icons/goals_ti.gif"),
  CS_PORTFOLIO("cs_portfolio", "/images/ci/icons/portfolio_ti.gif"),
  DISCUSSION_BOARD("discussion_board", "/images/ci/icons/discussion_ti.gif"),
  EARLY_WARNING_SYSTEM("early_warning_system", "/images/ci/icons/ews_ti.gif"),
  EMAIL("email", "/images/ci/icons/email_ti.gif"),
  GLOSSARY("glossary", "/images/ci/icons/glossary_ti.gif"),
  GROUPS("groups", "/images/ci/icons/groups_ti.gif"),
  JOURNAL("journal", "/images/ci/icons/journal_ti.gif"),
  MANUAL("manual", "/images/ci/icons/manual_ti.gif"),
  MESSAGES("messages", "/images/ci/icons/messages_ti.gif"),
  PERSONAL_INFO("personal_info", "/images/ci/icons/user_ti.gif"),
  /**
   * SEND_EMAIL and EMAIL share one icon, as do PERSONAL_INFO and STAFF_INFO; the icon alone does
   * not identify a type.
   */
  SEND_EMAIL("send_email", "/images/ci/icons/email_ti.gif"),
  STAFF_INFO("staff_information", "/images/ci/icons/user_ti.gif"),
  STUDENT_GRADEBOOK("student_gradebook", "/images/ci/icons/gradebook_ti.gif"),
  TASKS("tasks", "/images/ci/icons/tasks_ti.gif"),
  TOOLS_AREA("course_tools_area", "/images/ci/icons/tools_ti.gif");

  private final String _applicationString;

  private final String _iconURL;

  private CourseNavigationApplicationType(String applicationString, String iconURL)
  {
    _applicationString = applicationString;
    _iconURL = iconURL;
  }

  /**
   * @return the application name of the tool in the application registry
   */
  public String getApplicationString()
  {
    return _applicationString;
  }

  public String getIconURL()
  {
    return _iconURL;
  }

  /**
   * @throws IllegalArgumentException if no type has the given application name
   */
  public static CourseNavigationApplicationType getTypeByApplicationString(String applicationString)
  {
    // The comparison is exact and case-sensitive over the 22 constants, whose names are all
    // distinct, so at most one can match. For example, "messages" gives MESSAGES while "Messages"
    // throws.
    for (CourseNavigationApplicationType type : values())
    {
      if (type._applicationString.equals(applicationString))
      {
        return type;
      }
    }
    // A null name matches no constant and also ends here. The exception message is just the
    // unmatched name.
    throw new IllegalArgumentException(applicationString);
  }
}

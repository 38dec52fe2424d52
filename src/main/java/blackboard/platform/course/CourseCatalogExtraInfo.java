package blackboard.platform.course;

import blackboard.persist.Id;

/**
 * Provides additional course information to display in the Course Catalog.
 */
public interface CourseCatalogExtraInfo
{
  /**
   * The extension point.
   */
  public static final String EXTENSION_POINT = "blackboard.platform.courseCatalogExtraInfo";

  /**
   * Returns true if the column should be displayed.
   *
   * @return boolean True/False
   */
  public boolean isColumnAvailable();

  /**
   * Returns the name of the extra information column
   *
   *@return String Column Title
   */
  public String getColumnLabel();

  /**
   * Returns the extra information to display for a given course.
   *
   * @param courseId The Course ID
   * @return String The extra information to display
   */
  public String getExtraInfoLink(Id courseId);
}

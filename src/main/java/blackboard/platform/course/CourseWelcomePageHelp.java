package blackboard.platform.course;

import blackboard.base.FormattedText;
import blackboard.persist.Id;

/**
 * Returns the welcome help content for the course/organization properties.
 */
public interface CourseWelcomePageHelp
{
  /**
   * The extension point.
   */
  public static final String EXTENSION_POINT = "blackboard.platform.courseWelcomePageHelp";

  /**
   * Returns the course welcome help content.
   *
   * @param courseId The Course ID
   * @return FormattedText The welcome help content
   */
  public FormattedText getHelp(Id courseId);
}

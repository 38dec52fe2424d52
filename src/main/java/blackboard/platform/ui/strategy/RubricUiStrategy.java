package blackboard.platform.ui.strategy;

import blackboard.data.course.Course;

/**
 * Decides how the rubric pages behave for a kind of course.
 */
public interface RubricUiStrategy
{
  /**
   * @return Whether this strategy applies to the course.
   */
  public boolean canHandle(Course course);

  public boolean isEntitled();

  public String getBaseNavigationItem();

  public String getParentNavigationItem();

  public boolean getBreadcrumbSkipCrossCourseMenu();

  public String getBreadcrumbEnvironment();

  public String getReturnUrl();
}

package blackboard.data.course;

import blackboard.data.navigation.CourseNavigationApplicationType;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;

/**
 * Checks on the course tools that need portfolios, which the content system provides.
 */
public class PortfolioToolsUtil
{
  /**
   * Whether portfolios are enabled at the system level.
   */
  public static boolean isPortfolioAvailable()
  {
    return ContentSystemServiceExFactory.getInstance().isPortfolioEnabled();
  }

  /**
   * Whether the course tool with the given application handle works on portfolios.
   */
  public static boolean isPortolioDependentCourseTools(String application)
  {
    return CourseNavigationApplicationType.CS_PORTFOLIO.getApplicationString().equals(application);
  }

  /**
   * Whether the course tool with the given application handle works on portfolios while
   * portfolios are disabled.
   */
  public static boolean isPortfolioToolAndPortfolioIsDisabled(String application)
  {
    return isPortolioDependentCourseTools(application) && !isPortfolioAvailable();
  }
}

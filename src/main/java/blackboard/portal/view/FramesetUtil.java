package blackboard.portal.view;

/**
 * Paths of the portal frameset.
 */
public class FramesetUtil
{
  private static final String FRAMESET_URL = "/webapps/portal/frameset.jsp";

  /**
   * @return The frameset URL without a tab, which opens the user's default tab.
   */
  public static String getDefaultTabUrl()
  {
    return FRAMESET_URL;
  }
}

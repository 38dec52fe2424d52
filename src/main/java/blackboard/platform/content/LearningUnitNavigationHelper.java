package blackboard.platform.content;

import blackboard.persist.Id;

/**
 * Builds the URLs that walk a user through a learning unit.
 */
public class LearningUnitNavigationHelper
{
  /**
   * @return the server-relative URL that opens the learning unit at its start
   */
  public static String buildViewUrl(Id courseId, Id contentId)
  {
    return "/webapps/blackboard/execute/displayLearningUnit?course_id=" + courseId.toExternalString()
        + "&content_id=" + contentId.toExternalString();
  }
}

package blackboard.data.gradebook;

import blackboard.platform.plugin.ContentHandlerInfo;

/**
 * Content handler handles of the item types that can produce Score results.
 */
public interface ScoreProviderStrings
{
  /**
   * The ContentHandler of the assessment type that can generate Score result objects.
   */
  public static final String ASSESSMENT = "resource/x-bb-assessment";
  
  /**
   * The ContentHandler of the assignment type that can generate Score result objects.
   */
  public static final String ASSIGNMENT = ContentHandlerInfo.Assignment.getHandle();

  /**
   * The ContentHandler of blogs and journals, which can generate Score result objects.
   */
  public static final String BLOG = ContentHandlerInfo.Blog.getHandle();


}

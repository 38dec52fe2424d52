package blackboard.data.content;

import blackboard.platform.plugin.ContentHandlerInfo;

/**
 * A learning unit: a folder whose items are taken in order.
 */
public class Lesson extends ContentFolder
{
  public Lesson()
  {
    setContentHandler(ContentHandlerInfo.LearningUnit.getHandle());
    setIsLesson(true);
  }
}

package blackboard.data.content;

import blackboard.platform.plugin.ContentHandlerInfo;

/**
 * A link to another item or tool of the course.
 */
public class CourseLink extends Content
{
  public CourseLink()
  {
    setContentHandler(ContentHandlerInfo.CourseLink.getHandle());
  }
}

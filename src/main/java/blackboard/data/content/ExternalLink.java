package blackboard.data.content;

import blackboard.platform.plugin.ContentHandlerInfo;

/**
 * A link to a web address outside the course.
 */
public class ExternalLink extends Content
{
  public ExternalLink()
  {
    setContentHandler(ContentHandlerInfo.ExternalLink.getHandle());
  }
}

package blackboard.data.content;

import blackboard.platform.plugin.ContentHandlerInfo;

/**
 * A content item that stands for a single file of the course files.
 */
public class ContentFileRef extends Content
{
  public ContentFileRef()
  {
    setContentHandler(ContentHandlerInfo.ContentFile.getHandle());
  }
}

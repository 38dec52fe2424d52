package blackboard.data.content;

import blackboard.base.BbList;
import blackboard.platform.plugin.ContentHandlerInfo;

import java.util.List;

/**
 * A folder of course content (a content area or a folder inside one).
 */
public class ContentFolder extends Content implements Aggregate
{
  private BbList<Content> _children = new BbList<Content>();

  public ContentFolder()
  {
    setContentHandler(ContentHandlerInfo.Folder.getHandle());
    setIsFolder(true);
  }

  public List<Content> getChildren()
  {
    return _children;
  }

  public void addContent(Content content)
  {
    _children.add(content);
  }

  public void remove(Content content)
  {
    _children.remove(content);
  }

  /**
   * A folder takes content of every type.
   */
  public boolean acceptsType(String type)
  {
    return true;
  }

  public Sequence getSequence()
  {
    return new Sequence(_children);
  }
}

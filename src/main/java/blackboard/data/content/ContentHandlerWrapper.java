package blackboard.data.content;

import blackboard.data.course.Course;
import blackboard.data.course.Group;
import blackboard.persist.PersistenceException;
import blackboard.platform.plugin.ContentHandler;
import blackboard.platform.plugin.ContentHandlerDbLoader;

/**
 * Gives the URLs a content item's handler declares, with the course, content and group of the
 * item filled in.
 */
public class ContentHandlerWrapper
{
  private final Course _course;
  private final Group _group;

  private ContentHandlerWrapper(Course course, Group group)
  {
    _course = course;
    _group = group;
  }

  /**
   * @param group the group the item is shown in, or null
   */
  public static ContentHandlerWrapper getInstance(Course course, Group group)
  {
    return new ContentHandlerWrapper(course, group);
  }

  /**
   * @return the handler's view URL for the item, or null when the handler declares none or is not
   *         registered
   */
  public String getViewUrl(Content content)
  {
    ContentHandler handler = loadHandler(content);
    return (null == handler) ? null : fillIn(handler.getHttpActionView(), content);
  }

  /**
   * @return the handler's control panel (edit mode) view URL for the item, or null when the
   *         handler declares none or is not registered
   */
  public String getCpViewUrl(Content content)
  {
    ContentHandler handler = loadHandler(content);
    return (null == handler) ? null : fillIn(handler.getHttpActionCpView(), content);
  }

  private ContentHandler loadHandler(Content content)
  {
    try
    {
      return ContentHandlerDbLoader.Default.getInstance().loadByHandle(content.getContentHandler());
    }
    catch (PersistenceException e)
    {
      return null;
    }
  }

  private String fillIn(String url, Content content)
  {
    if (null == url || url.length() == 0)
    {
      return null;
    }
    url = url.replace("@X@course.pk_string@X@", _course.getId().toExternalString());
    url = url.replace("@X@content.pk_string@X@", content.getId().toExternalString());
    if (null != _group)
    {
      url = url.replace("@X@group.pk_string@X@", _group.getId().toExternalString());
    }
    return url;
  }
}

/*
 * Deletes the content below each given top-level content Id. Each child is walked depth first, so
 * descendants are handled before their parent. For each item, a proxy tool behind its content
 * handler is notified, then the row is deleted and its content/<id> directory is moved to the
 * recycle area. The given top-level items themselves are never deleted, only what sits beneath
 * them.
 */
package blackboard.platform.course.recycle.impl;

import blackboard.base.FormattedText;
import blackboard.data.content.Content;
import blackboard.data.course.Course;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.content.ContentDbLoader;
import blackboard.persist.content.ContentDbPersister;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.plugin.ContentHandler;
import blackboard.platform.plugin.PlugInManagerFactory;
import blackboard.platform.proxytool.ContentBodyTextHelper;
import blackboard.platform.proxytool.ProxyToolManagerFactory;
import blackboard.platform.proxytool.ProxyToolUtil;
import blackboard.platform.proxytool.dao.ProxyTool;

import java.io.IOException;
import java.util.List;

public class ContentRecycleHandler extends AbstractRecycleHandler
{
  private static final String CONTENT_DIR = "content";

  /**
   * Containers whose descendants are removed; the containers stay. A null list fails with a
   * NullPointerException when execute iterates it.
   */
  private List<Id> _courseContentIdList;
  
  /**
   * Constructor.
   * 
   * @param course
   */
  public ContentRecycleHandler(Course course, List<Id> courseContentIdList)
  {
    super(course);
    _courseContentIdList = courseContentIdList;
  }

  /**
   * {@inheritDoc}
   */
  public void execute()
  {
    try
    {
      ContentDbLoader loader = ContentDbLoader.Default.getInstance();
      ContentDbPersister persister = ContentDbPersister.Default.getInstance();      
      
      for (Id courseContentId : _courseContentIdList)
      {
        List<Content> contentList = loader.loadChildren(courseContentId);
        
        for (Content content : contentList)
        {
          recycleContent(loader, persister, content);
        }
      }
    }
    catch (IOException e)
    {
      throw new RuntimeException(e);
    }
    catch (FileSystemException e)
    {
      throw new RuntimeException(e);
    }
    catch (PersistenceException e)
    {
      throw new PersistenceRuntimeException(e);
    }
  }
  
  private void recycleContent(ContentDbLoader loader, ContentDbPersister persister, Content parentContent)
      throws IOException, FileSystemException, PersistenceException
  {
    Id courseContentId = parentContent.getId();
    // Children are recycled before this item, so every descendant's notification, delete and
    // directory move happens before the parent's own.
    List<Content> contentList = loader.loadChildren(courseContentId);
    
    for (Content content : contentList)
    {
      recycleContent(loader, persister, content);
    }
    
    // Looked up by the item's content handler handle; a null result means no registered handler,
    // and the proxy notification is skipped.
    ContentHandler ch = PlugInManagerFactory.getInstance().getContentHandler(parentContent.getContentHandler());
    
    if (ch != null)
    {      
      Id ptId = ch.getProxyToolId();
      
      // An unset proxy tool Id means the handler is not backed by a proxy tool, so there is
      // nothing to notify.
      if (!ptId.equals(Id.UNSET_ID))
      {
        ProxyTool pt = ProxyToolManagerFactory.getInstance().loadToolById(ptId);
        FormattedText body = parentContent.getBody();
        // A null body is passed as empty text so the helper always gets a string to read the
        // external id from.
        ContentBodyTextHelper cbth = new ContentBodyTextHelper((body == null) ? "" : body.getText());
        
        // The tool is told before the row is deleted, with the handler's handle and Id, the
        // content Id, the course Id and the external id.
        ProxyToolUtil.getInstance().sendContentDeleted(pt, ch.getHandle(), ch.getId(), courseContentId,
            _course.getId(), cbth.getExtId());
      }
    }
   
    // The row is deleted first, then content/<id> is moved; an item with no directory is skipped
    // by recycleDir.
    persister.deleteById(courseContentId);
    recycleDir(CONTENT_DIR, courseContentId.getExternalString());
  }
}

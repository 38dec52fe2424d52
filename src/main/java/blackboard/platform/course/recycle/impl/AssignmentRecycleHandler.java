/*
 * Recycles a course's assignments. execute loads the course's content map view, deletes each item
 * whose content handler is the assignment handle, and recycles that item's directory under the
 * course's content folder through the base class's recycleDir. Persistence failures become
 * PersistenceRuntimeException; file system and IO failures become a plain RuntimeException.
 */
package blackboard.platform.course.recycle.impl;

import blackboard.data.content.Content;
import blackboard.data.course.Course;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.content.ContentDbLoader;
import blackboard.persist.content.ContentDbPersister;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.plugin.ContentHandlerInfo;

import java.io.IOException;
import java.util.List;

public class AssignmentRecycleHandler extends AbstractRecycleHandler
{
  private static final String CONTENT_DIR = "content";

  /**
   * Constructor.
   * 
   * @param course
   */
  public AssignmentRecycleHandler(Course course)
  {
    super(course);
  }

  /**
   * {@inheritDoc}
   */
  public void execute()
  {
    try
    {
      ContentDbPersister persister = ContentDbPersister.Default.getInstance();
      List<Content> contentList = ContentDbLoader.Default.getInstance().loadMapView(_course.getId(), null);

      // Every assignment item of the course goes, wherever it sits; its files are in
      // content/<external id>, as for other content.
      for (Content content : contentList)
      {
        if (ContentHandlerInfo.Assignment.getHandle().equals(content.getContentHandler()))
        {
          // The database row goes before its files. If recycleDir then fails, the exception ends
          // the loop: this item stays deleted with its directory in place, and the assignments
          // after it are left untouched.
          persister.deleteById(content.getId());
          recycleDir(CONTENT_DIR, content.getId().getExternalString());
        }
      }
    }
    catch (PersistenceException e)
    {
      throw new PersistenceRuntimeException(e);
    }
    catch (FileSystemException e)
    {
      throw new RuntimeException(e);
    }
    catch (IOException e)
    {
      throw new RuntimeException(e);
    }
  }
}

/*
 * Removes a course's groups. It first deletes each group upload record for the course, then each
 * group, and then recycles the "groups" directory through the inherited recycleDir. Persistence,
 * file system and I/O failures are rethrown unchecked, so the caller records them as one error for
 * this component.
 */
package blackboard.platform.course.recycle.impl;

import blackboard.data.content.GroupUpload;
import blackboard.data.course.Course;
import blackboard.data.course.Group;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.content.ContentFileDbPersister;
import blackboard.persist.content.GroupUploadDbLoader;
import blackboard.persist.course.GroupDbLoader;
import blackboard.persist.course.GroupDbPersister;
import blackboard.platform.filesystem.FileSystemException;

import java.io.IOException;
import java.util.List;

/**
 * Recycles Groups.
 *
 */
public class GroupRecycleHandler extends AbstractRecycleHandler
{
  /**
   * Directory name handed to recycleDir; where it resolves is decided by the base class.
   */
  private static final String GROUP_DIR = "groups";

  public GroupRecycleHandler(Course course)
  {
    super(course);
  }

  public void execute()
  {
    try
    {
      Id courseId = _course.getId();

      ContentFileDbPersister filePersister = ContentFileDbPersister.Default.getInstance();
      // The loader is fetched by name and cast, so a different type registered under this name
      // fails here with ClassCastException.
      GroupUploadDbLoader fileLoader  = (GroupUploadDbLoader)_persistenceManager.getLoader("GroupUploadDbLoader");
      List<GroupUpload> groupFiles = fileLoader.loadByCourseId(courseId, null);

      for(GroupUpload groupFile : groupFiles)
      {
        filePersister.deleteById(groupFile.getId());
      }

      GroupDbPersister persister = GroupDbPersister.Default.getInstance();
      List<Group> groups = GroupDbLoader.Default.getInstance().loadByCourseId(_course.getId());

      for(Group group : groups)
      {
        persister.deleteById(group.getId());
      }

      // Runs only after both record loops finish; a failure in either loop skips the directory.
      recycleDir(GROUP_DIR);
    }
    catch(PersistenceException pe)
    {
      throw new PersistenceRuntimeException(pe);
    }
    catch(FileSystemException fse)
    {
      throw new RuntimeException(fse);
    }
    catch(IOException ioe)
    {
      throw new RuntimeException(ioe);
    }
  }
}

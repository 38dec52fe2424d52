/*
 * Deletes each staff information record of the course by id, then recycles the "staffinformation"
 * directory through the base class. A failure partway stops the loop, leaving later records and
 * the directory untouched. Checked exceptions are rethrown unchecked.
 */
package blackboard.platform.course.recycle.impl;

import blackboard.data.content.StaffInfo;
import blackboard.data.course.Course;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.content.StaffInfoDbLoader;
import blackboard.persist.content.StaffInfoDbPersister;
import blackboard.platform.filesystem.FileSystemException;

import java.io.IOException;
import java.util.List;

/**
 * Recycles Staff Information.
 *
 */
public class StaffInformationRecycleHandler extends AbstractRecycleHandler
{
  private static final String STAFF_INFORMATION_DIR = "staffinformation";

  public StaffInformationRecycleHandler(Course course)
  {
    super(course);
  }

  public void execute()
  {
    try
    {
      StaffInfoDbPersister persister = StaffInfoDbPersister.Default.getInstance();
      List<StaffInfo> siList = StaffInfoDbLoader.Default.getInstance().loadByCourseId(_course.getId());
      for(StaffInfo si : siList)
      {
        persister.deleteById(si.getId());
      }
      // Runs only once every record delete has succeeded.
      recycleDir(STAFF_INFORMATION_DIR);
    }
    catch(PersistenceException pe)
    {
      throw new PersistenceRuntimeException(pe);
    }
    catch(FileSystemException fse)
    {
      // File system and I/O failures become a plain RuntimeException, not a
      // PersistenceRuntimeException.
      throw new RuntimeException(fse);
    }
    catch(IOException ioe)
    {
      throw new RuntimeException(ioe);
    }
  }
}

/*
 * Lazily fetches the persister registered as CourseSitePersister from the database persistence
 * manager, casts it to CourseCloneExecutor and keeps it in a static field.
 */
package blackboard.platform.dataintegration.mapping;

import blackboard.persist.BbPersistenceManager;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.persistence.PersistenceServiceFactory;

public class CourseCloneFactory
{

  private static CourseCloneExecutor INSTANCE = null;

  public static CourseCloneExecutor getInstance()
  {
    if(INSTANCE == null)
    {
      try
      {
        BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
        INSTANCE = (CourseCloneExecutor)pm.getPersister("CourseSitePersister");
      }
      catch(Exception e)
      {
        // Failures are only logged; INSTANCE stays null, so null is returned and the next call
        // retries.
        LogServiceFactory.getInstance().logError("Error creating new instance of blackboard.admin.persist.course.impl.CourseSiteDbPersister.", e);
      }
    }
    return INSTANCE;
  }
}

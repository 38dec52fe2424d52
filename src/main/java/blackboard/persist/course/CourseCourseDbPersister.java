/*
 * Adds no methods of its own, because its persisting operations come from IdentifiableDbPersister
 * typed to CourseCourse.
 */
package blackboard.persist.course;

import blackboard.data.course.CourseCourse;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.IdentifiableDbPersister;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;

public interface CourseCourseDbPersister extends IdentifiableDbPersister<CourseCourse>
{
  public static final String TYPE = "CourseCourseDbPersister";

  public static final class Default
  {
    /**
     * Casts whatever the persistence manager returns for TYPE, so an object of the wrong type
     * raises ClassCastException here.
     */
    public static CourseCourseDbPersister getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (CourseCourseDbPersister)pm.getPersister(TYPE);
    }
  }
}

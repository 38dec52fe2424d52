/*
 * Adds to CourseDbPersister a persist overload that also takes an Id, and offers two factory
 * classes that resolve to the same lookup.
 */
package blackboard.persist.course;

import blackboard.data.ValidationException;
import blackboard.data.course.Course;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;

/**
 * Course persister that is told the primary institutional hierarchy node of the course.
 */
public interface CourseDbPersisterEx extends CourseDbPersister
{
  /**
   * Hides CourseDbPersister.TYPE, so the nested Default fetches the persister registered as
   * CourseDbPersisterEx.
   */
  public static final String TYPE = "CourseDbPersisterEx";

  public void persist(Course course, Id primaryNodeId) throws PersistenceException, ValidationException;

  public static final class Default
  {
    public static CourseDbPersisterEx getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (CourseDbPersisterEx)pm.getPersister(TYPE);
    }
  }

  /**
   * Delegates to Default.getInstance without a lookup of its own, so the two factories always
   * return the same result.
   */
  public static final class Default_2
  {
    public static CourseDbPersisterEx getInstance() throws PersistenceException
    {
      return Default.getInstance();
    }
  }
}

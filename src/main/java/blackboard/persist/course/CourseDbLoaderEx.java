/*
 * Adds two lookups to CourseDbLoader, one by Id and one by course id string. It provides two
 * factory classes, and both end in the same persistence-manager lookup.
 */
package blackboard.persist.course;

import blackboard.data.course.Course;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;

/**
 * Course loader lookups that also find courses whose row status marks them removed.
 */
public interface CourseDbLoaderEx extends CourseDbLoader
{
  /**
   * Hides the inherited CourseDbLoader.TYPE, so the nested Default here looks up the key
   * CourseDbLoaderEx rather than CourseDbLoader.
   */
  public static final String TYPE = "CourseDbLoaderEx";

  public Course loadByIdIgnoreRowStatus(Id id) throws KeyNotFoundException, PersistenceException;
  public Course loadByCourseIdIgnoreRowStatus(String courseId) throws KeyNotFoundException, PersistenceException;

  public static final class Default
  {
    public static CourseDbLoaderEx getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (CourseDbLoaderEx)pm.getLoader(TYPE);
    }
  }

  /**
   * Forwards to Default.getInstance, so both factory classes return the same lookup result and
   * fail the same way.
   */
  public static final class Default_2
  {
    public static CourseDbLoaderEx getInstance() throws PersistenceException
    {
      return Default.getInstance();
    }
  }
}

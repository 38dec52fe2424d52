/*
 * Declares saving and deleting Course records, each with and without a caller-supplied Connection.
 * Default.getInstance asks the database persistence manager for the persister registered under
 * TYPE and casts it to this interface.
 */
package blackboard.persist.course;

import blackboard.data.ValidationException;
import blackboard.data.course.Course;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;

public interface CourseDbPersister extends Persister
{
  public static final String TYPE = "CourseDbPersister";

  public void persist(Course course) throws PersistenceException, ValidationException;
  /**
   * Saving declares ValidationException as well as PersistenceException, so callers must handle
   * both checked exceptions.
   */
  public void persist(Course course, Connection con) throws PersistenceException, ValidationException;
  /**
   * Deletion by Id declares KeyNotFoundException alongside PersistenceException, rather than
   * ValidationException.
   */
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException;
  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;

  public static final class Default
  {
    public static CourseDbPersister getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (CourseDbPersister)pm.getPersister(TYPE);
    }
  }
}

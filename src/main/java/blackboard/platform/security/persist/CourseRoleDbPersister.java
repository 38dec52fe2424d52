/*
 * Declares the persister that saves and deletes CourseRole records, with each operation offered
 * with and without a Connection. Default.getInstance returns the implementation the database
 * persistence manager has registered under TYPE.
 */
package blackboard.platform.security.persist;

import blackboard.data.ValidationException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.security.CourseRole;

import java.sql.Connection;

public interface CourseRoleDbPersister extends Persister
{
  public static final String TYPE = "CourseRoleDbPersister";

  public void persist(CourseRole target)
    throws ValidationException, PersistenceException;

  public void persist(CourseRole target, Connection con)
    throws ValidationException, PersistenceException;

  /**
   * Declares KeyNotFoundException as well as PersistenceException, unlike persist, which declares
   * ValidationException instead.
   */
  public void deleteById(Id id)
    throws KeyNotFoundException, PersistenceException;

  public void deleteById(Id id, Connection con)
    throws KeyNotFoundException, PersistenceException;

  public static final class Default
  {
    public static CourseRoleDbPersister getInstance()
      throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // The cast assumes the object registered under TYPE implements this interface.
      return (CourseRoleDbPersister)pm.getPersister(TYPE);
    }
  }
}

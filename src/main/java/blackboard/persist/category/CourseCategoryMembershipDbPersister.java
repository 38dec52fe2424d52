package blackboard.persist.category;

import blackboard.data.ValidationException;
import blackboard.data.category.CourseCategoryMembership;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;

/**
 * Persister for course-to-category memberships. Unlike the category persisters, this interface
 * declares no Default factory, so callers must obtain the implementation from the persistence
 * manager themselves using TYPE.
 */
public interface CourseCategoryMembershipDbPersister extends Persister
{
  /**
   * An unique type identifier for the DbPersister.
   */
  final static String TYPE = "CourseCategoryMembershipDbPersister";
    
  /**
   * Persists the specified CourseCategoryMembership object to the database.
   * @param m The object to be persisted.
   */
  public void persist(CourseCategoryMembership m)
    throws ValidationException, PersistenceException;

  /**
   * Persists the specified CourseCategoryMembership object to the database.
   * @param m The object to be persisted.
   */
  public void persist(CourseCategoryMembership m, Connection connection)
    throws ValidationException, PersistenceException;

  /**
   * Deletes the specified CourseCategoryMembership object.
   * @param m The id of the object to be deleted.
   */
  public void deleteById(Id m)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Deletes the specified CourseCategoryMembership object.
   * @param me The id of the object to be deleted.
   */
  public void deleteById(Id me, Connection connection)
    throws KeyNotFoundException, PersistenceException;
  public void deleteByBatchUID(String batchUid)
    throws KeyNotFoundException, PersistenceException;


  public final static class Default
  {
    public static CourseCategoryMembershipDbPersister getInstance()
      throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (CourseCategoryMembershipDbPersister)pm.getPersister(TYPE);
    }
  }
}

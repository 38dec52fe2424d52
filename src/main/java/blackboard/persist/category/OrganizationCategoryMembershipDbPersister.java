package blackboard.persist.category;

import blackboard.data.ValidationException;
import blackboard.data.category.OrganizationCategoryMembership;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;

/**
 * Persister for organization-to-category memberships. Like its course counterpart, it has no
 * Default factory, so callers look it up by TYPE.
 */
public interface OrganizationCategoryMembershipDbPersister extends Persister
{
  /**
   * An unique type identifier for the DbPersister.
   */
  final static String TYPE = "OrganizationCategoryMembershipDbPersister";
    
  /**
   * Persists the specified OrganizationCategoryMembership object to the database.
   * @param m The object to be persisted.
   */
  public void persist(OrganizationCategoryMembership m)
    throws ValidationException, PersistenceException;

  /**
   * Persists the specified OrganizationCategoryMembership object to the database.
   * @param m The object to be persisted.
   */
  public void persist(OrganizationCategoryMembership m, Connection connection)
    throws ValidationException, PersistenceException;

  /**
   * Deletes the specified OrganizationCategoryMembership object.
   * @param m The id of the object to be deleted.
   */
  public void deleteById(Id m)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Deletes the specified OrganizationCategoryMembership object.
   * @param me The id of the object to be deleted.
   */
  public void deleteById(Id me, Connection connection)
    throws KeyNotFoundException, PersistenceException;
  public void deleteByBatchUID(String batchUid)
    throws KeyNotFoundException, PersistenceException;


  public final static class Default
  {
    public static OrganizationCategoryMembershipDbPersister getInstance()
      throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (OrganizationCategoryMembershipDbPersister)pm.getPersister(TYPE);
    }
  }
}

package blackboard.persist.rubric;

import blackboard.data.ValidationException;
import blackboard.data.rubric.AssociationEntity;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;

/**
 * Interface for a persistence persister that handles persisting of AssociationEntity to the database
 */
public interface AssociationEntityDbPersister extends Persister
{
  /**
   * The default implementation of the association entity persister.
   */
  public final static class Default
  {
    /**
     * A singleton convenience method to get the database persister for the AssociationEntity data
     * type.
     * <p>
     * Use: AssociationEntityDbPersister persister = AssociationEntityDbPersister.Default.getInstance();
     * 
     * @return A AssociationEntityDbPersister instance.
     */
    public static AssociationEntityDbPersister getInstance() throws PersistenceException
    {
      // The persister is looked up by TYPE rather than constructed here, so callers share whatever
      // instance the persistence manager hands out for this key; the cast assumes that instance
      // implements this interface.
      return (AssociationEntityDbPersister)PersistenceServiceFactory.getInstance().getDbPersistenceManager()
          .getPersister(TYPE);
    }
  }

  /**
   * Factory string representing this interface to the persistence manager.
   */
  public static final String TYPE = "AssociationEntityDbPersister";

  /**
   * Delete the AssociationEntity by it's id
   * 
   * @param id The id to delete
   * @throws KeyNotFoundException if the id isn't found.
   * @throws PersistenceException
   */
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException;

  /**
   * Delete the AssociationEntity by it's id
   * This method uses the passed in connection.
   * 
   * @param id The id to delete
   * @param connection Database Connection (java.sql.Connection)
   * @throws KeyNotFoundException if the id isn't found.
   * @throws PersistenceException
   */
  public void deleteById(Id id, Connection connection)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Delete the AssociationEntity by it's entity object id
   * 
   * @param id
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public void deleteByEntityObjectId(Id id) throws KeyNotFoundException, PersistenceException;

  /**
   * Delete the AssociationEntity by it's entity object id.
   * This method uses the passed in connection.
   * 
   * @param id
   * @param connection Database Connection (java.sql.Connection)
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public void deleteByEntityObjectId(Id id, Connection connection)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Persist the object
   *
   * @param obj
   * @throws ValidationException
   * @throws PersistenceException
   */
  public void persist(AssociationEntity obj) throws ValidationException, PersistenceException;

  /**
   * Persist the object
   *
   * This method uses the passed in connection.
   * 
   * @param obj The AsociationEntity to persist
   * @param connection Database Connection (java.sql.Connection)
   * @throws ValidationException
   * @throws PersistenceException
   */
  public void persist(AssociationEntity obj, Connection connection)
      throws ValidationException, PersistenceException;
}

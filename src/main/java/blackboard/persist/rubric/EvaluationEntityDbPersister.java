package blackboard.persist.rubric;

import blackboard.data.ValidationException;
import blackboard.data.rubric.EvaluationEntity;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;

/**
 * Interface for a persistence persister that handles persisting of EvaluationEntity to the database
 */
public interface EvaluationEntityDbPersister extends Persister
{
  /**
   * The default implementation of the evaluation entity persister.
   */
  public final static class Default
  {
    /**
     * A singleton convenience method to get the database persister for the EvaluationEntity data type.
     * 
     * Use: EvaluationEntityDbPersister persister = EvaluationEntityDbPersister.Default.getInstance();
     * 
     * @return A EvaluationEntityDbPersister instance.
     */
    public static EvaluationEntityDbPersister getInstance() throws PersistenceException
    {
      // Looked up by TYPE from the persistence manager; the cast assumes the instance registered
      // under that key implements this interface.
      return (EvaluationEntityDbPersister)PersistenceServiceFactory.getInstance().getDbPersistenceManager()
          .getPersister(TYPE);
    }
  }

  /**
   * Factory string representing this interface to the persistence manager.
   */
  public static final String TYPE = "EvaluationEntityDbPersister";

  /**
   * Delete the EvaluationEntity by it's id
   * 
   * @param id The id to delete
   * @throws KeyNotFoundException if the id isn't found.
   * @throws PersistenceException
   */
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException;

  /**
   * Delete the EvaluationEntity by it's id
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
   * Delete the EvaluationEntity by it's entity object id
   * 
   * @param id
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public void deleteByEntityObjectId(Id id) throws KeyNotFoundException, PersistenceException;

  /**
   * Delete the EvaluationEntity by it's entity object id.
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
  public void persist(EvaluationEntity obj) throws ValidationException, PersistenceException;

  /**
   * Persist the object
   * This method uses the passed in connection.
   * 
   * @param obj The EvaluationEntity to persist
   * @param connection Database Connection (java.sql.Connection)
   * @throws ValidationException
   * @throws PersistenceException
   */
  public void persist(EvaluationEntity obj, Connection connection)
      throws ValidationException, PersistenceException;
}

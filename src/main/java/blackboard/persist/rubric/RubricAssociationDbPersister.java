package blackboard.persist.rubric;

import blackboard.data.ValidationException;
import blackboard.data.rubric.RubricAssociation;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;

/**
 * Interface for a persistence persister that handles persisting of RubricAssociation to the
 * database.
 */
public interface RubricAssociationDbPersister extends Persister
{
  /**
   * The default implementation of the rubric association persister.
   */
  public final static class Default
  {
    /**
     * A singleton convenience method to get the database persister for the Rubric Association data
     * type.
     * <p/>
     * Use: RubricAssociationDbPersister persister = RubricAssociationDbPersister.Default.getInstance();
     * 
     * @return A RubricAssociationDbPersister instance.
     */
    public static RubricAssociationDbPersister getInstance() throws PersistenceException
    {
      // Looked up by TYPE; the cast assumes the persister registered under that key implements
      // this interface.
      return (RubricAssociationDbPersister)PersistenceServiceFactory.getInstance().getDbPersistenceManager()
          .getPersister(TYPE);
    }
  }

  /**
   * Factory string representing this interface to the persistence manager.
   */
  public static final String TYPE = "RubricAssociationDbPersister";

  /**
   * Delete the RubricAssociation by the rubric association id
   * 
   * @param id Id to delete
   * @throws KeyNotFoundException if the id isn't found.
   * @throws PersistenceException
   */
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException;

  /**
   * Delete the RubricAssociation by the rubric association id.
   * This method uses the passed in connection.
   * 
   * @param id Id to delete
   * @param connection Database Connection (java.sql.Connection)
   * @throws KeyNotFoundException if the id isn't found.
   * @throws PersistenceException
   */
  public void deleteById(Id id, Connection connection)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Delete the RubricAssociation by rubric id and association entity id (i.e. portfolio id, evidenae 
   * area id, evidence slot id)
   * 
   * @param rubricId rubric id to delete
   * @param associationEntityId association entity id to delete
   * @throws KeyNotFoundException if the id isn't found.
   * @throws PersistenceException
   */
  public void deleteByRubricIdAndAssociationEntityId(Id rubricId, Id associationEntityId)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Delete the RubricAssociation by rubric id and association entity id (i.e. portfolio id, evidenae 
   * area id, evidence slot id).
   * This method uses the passed in connection.
   * 
   * @param rubricId rubric id to delete
   * @param associationEntityId association entity id to delete
   * @param connection Database Connection (java.sql.Connection)
   * @throws KeyNotFoundException if the id isn't found.
   * @throws PersistenceException
   */
  public void deleteByRubricIdAndAssociationEntityId(Id rubricId, Id associationEntityId, Connection connection)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Delete the RubricAssociation by the association entity object's primary key.
   * 
   * @param associationEntityId association entity id to delete
   * @throws KeyNotFoundException if the id isn't found.
   * @throws PersistenceException
   */
  public void deleteByAssociationEntityId(Id associationEntityId)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Delete the RubricAssociation by the association entity object's primary key
   * This method uses the passed in connection.
   * 
   * @param associationEntityId association entity id to delete
   * @param connection Database Connection (java.sql.Connection)
   * @throws KeyNotFoundException if the id isn't found.
   * @throws PersistenceException
   */
  public void deleteByAssociationEntityId(Id associationEntityId, Connection connection)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Persist the object.
   * 
   * @param obj rubric associtaion to persist
   * @throws ValidationException
   * @throws PersistenceException
   */
  public void persist(RubricAssociation obj) throws ValidationException, PersistenceException;

  /**
   * Persist the object.
   * This method uses the passed in connection.
   * 
   * @param obj rubric associtaion to persist
   * @param connection Database Connection (java.sql.Connection)
   * @throws ValidationException
   * @throws PersistenceException
   */
  public void persist(RubricAssociation obj, Connection connection)
      throws ValidationException, PersistenceException;

  /**
   * Update the subAssocId of the RubricAssociation given by the rubric association id
   * 
   * @param id id of RubricAssociation object to update
   * @param subAssocId new subAssocId value
   * @throws KeyNotFoundException if the id isn't found.
   * @throws PersistenceException
   */
  public void updateSubAssocId(Id id, Id subAssocId) throws KeyNotFoundException, PersistenceException;

  /**
   * Update the subAssocId of the RubricAssociation given by the rubric association id.
   * This method uses the passed in connection.
   * 
   * @param id id of RubricAssociation object to update
   * @param subAssocId new subAssocId value
   * @param connection Database Connection (java.sql.Connection)
   * @throws KeyNotFoundException if the id isn't found.
   * @throws PersistenceException
   */
  public void updateSubAssocId(Id id, Id subAssocId, Connection connection)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Update the rubricVisible flag of the RubricAssociation given by the rubric association id
   * 
   * @param id id of RubricAssociation object to update
   * @param visible new value for the rubric visiblity
   * @throws KeyNotFoundException if the id isn't found.
   * @throws PersistenceException
   */
  public void updateRubricVisible(Id id, boolean visible) throws KeyNotFoundException, PersistenceException;

  /**
   * Update the rubricVisible flag of the RubricAssociation given by the rubric association id
   * This method uses the passed in connection.
   * 
   * @param id id of RubricAssociation object to update
   * @param visible new value for the rubric visiblity
   * @param connection Database Connection (java.sql.Connection)
   * @throws KeyNotFoundException if the id isn't found.
   * @throws PersistenceException
   */
  public void updateRubricVisible(Id id, boolean visible, Connection connection)
      throws KeyNotFoundException, PersistenceException;
}

package blackboard.persist.rubric;

import blackboard.data.ValidationException;
import blackboard.data.rubric.RubricRow;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;

/**
 * Persists changes to the <code>RubricRow</code> database tables.
 */
public interface RubricRowDbPersister extends Persister
{
   /**
    * Alias used to look up the persister in the <code>DbPersistenceManager</code>.
    */
   static final public String TYPE = "RubricRowDbPersister";

   /**
    * Deletes a rubric row from the database.
    *
    * @param id The id of the rubric row to delete.
    * @throws KeyNotFoundException Requested rubric row was not found.
    * @throws PersistenceException Error occurred during database or persistence operations.
    */
   void deleteById(Id id)  throws KeyNotFoundException, PersistenceException;

   /**
    * Deletes a rubric row from the database.
    *
    * @param id The id of the rubric row to delete.
    * @param con Database connection to use.
    * @throws KeyNotFoundException Requested rubric row was not found.
    * @throws PersistenceException Error occurred during database or persistence operations.
    */
   void deleteById(Id id, Connection con)  throws KeyNotFoundException, PersistenceException;

   /**
    * Deletes all rows associated with a rubric.
    *
    * @param rubricId The id of the rubric.
    * @throws KeyNotFoundException Requested rubric row was not found.
    * @throws PersistenceException Error occurred during database or persistence operations.
    */
   void deleteAllByRubricId(Id rubricId)  throws KeyNotFoundException, PersistenceException;

   /**
    * Deletes all rows associated with a rubric.
    *
    * @param rubricId The id of the rubric.
    * @param con Database connection to use.
    * @throws KeyNotFoundException Requested rubric row was not found.
    * @throws PersistenceException Error occurred during database or persistence operations.
    */
   void deleteAllByRubricId(Id rubricId, Connection con)  throws KeyNotFoundException, PersistenceException;

   /**
    * Stores the provided rubric row in the database. If the row already exists in the database
    * it will be overwritten.
    *
    * @param row The row to save in the database.
    * @throws ValidationException Data being saved has failed validation.
    * @throws PersistenceException Error occurred during database or persistence operations.
    */
   void persist(RubricRow row) throws ValidationException, PersistenceException;

   /**
    * Stores the provided rubric row in the database. If the row already exists in the database
    * it will be overwritten.
    *
    * @param row The row to save in the database.
    * @param con Database connection to use.
    * @throws ValidationException Data being saved has failed validation
    * @throws PersistenceException Error occurred during database or persistence operations.
    */
   void persist(RubricRow row, Connection con) throws ValidationException, PersistenceException;

   /**
    * Provides static access to the default persister
    */
   public static final class Default
   {
       /**
        * Resolves the persister by its TYPE alias; the registered persister must implement
        * RubricRowDbPersister.
        */
       public static RubricRowDbPersister getInstance() throws PersistenceException
       {
           return (RubricRowDbPersister)PersistenceServiceFactory.getInstance().getDbPersistenceManager().getPersister(TYPE);
       }
   }
}

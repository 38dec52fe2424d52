package blackboard.persist.rubric;

import blackboard.data.rubric.RubricRow;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;
import java.util.List;

/**
 * Retrieves RubricRow objects from the database.
 *
 */
public interface RubricRowDbLoader extends Loader
{
   /**
    * Alias used to look up the loader in the <code>DbPersistenceManager</code>.
    */
   static final public String TYPE = "RubricRowDbLoader";

   /**
    * Retrieves a specific rubric row from the database.
    *
    * @param id The id of the rubric row to retrieve.
    *
    * @return A RubricRow object representing the requested rubric row.
    * @throws KeyNotFoundException Requested rubric row was not found.
    * @throws PersistenceException Error occurred during database or persistence operations.
    */
   RubricRow loadById(Id id)  throws KeyNotFoundException, PersistenceException;

   /**
    * Retrieves a specific rubric row from the database.
    *
    * @param id The id of the rubric row to retrieve.
    * @param con Database connection to use.
    *
    * @return A RubricRow object representing the requested rubric row.
    * @throws KeyNotFoundException Requested rubric row was not found.
    * @throws PersistenceException Error occurred during database or persistence operations.
    */
   RubricRow loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;

   /**
    * Retrieves a list of rubric rows from the database based on their parent rubric id.
    *
    * @param rubricId The id of the rubric used to retrieve the child rows.
    *
    * @return A list of rows for the rubric.
    * @throws KeyNotFoundException Requested rubric row was not found.
    * @throws PersistenceException Error occurred during database or persistence operations.
    */
   List<RubricRow> loadAllByRubricId(Id rubricId) throws KeyNotFoundException, PersistenceException;

   /**
    * Retrieves a list of rubric rows from the database based on their parent rubric id.
    *
    * @param rubricId The id of the rubric used to retrieve the child rows.
    * @param con Database connection to use.
    *
    * @return A list of rows for the rubric.
    * @throws KeyNotFoundException Requested rubric row was not found.
    * @throws PersistenceException Error occurred during database or persistence operations.
    */
   List<RubricRow> loadAllByRubricId(Id rubricId, Connection con) throws KeyNotFoundException, PersistenceException;

   /**
    * Provides static access to the default loader
    */
   public static final class Default
   {
       /**
        * Resolves the loader by its TYPE alias; the registered loader must implement
        * RubricRowDbLoader.
        */
       public static RubricRowDbLoader getInstance() throws PersistenceException
       {
           return (RubricRowDbLoader)PersistenceServiceFactory.getInstance().getDbPersistenceManager().getLoader(TYPE);
       }
   }
}

package blackboard.persist.rubric;

import blackboard.data.rubric.RubricCell;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;
import java.util.List;

/**
 * Interface for a persistence loader that handles loading of RubricCell from the database. Fetches
 * the fully populated object.
 *
 */
public interface RubricCellDbLoader
    extends Loader
{
  /**
   * The default implementation of the cell loader.
   *
   */
  public final static class Default
  {
    /**
     * A singleton convenience method to get the database loader for the Rubric Cell data type.
     * 
     * Use: RubricCellDbLoader loader = RubricCellDbLoader.Default.getInstance();
     * 
     * @return A RubricCellDbLoader instance.
     */
    public static RubricCellDbLoader getInstance() throws PersistenceException
    {
      // Looked up by TYPE; the cast assumes the loader registered under that key implements this
      // interface.
      return (RubricCellDbLoader)PersistenceServiceFactory.getInstance().getDbPersistenceManager()
          .getLoader(TYPE);
    }
  }

  /**
   * Factory string representing this interface to the persistence manager.
   */
  public static final String TYPE = "RubricCellDbLoader";

  /**
   * Load the rubric cell by it's Id
   * 
   * @param id The object's identifier
   * @return RubricCell
   * @throws KeyNotFoundException Thrown if no such object
   * @throws PersistenceException
   */
  public RubricCell loadById(Id id) throws KeyNotFoundException, PersistenceException;

  /**
   * Load the rubric cell by it's Id.
   * This method uses the passed in connection.
   * 
   * @param id The object's identifier
   * @param connection Database Connection (java.sql.Connection)
   * @return RubricCell
   * @throws KeyNotFoundException Thrown if no such object
   * @throws PersistenceException
   */
  public RubricCell loadById(Id id, Connection connection)
      throws KeyNotFoundException, PersistenceException;
      
  /**
   * Load a List of Rubric Cell objects by Rubric Id.
   * 
   * @param rubricId The rubric id value used to find all Rubric Cell objects.
   * @return List<RubricCell> List of objects for the given rubric id.
   * @throws KeyNotFoundException Thrown if no such object
   * @throws PersistenceException
   */
  public List<RubricCell> loadAllByRubricId(Id rubricId)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Load a List of Rubric Cell objects by Rubric Id.
   * This method uses the passed in connection.
   * 
   * @param rubricId The rubric id value used to find all Rubric Cell objects.
   * @param connection Database Connection (java.sql.Connection)
   * @return List<RubricCell> List of objects for the given rubric id.
   * @throws KeyNotFoundException Thrown if no such object
   * @throws PersistenceException
   */
  public List<RubricCell> loadAllByRubricId(Id rubricId, Connection connection)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Load a List of Rubric Cell objects by Rubric Row Id.
   * 
   * @param rubricRowId The rubric row id value used to find all Rubric Cell objects.
   * @return List<RubricCell> List of objects for the given rubric row id.
   * @throws KeyNotFoundException Thrown if no such object
   * @throws PersistenceException
   */
  public List<RubricCell> loadAllByRubricRowId(Id rubricRowId)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Load a List of Rubric Cell objects by Rubric Row Id.
   * This method uses the passed in connection.
   * 
   * @param rubricRowId The rubric row id value used to find all Rubric Cell objects.
   * @param connection Database Connection (java.sql.Connection)
   * @return List<RubricCell> List of objects for the given rubric row id.
   * @throws KeyNotFoundException Thrown if no such object
   * @throws PersistenceException
   */
  public List<RubricCell> loadAllByRubricRowId(Id rubricRowId, Connection connection)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Load a List of Rubric Cell objects by Rubric column Id.
   * 
   * @param rubricColumnId The rubric column id value used to find all Rubric Cell objects.
   * @return List<RubricCell> List of objects for the given rubric column id.
   * @throws KeyNotFoundException Thrown if no such object
   * @throws PersistenceException
   */
  public List<RubricCell> loadAllByRubricColumnId(Id rubricColumnId)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Load a List of Rubric Cell objects by Rubric column Id.
   * This method uses the passed in connection.
   * 
   * @param rubricColumnId The rubric column id value used to find all Rubric Cell objects.
   * @param connection Database Connection (java.sql.Connection)
   * @return List<RubricCell> List of objects for the given rubric column id.
   * @throws KeyNotFoundException Thrown if no such object
   * @throws PersistenceException
   */
  public List<RubricCell> loadAllByRubricColumnId(Id rubricColumnId, Connection connection)
      throws KeyNotFoundException, PersistenceException;
}

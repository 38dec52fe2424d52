/*
 * Declares the database loader contract for rubric columns: load one column by id, or all columns
 * under a rubric id. Each form also comes with a caller-supplied JDBC Connection.
 * Default.getInstance fetches the registered loader from the database persistence manager.
 */
package blackboard.persist.rubric;

import blackboard.data.rubric.RubricColumn;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;
import java.util.List;

/**
 * RubricColumnDbLoader for loading a RubricColumn
 */
public interface RubricColumnDbLoader extends Loader
{
  String TYPE = "RubricColumnDbLoader";

  RubricColumn loadById(Id id) throws KeyNotFoundException, PersistenceException;

  RubricColumn loadById(Id id, Connection conn) throws KeyNotFoundException, PersistenceException;

  List<RubricColumn> loadAllByRubricId(Id rubricId) throws KeyNotFoundException, PersistenceException;

  List<RubricColumn> loadAllByRubricId(Id rubricId, Connection conn) throws KeyNotFoundException, PersistenceException;

  final static class Default
  {
    public static RubricColumnDbLoader getInstance() throws PersistenceException
    {
      // Throws ClassCastException if the object registered under TYPE is not a
      // RubricColumnDbLoader.
      return (RubricColumnDbLoader)PersistenceServiceFactory.getInstance().getDbPersistenceManager().getLoader(RubricColumnDbLoader.TYPE);
    }
  }
}

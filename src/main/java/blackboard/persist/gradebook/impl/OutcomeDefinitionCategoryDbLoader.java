/*
 * Declares lookups of OutcomeDefinitionCategory records and an isInUse check, each with a JDBC
 * Connection overload. A category can be loaded by Id or by course Id and title, or as a List by
 * course Id. A nested Default holder fetches the implementation registered under TYPE.
 */
package blackboard.persist.gradebook.impl;

import blackboard.data.gradebook.impl.OutcomeDefinitionCategory;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;
import java.util.List;

public interface OutcomeDefinitionCategoryDbLoader extends Loader
{
  public static final String TYPE = "OutcomeDefinitionCategoryDbLoader";

  public static final class Default
  {
    public static OutcomeDefinitionCategoryDbLoader getInstance() throws PersistenceException
    {
      // The cast fails if the loader under TYPE is of another type.
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (OutcomeDefinitionCategoryDbLoader) pm.getLoader(TYPE);
    }
  }

  public OutcomeDefinitionCategory loadById(Id id) throws KeyNotFoundException, PersistenceException;
  public OutcomeDefinitionCategory loadById(Id id, Connection conn) throws KeyNotFoundException, PersistenceException;
  /**
   * A course Id plus a title yields one category, not a List.
   */
  public OutcomeDefinitionCategory loadByCourseIdAndTitle(Id courseId, String title) throws KeyNotFoundException, PersistenceException;
  public OutcomeDefinitionCategory loadByCourseIdAndTitle(Id courseId, String title, Connection conn) throws KeyNotFoundException, PersistenceException;
  public List<OutcomeDefinitionCategory> loadByCourseId(Id courseId) throws KeyNotFoundException, PersistenceException;
  public List<OutcomeDefinitionCategory> loadByCourseId(Id courseId, Connection conn) throws KeyNotFoundException, PersistenceException;
  /**
   * Returns a boolean for a category Id and also declares KeyNotFoundException; what counts as in
   * use is decided by the implementation.
   */
  public boolean isInUse(Id categoryId) throws KeyNotFoundException, PersistenceException;
  public boolean isInUse(Id categoryId, Connection conn) throws KeyNotFoundException, PersistenceException;
}

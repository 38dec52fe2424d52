/*
 * Declares lookups of OutcomeDefinitionScale records and an isInUse check by scale Id, each with a
 * JDBC Connection overload. A scale can be loaded by Id or by course Id and title, or as a List by
 * course Id. A nested Default holder fetches the implementation registered under TYPE.
 */
package blackboard.persist.gradebook.impl;

import blackboard.data.gradebook.impl.OutcomeDefinitionScale;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;
import java.util.List;

public interface OutcomeDefinitionScaleDbLoader extends Loader
{
  public static final String TYPE = "OutcomeDefinitionScaleDbLoader";

  public static final class Default
  {
    public static OutcomeDefinitionScaleDbLoader getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // The cast fails if the loader under TYPE is of another type.
      return (OutcomeDefinitionScaleDbLoader) pm.getLoader(TYPE);
    }
  }

  public OutcomeDefinitionScale loadById(Id id) throws KeyNotFoundException, PersistenceException;
  public OutcomeDefinitionScale loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * A course Id plus a title yields one scale, not a List.
   */
  public OutcomeDefinitionScale loadByCourseIdAndTitle(Id courseId, String title) throws KeyNotFoundException, PersistenceException;
  public OutcomeDefinitionScale loadByCourseIdAndTitle(Id courseId, String title, Connection con) throws KeyNotFoundException, PersistenceException;
  public List<OutcomeDefinitionScale> loadByCourseId(Id courseId) throws KeyNotFoundException, PersistenceException;
  public List<OutcomeDefinitionScale> loadByCourseId(Id courseId, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * Returns a boolean for a scale Id and also declares KeyNotFoundException; what counts as in use
   * is decided by the implementation.
   */
  public boolean isInUse(Id scaleId) throws KeyNotFoundException, PersistenceException;
  public boolean isInUse(Id scaleId, Connection con) throws KeyNotFoundException, PersistenceException;
}

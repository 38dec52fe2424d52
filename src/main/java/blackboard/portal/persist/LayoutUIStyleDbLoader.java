/*
 * Declares the lookups for LayoutUIStyle records, by a UI style string, by Id, or all at once.
 * Default.getInstance obtains the loader registered under TYPE. Each query has an overload that
 * takes a caller-supplied Connection.
 */
package blackboard.portal.persist;

import blackboard.base.BbList;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.portal.data.LayoutUIStyle;

import java.sql.Connection;

public interface LayoutUIStyleDbLoader extends Loader
{
  public static final String TYPE = "LayoutUIStyleDbLoader";

  public static final class Default
  {
    public static LayoutUIStyleDbLoader getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (LayoutUIStyleDbLoader) pm.getLoader(TYPE);
    }
  }

  /**
   * The key is a String, not an Id, despite its name ending in Id.
   */
  public LayoutUIStyle loadByUIStyle(String uiStyleId) throws KeyNotFoundException, PersistenceException;
  public LayoutUIStyle loadByUIStyle(String uiStyleId, Connection connection) throws KeyNotFoundException, PersistenceException;
  public LayoutUIStyle loadById(Id id) throws KeyNotFoundException, PersistenceException;
  public LayoutUIStyle loadById(Id id, Connection connection) throws KeyNotFoundException, PersistenceException;
  /**
   * Returns a raw BbList with no element type, so callers must cast each element to LayoutUIStyle
   * themselves.
   */
  public BbList loadAll() throws KeyNotFoundException, PersistenceException;
  public BbList loadAll(Connection connection) throws KeyNotFoundException, PersistenceException;
}

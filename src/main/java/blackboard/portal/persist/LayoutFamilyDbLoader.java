/*
 * Declares the lookups for LayoutFamily records, either by the family's own Id or by the Id of a
 * tab. Default.getInstance obtains the loader registered under TYPE, and both queries have a
 * Connection-taking overload.
 */
package blackboard.portal.persist;

import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.portal.data.LayoutFamily;

import java.sql.Connection;

public interface LayoutFamilyDbLoader extends Loader
{
  public static final String TYPE = "LayoutFamilyDbLoader";

  public static final class Default
  {
    public static LayoutFamilyDbLoader getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (LayoutFamilyDbLoader) pm.getLoader(TYPE);
    }
  }

  public LayoutFamily loadById(Id id) throws KeyNotFoundException, PersistenceException;
  public LayoutFamily loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * The parameter is named id, but it takes a tab Id; passing a family Id still compiles.
   */
  public LayoutFamily loadByTabId(Id id) throws KeyNotFoundException, PersistenceException;
  public LayoutFamily loadByTabId(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
}

/*
 * Declares the queries for LayoutFamilyRequiredModule records, either one by Id or all of those
 * linked to a layout family. Default.getInstance fetches the loader registered under TYPE.
 */
package blackboard.portal.persist;

import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.portal.data.LayoutFamilyRequiredModule;

import java.sql.Connection;
import java.util.List;

public interface LayoutFamilyRequiredModuleDbLoader extends Loader
{
  public static final String TYPE = "LayoutFamilyRequiredModuleDbLoader";

  public static final class Default
  {
    public static LayoutFamilyRequiredModuleDbLoader getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (LayoutFamilyRequiredModuleDbLoader) pm.getLoader(TYPE);
    }
  }

  public LayoutFamilyRequiredModule loadById(Id id) throws KeyNotFoundException, PersistenceException;
  public LayoutFamilyRequiredModule loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * Unlike loadById, this has no overload that takes a Connection, so it cannot join a caller's
   * connection.
   */
  public List<LayoutFamilyRequiredModule> loadByLayoutFamilyId(Id layoutFamilyId) throws KeyNotFoundException, PersistenceException;
}

/*
 * Declares the database persister for ModuleLayout records. It saves an entry, minimizes or
 * maximizes the entry for a module and layout Id pair, and deletes entries either for one layout
 * or for a whole layout family. Every operation has an overload that takes a caller-supplied
 * java.sql.Connection. Default.getInstance fetches the implementation registered under TYPE from
 * the platform's database persistence manager.
 */
package blackboard.portal.persist;

import blackboard.data.ValidationException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.portal.data.ModuleLayout;

import java.sql.Connection;

public interface ModuleLayoutDbPersister extends Persister
{
  public static final String TYPE = "ModuleLayoutDbPersister";

  public static final class Default
  {
    public static ModuleLayoutDbPersister getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (ModuleLayoutDbPersister) pm.getPersister(TYPE);
    }
  }

  public void persist(ModuleLayout target) throws ValidationException, PersistenceException;
  public void persist(ModuleLayout target, Connection con) throws ValidationException, PersistenceException;
  /**
   * The module Id comes first and the layout Id second; swapping them still compiles, since both
   * are Id.
   */
  public void minimizeByModuleIdAndLayoutId(Id mId, Id lId) throws PersistenceException;
  public void minimizeByModuleIdAndLayoutId(Id mId, Id lId, Connection con) throws PersistenceException;
  public void maximizeByModuleIdAndLayoutId(Id mId, Id lId) throws PersistenceException;
  public void maximizeByModuleIdAndLayoutId(Id mId, Id lId, Connection con) throws PersistenceException;
  public void deleteByModuleIdAndLayoutId(Id mId, Id lId) throws PersistenceException;
  public void deleteByModuleIdAndLayoutId(Id mId, Id lId, Connection con) throws PersistenceException;
  /**
   * Only the family-wide delete declares KeyNotFoundException.
   */
  public void deleteByModuleIdAndLayoutFamilyId(Id moduleId, Id layoutFamilyId) throws KeyNotFoundException, PersistenceException;
  public void deleteByModuleIdAndLayoutFamilyId(Id moduleId, Id layoutFamilyId, Connection con) throws KeyNotFoundException, PersistenceException;
}

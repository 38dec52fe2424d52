/*
 * Declares the writes for LayoutFamilyRequiredModule records: persist one, delete one by its Id,
 * or delete the record that ties a given module to a given layout family. Default.getInstance
 * fetches the persister registered under TYPE, and each operation has a Connection overload.
 */
package blackboard.portal.persist;

import blackboard.data.ValidationException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.portal.data.LayoutFamilyRequiredModule;

import java.sql.Connection;

public interface LayoutFamilyRequiredModuleDbPersister extends Persister
{
  public static final String TYPE = "LayoutFamilyRequiredModuleDbPersister";

  public static final class Default
  {
    public static LayoutFamilyRequiredModuleDbPersister getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (LayoutFamilyRequiredModuleDbPersister) pm.getPersister(TYPE);
    }
  }

  public void persist(LayoutFamilyRequiredModule target) throws ValidationException, PersistenceException;
  public void persist(LayoutFamilyRequiredModule target, Connection con) throws ValidationException, PersistenceException;
  /**
   * The deletes here declare only PersistenceException, with no KeyNotFoundException.
   */
  public void deleteById(Id id) throws PersistenceException;
  public void deleteById(Id id, Connection con) throws PersistenceException;
  /**
   * Takes the module Id first and the layout family Id second; both are Id, so swapped arguments
   * still compile.
   */
  public void deleteByModuleIdAndLayoutFamilyId(Id modId, Id lfId) throws PersistenceException;
  public void deleteByModuleIdAndLayoutFamilyId(Id modId, Id lfId, Connection con) throws PersistenceException;
}

/*
 * Saves and deletes module type records through ModuleTypeDbMap. After each change it asks the
 * persistence manager to refresh the "ModuleTypeDbLoader" loader, so the cached lookups in
 * ModuleTypeDbLoaderImpl do not keep serving old rows. Only saving has an overload without a
 * Connection here.
 */
package blackboard.portal.persist.impl;

import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.portal.data.ModuleType;
import blackboard.portal.persist.ModuleTypeDbPersister;

import java.sql.Connection;

/**
 *
 * @see blackboard.portal.persist.impl.ModuleTypeDbMap
 * @see blackboard.portal.persist.impl.ModuleTypeDbLoaderImpl
 */
public class ModuleTypeDbPersisterImpl extends NewBaseDbPersister<ModuleType>
    implements ModuleTypeDbPersister
{

  public void persist(ModuleType target) throws ValidationException, PersistenceException
  {
    persist(target, null);
  }
  public void persist(ModuleType target, Connection con) throws ValidationException, PersistenceException
  {
    super.doPersist(ModuleTypeDbMap.MAP, target, con);
    // The refresh runs only after doPersist returns, so a save that throws leaves the cache
    // untouched.
    notifyCache();
  }
  public void deleteById(Id id, Connection con) throws PersistenceException
  {
    DeleteProcedureQuery query = new DeleteProcedureQuery(ModuleTypeDbMap.MAP);
    query.addParameter("id", id);
    super.runQuery(query, con);
    // Without this refresh, loadAll, loadById and loadByExtRef could still return the deleted type
    // from the cache.
    notifyCache();
  }

  private void notifyCache() throws PersistenceException
  {
    // The string must match the loader name that ModuleTypeDbLoaderImpl uses in its cache keys and
    // its refresh filter.
    _pm.refreshLoader("ModuleTypeDbLoader");
  }
}

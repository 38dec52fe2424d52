/*
 * Saves and deletes BbLocale rows, choosing between an insert through the main map and an update
 * procedure by whether the target already has a valid id. Every change except persistNoNotify ends
 * with notifyCache, so the locale loader is refreshed after the write. A failure before that point
 * throws and skips the refresh.
 */
package blackboard.platform.intl.impl;

import blackboard.data.ValidationException;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.GenericProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.BbLocaleDbPersister;

import java.sql.Connection;

/**
 *
 * Provides query capabilities to persist BbLocale objects.
 * <p>
 */
public class BbLocaleDbPersisterImpl extends NewBaseDbPersister<BbLocale> implements BbLocaleDbPersister
{

  public void persist(BbLocale target) throws PersistenceException, ValidationException
  {
    persist(target, null);
  }

  public void persist(BbLocale target, Connection con) throws PersistenceException, ValidationException
  {
    // An id that the container accepts as valid means the row already exists, so it is updated
    // rather than inserted.
    if (_pm.getContainer().isValidId(target.getId())) {
      update(target, con);
    } else {
      super.doPersist(BbLocaleDbMap.MAP, target, con);
    }
    notifyCache();
  }

  /**
   * Makes the same insert-or-update choice as persist, but always without a caller connection and
   * without refreshing the loader afterwards.
   */
  public void persistNoNotify(BbLocale target) throws PersistenceException, ValidationException
  {
    if (_pm.getContainer().isValidId(target.getId())) {
      update(target, null);
    } else {
      super.doPersist(BbLocaleDbMap.MAP, target, null);
    }

  }

  public void deleteByLocale(String locale) throws KeyNotFoundException, PersistenceException
  {
    deleteByLocale(locale, null);
  }

  public void deleteByLocale(String locale, Connection con) throws KeyNotFoundException, PersistenceException
  {
    DeleteProcedureQuery query = new DeleteProcedureQuery(BbLocaleDbMap.MAP);
    // The id parameter is passed as null and Locale carries the value, so the delete procedure is
    // driven by the locale string rather than the primary key.
    query.addParameter("id", null);
    query.addParameter("Locale", locale);
    super.runQuery(query, con);
    notifyCache();
  }

  private void update(BbLocale target, Connection con) throws PersistenceException
  {
    // The procedure name is the update map's table name with _ud appended, and only the columns in
    // the update map are sent.
    GenericProcedureQuery query = new GenericProcedureQuery(BbLocaleUpdateDbMap.MAP, target, BbLocaleUpdateDbMap.MAP.getTableName() +  "_ud");
    runQuery(query, con);
  }

  private void notifyCache() throws PersistenceException
  {
    _pm.refreshLoader("BbLocaleDbLoader");
  }
}

package blackboard.persist.navigation.impl;

import blackboard.data.ValidationException;
import blackboard.data.navigation.NavigationItem;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.navigation.NavigationItemDbPersister;

import java.sql.Connection;

/**
 * Provides methods for persisting and deleting blackboard.data.navigation.NavigationItem
 *
 */
public class NavigationItemDbPersisterImpl extends NewBaseDbPersister<NavigationItem> implements NavigationItemDbPersister
{

  /**
   * Persists a NavigationItem
   * @param target The NavigationItem to persist to the DB
   * @throws ValidationException If the NavigationItem is not in a valid state
   * @throws PersistenceException If there is a problem interacting with the DB
   */
  public void persist(NavigationItem target) throws ValidationException, PersistenceException
  {
    persist(target, null);
  }
  
  /**
   * Persists a NavigationItem
   * @param target The NavigationItem to persist to the DB
   * @param con Database connection to use
   * @throws ValidationException If the NavigationItem is not in a valid state
   * @throws PersistenceException If there is a problem interacting with the DB
   */
  public void persist(NavigationItem target, Connection con) throws ValidationException, PersistenceException
  {
    // The cache is refreshed only after doPersist returns; if it throws, the loader cache is left
    // as it was.
    super.doPersist(NavigationItemDbMap.MAP, target, con);

    notifyCache();
  }

  /**
   * Removes the specified NavigationItem record from the DB.
   * @param id Primary key ID of the NavigationItem to delete
   * @throws KeyNotFoundException If there is no NavigationItem with the specified PK
   * @throws PersistenceException If there is a problem interacting with the DB
   */
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException
  {
    deleteById(id, null);
  }
  
  /**
   * Removes the specified NavigationItem record from the DB.
   * @param id Primary key ID of the NavigationItem to delete
   * @param con Database connection to use
   * @throws KeyNotFoundException If there is no NavigationItem with the specified PK
   * @throws PersistenceException If there is a problem interacting with the DB
   */
  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    DeleteProcedureQuery query = new DeleteProcedureQuery(NavigationItemDbMap.MAP);
    query.addParameter("id", id);

    // The cache is refreshed only after the delete query succeeds.
    super.runQuery(query, con);
    notifyCache();
  }

  /**
   * Refreshes the NavigationItem loader cache.
   * @throws PersistenceException
   */
  private void notifyCache() throws PersistenceException
  {
    // Clears every cached NavigationItemDbLoader lookup, not only the entries for this item,
    // because list lookups may hold the item too.
    _pm.refreshLoader("NavigationItemDbLoader");
  }

}

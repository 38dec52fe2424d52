/*
 * Saves and deletes navigation application rows through the generic persister and
 * NavigationApplicationDbMap, then asks the persistence manager to refresh the loader named
 * NavigationApplicationDbLoader. Each overload without a Connection passes null to its
 * counterpart.
 */
package blackboard.persist.navigation.impl;

import blackboard.data.ValidationException;
import blackboard.data.navigation.NavigationApplication;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.navigation.NavigationApplicationDbPersister;

import java.sql.Connection;

public class NavigationApplicationDbPersisterImpl extends NewBaseDbPersister<NavigationApplication> implements
                                                                                                   NavigationApplicationDbPersister
{
  /**
   * @see blackboard.persist.navigation.NavigationApplicationDbPersister#persist(blackboard.data.navigation.NavigationApplication)
   */
  public void persist(NavigationApplication target) throws ValidationException, PersistenceException
  {
    persist(target, null);
  }

  /**
   * @see blackboard.persist.navigation.NavigationApplicationDbPersister#persist(blackboard.data.navigation.NavigationApplication,
   *      java.sql.Connection)
   */
  public void persist(NavigationApplication target, Connection con) throws ValidationException, PersistenceException
  {
    // standard persistence...
    super.doPersist(NavigationApplicationDbMap.MAP, target, con);
    // Runs only after doPersist returns, so a failed save throws before the refresh and leaves the
    // cache as it was.
    notifyCache();
  }

  /**
   * @see blackboard.persist.navigation.NavigationApplicationDbPersister#deleteById(blackboard.persist.Id)
   */
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException
  {
    deleteById(id, null);
  }

  /**
   * @see blackboard.persist.navigation.NavigationApplicationDbPersister#deleteById(blackboard.persist.Id,
   *      java.sql.Connection)
   */
  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    // Deletes through the map's delete procedure with the id passed as its id parameter, then
    // refreshes the same way as persist.
    DeleteProcedureQuery query = new DeleteProcedureQuery(NavigationApplicationDbMap.MAP);
    query.addParameter("id", id);
    super.runQuery(query, con);
    notifyCache();
  }

  private void notifyCache() throws PersistenceException
  {
    // The string is the same one the loader builds into every CacheKey and into its refreshCache
    // filter, so changing either side alone breaks that match.
    _pm.refreshLoader("NavigationApplicationDbLoader");

  }

}

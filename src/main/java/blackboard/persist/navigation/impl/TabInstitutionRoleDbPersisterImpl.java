/*
 * Saves and deletes tab-to-institution-role records through the base persister, using the
 * TabInstitutionRoleDbMap mapping for every query. Each method without a Connection passes null to
 * its Connection overload, so the real work sits in one place per operation. Every save or delete
 * then calls notifyCache so the TabInstitutionRoleDbLoader reloads and stops serving rows that
 * were just changed.
 */
package blackboard.persist.navigation.impl;

import blackboard.data.ValidationException;
import blackboard.data.navigation.TabInstitutionRole;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.impl.SimpleDeleteQuery;
import blackboard.persist.navigation.TabInstitutionRoleDbPersister;

import java.sql.Connection;

@Deprecated
public class TabInstitutionRoleDbPersisterImpl extends NewBaseDbPersister<TabInstitutionRole> implements TabInstitutionRoleDbPersister
{

  /* (non-Javadoc)
   * @see blackboard.persist.navigation.TabInstitutionRoleDbPersister#persist(blackboard.data.navigation.TabInstitutionRole)
   */
  public void persist(TabInstitutionRole dbObject) throws ValidationException, PersistenceException
  {
    // Passing null sends both the one-argument and two-argument calls down the same
    // save-and-refresh path.
    this.persist(dbObject, null);
  }

  /* (non-Javadoc)
   * @see blackboard.persist.navigation.TabInstitutionRoleDbPersister#persist(blackboard.data.navigation.TabInstitutionRole, java.sql.Connection)
   */
  public void persist(TabInstitutionRole dbObject, Connection con) throws ValidationException, PersistenceException
  {
    super.doPersist(TabInstitutionRoleDbMap.MAP, dbObject, con);
    // Runs only if doPersist returns normally, so a failed save throws before the loader is
    // refreshed.
    notifyCache();
  }

  public void deleteById(Id id) throws PersistenceException
  {
    this.deleteById(id, null);
  }

  public void deleteById(Id id, Connection con) throws PersistenceException
  {
    // Deleting by id goes through a delete procedure built from the same map, bound through the
    // parameter named "id".
    DeleteProcedureQuery query = new DeleteProcedureQuery(TabInstitutionRoleDbMap.MAP);
    query.addParameter("id", id);
    super.runQuery(query, con);
    notifyCache();
  }
  
  @Deprecated
  public void deleteByTabIdAndInstitutionRole(Id tabId, User.InstRole instRole)
      throws PersistenceException
  {
    deleteByTabIdAndInstitutionRole(tabId, instRole, null);
  }

  @Deprecated
  public void deleteByTabIdAndInstitutionRole(Id tabId, User.InstRole instRole, Connection con)
      throws PersistenceException
  {
    SimpleDeleteQuery query = new SimpleDeleteQuery(TabInstitutionRoleDbMap.MAP);
    query.addWhere("TabId",  tabId);
    // The institution role is turned into a portal role id, so this matches the same PortalRoleId
    // column that deleteByTabIdAndPortalRoleId filters on.
    query.addWhere("PortalRoleId", User.InstRole.mapToPortalRoleId(instRole));
    super.runQuery(query, con);
    notifyCache();
  }
  
  /* (non-Javadoc)
   * @see blackboard.persist.navigation.TabInstitutionRoleDbPersister#deleteByTabIdAndPortalRoleId(blackboard.persist.Id, blackboard.persist.Id)
   */
  public void deleteByTabIdAndPortalRoleId(Id tabId, Id portalRoleId)
      throws PersistenceException
  {
    deleteByTabIdAndPortalRoleId(tabId, portalRoleId, null);
  }
  
  /* (non-Javadoc)
   * @see blackboard.persist.navigation.TabInstitutionRoleDbPersister#deleteByTabIdAndPortalRoleId(blackboard.persist.Id, blackboard.persist.Id, java.sql.Connection)
   */
  public void deleteByTabIdAndPortalRoleId(Id tabId, Id portalRoleId, Connection con)
      throws PersistenceException
  {
    SimpleDeleteQuery query = new SimpleDeleteQuery(TabInstitutionRoleDbMap.MAP);
    query.addWhere("TabId",  tabId);
    query.addWhere("PortalRoleId", portalRoleId);
    super.runQuery(query, con);
    notifyCache();
  }
  
  /**
   * Refreshes the tab institution role loader after a change.
   */
  private void notifyCache() throws PersistenceException
  {
    // The string must match the name the loader is registered under, or the refresh will not reach
    // the cached rows.
    _pm.refreshLoader("TabInstitutionRoleDbLoader");
  }
}

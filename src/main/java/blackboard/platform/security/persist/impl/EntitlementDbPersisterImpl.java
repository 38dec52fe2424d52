/*
 * Saves and deletes Entitlement rows, and after each change that returns normally it asks the
 * persistence manager to refresh the entitlement loader. init must run first, because it sets the
 * delete permission that deleteById checks. Saving goes through this class's own map, which also
 * writes plugins_pk1, while deleting runs the delete procedure of EntitlementDbMap with only the
 * id.
 */
package blackboard.platform.security.persist.impl;

import blackboard.base.AppVersion;
import blackboard.data.ValidationException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistPermission;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.platform.plugin.PlugIn;
import blackboard.platform.security.Entitlement;
import blackboard.platform.security.SecurityUtil;
import blackboard.platform.security.persist.EntitlementDbPersister;

import java.sql.Connection;

/**
 * Writes entitlements, with the plug-in that brought them, and refreshes the entitlement loader
 * after each change.
 */
public class EntitlementDbPersisterImpl extends NewBaseDbPersister<Entitlement> implements EntitlementDbPersister
{
  /**
   * EntitlementDbMap with the plugins_pk1 column, which the loader's queries do not select.
   */
  private static final DbObjectMap PERSIST_MAP;

  static
  {
    // ReflectionObjectMap binds each mapping's attribute name to the matching Entitlement
    // property, on the "entitlement" table.
    PERSIST_MAP = new ReflectionObjectMap(Entitlement.class, "entitlement");

    PERSIST_MAP.addMapping(new DbIdMapping("id", Entitlement.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    PERSIST_MAP.addMapping(new DbStringMapping("entitlementUid", "entitlement_uid", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // The plug-in id is an input for both uses, so the plugins_pk1 link is written whenever an
    // entitlement is saved.
    PERSIST_MAP.addMapping(new DbIdMapping("plugInId", PlugIn.DATA_TYPE, "plugins_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
  }

  @Override
  public void init(BbPersistenceManager pm, AppVersion appVersion)
  {
    // The three permissions are assigned here, so _deletePermission is set once init has run;
    // deleteById depends on that.
    _createPermission = new PersistPermission("Entitlement", "create");
    _modifyPermission = new PersistPermission("Entitlement", "modify");
    _deletePermission = new PersistPermission("Entitlement", "delete");
    super.init(pm, appVersion);
  }

  @Override
  public void persist(Entitlement target, Connection con) throws ValidationException, PersistenceException
  {
    // If doPersist throws, notifyCache is skipped and the loader is not refreshed.
    super.doPersist(PERSIST_MAP, target, con);
    notifyCache();
  }

  @Override
  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    // The permission check comes before the query is built or run, so no delete is attempted
    // without the permission.
    SecurityUtil.checkPermission(_deletePermission);
    // Uses EntitlementDbMap.MAP rather than PERSIST_MAP; the delete needs only the id parameter.
    DeleteProcedureQuery query = new DeleteProcedureQuery(EntitlementDbMap.MAP);
    query.addParameter("id", id);

    super.runQuery(query, con);
    notifyCache();
  }

  private void notifyCache() throws PersistenceException
  {
    // Refreshes by the loader's TYPE key; the persister's own type is not involved.
    _pm.refreshLoader(EntitlementDbLoaderImpl.TYPE);
  }
}

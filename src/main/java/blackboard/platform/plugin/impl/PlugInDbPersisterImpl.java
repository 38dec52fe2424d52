package blackboard.platform.plugin.impl;

import blackboard.base.AppVersion;
import blackboard.data.ValidationException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.platform.plugin.PlugIn;
import blackboard.platform.plugin.PlugInDbPersister;

import java.sql.Connection;

public class PlugInDbPersisterImpl extends NewBaseDbPersister<PlugIn> implements PlugInDbPersister
{
  /**
   * Initialize the PlugInDbPersisterImpl. Additionally, initialize Base Permissions.
   *
   * @param pm The persistence manager
   * @param appVersion The application version
   */
  @Override
  public void init(BbPersistenceManager pm, AppVersion appVersion)
  {
    super.init(pm, appVersion);
    initPermissions("Plugin");
  }

  /**
   * @see blackboard.platform.plugin.PlugInDbPersister#persist(blackboard.platform.plugin.PlugIn)
   */
  public void persist(PlugIn target) throws ValidationException, PersistenceException
  {
    persist(target, null);
  }

  /**
   * @see blackboard.platform.plugin.PlugInDbPersister#persist(blackboard.platform.plugin.PlugIn, java.sql.Connection)
   */
  public void persist(PlugIn target, Connection con) throws ValidationException, PersistenceException
  {
    super.doPersist(PlugInDbMap.MAP, target, con);
  }
}

/*
 * Persists report publications through the shared publication mapping, with the create, modify and
 * delete permissions all named "ReportPublication".
 */
package blackboard.platform.reporting.service.impl;

import blackboard.base.AppVersion;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.PersistPermission;
import blackboard.persist.impl.DefaultIdentifiableDbPersister;
import blackboard.platform.reporting.ReportPublication;
import blackboard.platform.reporting.service.ReportPublicationDbPersister;

/**
 Implementation for ReportPublicationDbPersister
 */
public class ReportPublicationDbPersisterImpl
extends DefaultIdentifiableDbPersister<ReportPublication> implements ReportPublicationDbPersister
{
  public ReportPublicationDbPersisterImpl()
  {
    super(ReportPublicationMappingFactory.getMap(), false);
  }

  private static final String permName = "ReportPublication";

  @Override
  public void init(BbPersistenceManager bbPm, AppVersion appVersion)
  {
    // Assigned before delegating to super.init, so the base persister is initialised with these
    // permissions already set.
    _createPermission = new PersistPermission(permName, "create");
    _modifyPermission = new PersistPermission(permName, "modify");
    _deletePermission = new PersistPermission(permName, "delete");
    super.init(bbPm, appVersion);
  }
}

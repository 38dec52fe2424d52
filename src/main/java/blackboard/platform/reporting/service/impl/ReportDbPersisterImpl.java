/*
 * Saves Report objects through the generic identifiable persister using the report mapping, and
 * gives it its create, modify and delete permissions during init.
 */
package blackboard.platform.reporting.service.impl;

import blackboard.base.AppVersion;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.PersistPermission;
import blackboard.persist.impl.DefaultIdentifiableDbPersister;
import blackboard.platform.reporting.Report;
import blackboard.platform.reporting.service.ReportDbPersister;

public class ReportDbPersisterImpl
    extends DefaultIdentifiableDbPersister<Report>
    implements ReportDbPersister
{
  /**
   * One permission name shared by all three permissions set in init, so they differ only by
   * action.
   */
  private static final String permName = "Report";
  /**
   * Default constructor.
   */
  public ReportDbPersisterImpl()
  {
    super(ReportMappingFactory.getMap(), false);
  }

  @Override
  public void init(BbPersistenceManager pm, AppVersion appVersion)
  {
    // Set the permission for this object
    _createPermission = new PersistPermission(permName, "create");
    _modifyPermission = new PersistPermission(permName, "modify");
    _deletePermission = new PersistPermission(permName, "delete");
    // The three permission fields are assigned before base initialization runs.
    super.init(pm, appVersion);
  }
}

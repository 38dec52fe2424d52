/*
 * Saves and deletes Link records through the base persister, using LinkDbMap for column mapping
 * and Content create, modify and delete permissions.
 */
package blackboard.persist.content.impl;

import blackboard.base.AppVersion;
import blackboard.data.ValidationException;
import blackboard.data.content.Link;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistPermission;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.LinkDbPersister;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.platform.security.SecurityUtil;

import java.sql.Connection;

public class LinkDbPersisterImpl extends NewBaseDbPersister<Link>
  implements LinkDbPersister
{
  @Override
  public void init(BbPersistenceManager pm, AppVersion appVersion)
  {
    // The permissions are assigned before super.init runs, so they are already set while the base
    // initialization runs.
    this._createPermission = new PersistPermission("Content", "create");
    this._modifyPermission = new PersistPermission("Content", "modify");
    this._deletePermission = new PersistPermission("Content", "delete");

    super.init(pm, appVersion);
  }

  public void persist(Link target)
    throws ValidationException, PersistenceException
  {
    persist(target, null);
  }

  public void persist(Link target, Connection con)
    throws ValidationException, PersistenceException
  {
    super.doPersist(LinkDbMap.MAP, target, con);
  }

  public void deleteById(Id id)
    throws KeyNotFoundException, PersistenceException
  {
    // The delete permission is checked here and again in the two-argument form, and a failed check
    // stops the delete before any query is built.
    SecurityUtil.checkPermission(this._deletePermission);
    deleteById(id, null);
  }

  public void deleteById(Id id, Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    SecurityUtil.checkPermission(this._deletePermission);
    // The delete query is keyed only by the link id.
    DeleteProcedureQuery query = new DeleteProcedureQuery(LinkDbMap.MAP);
    query.addParameter("id", id);
    super.runQuery(query, con);
  }
}

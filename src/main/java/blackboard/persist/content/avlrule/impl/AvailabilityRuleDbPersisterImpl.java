/*
 * Stores and deletes availability rules in the database through the base persister, with
 * AvailabilityRuleDbMap.MAP describing how a rule maps to its table. Each one-argument method
 * forwards to its connection-taking form with a null connection, which is passed on to the base
 * class unchanged. Deletion checks the delete permission and then runs a delete procedure keyed by
 * the rule id.
 */
package blackboard.persist.content.avlrule.impl;

import blackboard.base.AppVersion;
import blackboard.data.ValidationException;
import blackboard.data.content.avlrule.AvailabilityRule;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.avlrule.AvailabilityRuleDbPersister;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.platform.security.SecurityUtil;

import java.sql.Connection;

public class AvailabilityRuleDbPersisterImpl extends NewBaseDbPersister<AvailabilityRule>
  implements AvailabilityRuleDbPersister
{
  public void init(BbPersistenceManager pm, AppVersion appVersion)
  {
    super.init(pm, appVersion);
  }

  public void persist(AvailabilityRule target)
    throws ValidationException, PersistenceException
  {
    persist(target, (Connection)null);
  }

  public void persist(AvailabilityRule target, Connection con)
    throws ValidationException, PersistenceException
  {
    super.doPersist(AvailabilityRuleDbMap.MAP, target, con);
  }

  public void deleteById(Id id)
    throws KeyNotFoundException, PersistenceException
  {
    deleteById(id, null);
  }

  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    // The permission check runs before the delete query is built, so it comes ahead of any
    // database work.
    SecurityUtil.checkPermission(_deletePermission);
    DeleteProcedureQuery query = new DeleteProcedureQuery(AvailabilityRuleDbMap.MAP);
    query.addParameter("id", id);
    super.runQuery(query, con);
  }
}

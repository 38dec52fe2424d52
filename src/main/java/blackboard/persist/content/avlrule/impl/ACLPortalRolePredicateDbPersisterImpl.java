/*
 * Saves and deletes portal role predicate rows through ACLPortalRolePredicateDbMap.MAP. A save
 * hands the object and map to the inherited doPersist. A delete checks the inherited
 * _deletePermission first, then runs a delete-procedure query keyed on the predicate id. Every
 * method without a Connection passes null to its Connection form.
 */
package blackboard.persist.content.avlrule.impl;

import blackboard.base.AppVersion;
import blackboard.data.ValidationException;
import blackboard.data.content.avlrule.ACLPortalRolePredicate;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.avlrule.ACLPortalRolePredicateDbPersister;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.platform.security.SecurityUtil;

import java.sql.Connection;

public class ACLPortalRolePredicateDbPersisterImpl extends NewBaseDbPersister<ACLPortalRolePredicate> implements ACLPortalRolePredicateDbPersister
{
  public ACLPortalRolePredicateDbPersisterImpl()
  {
    super();
  }

  public void init(BbPersistenceManager bbPm, AppVersion version)
  {
    super.init(bbPm, version);
  }

  public void persist(ACLPortalRolePredicate object)
    throws ValidationException, PersistenceException {persist(object, (Connection)null);}

  public void persist(ACLPortalRolePredicate object, Connection conn)
    throws ValidationException, PersistenceException
  {
    // Which columns are written comes from the map alone.
    super.doPersist(ACLPortalRolePredicateDbMap.MAP, object, conn);
  }

  public void deleteById(Id id)
    throws KeyNotFoundException, PersistenceException
  {
    deleteById(id, (Connection)null);
  }

  public void deleteById(Id id, Connection conn)
    throws KeyNotFoundException, PersistenceException
  {
    // The permission check comes first, so a check that throws stops the method before any query
    // is created.
    SecurityUtil.checkPermission(_deletePermission);

    DeleteProcedureQuery query = new DeleteProcedureQuery(ACLPortalRolePredicateDbMap.MAP);
    // "id" names the map's key property, column pk1.
    query.addParameter("id", id);
    super.runQuery(query, conn);
  }

}

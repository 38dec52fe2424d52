/*
 * Saves and deletes group predicate rows using the same ACLGroupPredicateDbMap.MAP as the loader.
 * Saving delegates to the inherited doPersist. Deleting first runs a permission check, then runs a
 * delete-procedure query keyed on the predicate id. The overloads without a Connection pass null
 * to the Connection forms.
 */
package blackboard.persist.content.avlrule.impl;

import blackboard.base.AppVersion;
import blackboard.data.ValidationException;
import blackboard.data.content.avlrule.ACLGroupPredicate;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.avlrule.ACLGroupPredicateDbPersister;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.platform.security.SecurityUtil;

import java.sql.Connection;

/**
 * DbPersister for {@link blackboard.data.content.avlrule.ACLGroupPredicate ACLGroupPredicate} objects
 *
 */
public class ACLGroupPredicateDbPersisterImpl extends NewBaseDbPersister<ACLGroupPredicate> implements ACLGroupPredicateDbPersister
{
  public ACLGroupPredicateDbPersisterImpl()
  {
    super();
  }

  public void init(BbPersistenceManager bbPm, AppVersion version)
  {
    super.init(bbPm, version);
  }

  public void persist(ACLGroupPredicate object)
    throws ValidationException, PersistenceException {persist(object, (Connection)null);}

  public void persist(ACLGroupPredicate object, Connection conn)
    throws ValidationException, PersistenceException
  {
    // All column handling comes from the map, so a new field must be mapped there before it can be
    // saved.
    super.doPersist(ACLGroupPredicateDbMap.MAP, object, conn);
  }

  public void deleteById(Id id)
    throws KeyNotFoundException, PersistenceException
  {
    deleteById(id, (Connection)null);
  }

  public void deleteById(Id aclGroupPredicateId, Connection conn)
    throws KeyNotFoundException, PersistenceException
  {
    // The check runs before the query is built, so if it throws, no delete is issued.
    SecurityUtil.checkPermission(_deletePermission);

    DeleteProcedureQuery query = new DeleteProcedureQuery(ACLGroupPredicateDbMap.MAP);
    // "id" is the map's key property, tied to column pk1.
    query.addParameter("id", aclGroupPredicateId);
    // The caller's connection is passed on unchanged, including null from the one-argument
    // overload.
    super.runQuery(query, conn);
  }

}

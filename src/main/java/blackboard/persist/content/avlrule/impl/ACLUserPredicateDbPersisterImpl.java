/*
 * Saves and deletes user predicate rows through ACLUserPredicateDbMap.MAP, the map the user loader
 * also uses. A save goes to the inherited doPersist with that map. A delete runs the inherited
 * permission check, then a delete-procedure query on the predicate id. Overloads without a
 * Connection pass null.
 */
package blackboard.persist.content.avlrule.impl;

import blackboard.base.AppVersion;
import blackboard.data.ValidationException;
import blackboard.data.content.avlrule.ACLUserPredicate;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.avlrule.ACLUserPredicateDbPersister;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.platform.security.SecurityUtil;

import java.sql.Connection;

public class ACLUserPredicateDbPersisterImpl extends NewBaseDbPersister<ACLUserPredicate> implements ACLUserPredicateDbPersister
{
  public ACLUserPredicateDbPersisterImpl()
  {
    super();
  }

  public void init(BbPersistenceManager bbPm, AppVersion version)
  {
    super.init(bbPm, version);
  }

  public void persist(ACLUserPredicate object)
    throws ValidationException, PersistenceException {persist(object, (Connection)null);}

  public void persist(ACLUserPredicate object, Connection conn)
    throws ValidationException, PersistenceException
  {
    // The map alone decides which fields are written.
    super.doPersist(ACLUserPredicateDbMap.MAP, object, conn);
  }

  public void deleteById(Id id)
    throws KeyNotFoundException, PersistenceException
  {
    deleteById(id, (Connection)null);
  }

  public void deleteById(Id id, Connection conn)
    throws KeyNotFoundException, PersistenceException
  {
    // A check that throws stops the method before any query is built.
    SecurityUtil.checkPermission(_deletePermission);

    DeleteProcedureQuery query = new DeleteProcedureQuery(ACLUserPredicateDbMap.MAP);
    // "id" is the map's key property, column pk1.
    query.addParameter("id", id);
    super.runQuery(query, conn);
  }

}

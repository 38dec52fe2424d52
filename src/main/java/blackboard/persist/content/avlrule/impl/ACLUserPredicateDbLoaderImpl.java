/*
 * Reads user predicate rows from avl_crit_acl_user through ACLUserPredicateDbMap.MAP. It finds one
 * row by primary key, all rows of an availability criteria, or the row joining a criteria to a
 * user. Each lookup's short overload passes a null Connection to the long one. The long one builds
 * a SimpleSelectQuery and returns through the inherited loadObject or loadList.
 */
package blackboard.persist.content.avlrule.impl;

import blackboard.data.content.avlrule.ACLUserPredicate;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.avlrule.ACLUserPredicateDbLoader;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;

import java.sql.Connection;
import java.util.List;

/**
 * Loader for {@link blackboard.data.content.avlrule.ACLUserPredicate ACLUserPredicate} objects
 *
 */
public class ACLUserPredicateDbLoaderImpl extends NewBaseDbLoader<ACLUserPredicate> implements ACLUserPredicateDbLoader
{
  public ACLUserPredicate loadById(Id id)
    throws KeyNotFoundException, PersistenceException
  {
    return loadById(id, (Connection)null);
  }

  public ACLUserPredicate loadById(Id id, Connection conn)
    throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(ACLUserPredicateDbMap.MAP);
    // "id" is the property ACLUserPredicateDbMap ties to column pk1.
    query.addWhere("id", id);
    return loadObject(query, conn);
  }

  public List<ACLUserPredicate> loadByCriteriaId(Id criteriaId)
    throws KeyNotFoundException, PersistenceException
  {
    return loadByCriteriaId(criteriaId, (Connection)null);
  }

  public List<ACLUserPredicate> loadByCriteriaId(Id criteriaId, Connection conn)
    throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(ACLUserPredicateDbMap.MAP);
    query.addWhere("CriteriaId", criteriaId);
    // Ordering on id, the pk1 column, gives a repeatable order for the predicates of one criteria.
    query.addOrderBy("id");
    return loadList(query, conn);
  }

  public ACLUserPredicate loadByCriteriaIdAndUserId(Id criteriaId, Id userId)
    throws KeyNotFoundException, PersistenceException
  {
    return loadByCriteriaIdAndUserId(criteriaId, userId, (Connection)null);
  }

  public ACLUserPredicate loadByCriteriaIdAndUserId(Id criteriaId, Id userId, Connection conn)
    throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(ACLUserPredicateDbMap.MAP);
    // Both where clauses apply to one query, limiting the match to one criteria and one user.
    // "CriteriaId" and "UserId" are property names from the map, which ties them to avl_crit_pk1
    // and users_pk1.
    query.addWhere("CriteriaId", criteriaId);
    query.addWhere("UserId", userId);
    return loadObject(query, conn);
  }

}

/*
 * Reads group predicate rows from table avl_crit_acl_group through ACLGroupPredicateDbMap.MAP. It
 * loads one row by primary key, all rows for one availability criteria, or the row that joins one
 * criteria to one group. Each lookup is a pair of methods: the short form passes a null Connection
 * to the Connection form, which builds a SimpleSelectQuery and hands it to the inherited
 * loadObject or loadList.
 */
package blackboard.persist.content.avlrule.impl;

import blackboard.data.content.avlrule.ACLGroupPredicate;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.avlrule.ACLGroupPredicateDbLoader;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;

import java.sql.Connection;
import java.util.List;

/**
 * Loader for {@link blackboard.data.content.avlrule.ACLGroupPredicate ACLGroupPredicate} objects
 *
 */
public class ACLGroupPredicateDbLoaderImpl extends NewBaseDbLoader<ACLGroupPredicate> implements ACLGroupPredicateDbLoader
{
  public ACLGroupPredicate loadById(Id id)
    throws KeyNotFoundException, PersistenceException
  {
    return loadById(id, (Connection)null);
  }

  public ACLGroupPredicate loadById(Id id, Connection conn)
    throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(ACLGroupPredicateDbMap.MAP);
    // "id" must match a property name registered in ACLGroupPredicateDbMap, where it is tied to
    // column pk1.
    query.addWhere("id", id);
    return loadObject(query, conn);
  }

  public List<ACLGroupPredicate> loadByCriteriaId(Id criteriaId)
    throws KeyNotFoundException, PersistenceException
  {
    return loadByCriteriaId(criteriaId, (Connection)null);
  }

  public List<ACLGroupPredicate> loadByCriteriaId(Id criteriaId, Connection conn)
    throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(ACLGroupPredicateDbMap.MAP);
    query.addWhere("CriteriaId", criteriaId);
    // Ordering by id, which the map ties to pk1, returns the predicates of one criteria in the
    // same order on every call.
    query.addOrderBy("id");
    return loadList(query, conn);
  }

  public ACLGroupPredicate loadByCriteriaIdAndGroupId(Id criteriaId, Id groupId)
    throws KeyNotFoundException, PersistenceException
  {
    return loadByCriteriaIdAndGroupId(criteriaId, groupId, (Connection)null);
  }

  public ACLGroupPredicate loadByCriteriaIdAndGroupId(Id criteriaId, Id groupId, Connection conn)
    throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(ACLGroupPredicateDbMap.MAP);
    // Both filters apply to the same query, so only rows matching the criteria and the group are
    // selected. "CriteriaId" and "GroupId" are property names from the map, not column names.
    query.addWhere("CriteriaId", criteriaId);
    query.addWhere("GroupId", groupId);
    return loadObject(query, conn);
  }
}

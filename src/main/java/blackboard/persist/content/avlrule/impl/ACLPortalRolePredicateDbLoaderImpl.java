/*
 * Reads portal role predicate rows from avl_crit_acl_portal_role through
 * ACLPortalRolePredicateDbMap.MAP. It loads one row by primary key, every row of one availability
 * criteria, or the single row joining a criteria to a portal role. Every public lookup has an
 * overload without a Connection, which passes null to the full form. The full form builds a
 * SimpleSelectQuery and returns through the inherited loadObject for single results or loadList
 * for lists.
 */
package blackboard.persist.content.avlrule.impl;

import blackboard.data.content.avlrule.ACLPortalRolePredicate;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.avlrule.ACLPortalRolePredicateDbLoader;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;

import java.sql.Connection;
import java.util.List;

/**
 * Loader for {@link blackboard.data.content.avlrule.ACLPortalRolePredicate ACLPortalRolePredicate} objects
 *
 */
public class ACLPortalRolePredicateDbLoaderImpl extends NewBaseDbLoader<ACLPortalRolePredicate> implements ACLPortalRolePredicateDbLoader
{
  public ACLPortalRolePredicate loadById(Id id)
    throws KeyNotFoundException, PersistenceException
  {
    return loadById(id, (Connection)null);
  }

  public ACLPortalRolePredicate loadById(Id id, Connection conn)
    throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(ACLPortalRolePredicateDbMap.MAP);
    // The property name "id" must match the key mapping in ACLPortalRolePredicateDbMap, which ties
    // it to column pk1.
    query.addWhere("id", id);
    return loadObject(query, conn);
  }

  public List<ACLPortalRolePredicate> loadByCriteriaId(Id criteriaId)
    throws KeyNotFoundException, PersistenceException
  {
    return loadByCriteriaId(criteriaId, (Connection)null);
  }

  public List<ACLPortalRolePredicate> loadByCriteriaId(Id criteriaId, Connection conn)
    throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(ACLPortalRolePredicateDbMap.MAP);
    query.addWhere("CriteriaId", criteriaId);
    // Sorting on id, the pk1 column, keeps the list for a criteria in one repeatable order.
    query.addOrderBy("id");
    return loadList(query, conn);
  }

  public ACLPortalRolePredicate loadByCriteriaIdAndPortalRoleId(Id criteriaId, Id portalRoleId)
    throws KeyNotFoundException, PersistenceException
  {
    return loadByCriteriaIdAndPortalRoleId(criteriaId, portalRoleId, (Connection)null);
  }

  public ACLPortalRolePredicate loadByCriteriaIdAndPortalRoleId(Id criteriaId, Id portalRoleId, Connection conn)
    throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(ACLPortalRolePredicateDbMap.MAP);
    // Two where clauses on one query narrow the match to a single criteria and portal role. The
    // names are map properties, which the map ties to avl_crit_pk1 and portal_role_pk1.
    query.addWhere("CriteriaId", criteriaId);
    query.addWhere("PortalRoleId", portalRoleId);
    return loadObject(query, conn);
  }

}

// ACLPortalRolePredicateDbLoaderImpl

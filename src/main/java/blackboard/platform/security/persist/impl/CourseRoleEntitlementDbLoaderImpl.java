/*
 * Reads course-role entitlement grants, which are rows of course_roles_entitlement, through
 * CourseRoleEntitlementDbMap. It loads one row by primary key, or lists by role identifier or by
 * entitlement uid. Nothing here is cached, so each call queries the database, and the
 * no-connection overloads pass null.
 */
package blackboard.platform.security.persist.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.security.RoleEntitlement;
import blackboard.platform.security.persist.CourseRoleEntitlementDbLoader;

import java.sql.Connection;
import java.util.List;

/**
 * loadByEntitlementId has only a connection form, so callers without a connection pass null.
 */
public class CourseRoleEntitlementDbLoaderImpl extends NewBaseDbLoader<RoleEntitlement> implements CourseRoleEntitlementDbLoader {

  @Override
  public RoleEntitlement loadById(Id id) throws KeyNotFoundException, PersistenceException {
    return loadById(id, null);
  }

  @Override
  public RoleEntitlement loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException {
    // The "id" where key is the property name mapped to pk1 in CourseRoleEntitlementDbMap.
    SimpleSelectQuery query = new SimpleSelectQuery(CourseRoleEntitlementDbMap.MAP);
    query.addWhere("id", id);
    return (super.loadObject(query, con));
  }

  @Override
  public List<RoleEntitlement> loadByRoleIdentifier(String strRoleIdentifier) throws PersistenceException {
    return loadByRoleIdentifier(strRoleIdentifier, null);
  }

  @Override
  public List<RoleEntitlement> loadByRoleIdentifier(String strRoleIdentifier, Connection con) throws PersistenceException {
    SimpleSelectQuery query = new SimpleSelectQuery(CourseRoleEntitlementDbMap.MAP);
    // Filters on the course_role column, the same string that
    // CourseRoleDbLoaderImpl.loadByIdentifier takes.
    query.addWhere("roleIdentifier", strRoleIdentifier);
    return (super.loadList(query, con));
  }

  @Override
  public List<RoleEntitlement> loadByEntitlementId(String entitlementUid, Connection con) throws PersistenceException {
    SimpleSelectQuery query = new SimpleSelectQuery(CourseRoleEntitlementDbMap.MAP);
    // Every course role granted the entitlement; none gives an empty list.
    query.addWhere("entitlementUid", entitlementUid);
    return (super.loadList(query, con));
  }
}

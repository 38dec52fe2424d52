/*
 * Loads UserRole records from the user_roles table using the column map in UserRoleDbMap. Each
 * lookup builds a SimpleSelectQuery on mapped property names and hands it to the inherited
 * loadObject for a single role or loadList for several. Each overload without a Connection passes
 * null for it. The id, user, portal role and pair lookups match only rows whose RowStatus is 0.
 * The batch uid lookup first reads the user_roles_uid row through DAOSupport and then reuses
 * loadById, so it gets the same status filter.
 */
package blackboard.persist.user.impl;

import blackboard.base.BbList;
import blackboard.data.user.UserRole;
import blackboard.data.user.UserRoleUID;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.dao.impl.DAOSupport;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.persist.user.UserRoleDbLoader;

import java.sql.Connection;

/**
 * UserRole persistence database loader implementation class
 */
public class UserRoleDbLoaderImpl extends NewBaseDbLoader<UserRole> implements UserRoleDbLoader
{
  public final UserRole loadById(Id id) throws KeyNotFoundException, PersistenceException
  {
    return loadById(id, null);
  }

  public final UserRole loadById(Id id, Connection con) throws KeyNotFoundException,
      PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(UserRoleDbMap.MAP);
    query.addWhere("id", id);
    // Only rows with status 0 are matched, so a row whose id exists but whose status differs is
    // not returned by this method.
    query.addWhere("RowStatus", 0);

    return super.loadObject(query, con);
  }

  public final BbList<UserRole> loadByUserId(Id userId) throws KeyNotFoundException,
      PersistenceException
  {
    return loadByUserId(userId, null);
  }

  public final BbList<UserRole> loadByUserId(Id userId, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(UserRoleDbMap.MAP);
    // The user id alone selects every role row of that user, so the result can hold several roles.
    query.addWhere("UserId", userId);
    query.addWhere("RowStatus", 0);
    query.addOrderBy("UserId");

    return super.loadList(query, con);
  }

  public BbList<UserRole> loadByPortalRoleId(Id portalRoleId)
      throws KeyNotFoundException, PersistenceException {
    return loadByPortalRoleId(portalRoleId, null);
  }

  public BbList<UserRole> loadByPortalRoleId(Id portalRoleId, Connection con)
      throws KeyNotFoundException, PersistenceException {
    SimpleSelectQuery query = new SimpleSelectQuery(UserRoleDbMap.MAP);
    // Same shape as the user lookup, keyed on the portal role instead; it returns every user's
    // role row for that portal role.
    query.addWhere("PortalRoleId", portalRoleId);
    query.addWhere("RowStatus", 0);
    query.addOrderBy("PortalRoleId");

    return super.loadList(query, con);
  }

  public UserRole loadByUserIdAndPortalRoleId(Id userId, Id portalRoleId)
      throws KeyNotFoundException, PersistenceException {
    return loadByUserIdAndPortalRoleId(userId, portalRoleId, null);
  }

  public UserRole loadByUserIdAndPortalRoleId(Id userId, Id portalRoleId,
                                              Connection con) throws KeyNotFoundException,
      PersistenceException {
    SimpleSelectQuery query = new SimpleSelectQuery(UserRoleDbMap.MAP);
    query.addWhere("UserId", userId);
    query.addWhere("PortalRoleId", portalRoleId);
    query.addWhere("RowStatus", 0);

    // User id, portal role id and status together select one pairing, which is why loadObject is
    // used here instead of loadList.
    return super.loadObject(query, con);
  }

  /**
   * Loads the user role whose batch uid is given; the batch uid is kept in the user_roles_uid
   * table.
   */
  public UserRole loadByBatchUID(String batchUID) throws KeyNotFoundException, PersistenceException {
    // This query is built on the annotation-derived map of UserRoleUID, not on UserRoleDbMap, so
    // "batchUID" is a property of the uid record.
    SimpleSelectQuery query = new SimpleSelectQuery(AnnotationMappingFactory.getMap(UserRoleUID.class));
    query.addWhere("batchUID", batchUID);
    UserRoleUID uid = new DAOSupport<UserRoleUID>(UserRoleUID.class).load(query);
    // The second step passes the uid record's user role id to the one-argument loadById, so no
    // Connection is used and the role must also have RowStatus 0.
    return loadById(uid.getUserRolesId());
  }
}

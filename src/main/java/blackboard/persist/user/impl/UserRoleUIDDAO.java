package blackboard.persist.user.impl;

import blackboard.data.user.UserRoleUID;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.DeleteQuery;
import blackboard.persist.impl.SimpleSelectQuery;

/**
 * A simple DAO class for the UserRoleUID object.
 */
public class UserRoleUIDDAO extends SimpleDAO<UserRoleUID>
{

  public UserRoleUIDDAO()
  {
    super(UserRoleUID.class);
  }

  /**
   * Delete the UIDs of the user role.
   *
   * @param userRolesId  the id of the user role
   */
  public void deleteByUserRolesId(Id userRolesId)
  {
    DeleteQuery query = new DeleteQuery(getDAOSupport().getMap());
    query.getCriteria().add(query.getCriteria().equal("userRolesId", userRolesId));
    getDAOSupport().delete(query);
  }

  /**
   * Loads the UID of the user role.
   *
   * @param userRolesId  the id of the user role
   * @return the UID entity of the user role
   * @throws KeyNotFoundException if the user role has no UID
   */
  public UserRoleUID loadByUserRolesId(Id userRolesId) throws KeyNotFoundException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap(), "uruid");
    query.addWhere("userRolesId", userRolesId);
    return getDAOSupport().load(query);
  }
}

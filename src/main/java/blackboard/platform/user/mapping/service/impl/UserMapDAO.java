package blackboard.platform.user.mapping.service.impl;

import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.user.mapping.service.UserMap;

import java.util.List;

/**
 * Persistence of user maps (table user_map).
 */
public class UserMapDAO extends SimpleDAO<UserMap>
{
  public UserMapDAO()
  {
    super(UserMap.class);
  }

  /**
   * @return the map with this name, or null if there is none
   */
  public UserMap loadByName(String name)
  {
    SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap());
    query.addWhere("name", name);
    List<UserMap> maps = getDAOSupport().loadList(query);
    return maps.isEmpty() ? null : maps.get(0);
  }
}

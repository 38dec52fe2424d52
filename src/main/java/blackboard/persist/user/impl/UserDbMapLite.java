/*
 * Builds, once at class load, a smaller column map for User over the same users table, holding
 * only the key and five name-related string columns, each with the same column name and flags as
 * the matching entry in UserDbMap.
 */
package blackboard.persist.user.impl;

import blackboard.data.user.User;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbStringMapping;

/**
 * DB mapping for {@link User} objects.
 *
 */
public class UserDbMapLite
{
  /**
   * The db map singleton
   */
  public static DbBbObjectMap MAP = null;

  static
  {
    // create the attribute mappings
    MAP = new DbBbObjectMap(User.class, "users");
    // The key mapping matches UserDbMap's id entry, pk1 with OUTPUT on insert and NONE on update,
    // so both maps key User rows the same way.
    MAP.addMapping(new DbIdMapping("id", User.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    MAP.addMapping(new DbStringMapping("UserName", "user_id", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping("GivenName", "firstname", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping("MiddleName", "middlename", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping("FamilyName", "lastname", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping("Title", "title", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
  }
}

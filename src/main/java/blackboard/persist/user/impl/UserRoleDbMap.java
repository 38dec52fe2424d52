/*
 * Builds, once in a static initializer, the map between UserRole properties and the user_roles
 * columns that the loader and persister queries run against. The property names given here, "id",
 * "UserId", "PortalRoleId", "RowStatus" and "DataSourceId", are the names those classes pass to
 * addWhere, addParameter and the criteria.
 */
package blackboard.persist.user.impl;

import blackboard.data.datasource.DataSource;
import blackboard.data.role.PortalRole;
import blackboard.data.user.User;
import blackboard.data.user.UserRole;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;

/**
 * UserRole persistence database schema map
 */
public class UserRoleDbMap
{
  /**
   * Public and not final, assigned once by the static block below and read by every loader and
   * persister query.
   */
  public static DbObjectMap MAP = null;

  static
  {
    MAP = new DbBbObjectMap(UserRole.class, "user_roles");

    // pk1 is mapped with OUTPUT and NONE, unlike the four other columns mapped INPUT and INPUT,
    // and it is the only mapping here whose last argument is true.
    MAP.addMapping(new DbIdMapping("id", UserRole.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    MAP.addMapping(new DbIdMapping("UserId", User.DATA_TYPE, "users_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT,
        false));
    MAP.addMapping(new DbIdMapping("PortalRoleId", PortalRole.DATA_TYPE, "institution_roles_pk1",
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbIntegerMapping("RowStatus", "row_status", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbIdMapping("DataSourceId", DataSource.DATA_TYPE, "data_src_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
  }
}

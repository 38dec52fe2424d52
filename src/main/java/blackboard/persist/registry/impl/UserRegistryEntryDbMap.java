/*
 * Defines, when the class is initialised, how UserRegistryEntry properties map to columns of the
 * user_registry table. The user registry loader and persister build all their queries from this
 * one map.
 */
package blackboard.persist.registry.impl;

import blackboard.data.registry.UserRegistryEntry;
import blackboard.data.user.User;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbClobMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;

/**
 * Persistence mapping class for transforming UserRegistryEntry objects to and
 * from the database.
 */
public class UserRegistryEntryDbMap {

  public static DbObjectMap MAP = null;

  static {
    MAP = new DbBbObjectMap(UserRegistryEntry.class, "user_registry");

    MAP.addMapping(new DbIdMapping("id", UserRegistryEntry.DATA_TYPE,
        "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    // Both date columns use NONE for both uses; unlike the system map, user entries also map a
    // created date.
    MAP.addMapping(new DbCalendarMapping("createdDate", "dtcreated",
        DbMapping.Use.NONE, DbMapping.Use.NONE, false));
    MAP.addMapping(new DbCalendarMapping("modifiedDate", "dtmodified",
        DbMapping.Use.NONE, DbMapping.Use.NONE, false));
    // UserId links each entry to a user through users_pk1 with User.DATA_TYPE; the loader and
    // persister filter on it by this property name.
    MAP.addMapping(new DbIdMapping("UserId", User.DATA_TYPE,
        "users_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // Key is the only string mapping here without the trailing true argument that Value, longValue
    // and the system map's Key carry.
    MAP.addMapping(new DbStringMapping("Key", "registry_key",
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("Value", "registry_value",
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbClobMapping("longValue", "long_value",
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbBooleanMapping("isRequired", "required_ind",
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // RowStatus is an integer column, row_status, with INPUT for both uses.
    MAP.addMapping(new DbIntegerMapping("RowStatus", "row_status",
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
  }
}

/*
 * Describes how AdminSystemRegistryEntry fields map to columns of the system_info_registry table,
 * built once in a static initializer. The admin registry loader and persister build all their
 * queries from MAP, and the property names given here, such as "id" and "Key", are the ones their
 * where clauses use.
 */
package blackboard.persist.registry.impl;

import blackboard.data.registry.AdminSystemRegistryEntry;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;

/**
 * Persistence mapping class for transforming AdminSystemRegistryEntry objects
 * to and from the database.
 */
public class AdminSystemRegistryEntryDbMap {

  public static DbObjectMap MAP = null;

  static {
    MAP = new DbBbObjectMap(AdminSystemRegistryEntry.class,
        "system_info_registry");

    // The Id lives in pk1 and is flagged OUTPUT for its first use and NONE for its second, unlike
    // the INPUT flags on the key, value and permission columns.
    MAP.addMapping(new DbIdMapping("id", AdminSystemRegistryEntry.DATA_TYPE,
        "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    // modifiedDate is flagged NONE for both uses.
    MAP.addMapping(new DbCalendarMapping("modifiedDate", "dtmodified",
        DbMapping.Use.NONE, DbMapping.Use.NONE, false));
    MAP.addMapping(new DbStringMapping("Key", "registry_key",
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping("Value", "registry_value",
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbBooleanMapping("CanBeModified", "permission",
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
  }
}

/*
 * Builds, once when the class is initialised, the mapping between SystemRegistryEntry properties
 * and the system_registry table. SystemRegistryEntryDbPersisterImpl uses this map for its saves
 * and deletes.
 */
package blackboard.persist.registry.impl;

import blackboard.data.registry.SystemRegistryEntry;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbClobMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;

/**
 * Persistence mapping class for transforming SystemRegistryEntry objects
 * to and from the database.
 */
public class SystemRegistryEntryDbMap {

  /**
   * Assigned in the static block below, so it is set before any code can read the field.
   */
  public static DbObjectMap MAP = null;

  static {
    MAP = new DbBbObjectMap(SystemRegistryEntry.class, "system_registry");

    // Property names given here, such as id and Key, are the names the persister passes to
    // addWhere. Changing one here means changing those calls too.
    MAP.addMapping(new DbIdMapping("id", SystemRegistryEntry.DATA_TYPE,
        "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    // modifiedDate uses NONE for both uses, whereas the key, value, long value and description
    // columns use INPUT.
    MAP.addMapping(new DbCalendarMapping("modifiedDate", "dtmodified",
        DbMapping.Use.NONE, DbMapping.Use.NONE, false));
    MAP.addMapping(new DbStringMapping("Key", "registry_key",
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping("Value", "registry_value",
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    // longValue is a CLOB column, long_value, kept beside the shorter string registry_value.
    MAP.addMapping(new DbClobMapping("longValue", "long_value",
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping("Description", "description",
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    // Maps the permission column to the CanBeModified flag.
    MAP.addMapping(new DbBooleanMapping("CanBeModified", "permission",
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
  }
}

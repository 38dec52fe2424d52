/*
 * Maps ApplicationRegistryEntry fields to columns of the forum_registry table, built once in a
 * static initializer and shared through MAP by the application registry loader and persister. The
 * property names "id", "Key" and "Application" are the ones those classes filter on.
 */
package blackboard.persist.registry.impl;

import blackboard.data.registry.ApplicationRegistryEntry;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;

/**
 * Persistence mapping class for transforming ApplicationRegistryEntry objects
 * to and from the database.
 */
public class ApplicationRegistryEntryDbMap {

  public static DbObjectMap MAP = null;

  static {
    MAP = new DbBbObjectMap(ApplicationRegistryEntry.class, "forum_registry");

    // pk1 holds the Id; the created and modified dates below are flagged NONE for both uses.
    MAP.addMapping(new DbIdMapping("id", ApplicationRegistryEntry.DATA_TYPE,
        "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    MAP.addMapping(new DbCalendarMapping("createdDate", "dtcreated",
        DbMapping.Use.NONE, DbMapping.Use.NONE, false));
    MAP.addMapping(new DbCalendarMapping("modifiedDate", "dtmodified",
        DbMapping.Use.NONE, DbMapping.Use.NONE, false));
    MAP.addMapping(new DbStringMapping("Key", "registry_key",
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // Only the Value mapping passes the extra trailing true argument; Key and Application do not.
    MAP.addMapping(new DbStringMapping("Value", "registry_value",
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping("Application", "application",
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
  }
}

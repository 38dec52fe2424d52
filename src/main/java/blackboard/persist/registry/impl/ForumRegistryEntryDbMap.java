/*
 * Declares how ForumRegistryEntry fields map to columns of the forum_registry table. The static
 * block fills the shared MAP once. The forum registry loader and persister both build their
 * queries from the property names given here.
 */
package blackboard.persist.registry.impl;

import blackboard.data.registry.ForumRegistryEntry;
import blackboard.data.discussionboard.Forum;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;

public class ForumRegistryEntryDbMap
{
  public static DbObjectMap MAP = null;

  /* initialize the map */
  static
  {
    MAP = new DbBbObjectMap(ForumRegistryEntry.class, "forum_registry");

    MAP.addMapping(new DbIdMapping("id", ForumRegistryEntry.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    // Unlike the file registry map, this table also has created and modified timestamps, and the
    // loader's hand-written SQL selects them by these column names.
    MAP.addMapping(new DbCalendarMapping("createdDate", "dtcreated", DbMapping.Use.NONE, DbMapping.Use.NONE, false));
    MAP.addMapping(new DbCalendarMapping("modifiedDate", "dtmodified", DbMapping.Use.NONE, DbMapping.Use.NONE, false));
    MAP.addMapping(new DbStringMapping("Key", "registry_key", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("Value", "registry_value", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    // The forum id mapping is tagged with the Forum data type, so ids built from this column carry
    // that type.
    MAP.addMapping(new DbIdMapping("ForumId", Forum.DATA_TYPE, "forummain_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
  }
}

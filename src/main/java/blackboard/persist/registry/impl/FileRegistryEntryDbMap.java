/*
 * Declares how FileRegistryEntry fields map to columns of the files_registries table. The static
 * block builds the map once, and the file registry loader and persister share it through the
 * public MAP field.
 */
package blackboard.persist.registry.impl;

import blackboard.data.registry.FileRegistryEntry;
import blackboard.persist.DataType;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;

public class FileRegistryEntryDbMap
{
  public static DbObjectMap MAP = null;

  /* initialize the map */
  static
  {
    MAP = new DbBbObjectMap(FileRegistryEntry.class, "files_registries");

    // The first argument of each mapping ("id", "Key", "Value", "FileId") is the name that queries
    // pass to addWhere, not the column name.
    MAP.addMapping(new DbIdMapping("id", FileRegistryEntry.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    MAP.addMapping(new DbStringMapping("Key", "registry_key", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("Value", "registry_value", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbIdMapping("FileId", DataType.NULL_DATA_TYPE, "files_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
  }
}

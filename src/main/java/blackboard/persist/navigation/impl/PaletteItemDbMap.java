/*
 * Builds a single shared object map, once when the class loads, that ties PaletteItem properties
 * to columns of the palette_item table. The persister in this package hands MAP to its write and
 * delete queries. Each mapping names a property, its column, and two DbMapping.Use values that say
 * how the column takes part in writes.
 */
package blackboard.persist.navigation.impl;

import blackboard.data.navigation.PaletteItem;
import blackboard.persist.impl.mapping.DbBbEnumMapping;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;

public class PaletteItemDbMap
{
  public static DbObjectMap MAP;
  static
  {
    MAP = new DbBbObjectMap(PaletteItem.class, "palette_item");
    // The pk1 key is the only column marked OUTPUT and NONE; every other column is INPUT for both
    // uses.
    MAP.addMapping(new DbIdMapping("id", PaletteItem.DATA_TYPE,
      "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    MAP.addMapping(new DbBooleanMapping("IsEnabled", "enabled_ind",
      DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("Label", "label",
      DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping("NavigationItemHandle", "internal_handle",
      DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("PaletteFamily", "palette_family",
      DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbIntegerMapping("Position", "position",
      DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("Url", "url",
      DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // Type is stored as one of the two bound strings, and setDefault registers
    // PaletteItem.Type.DEFAULT as this mapping's fallback value.
    DbBbEnumMapping ttMap = new DbBbEnumMapping("Type", "type",
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false);
    ttMap.bind(PaletteItem.Type.APPLICATION, "APPLICATION");
    ttMap.bind(PaletteItem.Type.HREF, "HREF");
    ttMap.setDefault(PaletteItem.Type.DEFAULT);
    MAP.addMapping(ttMap);
  }
}

/*
 * Maps ChildFile objects to columns of the files table for the persistence framework. The static
 * block builds the mapping once into the shared MAP, adding a column mapping for each field. The
 * Action enum mapping is also kept in its own public field, ACTION_MAPPING.
 */
package blackboard.persist.content.impl;

import blackboard.data.content.ChildFile;
import blackboard.data.content.ContentFile;
import blackboard.persist.impl.mapping.DbBbEnumMapping;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbLongMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;

/**
 * Persistence framework database mapping for blackboard.data.content.ChildFile.
 */
public class ChildFileDbMap extends DbBbObjectMap
{
  /** The map */
  public static DbObjectMap MAP = null;

  public static DbBbEnumMapping ACTION_MAPPING = null;

  static
  {
    // Map ChildFile
    MAP = new ChildFileDbMap(ChildFile.class, "files");

    // Of all the mappings, only id, mapped to the pk1 column, is built with Use.OUTPUT and a final
    // argument of true.
    MAP.addMapping(new DbIdMapping("id", ChildFile.DATA_TYPE, "pk1", 
      DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));

    // modifiedDate uses Use.NONE for both uses, unlike the INPUT/INPUT mappings that follow it.
    MAP.addMapping(new DbCalendarMapping("modifiedDate", "dtmodified", 
      DbMapping.Use.NONE, DbMapping.Use.NONE, false));

    // The parent is typed as ContentFile.DATA_TYPE, so files nest under the owning content file row.
    MAP.addMapping(new DbIdMapping("ParentId", ContentFile.DATA_TYPE, "parent_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("IsRecycled", "recycled", DbMapping.Use.INPUT, DbMapping.Use.INPUT,false));
    MAP.addMapping(new DbLongMapping("Size", "file_size", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // Name and LinkName are the only mappings that take an extra trailing boolean argument.
    MAP.addMapping(new DbStringMapping("Name", "file_name", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping("LinkName", "link_name", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));

    ACTION_MAPPING = new DbBbEnumMapping("Action", "file_action", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false);
    // BROKEN_IMAGE is the only value bound to a column string, and setDefault names DEFAULT as the
    // fallback for all other values.
    ACTION_MAPPING.bind(ChildFile.Action.BROKEN_IMAGE, "BRKIMG");
    ACTION_MAPPING.setDefault(ChildFile.Action.DEFAULT);
    // ACTION_MAPPING is added last, after its bindings and default are set.
    MAP.addMapping(ACTION_MAPPING);
  }

  /**
   * The constructor
   * 
   * @param objectClass The class the map is for
   * @param tableName The corresponding table name
   */
  public ChildFileDbMap(Class<?> objectClass, String tableName)
  {
    super(objectClass, tableName);
  }
}

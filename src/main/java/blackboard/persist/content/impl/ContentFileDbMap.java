/*
 * Builds, once when the class is first used, the shared map that ties ContentFile properties to
 * columns of the files table; the loader, persister and query classes for that table all read this
 * MAP. Plain columns map one property each, while the action and storage type use enum mappings
 * that store each constant as a fixed string.
 */
package blackboard.persist.content.impl;

import blackboard.data.content.AbstractContentFile;
import blackboard.data.content.Content;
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
 * Persistence framework database mapping for blackboard.data.content.ContentFile.
 */
public class ContentFileDbMap extends DbBbObjectMap
{
  /** The map */
  public static DbObjectMap MAP = null;

  /**
   * MAP is assigned before any mapping is added, and the block runs once during class
   * initialization, so every reader sees the complete map.
   */
  static
  {
    MAP = new ContentFileDbMap(ContentFile.class, "files");

    MAP.addMapping(new DbIdMapping("id", ContentFile.DATA_TYPE, "pk1",
      DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    // modifiedDate is the only mapping here with NONE in both use positions; every other non-key
    // column is INPUT in both.
    MAP.addMapping(new DbCalendarMapping("modifiedDate", "dtmodified",
      DbMapping.Use.NONE, DbMapping.Use.NONE, false));
    MAP.addMapping(new DbIdMapping("ContentId", Content.DATA_TYPE, "course_contents_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("IsRecycled", "recycled", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbLongMapping("Size", "file_size", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("Name", "file_name", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping("LinkName", "link_name", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));

    DbBbEnumMapping actionMapping = new DbBbEnumMapping("Action", "file_action", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false);
    // The bound strings are what the file_action column holds. Changing one, such as BRKIMG,
    // changes which stored rows match that constant.
    actionMapping.bind(ContentFile.Action.LINK, "LINK");
    actionMapping.bind(ContentFile.Action.EMBED, "EMBED");
    actionMapping.bind(ContentFile.Action.BROKEN_IMAGE, "BRKIMG");
    actionMapping.setDefault(ContentFile.Action.DEFAULT);
    MAP.addMapping(actionMapping);

    DbBbEnumMapping storageMapping = new DbBbEnumMapping("StorageType", "storage_type", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false);
    storageMapping.bind(AbstractContentFile.StorageType.LOCAL, "LOCAL");
    storageMapping.bind(AbstractContentFile.StorageType.CS, "CS");
    storageMapping.setDefault(AbstractContentFile.StorageType.DEFAULT);
    MAP.addMapping(storageMapping);
  }

  public ContentFileDbMap(Class<?> objectClass, String tableName)
  {
    super(objectClass, tableName);
  }
}

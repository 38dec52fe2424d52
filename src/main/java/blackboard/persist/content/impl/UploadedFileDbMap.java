/*
 * Holds a map of UploadedFile properties onto the files table, built once when the class is first
 * used. The class is not itself a map: MAP is a plain DbBbObjectMap instance, whereas
 * ContentFileDbMap subclasses it. The file_name, file_size, recycled, link_name and file_action
 * columns are mapped here under different property names than in ContentFileDbMap.
 */
package blackboard.persist.content.impl;

import blackboard.data.content.UploadedFile;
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
 * Persistence framework database mapping for blackboard.data.content.UploadedFile.
 */
public class UploadedFileDbMap
{
  /** The map */
  public static DbObjectMap MAP = null;

  static
  {
    MAP = new DbBbObjectMap(UploadedFile.class, "files");

    MAP.addMapping(new DbIdMapping("id", UploadedFile.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    MAP.addMapping(new DbCalendarMapping("modifiedDate", "dtmodified", DbMapping.Use.NONE, DbMapping.Use.NONE, false));
    MAP.addMapping(new DbBooleanMapping("Recycled", "recycled", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbLongMapping("FileSize", "file_size", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("FileName", "file_name", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping("LinkName", "link_name", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));

    // This action mapping binds PACKAGE and not BRKIMG, unlike ContentFileDbMap's, though both map
    // the same file_action column.
    DbBbEnumMapping actionMapping = new DbBbEnumMapping("FileAction", "file_action", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false);
    actionMapping.bind(UploadedFile.Action.LINK, "LINK");
    actionMapping.bind(UploadedFile.Action.EMBED, "EMBED");
    actionMapping.bind(UploadedFile.Action.PACKAGE, "PACKAGE");
    actionMapping.setDefault(UploadedFile.Action.DEFAULT);
    MAP.addMapping(actionMapping);
  }
}

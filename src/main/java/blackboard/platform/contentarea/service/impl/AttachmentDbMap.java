/*
 * Builds the reflection-based map between Attachment objects and the files table once, at class
 * load. AttachmentDbPersisterImpl uses this one shared map for every insert and delete of an
 * attachment row.
 */
package blackboard.platform.contentarea.service.impl;

import blackboard.persist.impl.mapping.BooleanMapping;
import blackboard.persist.impl.mapping.DateModifiedMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.IdMapping;
import blackboard.persist.impl.mapping.JavaEnumMapping;
import blackboard.persist.impl.mapping.LongMapping;
import blackboard.persist.impl.mapping.DbMapping.Use;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.persist.impl.mapping.StringMapping;
import blackboard.platform.contentarea.Attachment;

/**
 * The db map for {@link Attachment}.
 * 
 */
public class AttachmentDbMap
{
  /**
   * The map exists before the static block runs, so the mappings below are added to this same
   * public instance in the order written.
   */
  public static final DbObjectMap MAP = new ReflectionObjectMap(Attachment.class, "files");

  static
  {
    // Only the pk1 key is mapped with Use.OUTPUT and Use.NONE; every other field configured here
    // uses Use.INPUT for both.
    MAP.addMapping(new IdMapping("id", Attachment.DATA_TYPE, "pk1", Use.OUTPUT, Use.NONE, true));
    MAP.addMapping(new IdMapping("parentId", Attachment.DATA_TYPE, "parent_pk1", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new DateModifiedMapping());
    MAP.addMapping(new BooleanMapping("recycled", "recycled", Use.INPUT, Use.INPUT, false));
    // The stored storage type is what AttachmentDbPersisterImpl compares with StorageType.LOCAL to
    // decide whether a file is moved on disk.
    MAP.addMapping(new JavaEnumMapping("storageType", "storage_type", Use.INPUT, Use.INPUT, Attachment.StorageType
        .values(), Attachment.StorageType.dbValues()));
    MAP.addMapping(new JavaEnumMapping("fileAction", "file_action", Use.INPUT, Use.INPUT, Attachment.FileAction.values(),
        Attachment.FileAction.dbValues()));
    MAP.addMapping(new StringMapping("fileName", "file_name", Use.INPUT, Use.INPUT, false, true));
    MAP.addMapping(new LongMapping("fileSize", "file_size", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new StringMapping("linkName", "link_name", Use.INPUT, Use.INPUT, false, true));
  }
}

/*
 * Defines two table maps for entity content files. MAP covers the files table and reuses every
 * ContentFile mapping, while ENTITY_CONTENTS_FILES_MAP covers the link table that ties a file to
 * an owning entity. Both are built once in the static initializer.
 */
package blackboard.persist.content.impl;

import blackboard.data.content.ContentFile;
import blackboard.data.content.EntityContentFile;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;

import java.util.List;
import java.util.ListIterator;

public class EntityContentFileDbMap extends DbBbObjectMap
{
  public static DbObjectMap MAP = null;
  public static DbObjectMap ENTITY_CONTENTS_FILES_MAP = null;

  static
  {
    // MAP must exist before appendMapping copies the mappings of ContentFileDbMap.MAP into it.
    MAP = new EntityContentFileDbMap(EntityContentFile.class, "files");

    // add all the mappings of ContentFile
    appendMapping(ContentFileDbMap.MAP, MAP);

    ENTITY_CONTENTS_FILES_MAP = new DbBbObjectMap(EntityContentFile.class, "entity_contents_files");
    // The link row's pk1 is an output on insert and is never updated; files_pk1 holds the file id,
    // and entityId takes two columns, the numeric id and the data type key.
    ENTITY_CONTENTS_FILES_MAP.addMapping(new DbIdMapping("ContentId", EntityContentFile.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    ENTITY_CONTENTS_FILES_MAP.addMapping(new DbIdMapping("id", ContentFile.DATA_TYPE, "files_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    ENTITY_CONTENTS_FILES_MAP.addMapping(new DbEntityIdMapping("entityId", "entity_data_pk1", "entity_data_type", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
  }

  public EntityContentFileDbMap(Class<?> objectClass, String strTableName)
  {
    super(objectClass, strTableName);
  }

  /**
   * Adds each mapping of src to tgt in list order, so both maps share the same mapping objects;
   * src itself is left unchanged.
   */
  public static void appendMapping(DbObjectMap src, DbObjectMap tgt)
  {
    List<DbMapping> list = src.getMappingList();
    ListIterator<DbMapping> iter = list.listIterator();
    while (iter.hasNext())
    {
      DbMapping map = iter.next();
      tgt.addMapping(map);
    }
  }

}

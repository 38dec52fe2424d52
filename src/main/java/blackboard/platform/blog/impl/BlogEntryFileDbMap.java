/*
 * Maps blog entry file objects onto the blog_entry_files table, with one id mapping per column:
 * the primary key and the foreign keys to the content file and the blog entry. The map is built
 * once in a static block and shared by the DAO for its queries and writes.
 */
package blackboard.platform.blog.impl;

import blackboard.data.content.ContentFile;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.platform.blog.BlogEntry;
import blackboard.platform.blog.BlogEntryFile;

/**
 * Map between db schema and blog entry file object.
 */
public class BlogEntryFileDbMap
{
  public final static DbObjectMap MAP;

  static
  {
    MAP = new ReflectionObjectMap(BlogEntryFile.class, "blog_entry_files");

    MAP.addMapping(
        new DbIdMapping("id", BlogEntryFile.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));

    // The DAO fills files_pk1 from the content file's id before persisting, and deleteById reads
    // it to remove that file.
    MAP.addMapping(new DbIdMapping("fileId", ContentFile.DATA_TYPE,
        "files_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    MAP.addMapping(new DbIdMapping("blogEntryId", BlogEntry.DATA_TYPE,
        "blog_entry_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
  }
}

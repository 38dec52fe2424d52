/*
 * Defines, in a static initializer, how Link fields map to columns of the link table; the loader,
 * the persister and their queries all use the resulting MAP. Besides the id, title, availability
 * flag and three referrer foreign keys, the map includes an enum mapping that stores the
 * referred-to type as a table-name string. It also includes a custom id mapping that combines the
 * referred-to id column with that type, so the loaded id carries the matching data type.
 */
package blackboard.persist.content.impl;

import blackboard.data.announcement.Announcement;
import blackboard.data.content.Content;
import blackboard.data.content.Link;
import blackboard.data.navigation.CourseToc;
import blackboard.persist.Container;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbBbEnumMapping;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class LinkDbMap
{
  public static DbObjectMap MAP = null;

  /**
   * Kept as a field because it is both added to MAP and handed to the ReferredToIdMapping, which
   * reads the type from the same row.
   */
  public static DbBbEnumMapping LINK_SOURCE_TABLE_MAPPING = null;

  static
  {
    MAP = new DbBbObjectMap(Link.class, "link");

    MAP.addMapping(new DbIdMapping("id", Link.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    MAP.addMapping(new DbStringMapping("Title", "title", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbBooleanMapping("IsAvailable", "available_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    MAP.addMapping(new DbIdMapping("AnnouncementId", Announcement.DATA_TYPE, "announcements_pk1",
      DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbIdMapping("CourseTocId", CourseToc.DATA_TYPE, "course_toc_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbIdMapping("CourseContentId", Content.DATA_TYPE, "course_contents_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    LINK_SOURCE_TABLE_MAPPING = new DbBbEnumMapping("LinkSourceTable", "link_source_table", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false);

    // Each ReferredToType is bound to the table-name string stored in link_source_table, for
    // example GROUP is stored as GROUPS and MODULE_PAGE as TAB. loadByReferredToIdAndType filters
    // through these bindings.
    LINK_SOURCE_TABLE_MAPPING.bind(Link.ReferredToType.CONTENT, "COURSE_CONTENTS");
    LINK_SOURCE_TABLE_MAPPING.bind(Link.ReferredToType.COURSE_ASSESSMENT, "COURSE_ASSESSMENT");
    LINK_SOURCE_TABLE_MAPPING.bind(Link.ReferredToType.COLLAB_SESSION, "COLLAB_SESSION");
    LINK_SOURCE_TABLE_MAPPING.bind(Link.ReferredToType.BLOG_JOURNAL, "BLOGS");
    LINK_SOURCE_TABLE_MAPPING.bind(Link.ReferredToType.COURSE_TOC, "COURSE_TOC");
    LINK_SOURCE_TABLE_MAPPING.bind(Link.ReferredToType.GROUP, "GROUPS");
    LINK_SOURCE_TABLE_MAPPING.bind(Link.ReferredToType.FORUM, "FORUM_MAIN");
    LINK_SOURCE_TABLE_MAPPING.bind(Link.ReferredToType.STAFF_INFO, "STAFFINFORMATION");
    LINK_SOURCE_TABLE_MAPPING.bind(Link.ReferredToType.TOOL, "NAVIGATION_ITEM");
    LINK_SOURCE_TABLE_MAPPING.bind(Link.ReferredToType.MODULE_PAGE, "TAB");
    LINK_SOURCE_TABLE_MAPPING.setDefault(Link.ReferredToType.DEFAULT);
    
    // The enum mapping must exist before the ReferredToIdMapping is constructed, because that
    // mapping keeps a reference to it for unmarshalling.
    MAP.addMapping(LINK_SOURCE_TABLE_MAPPING);
    MAP.addMapping(new ReferredToIdMapping(LINK_SOURCE_TABLE_MAPPING));
  }

  // Reads the link source id and types it by the data type of the link source table.
  private static class ReferredToIdMapping extends DbIdMapping
  {
    /**
     * The type mapping whose value, read from the same result row, decides the data type of the
     * returned id.
     */
    private DbBbEnumMapping _refdToTypeMapping = null;

    public ReferredToIdMapping(DbBbEnumMapping refdToTypeMapping)
    {
      // The id is first read with the null data type, because the real type is known only once
      // link_source_table has been read.
      super("LinkSourceId", DataType.NULL_DATA_TYPE, "link_source_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false);
      this._refdToTypeMapping = refdToTypeMapping;
    }

    @Override
    public Object unmarshall(Container container, ResultSet rst, String strTableAlias)
      throws SQLException, PersistenceException
    {
      Id id = (Id)super.unmarshall(container, rst, strTableAlias);
      Link.ReferredToType refdToType = (Link.ReferredToType)this._refdToTypeMapping.unmarshall(container, rst, strTableAlias);

      // The raw id is turned into its external string and regenerated under the referred-to type's
      // data type, so a GROUP row yields an id typed by GROUP's data type.
      return container.generateId(refdToType.toDataType(), id.toExternalString());
    }

    @Override
    public Object unmarshall(Container container, CallableStatement stmt, int nStartPos)
      throws SQLException, PersistenceException
    {
      Id id = (Id)super.unmarshall(container, stmt, nStartPos);
      Link.ReferredToType refdToType = (Link.ReferredToType)this._refdToTypeMapping.unmarshall(container, stmt, nStartPos);

      return container.generateId(refdToType.toDataType(), id.toExternalString());
    }
  }
}

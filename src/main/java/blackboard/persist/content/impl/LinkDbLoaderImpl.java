/*
 * Loads Link records from the database through the shared LinkDbMap column mapping. Each public
 * query has a convenience overload that passes a null Connection to the full form. The full form
 * builds a query and hands it to the base loader, using loadObject for single results and loadList
 * for lists. Lookups by id, by referrer and by referred-to object use simple filtered selects,
 * while loading every link of a course uses the hand-written union query in the inner class.
 */
package blackboard.persist.content.impl;

import blackboard.base.BbList;
import blackboard.data.content.Link;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.announcement.impl.AnnouncementDbMap;
import blackboard.persist.content.LinkDbLoader;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.persist.navigation.impl.CourseTocDbMap;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

public class LinkDbLoaderImpl extends NewBaseDbLoader<Link>
  implements LinkDbLoader
{
  public final Link loadById(Id id)
    throws KeyNotFoundException, PersistenceException
  {
    return loadById(id, null);
  }

  public final Link loadById(Id id, Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(LinkDbMap.MAP);
    query.addWhere("id", id);
    return super.loadObject(query, con);
  }

  public BbList<Link> loadByCourseId(Id courseId)
    throws KeyNotFoundException, PersistenceException
  {
    return loadByCourseId(courseId, null);
  }

  public BbList<Link> loadByCourseId(Id courseId, Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    LoadByCourseIdQuery query = new LoadByCourseIdQuery(courseId);
    return super.loadList(query, con);
  }

  public final Link loadByReferrerIdAndType(Id id, Link.ReferrerType eReferrerType)
    throws KeyNotFoundException, PersistenceException
  {
    return loadByReferrerIdAndType(id, eReferrerType, null);
  }

  public final Link loadByReferrerIdAndType(Id id, Link.ReferrerType eReferrerType, Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(LinkDbMap.MAP);

    // The referrer type picks which foreign key column is filtered: ANNOUNCEMENT uses
    // AnnouncementId, CONTENT uses CourseContentId, and every other value, null included, falls
    // through to CourseTocId.
    if (eReferrerType == Link.ReferrerType.ANNOUNCEMENT)
    {
      query.addWhere("AnnouncementId", id);
    }
    else if (eReferrerType == Link.ReferrerType.CONTENT)
    {
      query.addWhere("CourseContentId", id);
    }
    else
    {
      query.addWhere("CourseTocId", id);
    }

    return super.loadObject(query, con);
  }

  public final BbList<Link> loadByReferredToIdAndType(Id id, Link.ReferredToType eReferredToType)
    throws KeyNotFoundException, PersistenceException
  {
    return loadByReferredToIdAndType(id, eReferredToType, null);
  }

  public final BbList<Link> loadByReferredToIdAndType(Id id, Link.ReferredToType eReferredToType, Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(LinkDbMap.MAP);
    query.addWhere("LinkSourceId", id);
    // The enum is matched through the link source table mapping, so a row matches only when both
    // the id and its source table agree. Results are sorted by link id.
    query.addWhere("LinkSourceTable", eReferredToType);
    query.addOrderBy("id");
    return super.loadList(query, con);
  }

  public class LoadByCourseIdQuery extends UnmarshallSelectQuery
  {
    Id _courseId = null;

    public LoadByCourseIdQuery(Id courseId)
    {
      _courseId = courseId;
    }

    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
      // The alias l must match the alias given to the link columns in the select lists below, or
      // the unmarshaller would not find its columns.
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(LinkDbMap.MAP, "l");
      return um;
    }

    @Override
    protected Statement prepareStatement(Connection con)
      throws SQLException
    {
      StringBuffer sql = new StringBuffer();
      // The three selects reach the course through the announcement, content and table-of-contents
      // joins in turn. UNION ALL keeps duplicate rows, so a link matched through more than one
      // join appears once per matching join.
      sql.append("SELECT " + LinkDbMap.MAP.getSelectColumnListSql("l") + ", l.pk1 link_pk1");
      sql.append(" FROM " + LinkDbMap.MAP.getTableName() + " l,");
      sql.append("      " + AnnouncementDbMap.MAP.getTableName() + " an");
      sql.append(" WHERE an.crsmain_pk1 = ?");
      sql.append("       AND an.pk1 = l.announcements_pk1");
      sql.append(" UNION ALL ");
      sql.append("SELECT " + LinkDbMap.MAP.getSelectColumnListSql("l") + ", l.pk1 link_pk1");
      sql.append(" FROM " + LinkDbMap.MAP.getTableName() + " l,");
      sql.append("      " + ContentDbMap.MAP.getTableName() + " cc");
      sql.append(" WHERE cc.crsmain_pk1 = ?");
      sql.append("       AND cc.pk1 = l.course_contents_pk1");
      sql.append(" UNION ALL ");
      sql.append("SELECT " + LinkDbMap.MAP.getSelectColumnListSql("l") + ", l.pk1 link_pk1");
      sql.append(" FROM " + LinkDbMap.MAP.getTableName() + " l,");
      sql.append("      " + CourseTocDbMap.MAP.getTableName() + " ct");
      sql.append(" WHERE ct.crsmain_pk1 = ?");
      sql.append("       AND ct.pk1 = l.course_toc_pk1");
      // The ORDER BY applies to the whole union and sorts on the link_pk1 alias that each branch
      // adds, giving one order by link id across all three sources.
      sql.append(" ORDER BY link_pk1");

      PreparedStatement stmt = con.prepareStatement(sql.toString());

      // Each branch has one placeholder, so the same course id is bound at positions 1, 2 and 3 in
      // branch order.
      Bb5Util.setId(stmt, 1, this._courseId);
      Bb5Util.setId(stmt, 2, this._courseId);
      Bb5Util.setId(stmt, 3, this._courseId);

      return stmt;
    }
  }
}

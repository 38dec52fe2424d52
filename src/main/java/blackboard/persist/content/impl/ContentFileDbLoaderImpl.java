/*
 * Loads ContentFile rows from the files table in four ways: by file id, by content item, by the
 * children of a folder, or by an item together with all its descendants. Each shorter overload
 * passes null for the connection and false for heavy (and recursive) to the full form. A light
 * load returns only the mapped columns. With heavy set, fillInTheRest runs on every loaded file,
 * adding its registry from the file registry loader and its child rows through ChildFileDbMap. The
 * two inner query classes supply hand-written SQL where a simple column filter cannot express the
 * join or subquery.
 */
package blackboard.persist.content.impl;

import blackboard.base.BbList;
import blackboard.data.content.ChildFile;
import blackboard.data.content.ContentFile;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.ContentFileDbLoader;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.persist.registry.FileRegistryEntryDbLoader;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

/**
 * Loads the files rows attached to content items (course_contents_pk1). A heavy load also fills
 * in each file's registry and the child files it holds.
 */
public class ContentFileDbLoaderImpl extends NewBaseDbLoader<ContentFile> implements ContentFileDbLoader
{
  public ContentFile loadById(Id id) throws KeyNotFoundException, PersistenceException
  {
    return loadById(id, null);
  }

  public ContentFile loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    return loadById(id, con, false);
  }

  public ContentFile loadById(Id id, Connection con, boolean heavy) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(ContentFileDbMap.MAP);
    query.addWhere("id", id);
    ContentFile file = super.loadObject(query, con);
    if (heavy)
    {
      // A heavy single load costs two more queries, one for the registry and one for the child
      // files.
      fillInTheRest(file, con);
    }
    return file;
  }

  public BbList<ContentFile> loadByContentFolderId(Id folderId) throws KeyNotFoundException, PersistenceException
  {
    return loadByContentFolderId(folderId, null);
  }

  public BbList<ContentFile> loadByContentFolderId(Id folderId, Connection con) throws KeyNotFoundException,
      PersistenceException
  {
    return loadByContentFolderId(folderId, con, false);
  }

  /**
   * The files of the folder's children (the content items whose parent is the folder).
   */
  public BbList<ContentFile> loadByContentFolderId(Id folderId, Connection con, boolean heavy)
      throws KeyNotFoundException, PersistenceException
  {
    // Only files of direct children match. The join requires cc.parent_pk1 to equal the folder, so
    // files attached to the folder item itself or to grandchildren are left out.
    BbList<ContentFile> list = super.loadList(new LoadByFolderIdQuery(folderId), con);
    if (heavy)
    {
      fillInTheRest(list, con);
    }
    return list;
  }

  public BbList<ContentFile> loadByContentId(Id contentId) throws KeyNotFoundException, PersistenceException
  {
    return loadByContentId(contentId, null);
  }

  public BbList<ContentFile> loadByContentId(Id contentId, Connection con) throws KeyNotFoundException,
      PersistenceException
  {
    return loadByContentId(contentId, con, false, false);
  }

  /**
   * Recursive takes in the files of every descendant of the item (x_course_contents), as the
   * content loader's descendant query does.
   */
  public BbList<ContentFile> loadByContentId(Id contentId, Connection con, boolean heavy, boolean recursive)
      throws KeyNotFoundException, PersistenceException
  {
    BbList<ContentFile> list = null;
    if (recursive)
    {
      // The first condition of the descendant query also takes the item's own files, so the
      // recursive result always contains the non-recursive one.
      list = super.loadList(new LoadDescendantFilesQuery(contentId), con);
    }
    else
    {
      SimpleSelectQuery query = new SimpleSelectQuery(ContentFileDbMap.MAP);
      query.addWhere("ContentId", contentId);
      // Sorting on id gives the same primary-key order that the folder and descendant queries get
      // from ORDER BY f.pk1.
      query.addOrderBy("id");
      list = super.loadList(query, con);
    }
    if (heavy)
    {
      // For n files this issues 2n more queries; 3 files loaded heavy cost 1 + 6 = 7 queries in
      // all.
      fillInTheRest(list, con);
    }
    return list;
  }

  // attaches the file registry and the child files to the file
  private void fillInTheRest(ContentFile file, Connection con) throws KeyNotFoundException, PersistenceException
  {
    // The registry loader is looked up by its registered name and handed the same connection, so
    // its query runs on the caller's connection.
    FileRegistryEntryDbLoader loader = (FileRegistryEntryDbLoader) getLoader("FileRegistryEntryDbLoader");
    file.setRegistry(loader.loadRegistryByFileId(file.getId(), con));

    SimpleSelectQuery query = new SimpleSelectQuery(ChildFileDbMap.MAP);
    // Child rows are matched on ParentId, the same key ContentFileDbPersisterImpl sets on save and
    // deletes by.
    query.addWhere("ParentId", file.getId());
    // the child rows come back through the same list loading; they are ChildFile objects
    List<?> children = super.loadList(query, con);
    // Iterating as Object with an explicit cast avoids the implicit ContentFile cast that the
    // generic return type would add, which the ChildFile elements would fail.
    for (Object child : children)
    {
      file.addChildFile((ChildFile) child);
    }
  }

  private void fillInTheRest(List<ContentFile> list, Connection con) throws KeyNotFoundException, PersistenceException
  {
    for (ContentFile file : list)
    {
      fillInTheRest(file, con);
    }
  }

  private class LoadByFolderIdQuery extends UnmarshallSelectQuery
  {
    /**
     * Holds UNSET_ID until the constructor stores the folder id; prepareStatement checks that it
     * is set.
     */
    Id _folderId = Id.UNSET_ID;

    public LoadByFolderIdQuery(Id folderId)
    {
      _folderId = folderId;
    }

    protected DbUnmarshaller createUnmarshaller()
    {
      // The alias f must match the alias used in prepareStatement's column list and FROM clause,
      // since the unmarshaller reads columns under it.
      return new DbBbObjectMapUnmarshaller(ContentFileDbMap.MAP, "f");
    }

    protected Statement prepareStatement(Connection con) throws KeyNotFoundException, SQLException
    {
      StringBuffer sql = new StringBuffer();
      sql.append("SELECT " + ContentFileDbMap.MAP.getSelectColumnListSql("f"));
      sql.append(" FROM files f, course_contents cc");
      sql.append(" WHERE cc.parent_pk1 = ?");
      sql.append("   AND f.course_contents_pk1 = cc.pk1");
      sql.append(" ORDER BY f.pk1");
      // The check comes after the SQL text is built but before the statement is prepared, so an
      // unset id stops the query before the connection is used.
      _folderId.assertIsSet();

      PreparedStatement stmt = con.prepareStatement(sql.toString());
      Bb5Util.setId(stmt, 1, _folderId);
      return stmt;
    }
  }

  private class LoadDescendantFilesQuery extends UnmarshallSelectQuery
  {
    Id _contentId = Id.UNSET_ID;

    public LoadDescendantFilesQuery(Id contentId)
    {
      _contentId = contentId;
    }

    protected DbUnmarshaller createUnmarshaller()
    {
      return new DbBbObjectMapUnmarshaller(ContentFileDbMap.MAP, "f");
    }

    protected Statement prepareStatement(Connection con) throws KeyNotFoundException, SQLException
    {
      StringBuffer sql = new StringBuffer();
      sql.append("SELECT " + ContentFileDbMap.MAP.getSelectColumnListSql("f"));
      sql.append(" FROM files f");
      sql.append(" WHERE f.course_contents_pk1 = ?");
      // The subquery takes the files of every item that x_course_contents lists with this item as
      // ancestor.
      sql.append("    OR f.course_contents_pk1 IN (SELECT xcc.descendant_pk1 FROM x_course_contents xcc");
      sql.append("                                  WHERE xcc.ancestor_pk1 = ?)");
      sql.append(" ORDER BY f.pk1");
      _contentId.assertIsSet();

      PreparedStatement stmt = con.prepareStatement(sql.toString());
      Bb5Util.setId(stmt, 1, _contentId);
      // The same id is bound to both placeholders, one for each condition.
      Bb5Util.setId(stmt, 2, _contentId);
      return stmt;
    }
  }
}

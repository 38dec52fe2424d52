package blackboard.persist.content.impl;

import blackboard.base.BbList;
import blackboard.data.content.GroupUpload;
import blackboard.data.content.UploadedFile;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.GroupUploadDbLoader;
import blackboard.persist.content.UploadedFileDbLoader;
import blackboard.persist.course.impl.GroupDbMap;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The implementation of the GroupUploadDbLoader interface.
 */
public class GroupUploadDbLoaderImpl extends NewBaseDbLoader<GroupUpload> implements GroupUploadDbLoader
{

  ////////////////////////////////////////////////////////////////////////////
  // GroupUploadDbLoader implementation
  ////////////////////////////////////////////////////////////////////////////

  /* (non-Javadoc)
   * @see blackboard.persist.content.GroupUploadDbLoader#loadByCourseId(blackboard.persist.Id, java.sql.Connection)
   *
   * Select statements:
   *    SELECT ... FROM group_uploads gu
   *    INNER JOIN groups g ON gu.groups_pk1 = g.pk1
   *    WHERE g.crsmain_pk1 = :courseId
   */
  public BbList<GroupUpload> loadByCourseId(Id courseId, Connection con) throws PersistenceException
  {
    // The loader for uploaded files is passed into the query so the unmarshaller can attach a file
    // to each row.
    UploadedFileDbLoader loader = (UploadedFileDbLoader)getLoader("UploadedFileDbLoader");
    SelectQuery query = new LoadByCourseIdQuery(courseId, loader);
    return loadList(query, con);
  }

  ////////////////////////////////////////////////////////////////////////////
  // GroupUploadUnmarshaller class
  ////////////////////////////////////////////////////////////////////////////

  private class GroupUploadUnmarshaller extends DbBbObjectMapUnmarshaller
  {
    /**
     * Constructor.
     * @param map the object map
     * @param tableAlias the table alias
     * @param loader the loader for the uploaded files
     */
    GroupUploadUnmarshaller(DbObjectMap map, String tableAlias, UploadedFileDbLoader loader)
    {
      super(map, tableAlias);
      _loader = loader;
    }

    /**
     * Puts the GroupUpload and File object together.
     */
    public Object unmarshall() throws SQLException, PersistenceException
    {
      GroupUpload groupUpload = (GroupUpload)super.unmarshall();
      Id fileId = groupUpload.getFileId();
      // This runs one extra file query per upload row, and always with a null connection rather
      // than the caller's connection.
      UploadedFile file = _loader.loadById(fileId, null);
      groupUpload.setFile(file);
      return groupUpload;
    }

    UploadedFileDbLoader _loader = null;
  }

  ////////////////////////////////////////////////////////////////////////////
  // LoadByCourseIdQuery
  ////////////////////////////////////////////////////////////////////////////

  private class LoadByCourseIdQuery extends UnmarshallSelectQuery
  {
    // The constructor
    LoadByCourseIdQuery(Id courseId, UploadedFileDbLoader loader)
    {
      _courseId = courseId;
      _loader = loader;
    }

    /**
     * Return an unmarshaller for the query.
     *
     * @return             the value for the _unmarshaller
     */
    protected DbUnmarshaller createUnmarshaller()
    {
      // The table alias must match the one used in the SQL so that the column names resolve
      // correctly.
      return new GroupUploadUnmarshaller(GroupUploadDbMap.MAP, TABLE_ALIAS, _loader);
    }

    /**
     * Return a PreparedStatement for the operation.
     *
     * @return             the value for the _stmt
     * @throws SQLException when an error occurs.
     */
    protected Statement prepareStatement(Connection con) throws KeyNotFoundException, SQLException
    {
      StringBuffer sql = new StringBuffer();

      sql.append("SELECT " + GroupUploadDbMap.MAP.getSelectColumnListSql(TABLE_ALIAS));
      // The tables are joined with the old comma syntax. The join condition is in the WHERE clause
      // below.
      sql.append(" FROM " + GroupUploadDbMap.MAP.getTableName() + " " + TABLE_ALIAS + ", ");
      sql.append("      " + GroupDbMap.MAP.getTableName() + " g");
      sql.append(" WHERE g.crsmain_pk1 = ?");

      // Make joins.
      sql.append("       AND g.pk1 = gu.groups_pk1");

      // An unset course id fails here, before any statement is prepared.
      _courseId.assertIsSet();

      PreparedStatement stmt = con.prepareStatement(sql.toString());
      Bb5Util.setId(stmt, 1, _courseId);

      return stmt;
    }

    /**
     * The join condition hard-codes "gu", so the alias must stay "gu".
     */
    static final String TABLE_ALIAS = "gu";

    Id _courseId = Id.UNSET_ID;

    UploadedFileDbLoader _loader = null;
  }
}

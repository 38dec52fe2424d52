/*
 * Loads CourseUpload rows from the course_user_uploads table by upload id, by course membership
 * id, by course id, or by file id together with membership id. The three inner query classes each
 * build a prepared statement using the table alias cuu. They all use CourseUploadUnmarshaller,
 * which maps a row and then loads the matching UploadedFile through the UploadedFileDbLoader it
 * was given. The file-and-membership lookup uses a SimpleSelectQuery over CourseUploadDbMap.MAP
 * instead, so it does not go through that unmarshaller.
 */
package blackboard.persist.content.impl;

import blackboard.base.BbList;
import blackboard.data.content.CourseUpload;
import blackboard.data.content.UploadedFile;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.CourseUploadDbLoader;
import blackboard.persist.content.UploadedFileDbLoader;
import blackboard.persist.course.impl.CourseMembershipDbMap;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

/**
 * A db loader for the CourseUpload object.
 * 
 * @see blackboard.persist.impl.NewBaseDbLoader
 */
public class CourseUploadDbLoaderImpl extends NewBaseDbLoader<CourseUpload>
    implements CourseUploadDbLoader
{
  public CourseUploadDbLoaderImpl()
  {
  }

  /**
   * The UploadedFileDbLoader is fetched on every call and handed to the query, so each
   * unmarshalled row can load its file.
   */
  public BbList<CourseUpload> loadByCourseId(Id courseId, Connection con)
      throws PersistenceException
  {
    final UploadedFileDbLoader loader = (UploadedFileDbLoader) getLoader("UploadedFileDbLoader");
    SelectQuery query = new LoadByCourseIdQuery(courseId, loader);
    return loadList(query, con);
  }

  public List<CourseUpload> loadByCourseMembershipId(Id courseMemId, Connection con)
      throws PersistenceException
  {
    final UploadedFileDbLoader loader = (UploadedFileDbLoader) getLoader("UploadedFileDbLoader");
    SelectQuery query = new LoadByCourseMembershipIdQuery(courseMemId, loader);
    return loadList(query, con);
  }

  public CourseUpload loadById(Id id, Connection con) throws PersistenceException
  {
    final UploadedFileDbLoader loader = (UploadedFileDbLoader) getLoader("UploadedFileDbLoader");
    SelectQuery query = new LoadByIdQuery(id, loader);
    // Expects at most one row and returns it as a single object.
    return loadObject(query, con);
  }
  
  public CourseUpload loadByFileIdAndCourseMembershipId(Id fileId, Id courseMembershipId, Connection con)
      throws PersistenceException
  {
    // Filters on both the FileId and the CourseMembershipId mapped properties.
    SimpleSelectQuery query = new SimpleSelectQuery(CourseUploadDbMap.MAP);
    query.addWhere("FileId", fileId);
    query.addWhere("CourseMembershipId", courseMembershipId);
    CourseUpload courseUpload = super.loadObject(query, con);
    return courseUpload;
  }

  private class LoadByCourseIdQuery extends UnmarshallSelectQuery
  {
    /**
     * The alias must match the one given to CourseUploadUnmarshaller, so the selected column names
     * line up with the map.
     */
    static final String TABLE_ALIAS = "cuu";

    /**
     * UNSET_ID is only a default until the constructor replaces it with the caller's id.
     */
    Id _courseId = Id.UNSET_ID;
    UploadedFileDbLoader _loader = null;

    LoadByCourseIdQuery(Id courseId, UploadedFileDbLoader loader)
    {
      _courseId = courseId;
      _loader = loader;
    }

    protected DbUnmarshaller createUnmarshaller()
    {
      return new CourseUploadUnmarshaller(CourseUploadDbMap.MAP, TABLE_ALIAS, _loader);
    }

    /**
     * Produces SQL of the form "SELECT <cuu columns> FROM course_user_uploads cuu, <membership
     * table> cu WHERE cu.crsmain_pk1 = ? AND cu.pk1 = cuu.course_users_pk1". The join reaches the
     * course through each upload's course membership row.
     */
    protected Statement prepareStatement(Connection con) throws KeyNotFoundException,
        SQLException
    {
      StringBuffer sql = new StringBuffer();

      // select
      sql.append("SELECT " + CourseUploadDbMap.MAP.getSelectColumnListSql(TABLE_ALIAS));

      // from
      sql.append(" FROM ");
      sql.append(CourseUploadDbMap.MAP.getTableName() + " " + TABLE_ALIAS + ", ");
      sql.append(CourseMembershipDbMap.MAP.getTableName() + " cu");

      // WHERE
      sql.append(" WHERE cu.crsmain_pk1 = ?");

      // and users entry
      sql.append(" AND " + "cu" + "." + "pk1" + " = " + TABLE_ALIAS + "."
          + "course_users_pk1");

      // assertIsSet rejects an unset course id before any statement is prepared on the connection.
      _courseId.assertIsSet();
      PreparedStatement stmt = con.prepareStatement(sql.toString());

      // Binds the course id to the only placeholder.
      Bb5Util.setId(stmt, 1, _courseId);

      return stmt;
    }
  }

  private class LoadByIdQuery extends UnmarshallSelectQuery
  {
    static final String TABLE_ALIAS = "cuu";

    Id _id = Id.UNSET_ID;
    UploadedFileDbLoader _loader = null;

    LoadByIdQuery(Id id, UploadedFileDbLoader loader)
    {
      _id = id;
      _loader = loader;
    }

    protected DbUnmarshaller createUnmarshaller()
    {
      return new CourseUploadUnmarshaller(CourseUploadDbMap.MAP, TABLE_ALIAS, _loader);
    }

    protected Statement prepareStatement(Connection con) throws KeyNotFoundException,
        SQLException
    {
      StringBuffer sql = new StringBuffer();

      // select
      sql.append("SELECT " + CourseUploadDbMap.MAP.getSelectColumnListSql(TABLE_ALIAS));

      // from
      sql.append(" FROM ");
      sql.append(CourseUploadDbMap.MAP.getTableName() + " " + TABLE_ALIAS);

      // WHERE
      sql.append(" WHERE " + TABLE_ALIAS + "." + "pk1" + " = ?");

      _id.assertIsSet();
      PreparedStatement stmt = con.prepareStatement(sql.toString());
      Bb5Util.setId(stmt, 1, _id);

      return stmt;
    }
  }

  private class LoadByCourseMembershipIdQuery extends UnmarshallSelectQuery
  {
    static final String TABLE_ALIAS = "cuu";

    Id _courseMemId = Id.UNSET_ID;
    UploadedFileDbLoader _loader = null;

    LoadByCourseMembershipIdQuery(Id courseMemId, UploadedFileDbLoader loader)
    {
      _courseMemId = courseMemId;
      _loader = loader;
    }

    protected DbUnmarshaller createUnmarshaller()
    {
      return new CourseUploadUnmarshaller(CourseUploadDbMap.MAP, TABLE_ALIAS, _loader);
    }

    protected Statement prepareStatement(Connection con) throws KeyNotFoundException,
        SQLException
    {
      StringBuffer sql = new StringBuffer();

      // select
      sql.append("SELECT " + CourseUploadDbMap.MAP.getSelectColumnListSql(TABLE_ALIAS));

      // from
      sql.append(" FROM ");
      sql.append(CourseUploadDbMap.MAP.getTableName() + " " + TABLE_ALIAS);

      // where
      sql.append(" WHERE ");
      // Filters uploads directly on their course membership column, without any join.
      sql.append(TABLE_ALIAS + ".course_users_pk1 = ?");

      _courseMemId.assertIsSet();
      PreparedStatement stmt = con.prepareStatement(sql.toString());
      Bb5Util.setId(stmt, 1, _courseMemId);

      return stmt;
    }
  }

  /**
   * Unmarshals a CourseUpload and loads its uploaded file.
   */
  private class CourseUploadUnmarshaller extends DbBbObjectMapUnmarshaller
  {
    UploadedFileDbLoader _loader = null;

    CourseUploadUnmarshaller(DbObjectMap map, String tableAlias, UploadedFileDbLoader loader)
    {
      super(map, tableAlias);
      _loader = loader;
    }

    /**
     * Each row first goes through the map-based unmarshalling. It then costs one extra load of the
     * UploadedFile by getFileId, which is called with a null connection instead of the row query's
     * connection.
     */
    public Object unmarshall() throws SQLException, PersistenceException
    {
      CourseUpload courseUpload = (CourseUpload) super.unmarshall();
      UploadedFile file = _loader.loadById(courseUpload.getFileId(), null);
      courseUpload.setFile(file);
      return courseUpload;
    }
  }
}

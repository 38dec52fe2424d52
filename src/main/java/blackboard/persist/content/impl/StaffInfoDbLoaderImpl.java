/*
 * Loads staff information records from the database: one by id, the children of one parent ordered
 * by position, the whole tree of a course, or just the id of its top folder. The course-wide query
 * returns the top folder first, followed by descendants ordered by distance from it, and buildTree
 * relies on that order to attach each record to a parent already seen. Each overload without a
 * Connection passes a null connection. The course loaders without a heavy flag pass true, which
 * loads every mapped column; false limits the load to a fixed column list.
 */
package blackboard.persist.content.impl;

import blackboard.base.BbList;
import blackboard.data.content.StaffInfo;
import blackboard.data.content.StaffInfoFolder;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.StaffInfoDbLoader;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.FilteredDbObjectMap;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StaffInfoDbLoaderImpl extends NewBaseDbLoader<StaffInfo> implements StaffInfoDbLoader {

  public final StaffInfo loadById(Id id) throws KeyNotFoundException, PersistenceException {
    return loadById(id, (Connection) null);
  }

  public final StaffInfo loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException {
    SimpleSelectQuery query = new SimpleSelectQuery(StaffInfoDbMap.MAP);

    query.addWhere("id", id);

    return super.loadObject(query, con);
  }

  public final BbList<StaffInfo> loadByParentId(Id parentId) throws KeyNotFoundException, PersistenceException {
    return loadByParentId(parentId, (Connection) null);
  }

  public final BbList<StaffInfo> loadByParentId(Id parentId, Connection con) throws KeyNotFoundException, PersistenceException {
    SimpleSelectQuery query = new SimpleSelectQuery(StaffInfoDbMap.MAP);
    // Children come back sorted by Position, so their order matches their stored order.
    query.addWhere("ParentId", parentId);
    query.addOrderBy("Position");
    return super.loadList(query, con);
  }

  public final BbList<StaffInfo> loadByCourseId(Id courseId) throws KeyNotFoundException, PersistenceException {
    return loadByCourseId(courseId, (Connection) null);
  }

  public final BbList<StaffInfo> loadByCourseId(Id courseId, Connection con) throws KeyNotFoundException, PersistenceException {
    return loadByCourseId(courseId, con, true);
  }

  public final BbList<StaffInfo> loadByCourseId(Id courseId, Connection con, boolean heavy) throws PersistenceException {
    LoadByCourseIdQuery query = new LoadByCourseIdQuery(courseId, heavy);
    return super.loadList(query, con);
  }

  public StaffInfoFolder loadFolderByCourseId(Id courseId) throws KeyNotFoundException, PersistenceException {
    return loadFolderByCourseId(courseId, (Connection) null);
  }

  public StaffInfoFolder loadFolderByCourseId(Id courseId, Connection con) throws KeyNotFoundException, PersistenceException {
    return loadFolderByCourseId(courseId, con, true);
  }

  public StaffInfoFolder loadFolderByCourseId(Id courseId, Connection con, boolean heavy)
      throws PersistenceException {
    // A course with no staff records gives an empty list, which buildTree turns into a null
    // folder.
    List<StaffInfo> list = loadByCourseId(courseId, con, heavy);
    return buildTree(list);
  }

  public Id lookupTopFolderId(Id courseId) throws KeyNotFoundException, PersistenceException {
    return lookupTopFolderId(courseId, (Connection) null);
  }

  public Id lookupTopFolderId(Id courseId, Connection con) throws KeyNotFoundException, PersistenceException {
    LookupTopFolderIdQuery query = new LookupTopFolderIdQuery(courseId);
    // Returns the id of the record whose parent is null for the course, read by
    // LookupTopFolderIdQuery.
    return new QueryLoader<Id>().loadObject(this, query, con);
  }

  /**
   * builds the tree from the list
   *
   * @param list list of bb data objects
   */
  private StaffInfoFolder buildTree(List<StaffInfo> list) {
    // Null or empty input gives null. The first element is cast to StaffInfoFolder, so the list
    // must start with the top folder, which the course query ensures by sorting it at distance 0.
    if (list == null || list.size() == 0) return null;
    StaffInfo info = null;
    StaffInfoFolder parentInfo = null;
    Map<Id, StaffInfo> parentMap = new HashMap<Id, StaffInfo>();

    // the first item in the list is the top folder
    StaffInfoFolder top = (StaffInfoFolder) list.get(0);
    parentMap.put(top.getId(), top);

    for (int i = 1; i < list.size(); i++) {
      info = list.get(i);

      // A parent is found only if it came earlier in the list. For example, with [T, A with parent
      // T, B with parent A], A is added to T and then B to A. A record whose parent appears later
      // is not attached, but it is still registered so it can parent later records.
      parentInfo = (StaffInfoFolder) parentMap.get(info.getParentId());
      if (parentInfo != null) parentInfo.addChild(info);

      // Every record is registered, not only folders, so a child whose parent is not a folder
      // fails the cast on the line above.
      parentMap.put(info.getId(), info);
    }

    return top;
  }

  private class LoadByCourseIdQuery extends UnmarshallSelectQuery {
    /**
     * Columns loaded in light mode; the rest of the mapped columns are skipped.
     */
    String[] _fields = {"id",
                        "Title",
                        "Sirtitle",
                        "FamilyName",
                        "GivenName",
                        "IsFolder",
                        "ParentId",
                        "IsAvailable",
                        "Position"};

    Id _courseId = null;
    boolean _heavy;
    DbObjectMap _map;

    /**
     * The one-argument form defaults to light mode, unlike the outer loaders, which default to
     * heavy.
     */
    public LoadByCourseIdQuery(Id courseId) {
      this(courseId, false);
    }

    public LoadByCourseIdQuery(Id courseId, boolean heavy) {
      _courseId = courseId;
      _heavy = heavy;
      if (_heavy) _map = StaffInfoDbMap.MAP;
      else _map = new FilteredDbObjectMap(StaffInfoDbMap.MAP, _fields);
    }

    /**
     * The alias si must match the table alias used in the SQL below, or the columns will not map.
     */
    protected DbUnmarshaller createUnmarshaller() {
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(_map,
                                                                   "si");

      return um;
    }

    protected Statement prepareStatement(Connection con) throws KeyNotFoundException, SQLException {
      StringBuffer sql = new StringBuffer();
      // The first part finds the course's top folder (si2, with parent null) and joins through
      // x_staffinformation to each descendant with its distance. The second part adds the top
      // folder itself with distance 0, so it sorts first. The first select's alias position_1
      // names the position column used by the ORDER BY of the whole union.
      sql.append("SELECT " + _map.getSelectColumnListSql("si")
          + ", xsi.distance, si.position position_1");
      sql.append(" FROM " + _map.getTableName() + " si,");
      sql.append("      " + _map.getTableName() + " si2,");
      sql.append("      x_staffinformation xsi");
      sql.append(" WHERE si2.crsmain_pk1 = ?");
      sql.append("       AND si2.parent_pk1 IS NULL");
      sql.append("       AND xsi.ancestor_pk1 = si2.pk1");
      sql.append("       AND xsi.descendant_pk1 = si.pk1");
      sql.append(" ");
      sql.append("UNION ALL");
      sql.append(" ");
      sql.append("SELECT " + _map.getSelectColumnListSql("si") + ", 0, si.position");
      sql.append(" FROM " + _map.getTableName() + " si");
      sql.append(" WHERE si.crsmain_pk1 = ?");
      sql.append("       AND si.parent_pk1 IS NULL");
      sql.append(" ORDER BY distance, position_1");

      // Both placeholders take the same course id, one for each half of the union.
      _courseId.assertIsSet();
      PreparedStatement stmt = con.prepareStatement(sql.toString());
      Bb5Util.setId(stmt, 1, _courseId);
      Bb5Util.setId(stmt, 2, _courseId);
      return stmt;
    }
  }

  /**
   * Reads the pk1 of the course's staff record whose parent is null and returns it as a
   * StaffInfoFolder id.
   */
  private class LookupTopFolderIdQuery extends SelectQuery {
    Id _courseId = null;

    public LookupTopFolderIdQuery(Id courseId) {
      _courseId = courseId;
    }

    protected void processRow(ResultSet rst) throws SQLException {
      addResult(Bb5Util.unmarshallId(rst, 1, StaffInfoFolder.DATA_TYPE, _container));
    }

    protected Statement prepareStatement(Connection con) throws KeyNotFoundException, SQLException {
      StringBuffer sql = new StringBuffer();
      sql.append("SELECT pk1");
      sql.append(" FROM " + StaffInfoDbMap.MAP.getTableName());
      sql.append(" WHERE crsmain_pk1 = ?");
      sql.append("       AND parent_pk1 IS NULL");

      _courseId.assertIsSet();
      PreparedStatement stmt = con.prepareStatement(sql.toString());
      Bb5Util.setId(stmt, 1, _courseId);
      return stmt;
    }
  }
}

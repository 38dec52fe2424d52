package blackboard.persist.impl;

import blackboard.db.DbUtil;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbObjectMap;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;

/**
 * Loads the path to an object of a tree kept in one table: the object, its parent, the parent's
 * parent and so on, following the "ParentId" mapping up to the root. The results run from the
 * root down to the object.
 */
public class LoadPathQuery extends SelectQuery
{
  private static final String PARENT_ID = "ParentId";

  private final DbObjectMap _map;
  private final String _alias;
  private final Id _targetId;
  private Id _nextId = null;

  public LoadPathQuery(DbObjectMap map, String alias, Id targetId)
  {
    _map = map;
    _alias = alias;
    _targetId = targetId;
  }

  @Override
  protected Statement prepareStatement(Connection con) throws SQLException, PersistenceException
  {
    return prepareStatement(con, _targetId);
  }

  private PreparedStatement prepareStatement(Connection con, Id id) throws SQLException, PersistenceException
  {
    String sql = "SELECT " + _map.getSelectColumnListSql(_alias) + " FROM " + _map.getTableName(_alias) + " WHERE "
                 + _alias + "." + _map.getPrimaryKeyMapping().getColumns()[0] + " = ?";
    PreparedStatement stmt = con.prepareStatement(sql);
    _map.getPrimaryKeyMapping().marshall(getContainer(), stmt, 1, id);
    return stmt;
  }

  /**
   * Reads the object, then each parent in turn with a statement of its own, and puts the path in
   * root-first order.
   */
  @Override
  protected void doExecute(Connection con) throws SQLException, PersistenceException
  {
    _results.clear();
    PreparedStatement stmt = getStatement();
    try
    {
      while (stmt != null)
      {
        _nextId = null;
        _rst = stmt.executeQuery();
        try
        {
          if (_rst.next())
          {
            processRow(_rst);
          }
        }
        finally
        {
          DbUtil.close(_rst);
          _rst = null;
        }
        if (stmt != getStatement())
        {
          DbUtil.close(stmt);
        }
        stmt = (_nextId != null && _nextId.isSet()) ? prepareStatement(con, _nextId) : null;
      }
    }
    finally
    {
      if (stmt != null && stmt != getStatement())
      {
        DbUtil.close(stmt);
      }
    }
    Collections.reverse(_results);
  }

  @Override
  protected void processRow(ResultSet rst) throws SQLException, PersistenceException
  {
    DbUnmarshaller unmarshaller = _map.getUnmarshaller(_alias);
    unmarshaller.init(getContainer(), rst);
    Object obj = unmarshaller.unmarshall();
    addResult(obj);
    _nextId = (Id) _map.getTargetValue(obj, PARENT_ID);
  }
}

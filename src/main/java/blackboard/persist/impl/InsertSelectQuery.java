package blackboard.persist.impl;

import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.platform.query.BindIndex;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Inserts into the table of one map the rows a join query selects: INSERT INTO target (columns)
 * SELECT ... FROM source alias [joins] [WHERE ...]. Each mapped field of the target takes the
 * value of a field of an alias of the join query; mapping a field again replaces its source.
 */
public class InsertSelectQuery extends ModificationQuery
{
  private final DbObjectMap _targetMap;
  private final SimpleJoinQuery _selectQuery;
  private final Map<String, String[]> _fieldMap = new LinkedHashMap<String, String[]>();

  public InsertSelectQuery(DbObjectMap targetMap, DbObjectMap sourceMap, String sourceAlias)
  {
    _targetMap = targetMap;
    _selectQuery = new SimpleJoinQuery(sourceMap, sourceAlias);
  }

  /**
   * The query whose FROM and WHERE give the rows to insert; add joins and criteria to it.
   */
  public SimpleJoinQuery getSelectQuery()
  {
    return _selectQuery;
  }

  /**
   * Fills the target field with the source field of the alias.
   */
  public void map(String targetField, String sourceField, String sourceAlias)
  {
    _fieldMap.put(targetField, new String[] { sourceField, sourceAlias });
  }

  @Override
  protected Statement prepareStatement(Connection con) throws SQLException, PersistenceException
  {
    _selectQuery.init(getBbDatabase(), getContainer());

    StringBuilder columns = new StringBuilder();
    StringBuilder values = new StringBuilder();
    for (Map.Entry<String, String[]> entry : _fieldMap.entrySet())
    {
      String[] targetColumns = _targetMap.getMapping(entry.getKey()).getColumns();
      String[] sourceColumns = _selectQuery.getDbMapping(entry.getValue()[1], entry.getValue()[0]).getColumns();
      for (int i = 0; i < targetColumns.length; i++)
      {
        if (columns.length() > 0)
        {
          columns.append(", ");
          values.append(", ");
        }
        columns.append(targetColumns[i]);
        values.append(entry.getValue()[1]).append('.').append(sourceColumns[i]);
      }
    }

    // The FROM, joins and conditions of the join query follow the columns selected here.
    String selectSql = _selectQuery.getSqlQuery();
    String sql = "INSERT INTO " + _targetMap.getTableName() + " (" + columns + ") SELECT " + values
                 + selectSql.substring(selectSql.indexOf(" FROM "));

    PreparedStatement stmt = con.prepareStatement(sql);
    try
    {
      _selectQuery.bind(stmt, new BindIndex());
    }
    catch (SQLException e)
    {
      stmt.close();
      throw e;
    }
    return stmt;
  }
}

/*
 * Builds and binds one UPDATE for a single mapped object. The SET clause takes every column of
 * each mapping whose update use is INPUT, and the WHERE clause matches every primary-key column,
 * joined with AND. Placeholders are numbered in the order the SQL is written, so the two binding
 * passes walk the mapping list in the same order as the two building passes: SET values first,
 * then keys. Literal mappings write their database-specific values straight into the SQL and bind
 * nothing.
 */
package blackboard.persist.impl;

import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.LiteralDbMapping;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

/**
 * Generates an UPDATE statement for a DbMapping object.
 *
 */
public class UpdateQuery
    extends ModificationQuery
{
  // storage
  private DbObjectMap _dbBbObjMap = null;
  private Object _obj = null;

  public UpdateQuery(DbObjectMap map, Object obj)
  {
    this._dbBbObjMap = map;
    this._obj = obj;
  }

  /**
   * @return the db mapping class
   */
  protected DbObjectMap getDbObjectMap()
  {
    return _dbBbObjMap;
  }

  /**
   * @return the object to operate upon
   */
  protected Object getObject()
  {
    return _obj;
  }

  @Override
  public Statement prepareStatement(Connection con) throws SQLException, PersistenceException
  {
    List<DbMapping> list = _dbBbObjMap.getMappingList();
    DbMapping mapping = null;
    DbMapping.Use use = null;
    String[] aColumns = null;
    // Records whether a column was already written, so the next one needs a separator; it is
    // cleared again before the WHERE clause so the first key column gets no leading AND.
    boolean bAddThingy = false;

    // build the UPDATE statement
    StringBuffer sql = new StringBuffer();
    sql.append("UPDATE " + _dbBbObjMap.getTableName() + " SET ");

    bAddThingy = false;

    for (int i = 0; i < list.size(); i++)
    {
      mapping = list.get(i);
      use = mapping.getUpdateUse();

      if( use == DbMapping.Use.INPUT)
      {
        aColumns = mapping.getColumns();

        // A literal mapping supplies one value per column, indexed alongside aColumns; any other
        // mapping gets null and uses a placeholder instead.
        String [] literals =  mapping instanceof LiteralDbMapping ? ((LiteralDbMapping)mapping).getLiteralValues(getBbDatabase()) : null;

        for (int j = 0; j < aColumns.length; j++)
        {
          if (bAddThingy)
          {
            sql.append(", ");
          }

          sql.append(aColumns[j]).append(" = ");
          
          if (literals == null)
          {
            sql.append('?');
          }
          else
          {
            sql.append(literals[j]);
          }
          
          bAddThingy = true;
        }
      }
    }

    // append where clause for primary key
    sql.append(" WHERE ");

    bAddThingy = false;

    for (int i = 0; i < list.size(); i++)
    {
      mapping = list.get(i);

      // Key columns are matched here whether or not they were also written in the SET clause.
      if (mapping.getIsPrimaryKey())
      {
        aColumns = mapping.getColumns();

        for (int j = 0; j < aColumns.length; j++)
        {
          if (bAddThingy)
          {
            sql.append(" AND ");
          }

          sql.append(aColumns[j] + " = ?");
          bAddThingy = true;
        }
      }
    }

    // generate the prepared statement
    PreparedStatement stmt = con.prepareStatement(sql.toString());
    // JDBC parameter indexes start at 1; each marshall call returns how many placeholders it
    // filled, and adding that gives the next index.
    int nStartPos = 1;

    // marshall values for the SET clause (literal mappings are inlined in the sql)
    for (int i = 0; i < list.size(); i++)
    {
      mapping = list.get(i);

      use = mapping.getUpdateUse();

      // Literal mappings are skipped because their values were inlined and have no placeholder;
      // binding them would shift every later index.
      if (!(mapping instanceof LiteralDbMapping) && use == DbMapping.Use.INPUT)
      {
        nStartPos += mapping.marshall(getContainer(), stmt, nStartPos,
                                      _dbBbObjMap.getTargetValue(_obj, mapping.getName()));
      }
    }

    // marshall primary key for where statement
    for (int i = 0; i < list.size(); i++)
    {
      mapping = list.get(i);

      if (mapping.getIsPrimaryKey())
      {
        // Key values are bound last to match the WHERE placeholders that follow all SET ones, e.g.
        // SET a = ?, b = ? WHERE id = ? binds a at 1, b at 2 and id at 3.
        nStartPos += mapping.marshall(getContainer(), stmt, nStartPos,
                                      _dbBbObjMap.getTargetValue(_obj, mapping.getName()));
      }
    }

    return stmt;
  }

  @Override
  protected void doExecute(Connection con)
      throws KeyNotFoundException, SQLException, PersistenceException
  {
    super.doExecute(con);
  }
}

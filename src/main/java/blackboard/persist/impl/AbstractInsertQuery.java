/*
 * Builds the column list and value list for an INSERT from a DbObjectMap and leaves building the
 * statement to subclasses. prepareStatement walks the mappings in map order, skips the one named
 * "id", and adds each INPUT mapping's columns with "?" placeholders or with per-database literal
 * values. Subclasses can add a column fed by a sequence through addSequenceColumns. The two
 * buffers stay aligned: each column appended to colBuf gets exactly one value in valBuf.
 */
package blackboard.persist.impl;

import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.LiteralDbMapping;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

public abstract class AbstractInsertQuery extends ModificationQuery
{
  public
    AbstractInsertQuery(DbObjectMap inObjectMap)
  {
    _dbObjMap = inObjectMap;
  }

  protected DbObjectMap
    getDbObjectMap()
  {
    return _dbObjMap;
  }

  protected void
    addColumns(StringBuffer colBuf, StringBuffer valBuf, DbMapping mapping)
  {
    // Mappings whose insert use is anything but INPUT add nothing, so they get neither a column
    // nor a placeholder.
    if (mapping.getInsertUse() == DbMapping.Use.INPUT)
    {
      addColumns(colBuf, valBuf, mapping, "?"); // added parameters
    }
  }

  protected void
    addSequenceColumns(StringBuffer colBuf, StringBuffer valBuf, DbMapping mapping, String sequenceName)
  {
    // For a sequence named seq, each of the mapping's columns receives the value text
    // "seq.nextval" instead of a placeholder.
    addColumns(colBuf, valBuf, mapping, (sequenceName + ".nextval")); // append sequence name
  }

  private void
    addColumns(StringBuffer colBuf, StringBuffer valBuf, DbMapping mapping, String paramSource)
  {
    String[]  columns  = mapping.getColumns();
    // A literal mapping supplies its values for the current database, indexed like its columns,
    // and these replace paramSource.
    String[]  literals = (mapping instanceof LiteralDbMapping) ?
                            ((LiteralDbMapping)mapping).getLiteralValues(getBbDatabase()) : null;

    for (int i = 0; i < columns.length; ++i)
    {
      // Only colBuf is checked because both buffers grow together; for columns a and b with "?"
      // the result is "a,b" and "?,?".
      if (colBuf.length() > 0)
      {
        colBuf.append(',');
        valBuf.append(',');
      }

      colBuf.append(columns[i]);

      if (literals == null)
      {
        valBuf.append(paramSource);
      }
      else
      {
        valBuf.append(literals[i]);
      }
    }
  }

  protected abstract Statement
    prepareStatement(Connection con, StringBuffer colBuf, StringBuffer valBuf)
      throws SQLException, PersistenceException;

  @Override
  protected Statement
    prepareStatement(Connection con)
      throws SQLException, PersistenceException
  {
    StringBuffer          colBuf     = new StringBuffer();
    StringBuffer          valBuf     = new StringBuffer();

    DbMapping             idMapping  = _dbObjMap.getMapping("id");
    List<DbMapping>       mappings   = _dbObjMap.getMappingList();

    for (DbMapping mapping : mappings)
    {
      // The id mapping never appears in the generated lists, so the abstract prepareStatement
      // receives buffers without it.
      if (!mapping.equals(idMapping))
      {
        addColumns(colBuf, valBuf, mapping);
      }
    }

    return prepareStatement(con, colBuf, valBuf);
  }

  protected final static String[]  EMPTY_COLUMN_LIST = new String[0];

  private DbObjectMap              _dbObjMap      = null;
}

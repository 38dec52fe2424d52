/*
 * Builds a count statement over a primary table and its joins, then hands it to the query support
 * to add criteria. The integer in the first column of each returned row is stored as a result.
 */
package blackboard.persist.impl;

import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.util.StringUtil;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Basic container query for executing sql count statement. 
 */
public class SimpleCountQuery extends SimpleJoinQuery
{
  public SimpleCountQuery(DbObjectMap map, String alias)
  {
    this(map, alias, "*");
  }

  public SimpleCountQuery(DbObjectMap map, String alias, String countColumn)
  {
    super(map, alias);
    if(map == null || StringUtil.isEmpty(alias))
      throw new IllegalArgumentException();
    _countColumn = countColumn;
  }
  private static final String SQL_TEMPLATE = "SELECT count(%s) FROM %s";
  private String _countColumn;

  protected String generateSql(boolean allowDuplicate)
  {
    StringBuilder tables = new StringBuilder();
    tables.append(getPrimaryMap().getTableName());
    tables.append(" ");
    tables.append(getPrimaryAlias());
    for (Join join : getJoins().values())
    {
      tables.append(" ");
      tables.append(join);
    }
    // Example: table t, alias x, count column * and no joins give SELECT count(*) FROM t x before
    // criteria are added.
    return getQuerySupport().generateSql(String.format(SQL_TEMPLATE, _countColumn, tables.toString()));
  }
  protected void processRow(ResultSet rst)
    throws SQLException
  {
    addResult(rst.getInt(1));
  }
}

/*
 * Builds the column list of a SQL GROUP BY clause. Alias and name pairs are stored in the order
 * they are added. At generation time each pair is resolved to columns through the query context,
 * so the context decides the final SQL.
 */
package blackboard.platform.query.impl;

import blackboard.platform.query.GroupBy;
import blackboard.platform.query.QueryContext;

import java.util.LinkedList;
import java.util.List;

public class SimpleGroupBy extends AbstractGroupBy
{
  private List<SimpleGroup> _groups = new LinkedList<SimpleGroup>();

  public SimpleGroupBy(QueryContext context, String defaultAlias)
  {
    super(context, defaultAlias);
  }

  public GroupBy add(String name)
  {
    // Uses the alias returned by getDefaultAlias() when the caller gives none.
    return add(getDefaultAlias(), name);
  }

  public GroupBy add(String alias, String name)
  {
    _groups.add(new SimpleGroup(alias, name));
    return this;
  }

  public String generateSql()
  {
    StringBuffer buf = new StringBuffer();
    for (SimpleGroup g : _groups)
    {
      //there may be more than one set of columns required to uniquely identify
      //a field or fields
      String[] columns = getQueryContext().getColumns(g.getAlias(), g.getName());
      for (int i = 0; i < columns.length; i++)
      {
        // A comma goes before every column except the first overall; for example, pairs a and b
        // mapping to x.a and x.b give "x.a, x.b", and no groups give an empty string.
        if (buf.length() > 0)
          buf.append(", ");
        buf.append(columns[i]);
      }
    }
    return buf.toString();
  }

  public boolean isEmpty()
  {
    return _groups.isEmpty();
  }
}

/*
 * Select prompt whose options are loaded on each getOptions call by running a stored external SQL
 * query, named package/parameters/parameterName, through the database persistence manager.
 */
package blackboard.platform.reporting.prompt.impl;

import blackboard.persist.BbPersistenceManager;
import blackboard.persist.impl.RowHandler;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.persist.impl.external.ExternalSelectQuery;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.reporting.ParameterInfo;
import blackboard.util.StringUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

public class ExternalSqlSelectPrompt extends AbstractSelectPrompt
{
  private String _packageName;

  public ExternalSqlSelectPrompt(String packageName, ParameterInfo parameterInfo)
  {
    super(parameterInfo);
    this._packageName = packageName;
  }

  /**
   * A LinkedHashMap keeps rows in query order; a repeated label keeps its first position but takes
   * the later row's value. Any failure, from loading to running the query, is rethrown as a
   * RuntimeException.
   */
  public Map<String, String> getOptions()
  {
    Map map = new LinkedHashMap();
    try
    {
      ExternalSelectQuery query = 
        ExternalQueryFactory.getInstance().loadSelect(this._packageName + "/parameters/" + 
        getParameterInfo().getName());
      query.setRowHandler(new MapRowHandler(map));
      BbPersistenceManager pm = 
        PersistenceServiceFactory.getInstance()
        .getDbPersistenceManager();
      pm.runDbQuery(query);
      return map;
    }
    catch (Exception err)
    {
      throw new RuntimeException(err);
    }
  }

  private class MapRowHandler
    implements RowHandler
  {
    private Map<String, String> _map;

    public MapRowHandler(Map<String, String> map)
    {
      this._map = map;
    }

    /**
     * Column 1 becomes the shown label, and column 2, passed through StringUtil.truncate with
     * limit 100, becomes the submitted value. Results accumulate in the shared map, not in the
     * returned object.
     */
    public Object processRow(SelectQuery query, ResultSet rst)
      throws SQLException
    {
      String key = rst.getString(1);
      String value = StringUtil.truncate(rst.getString(2), 100);
      this._map.put(key, value);
      return null;
    }
  }
}

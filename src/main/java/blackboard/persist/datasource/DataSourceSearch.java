/*
 * Searches the data_source table, optionally filtered by batch uid through a database-specific
 * LIKE match. Callers add SearchParameter objects with addParameter, and the inner query reads
 * that shared _params list whenever it builds its where clause, so parameters must be added before
 * the query runs. The query selects only four mapped properties through a filtered map, orders by
 * pk1, and unmarshalls rows with the same map under alias "ds". The constructor creates the query
 * and turns paging off, so every matching row is returned.
 */
package blackboard.persist.datasource;

import blackboard.db.DbType;
import blackboard.db.DbTypeDML;
import blackboard.db.DbTypeProperties;
import blackboard.persist.SearchOperator;
import blackboard.persist.impl.AbstractSearchQuery;
import blackboard.persist.impl.BaseSearch;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.PagedUnmarshallSelectQuery;
import blackboard.persist.impl.mapping.FilteredDbObjectMap;
import blackboard.platform.integration.service.impl.DataSourceDbMap;

import java.util.ArrayList;
import java.util.List;

public class DataSourceSearch extends BaseSearch
{
  /**
   * Read by the non-static inner query each time the where clause is generated. Duplicates are
   * kept, and each one becomes its own AND-ed condition.
   */
  protected List<SearchParameter> _params = new ArrayList<SearchParameter>();

  public enum SearchKey {
    BatchUid
  }

  public class DataSourceSearchQuery extends AbstractSearchQuery {
		/**
		 * The same filtered map drives both the select list and createUnmarshaller, so the
		 * selected columns and the unmarshalled properties stay in step.
		 */
		private final String[] _columns = { "BatchUid", "Description", "id", "modifiedDate" };
    private FilteredDbObjectMap _map;

    public DataSourceSearchQuery() {
      super();
      _map = new FilteredDbObjectMap(DataSourceDbMap.MAP, _columns);
    }

    public String generateSelectColumns() {
      StringBuilder sql = new StringBuilder();
      sql.append("select ").append(_map.getSelectColumnListSql("ds"));
      return sql.toString();
    }

    protected String generateFromClause() {
      StringBuilder sql = new StringBuilder();
      sql.append(" from data_source ds ");
      return sql.toString();
    }

    protected String generateOrderByClause() {
      return " order by ds.pk1";
    }

    public String generateWhereClause() {
      StringBuilder sql = new StringBuilder();

      // With no parameters the clause stays empty, so every row matches.
      if (_params.size() > 0)
        sql.append(" where ");

      for (SearchParameter param : _params) {
        switch(param.getKey()) {
          case BatchUid:
            // The first condition goes directly after " where ", and later ones are joined with "
            // and ". For example, two BatchUid parameters give " where <like1> and <like2>".
            if (!sql.toString().endsWith(" where "))
              sql.append(" and ");
            buildWhereLikeClause(sql, "batch_uid", param);
            break;
          default:
            break;
        }
      }

      return sql.toString();
    }

    private void buildWhereLikeClause(StringBuilder sql, String field, SearchParameter param) {
      // The value must be a String; any other type fails here with a ClassCastException.
      String paramVal = (String)param.getValue();
      DbType dbType = _query.getBbDatabase().getType();
      DbTypeProperties dbTypeProperties = dbType.getProperties();
      DbTypeDML dml = dbType.getDML();
      sql.append(dml.like(field,
                         dbTypeProperties.isCaseSensitive(),
                         true, true));
      // The case-sensitivity flag passed to dml.like also decides whether the bound value is
      // lowercased here.
      if (dbTypeProperties.isCaseSensitive())
        paramVal = paramVal.toLowerCase();
      // Escaping runs before formatValue, so anything the operator adds to the value is not
      // escaped.
      paramVal = dml.escapeLikeWildcards(paramVal);
      paramVal = param.getOperator().formatValue(paramVal);
      // This call resolves to the query's inherited addParameter, not the outer
      // addParameter(SearchParameter), because a String argument could not match that signature.
      // Bind order therefore follows the order of the conditions.
      addParameter(paramVal);
    }

    protected DbUnmarshaller createUnmarshaller() {
      return new DbBbObjectMapUnmarshaller(_map,"ds");
    }
  }

  /**
   * An immutable key, value and operator triple. Only BatchUid keys produce a condition.
   */
  public static class SearchParameter
  {
    private final SearchKey _key;
    private final Object _value;
    private final SearchOperator _op;

    public SearchParameter(SearchKey key, Object value, SearchOperator op)
    {
      _key = key;
      _value = value;
      _op = op;
    }

    public SearchKey getKey()
    {
      return _key;
    }

    public Object getValue()
    {
      return _value;
    }

    public SearchOperator getOperator()
    {
      return _op;
    }

  }

  public PagedUnmarshallSelectQuery getQuery() {
    return _query;
  }

  /**
   * The query exists from construction onward, so getQuery returns it even before any parameter is
   * added.
   */
  public DataSourceSearch() {
    _query = new DataSourceSearchQuery();
    _query.setUsePaging(false);
  }
  public void addParameter(SearchParameter param)
  {
    _params.add(param);
  }
}

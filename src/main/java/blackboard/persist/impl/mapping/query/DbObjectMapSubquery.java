/*
 * Acts as a subquery that selects only a given primary-key column from a mapped object, for use
 * inside a larger query. The map is wrapped in a filter that keeps just that column and does not
 * marshall primary keys. The database and container come from the master query the first time SQL
 * is generated or bound.
 */
package blackboard.persist.impl.mapping.query;

import blackboard.persist.impl.Query;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.FilteredDbObjectMap;
import blackboard.platform.query.BindIndex;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.Subquery;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class DbObjectMapSubquery extends SimpleJoinQuery implements Subquery {
  public DbObjectMapSubquery(Query originalQuery, DbObjectMap map, String tableAlias, String pk) {
    // Only the pk column is kept, so the generated select lists that single column.
    super(new FilteredDbObjectMap(map, new String[] { pk }), tableAlias);
    ((FilteredDbObjectMap)getPrimaryMap()).setMarshallPrimaryKeys(false);
    _masterQuery = originalQuery;
  }

  // Lazily takes the database and container from the master query
  private void init() {
    // Runs only while no database is set, so the master query's database and container are copied
    // once. If the master query still has none, the check repeats on the next call.
    if (getBbDatabase() == null) {
      init(_masterQuery.getBbDatabase(), _masterQuery.getContainer());
    }
  }

  /**
   * @see blackboard.platform.query.Subquery#generateSql(blackboard.platform.query.Criteria)
   */
  @Override
  public String generateSql(Criteria criteria) {
    // The criteria argument is not consulted; the SQL comes entirely from the filtered map and
    // alias.
    init();
    return getSqlQuery();
  }

  /**
   * @see blackboard.platform.query.Subquery#bind(java.sql.PreparedStatement,
   *      blackboard.platform.query.BindIndex, blackboard.platform.query.Criteria)
   */
  @Override
  public void bind(PreparedStatement stmt, BindIndex bindIndex, Criteria criteria) throws java.sql.SQLException {
    // The subquery's bind values are written through the caller's BindIndex, so they follow the
    // outer query's earlier values.
    init();
    bind(stmt, bindIndex);
  }

  // Instance Variables
  private final Query _masterQuery;
}

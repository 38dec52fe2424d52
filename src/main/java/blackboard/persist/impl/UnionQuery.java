/*
 * Merges several UnmarshallSelectQuery objects into one SQL statement joined by getUnionOperator,
 * then hands each row back to the sub-query that produced it. prepareStatement lets each sub-query
 * prepare against a wrapping connection that captures its SQL, column labels and parameter calls
 * instead of running them. It adds a constant column carrying the sub-query's position, shifts
 * bind positions past earlier sub-queries, and replays the captured calls on one union statement.
 * In processRow, that column selects the sub-query. Rows of later sub-queries are read through a
 * ResultSet proxy that renames their labels to those of sub-query 0. Each new object a sub-query
 * adds is also added to this query's results.
 */
package blackboard.persist.impl;

import blackboard.db.BbDatabase;
import blackboard.persist.Container;
import blackboard.persist.PersistenceException;
import blackboard.platform.query.BindIndex;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Streams;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.apache.commons.dbcp2.DelegatingConnection;

/*
 * Execute multiple UnmarshallSelectQuery and group all DbObject into single result list.
 * The result type must be matched. Sub-queries are combined with the operator from
 * getUnionOperator(), UNION ALL by default.
 */

public class UnionQuery extends UnmarshallSelectQuery {

  /**
   * Built from the identity hash, so the extra column's alias differs between UnionQuery
   * instances.
   */
  private final String aliasUnionIndex = "uix_" + Integer.toHexString(System.identityHashCode(this));
  /**
   * List position is the value of the union index column; position 0 is the primary query, and
   * appendQueries adds to the end.
   */
  private List<UnmarshallSelectQuery> _subQueries;
  /**
   * Labels of sub-query 0 in select order. Rows of the other sub-queries are read under these
   * labels.
   */
  protected String[] _primaryNames;
  /**
   * One map per sub-query from its uppercased label to its column position. Entry 0 stays null.
   */
  protected List<Map<String, Integer>> _nameMaps;
  
  public UnionQuery(UnmarshallSelectQuery... queries) {
    // At least one query is required, because position 0 must exist as the primary query.
    Preconditions.checkArgument(queries != null && queries.length > 0);
    _subQueries = new LinkedList<UnmarshallSelectQuery>(Arrays.asList(queries));
  }

  public UnionQuery appendQueries(UnmarshallSelectQuery... queries) {
    _subQueries.addAll(Arrays.asList(queries));
    return this;
  }

  @Override
  protected DbUnmarshaller createUnmarshaller() {
    /* This method is intentionally unimplemented,
     * Though DbBbObjectMapUnmarshaller can be used to unmarshall alias result like "m0_pk1"
     * Consider the case caller request key via its columnTitle
     * 
     *    row.get("user_id")
     *    
     * Where different sub-query using different map
     *   UserDbMap
     *   UserSearchDbMap
     *   InternalUserSearchDbMap
     * This will cause exception because each sub-query use different columnTitle for same physical "row"
     * e.g. userPk1, user_id, user
     * 
     * Hence, UnionQuery translates each sub-query's column labels into the primary column set
     * in processRow and lets each sub-query unmarshall its own rows
     */
    throw new UnsupportedOperationException();
  }


  @Override
  protected void processRow(ResultSet rst) throws SQLException, PersistenceException {
    // The constant column added in prepareStatement tells which sub-query produced this row.
    int queryIndex = rst.getInt(aliasUnionIndex); // See prepareStatement and proxyConnection

    UnmarshallSelectQuery subQuery = _subQueries.get(queryIndex); // From prepareStatement 
    // The result count taken before and after processing shows whether the sub-query added an
    // object for this row.
    int subQueryResultsCount = subQuery.getResults().size();

    // The union's labels are those of sub-query 0, so its rows need no renaming.
    if (queryIndex == 0) { // assume primary query always at 0
      subQuery.processRow(rst);
    }
    else {
      Map<String, Integer> nameIndex = _nameMaps.get(queryIndex);
      assert nameIndex != null : "Cannot get columns mapping of subQuery@" + queryIndex;
      subQuery.processRow((ResultSet)Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(), 
                                                            new Class<?>[] { ResultSet.class }, new InvocationHandler() {
                                                              @Override
                                                              public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                                                                try {
                                                                  // Only getXxx calls with a String label are renamed,
                                                                  // and they are matched case-insensitively through
                                                                  // uppercasing. For example, sub-query 1 asking for
                                                                  // its label at position 3 is sent the primary label
                                                                  // at position 3. Calls by column number pass through
                                                                  // unchanged.
                                                                  if(method.getParameterCount() > 0
                                                                     && args[0] instanceof String
                                                                     && method.getName().startsWith("get")) { // rst.getXXX
                                                                    Integer ni = nameIndex.get(((String)args[0]).toUpperCase());
                                                                    assert ni != null : "Cannot find mapping for column alias " + args[0] + " from [" +
                                                                                        nameIndex.entrySet()
                                                                                                 .stream()
                                                                                                 .map((entry) -> entry.getKey() + ":" + entry.getValue())
                                                                                                 .collect(Collectors.joining("; ")) +
                                                                                        "]" + "size=" + nameIndex.size();

                                                                    args[0] = _primaryNames[ni];
                                                                  }
                                                                  return method.invoke(rst, args);
                                                                }
                                                                catch(InvocationTargetException e) {
                                                                  // Unwraps the reflective wrapper so the sub-query
                                                                  // sees the driver's own exception.
                                                                  throw e.getTargetException();
                                                                }
                                                              }
                                                            }));
    }

    List<Object> s = subQuery.getResults();
    // Only a row that produced exactly one new object is forwarded to this query's results.
    if((s.size() - subQueryResultsCount) == 1) {
        addResult(s.get(s.size() - 1));
    }
  }

  @Override
  public void init(BbDatabase bbDatabase, Container container) {
    // Sub-queries are initialized before this query, with the same database and container.
    _subQueries.stream().forEach(q -> {q.init(bbDatabase, container);});
    super.init(bbDatabase, container);
  }

  
  
  /**
   * This method is intentionally disable.
   * UnionQuery dealing with subquery in {@link #processRow(ResultSet)}, so that any custome result handler
   * should be done individually to each sub-query
   */
  @Override
  protected void setCustomResultHandler(UnmarshallSelectQuery.CustomResultHandler handler) {
      throw new UnsupportedOperationException();
  }
  
  protected List<String> getColumnLabels(Connection con, String sql) throws SQLException {
    // The statement is prepared only to read the result metadata, and it is closed on return.
    try (PreparedStatement psm = con.prepareStatement(sql)) {
      ResultSetMetaData rsMeta = psm.getMetaData();
      List<String> names = new ArrayList<>(rsMeta.getColumnCount());
      for (int i = 1; i <= rsMeta.getColumnCount(); i++) {
        names.add(rsMeta.getColumnLabel(i));
      }
      return names;
    }
  }

  protected Statement prepareStatement(Connection con) throws SQLException, PersistenceException {

    // One SQL text per sub-query, filled by position as each sub-query prepares.
    final String[] sqls = new String[_subQueries.size()];

    // Running count of bind positions used by earlier sub-queries.
    BindIndex parameterOffset = new BindIndex(0);
    final List<Method> sqlMethod = new LinkedList<>();
    // Recorded calls, paired by position with sqlMethod and replayed in call order.
    final List<Object[]> sqlParams = new LinkedList<>();
    // Filled with nulls so that set(queryIndex, ...) can write each sub-query's slot.
    _nameMaps = new ArrayList<>(Collections.nCopies(_subQueries.size(), null));
    
    int index = -1;
    for (final SelectQuery subQuery : _subQueries) {
      
      index++;

      StatementPreparer sb = getStatementPreparer(subQuery);

      // To forward later parameter bind to sub-query 
      BindIndex paramOffsetOnSubQuery = new BindIndex(parameterOffset.getIndex());
      final int queryIndex = index;
      // The sub-query builds its SQL through this wrapper. prepareStatement(String) returns a
      // recording proxy, and any call on it that returns a value, such as executing, throws an
      // SQLException naming the sub-query class.
      subQuery.prepareStatement(new DelegatingConnection<Connection>(con) {
        @Override
        public PreparedStatement prepareStatement(String sql) throws SQLException {
          // Labels are read before the index column is added, so the index column is never in the
          // name maps.
          List<String> names = getColumnLabels(con, sql);
          if(queryIndex == 0) {
              _primaryNames = names.toArray(new String[0]);
          }
          else {
              ImmutableMap.Builder<String, Integer> builder = ImmutableMap.builder();
              Streams.forEachPair(names.stream(), 
                                  IntStream.range(0, names.size()).boxed(),
                                  (s, i) -> builder.put(s.toUpperCase(), i));
              _nameMaps.set(queryIndex, builder.build());
          }
          
          // Only the first occurrence of exactly " FROM " gets the extra column. For example,
          // "SELECT a, b FROM t" at position 2 becomes "SELECT a, b, 2 uix_... FROM t".
          String sqlWithIndex = sql.replaceFirst(" FROM ", ", " + queryIndex + " " + aliasUnionIndex + " FROM ");
          sqls[queryIndex] = sb.transformSQL(sqlWithIndex);

          PreparedStatement ps = (PreparedStatement)Proxy.newProxyInstance(
                                                                           Thread.currentThread().getContextClassLoader(), new Class<?>[] { PreparedStatement.class },
                                                                           new InvocationHandler() {
                                                                             @Override
                                                                             public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                                                                               if(!method.getReturnType().equals(void.class)) {
                                                                                 throw new SQLException("Operation not supported. Currently " +
                                                                                                        UnionQuery.class.getCanonicalName() + " does not support Class " + subQuery.getClass().getCanonicalName());
                                                                               }
                                                                               
                                                                               // Setters whose first argument is an int position
                                                                               // are shifted. For example, if the first sub-query
                                                                               // binds positions 1 and 2 (offset becomes 2), the
                                                                               // second sub-query's setString(1, v) is recorded as
                                                                               // position 3. The offset assumes positions increase.
                                                                               if(method.getName().startsWith("set") && method.getParameterCount() >= 2
                                                                                   && method.getParameterTypes()[0].equals(int.class)) {
                                                                                 int pos = (Integer)args[0];
                                                                                 args[0] = pos + paramOffsetOnSubQuery.getIndex();
                                                                                 sqlMethod.add(method);
                                                                                 sqlParams.add(args);
                                                                                 parameterOffset.setIndex(paramOffsetOnSubQuery.getIndex() + pos); // automatically increasing pos
                                                                               }
                                                                               else {
                                                                                 // Other void calls are recorded unchanged, to be
                                                                                 // replayed on the union statement.
                                                                                 sqlMethod.add(method);
                                                                                 sqlParams.add(args);                                                                                 
                                                                               }
                                                                               return null;
                                                                             }

                                                                           });

          // Runs before the sub-query binds its own values, so a preparer's extra placeholder
          // takes the first slot.
          sb.beforeSetParameters(ps, paramOffsetOnSubQuery);
          return ps;
        }
      });

    }

    // For example, two sub-queries give "( sql0 ) UNION ALL ( sql1 )".
    String unionedSQL = Arrays.asList(sqls)
                              .stream().map(s -> "( " + s + " )")
                              .collect(Collectors.joining(" " + getUnionOperator() + " "));
    PreparedStatement unionStatement = con.prepareStatement(unionedSQL);

    // Replays every captured call in its original order; failures surface as RuntimeException.
    Streams.forEachPair(sqlMethod.stream(), sqlParams.stream(), (method, args) -> {
      try {
        method.invoke(unionStatement, args);
      }
      catch(InvocationTargetException e) {
        throw new RuntimeException(e.getTargetException());
      }
      catch(IllegalAccessException | IllegalArgumentException e) {
        throw new RuntimeException(e);
      }
    });

    return unionStatement;
  }

  /**
   * Sub-queries with an 'order by' are wrapped in an outer select before
   * being combined: on SQL Server together with 'top', on Oracle as a plain
   * inline view.
   */

  private StatementPreparer getStatementPreparer(SelectQuery subQuery) {

    // Without an order by, the SQL is used as captured.
    if(subQuery.getOrderBy().isEmpty()) {
      return new StatementPreparer();
    }

    if(getBbDatabase().isSqlServer()) {
      return new StatementPreparer() {
        @Override
        String transformSQL(String sql) {
          // For example, "SELECT a FROM t ORDER BY a" becomes "SELECT * from ( SELECT TOP( ? ) a
          // FROM t ORDER BY a ) x", because SQL Server allows ORDER BY in a derived table only
          // together with TOP. The pattern needs the SQL to start with "SELECT ".
          return sql.replaceFirst("^SELECT ", "SELECT * from ( SELECT TOP( ? ) ") + " ) x";
        }

        @Override
        void beforeSetParameters(PreparedStatement ps, BindIndex paramOffset) throws SQLException {
          // Binds Integer.MAX_VALUE so that TOP does not limit the rows. Through the recording
          // proxy, this lands at the sub-query's first shifted position, and the increment pushes
          // the sub-query's own binds one position later.
          ps.setInt(1, Integer.MAX_VALUE);
          paramOffset.increment();
        }
      };
    }
    if(getBbDatabase().isOracle()) {
      return new StatementPreparer() {
        @Override
        String transformSQL(String sql) {
          return sql.replaceFirst("^SELECT ", "SELECT * from ( SELECT ") + " )";
        }
      };
    }

    return new StatementPreparer();
  }

  /**
   * The default does nothing: the SQL is unchanged and no extra parameter is bound.
   */
  private class StatementPreparer {
    String transformSQL(String sql) {
      return sql;
    };

    void beforeSetParameters(PreparedStatement ps, BindIndex paramOffset) throws SQLException {
    }
  }
  
  /**
   * Subclasses can override this to return another set operator placed between the parenthesized
   * sub-queries.
   */
  protected String getUnionOperator() {
      return "UNION ALL";
  }
}

/*
 * Runs a select over a mapped table, then loads the rows of each JoinColumnMapping with one extra
 * query per mapping instead of one query per parent row. Each row of the main query is remembered
 * under its pk1. After processResults, optimize gives every parent a list for each join property,
 * and all those lists share one memoized loader. That loader runs a sub-query of this same class
 * one level deeper: it joins back to the parent table, reuses the parent's where clause and bind
 * values, and appends each child row to the parent found by the path of ancestor pk1 values.
 * Nested joins repeat this, so aliases m0, m1, m2 follow the nesting depth.
 */
package blackboard.persist.impl;

import blackboard.db.BbDatabase;
import blackboard.db.ConnectionNotAvailableException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbObjectMapDelegate;
import blackboard.persist.impl.mapping.JoinColumnMapping;
import blackboard.persist.impl.mapping.Mapping;
import blackboard.persist.impl.mapping.MappingUtils;
import blackboard.util.StringUtil;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.common.collect.ImmutableMap;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class JoinColumnOptimizedSimpleSelectQuery extends SimpleSelectQuery {

  /**
   * Fixed alias "m" plus the depth. It is kept separately because prepareStatement temporarily
   * replaces _strTableAlias with the alias plus the join text.
   */
  private String _aliasMaster;
  /**
   * Saved in prepareStatement so that lazily run sub-queries execute on this same connection.
   */
  private Connection _connection;
  /**
   * The unwrapped map. _map is replaced by a delegate in the constructor, so the mapping list and
   * setTargetValue go through this field.
   */
  private DbObjectMap _fullMap;

  /**
   * Nesting depth: 0 for the public constructor, and one more for each sub-query level.
   */
  private int _seq;
  
  private Map<String, Object> _indexes;
  
  /**
   * Collects results while rows are processed. getIndexedResult builds it once into _indexes, so
   * puts made after the first lookup are not seen. Building fails if the same index was put twice,
   * because Guava's builder rejects duplicate keys.
   */
  private ImmutableMap.Builder<String, Object> _indexesBuilder = new ImmutableMap.Builder<String,Object>();
 
  /**
   * Set by processRow for the current row and read by addResult to store the result under it.
   */
  protected String _myIndex;

  public JoinColumnOptimizedSimpleSelectQuery(DbObjectMap map) {
      this(map, 0);      
  }
  
  private JoinColumnOptimizedSimpleSelectQuery(DbObjectMap map, int seq) {

    // The table alias becomes "m0" at depth 0 and "m1" for a first-level sub-query.
    super(map, "m" + seq);

    _map = new DbObjectMapDelegate(_map) {
      public String getSelectColumnListSql(String tableAlias, BbDatabase bbDatabase) {

        // Uses _aliasMaster rather than the tableAlias argument, which may carry the swapped alias
        // with join text while prepareStatement runs. Parent columns come from
        // getJoinEntitySelectFieldsSql, which is empty at the top level.
        List<String> columns = new LinkedList<>();
        
        // Add column for this table
        columns.add(super.getSelectColumnListSql(_aliasMaster, bbDatabase));

        // Add parent column
        String joinParentColumns = getJoinEntitySelectFieldsSql(bbDatabase);
        if(!StringUtil.isEmpty(joinParentColumns)) {
          columns.add(joinParentColumns);
        }

        // Add column for child table need for nested join optimization
        map.getMappingList().stream()
           .filter(p -> p instanceof JoinColumnMapping)
           .forEach(p -> {
             // Each source column of every join mapping is selected under a built alias, so a
             // deeper sub-query can join on and read it.
             for (String c : p.getColumns()) {
               columns.add(String.format("%s.%s %s", _aliasMaster, c, 
                                         MappingUtils.buildColumnAlias(_aliasMaster, c)));
             }
           });

        return StringUtil.join(columns, ", ");
      }
    };

    _seq = seq;
    _fullMap = map;
    // The super constructor has just set _strTableAlias to "m" plus seq.
    _aliasMaster = _strTableAlias;
  }

  /* JoinEntity Extensions */

  /**
   * JoinEntity sql appended after this query's table alias in the from clause.
   * See {@link JoinColumnOptimizedSimpleSelectQuery#getJoinEntitySelectFieldsSql(BbDatabase)}.
   */
  protected String getJoinEntitySql() {
    // The top-level query joins nothing. Sub-queries override this with their INNER JOIN chain
    // back to the root.
    return "";
  }

  /**
   * JoinEntity select column sql. See {@link JoinColumnOptimizedSimpleSelectQuery#getJoinEntitySql()}.
   */
  protected String getJoinEntitySelectFieldsSql(BbDatabase database) {
    return "";
  }

  /* Index Caching */

  protected Object getIndexedResult(String index) {
    // The immutable index is built on the first lookup, after the owning query has processed all
    // its rows.
    if(_indexes==null) {
        _indexes = _indexesBuilder.build();
    }
    return _indexes.get(index);

  }
  
  protected void putIndexedResult(String index, Object result) {
      _indexesBuilder.put(index, result);
  }

  /** Record the row index used by the addResult call */
  @Override
  protected void processRow(ResultSet rst) throws SQLException, PersistenceException {
    // Keyed by the row's own pk1 as a string, for example "42". rst.getLong returns 0 for SQL
    // NULL, which gives the index "0".
    _myIndex = rst.getLong(MappingUtils.buildColumnAlias("m" + _seq, "pk1")) + "";
    super.processRow(rst);
  }

  /** Memorize the result under the current row index */
  @Override
  protected void addResult(Object result) {
    // Stored before delegating, so a sub-query can find this object as a parent by the same key.
    putIndexedResult(_myIndex, result);
    super.addResult(result);
  }

  /** Full Optimization Query */
  
  @SuppressWarnings({ "unchecked", "unused" })
  protected void optimize() throws PersistenceException {

    // Captured because, inside the anonymous sub-query, this and _aliasMaster refer to the
    // sub-query rather than to this query.
    final JoinColumnOptimizedSimpleSelectQuery parentQuery = this;
    final String parentAlias = parentQuery._aliasMaster;
    
    // Only JoinColumnMapping entries get a lazy loader; every other mapping is left as
    // unmarshalled.
    for (Mapping p : _fullMap.getMappingList()) {
      if(!(p instanceof JoinColumnMapping)) {
        continue;
      }
      
      // lazy evaluation
      Supplier<Integer> supplier = Suppliers.memoize(() -> {
        // Thanks to Suppliers.memoize, this body runs at most once per mapping, however many
        // parent lists call it. One sub-query then fills the lists of all parents. The returned 0
        // is not used.
        JoinColumnMapping jmapping = (JoinColumnMapping)p;
        DbObjectMap jmap = jmapping.getDbObjectMap();
        boolean hasNestedJoinColumns = jmapping.hasNestedJoinColumns();

        // Depth seq+1 gives the child the alias "m1" when the parent is "m0", so the column
        // aliases of the two levels do not collide.
        JoinColumnOptimizedSimpleSelectQuery subQuery = new JoinColumnOptimizedSimpleSelectQuery(jmap, _seq + 1) {

          // Equals the child's depth, so the ancestor aliases are m0 to m(_mySeq-1).
          private int _mySeq = JoinColumnOptimizedSimpleSelectQuery.this._seq + 1;
          private String _parentIndex;
          private String _childrenIndex;

          protected String getJoinEntitySql() {

            List<String> joins = new LinkedList<>();
            String childAlias = _strTableAlias;

            String[] sourceColumns = jmapping.getColumns();
            String[] targetColumns = jmapping.getTargetColumns();
            for (int i = 0; i < sourceColumns.length; i++) {
              // Source and target columns are paired by position. For example, parent m0, source
              // course_id and target pk1 give "m0.course_id = m1.pk1". Target conditions are
              // prefixed with the child alias.
              joins.add(String.format("%s.%s = %s.%s", parentAlias, sourceColumns[i], childAlias, targetColumns[i]));
            }
            for (String targetCondition : jmapping.getTargetConditions()) {
              joins.add(String.format("%s.%s", childAlias, targetCondition));
            }

            // Produces " INNER JOIN <parent table> m0 ON ..." followed by the parent's own join
            // text, so deeper levels chain back through every ancestor to the root table.
            return String.format(" %s %s %s ON ", "INNER JOIN", parentQuery._map.getTableName(), parentAlias)
                + StringUtil.join(joins, " AND ") + parentQuery.getJoinEntitySql();
          }

          @Override
          protected void prepareWhereClause(StringBuilder sql) {
            // Reuses the parent's filter. The parent's buildWhereColumn writes the parent alias,
            // so the conditions apply to the joined parent table and only children of matching
            // parents are returned.
            parentQuery.prepareWhereClause(sql);
          }

          @Override
          protected int bindParametersInWhereClause(PreparedStatement stmt, int startAt) throws PersistenceException, SQLException {
            // Binds the parent's values at the same positions and returns the next free index for
            // any later binds.
            return parentQuery.bindParametersInWhereClause(stmt, startAt);
          }
          
          @Override
          protected String getJoinEntitySelectFieldsSql(BbDatabase database) {

            // The pk1 of each ancestor is selected so processRow can rebuild the path. distinct
            // drops duplicates, for example when a source column is pk1 itself or repeats an
            // ancestor's column.
            List<String> columns = new LinkedList<>();

            // Add parent table columns
            columns.add(parentAlias + ".pk1" + " " + MappingUtils.buildColumnAlias(parentAlias, "pk1"));
            for (String sourceColumn : jmapping.getColumns()) {
              columns.add(String.format("%s.%s %s", parentAlias, sourceColumn, 
                                        MappingUtils.buildColumnAlias(parentAlias, sourceColumn)));
            }

            // add parents parent table columns
            String parentFields = parentQuery.getJoinEntitySelectFieldsSql(database);
            if(!StringUtil.isEmpty(parentFields)) {
              columns.add(parentFields);
            }

            return StringUtil.join(columns.stream().distinct().collect(Collectors.toList()), ", ");

          }

          @Override
          protected void prepareOrderByClause(StringBuilder sql) {
            super.prepareOrderByClause(sql);
          }

          @Override
          protected void processRow(ResultSet rst) throws SQLException, PersistenceException {
            // Setup index for parent and result
            List<Long> path = new LinkedList<>();
            // Example at depth 2: m0 pk1 5, m1 pk1 9 and m2 pk1 12 give parent index "5-9" and
            // child index "5-9-12". These match the keys the parent stored, because the top level
            // stores "5" and level 1 stores "5-9".
            for (int i = 0; i < _mySeq; i++) {
              path.add(rst.getLong(MappingUtils.buildColumnAlias("m" + i, "pk1")));
            }
            _parentIndex = StringUtil.join(path, "-");
            _childrenIndex = _parentIndex + '-' + rst.getLong(MappingUtils.buildColumnAlias("m" + _mySeq, "pk1"));
                     
            // No indexing on children. See addResult().
            this._myIndex = "";
            super.processRow(rst);
          }

          @SuppressWarnings("unchecked")
          @Override
          protected void addResult(Object newInstance) {

            // Children whose parent was not indexed are dropped without error.
            Object parentObject = parentQuery.getIndexedResult(_parentIndex);
            if (parentObject == null) {
              return;
            }

            // Appends to the list object that optimize placed on the parent for this mapping. A
            // mapping failure is rethrown unchecked.
            try {
              ((List<Object>)parentQuery._map.getTargetValue(parentObject, jmapping.getName())).add(newInstance);
            } catch (PersistenceException e) {
              throw new PersistenceRuntimeException(e);
            }
            
            // The child is indexed by its full path, so grandchildren can find it through their
            // own parent index.
            _myIndex = _childrenIndex;
            super.addResult(newInstance);
          }

          @Override
		  protected void putIndexedResult(String index, Object result)
          {
			// Nothing is stored unless the mapping has nested join columns, since only a deeper
			// sub-query looks children up.
			if (hasNestedJoinColumns) {
				super.putIndexedResult(index, result);
			}
          }
        };

        // Shares this query's database and container.
        subQuery.init(getBbDatabase(), getContainer());
        try {
          // Runs on the connection saved by this query's prepareStatement. Checked failures are
          // wrapped because the supplier cannot throw them.
          subQuery.executeQuery(_connection);
        } catch (ConnectionNotAvailableException | PersistenceException | SQLException e) {
          throw new PersistenceRuntimeException(e);
        }
        
        return 0;
      });
            
      // Custom Lifecycle
      // Prevent default List lifecycle
      // Delay SQL until getter is called
      for (Object parentResult : getResults()) {
        parentQuery._fullMap.setTargetValue(parentResult, p.getName(), (Object)null);
        // Each parent gets its own list, but all lists of this mapping share one memoized
        // supplier, so whichever list first calls its callback loads children for every parent.
        parentQuery._fullMap.setTargetValue(parentResult, p.getName(), 
                                            new JoinColumnMapping.JoinColumnMappingList<>((JoinColumnMapping)p, thisList -> {
                                              Integer penalty = supplier.get();
                                            }));
      }
    }
  }

  /* BaseQuery Extensions */
  
  @Override
  protected void processResults() throws SQLException, PersistenceException {
    // optimize runs only after the base processing has built the full results and index that it
    // reads.
    super.processResults();
    optimize();
  }
  
  @Override
  protected Statement prepareStatement(Connection con) throws SQLException, PersistenceException {

    _connection = con;
    String originAlias = _strTableAlias;
    try {
      // The base statement builder takes its from clause from _strTableAlias, so appending the
      // join text here puts "m1 INNER JOIN ..." after the table name. The finally block restores
      // the plain alias even when preparing fails.
      _strTableAlias = _aliasMaster + ' ' + getJoinEntitySql();
      return super.prepareStatement(con);
    }
    finally {
      _strTableAlias = originAlias;
    }
  }
  
  @Override
  protected String buildWhereColumn(String strTableAlias,
                                   String strColumnName,
                                   Mapping mapping,
                                   BbDatabase database,
                                   boolean toLower) {
    // The passed alias is ignored because it may be the swapped alias with join text. _aliasMaster
    // also makes a parent's where clause, when reused by a sub-query, refer to the parent's alias.
    return super.buildWhereColumn(_aliasMaster, strColumnName, mapping, database, toLower);
  }
}

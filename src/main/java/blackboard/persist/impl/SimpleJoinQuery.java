package blackboard.persist.impl;

import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.AggregateObjectMap;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.MappingUtils;
import blackboard.platform.query.BindIndex;
import blackboard.platform.query.Bindable;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.CriteriaSource;
import blackboard.platform.query.QuerySupport;
import blackboard.platform.query.Reference;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds a SELECT over a primary map plus aliased joins, and unmarshalls each row as one object or
 * a list of objects.
 */
public class SimpleJoinQuery extends SelectQuery implements Bindable
{
  /**
   * Construct a dynamic SQL join query object.  An alias must be provided when using this constructor.
   * @param map the mapping to build the query for.
   * @param alias the alias of the primary table.
   */
  public SimpleJoinQuery(DbObjectMap map, String alias)
  {
    // Every table needs an alias so column references and the registry of maps by alias stay
    // unambiguous.
    if (alias == null)
      throw new IllegalArgumentException("Join queries REQUIRE an alias on every table.");
    _primaryMap = map;
    _primaryAlias = alias;
    _distinct = false;
    // Aggregate maps force a GROUP BY over all selected simple columns.
    _aggregation = (_primaryMap instanceof AggregateObjectMap);
    getQuerySupport().getDbMappingQueryContext().registerMap(_primaryAlias, map);
  }

  /**
   * Construct a dynamic SQL join query object.  An alias must be provided when using this constructor.
   * @param map the mapping to build the query for.
   * @param alias the alias of the primary table.
   * @param useColumnAliases whether selected columns are aliased.
   */
  public SimpleJoinQuery(DbObjectMap map, String alias, boolean useColumnAliases)
  {
    this(map, alias);
    setUseColumnAliases(useColumnAliases);
  }
  
  public boolean getDistinct()
  {
    return _distinct;
  }
  
  public void setDistinct(boolean dist)
  {
    _distinct = dist;
  }

  protected void setUseColumnAliases(boolean b)
  {
    _useColumnAliases = b;
  }

  /**
   * Returns true if the query is marked as returning a single object.
   * A query marked as returning a single object only unmarshalls the primary map.
   * The default is false.
   * @return true if the query will return a single object.
   */
  public boolean isSingleObject()
  {
    return _singleObject;
  }

  /**
   * Marks this query as returning a single object.
   * A query marked as returning a single object only unmarshalls the primary map.
   * The default is false.  When this option is enabled, no joins can be added to the select clause.
   * @param singleObject true to mark this query as returning a single object.
   */
  public void setSingleObject(boolean singleObject)
  {
    // Single object mode and selected joins exclude each other; this is checked here and in
    // addJoin, whichever comes second.
    if (singleObject && containsJoinsInSelect())
      throw new IllegalStateException("This query already contains joins in the select clause.  You can not set it to return a single object.");
    _singleObject = singleObject;
  }

  public DbMapping getDbMapping(String alias, String attribute)
  {
    return getMapByAlias(alias).getMapping(attribute);
  }
  
  protected DbObjectMap getMapByAlias(String alias)
  {
    // An alias that is neither primary nor joined throws a NullPointerException.
    if (alias.equals(_primaryAlias))
      return _primaryMap;
    else
      return _joins.get(alias).getJoinedMap();
  }

  /**
   * Adds a join whose condition equates the joined mapping with a mapping of the primary map.
   * @return the new join.
   */
  public Join addJoin(JoinType joinType, DbObjectMap joinedMap, String joinedAlias, String joinedMapping, String primaryMapping,
      boolean includeInSelect)
  {
    Join join = addJoin(joinType, joinedMap, joinedAlias, includeInSelect);
    join.getCriteria().add(join.getCriteria().equal(joinedMapping, new Reference(_primaryAlias, primaryMapping)));
    return join;
  }
  
  /**
   * Adds a join whose condition equates the joined mapping with a mapping of an already joined map.
   * @return the new join.
   */
  public Join addJoin(JoinType joinType, DbObjectMap joinedMap, String joinedAlias, String joinedMapping, String primaryAlias, String primaryMapping,
      boolean includeInSelect)
  {
    Join join = addJoin(joinType, joinedMap, joinedAlias, primaryAlias, includeInSelect);
    join.getCriteria().add(join.getCriteria().equal(joinedMapping, new Reference(primaryAlias, primaryMapping)));
    return join;
  }

  public Join addJoin(JoinType joinType, DbObjectMap joinedMap, String joinedAlias, boolean includeInSelect)
  {
    Join join = new Join(joinType, joinedMap, joinedAlias, _primaryMap, _primaryAlias, includeInSelect);
    addJoin(join);
    return join;
  }
  
  /*
   * Allows you to specify an alias to your primary.  The primary must have already been added as a join.
   */
  public Join addJoin(JoinType joinType, DbObjectMap joinedMap, String joinedAlias, String primaryAlias, boolean includeInSelect)
  {
    // The join hangs off an earlier join, so that join must be added first.
    Join primaryJoin = _joins.get(primaryAlias);
    if (primaryJoin == null)
      throw new IllegalArgumentException("Primary join '" + primaryAlias + "' has not been made yet.");
    Join join = new Join(joinType, joinedMap, joinedAlias, primaryJoin.getJoinedMap(), primaryJoin.getJoinedAlias(), includeInSelect);
    addJoin(join);
    return join;
  }

  public String toString()
  {
    return getSqlQuery();
  }

  protected void addJoin(Join join)
  {
    if (isSingleObject() && join.isInSelect())
      throw new IllegalStateException("This query is set to return a single object.  You can not add a join to the select clause.");
    // A join re-added under the same alias replaces the earlier one but keeps its original place
    // in the order.
    _joins.put(join.getJoinedAlias(), join);
    _aggregation |= (join.getJoinedMap() instanceof AggregateObjectMap);
    getQuerySupport().getDbMappingQueryContext().registerMap(join.getJoinedAlias(), join.getJoinedMap());
  }

  // internal methods
  
  protected String getPrimaryAlias()
  {
    return _primaryAlias;
  }

  protected DbObjectMap getPrimaryMap()
  {
    return _primaryMap;
  }

  protected Map<String, Join> getJoins()
  {
    return _joins;
  }

  protected DbUnmarshaller createUnmarshaller()
  {
    return createDefaultUnmarshaller();
  }

  protected DbUnmarshaller getUnmarshaller()
  {
    // Without an explicit unmarshaller, a new default one is built on every call, which means once
    // per row.
    return (_unmarshaller == null ? createUnmarshaller() : _unmarshaller);
  }

  public void setUnmarshaller(DbUnmarshaller unmarshaller)
  {
    _unmarshaller = unmarshaller;
  }
  
  private void addUnmarshaller(DbUnmarshaller um, ChainedDbUnmarshaller chain)
  {
    if (um != null)
      chain.add(um);
  }

  private boolean containsJoinsInSelect()
  {
    for (Join join : _joins.values())
    {
      if (join.isInSelect())
        return true;
    }
    return false;
  }
  
  protected final DbUnmarshaller createDefaultUnmarshaller()
  {
    if (isSingleObject() && containsJoinsInSelect())
      throw new IllegalStateException("This query is set to return a single object but there are joins in the select clause.");
    
    // Single object mode returns the primary's unmarshaller directly, so rows yield objects rather
    // than lists.
    DbUnmarshaller primary = _primaryMap.getUnmarshaller(_primaryAlias);
    if (isSingleObject())
      return primary;

    ChainedDbUnmarshaller chain = new ChainedDbUnmarshaller();

    addUnmarshaller(primary, chain);
    // The chain order follows the column order in generateSql: the primary first, then selected
    // joins in insertion order.
    for (Join join : _joins.values())
      if (join.isInSelect())
      {
        addUnmarshaller(join.getJoinedMap().getUnmarshaller(join.getJoinedAlias()), chain);
      }
    return chain;
  }

  /**
   * Unmarshalls a row; list results are passed through {@link #transformRow(List)}.
   */
  protected void processRow(ResultSet rst) throws SQLException, PersistenceException
  {
    DbUnmarshaller um = getUnmarshaller();
    // The container here is the one provided by the superclass.
    um.init(_container, rst);
    Object o = um.unmarshall();
    if (o instanceof List)
      o = transformRow((List)o);
    if (o != null)
      addResult(o);
  }

  private void bindMappings(DbObjectMap map, PreparedStatement stmt, BindIndex index) throws SQLException
  {
    for (DbMapping mapping : map.getMappingList())
      if (mapping instanceof Bindable)
      {
        ((Bindable)mapping).bind(stmt, index);
      }
  }

  /**
   * The binding order must match the placeholder order in the generated SQL: primary mappings,
   * primary map key, joins in order, then query conditions.
   */
  public void bind(PreparedStatement stmt, BindIndex index) throws SQLException
  {
    // bind the primary mappings
    bindMappings(getPrimaryMap(), stmt, index);

    // bind primary map query key
    if (getPrimaryMap() instanceof Bindable)
      ((Bindable)getPrimaryMap()).bind(stmt, index);

    // bind joins
    for (Join join : getJoins().values())
    {
      join.bind(stmt, index);
    }

    // bind any query restrictions
    getQuerySupport().bind(stmt, index);
  }

  protected Statement prepareStatement(Connection con) throws SQLException
  {
    String query = getSqlQuery();
    
    PreparedStatement stmt = con.prepareStatement(query);

    try
    {
      bind(stmt, new BindIndex());
    }
    catch (SQLException e)
    {
      stmt.close();
      throw e;
    }

    return stmt;
  }

  private void addGroupings(DbObjectMap map, String alias, StringBuilder groupings)
  {
    List<DbMapping> list = (map instanceof AggregateObjectMap)? ((AggregateObjectMap)map).getSimpleMappingList() : map.getMappingList();
    groupings.append(MappingUtils.getSelectColumnListSql(list, alias, getBbDatabase(), false, MappingUtils.ALLOW_DUPLICATE_COLUMNS));
  }

  public String getSqlQuery()
  {
    return generateSql(MappingUtils.ALLOW_DUPLICATE_COLUMNS);
  }
  
  public String getSqlQueryNoColumnDuplicate()
  {
    return generateSql(MappingUtils.DO_NOT_ALLOW_DUPLICATE_COLUMNS);
  }
  
  /**
   * Builds the SELECT statement from the primary map, the joins and the query conditions.
   * @param allowDuplicate whether duplicate columns are allowed in the select list.
   * @return the SQL string.
   */
  protected String generateSql(boolean allowDuplicate)
  {
		String distinctStr = "";
		  
		if (_distinct)
			distinctStr = "DISTINCT ";
		
    // The columns and tables are put into the %s slots; the query support then adds its
    // conditions.
    String sql = "SELECT " + distinctStr + "%s FROM %s";

    StringBuilder columns = new StringBuilder();
    StringBuilder tables = new StringBuilder();
    StringBuilder groupings = new StringBuilder();

    String primaryTableName = _primaryMap.getTableName();

    // append the primary columns and tables
    columns.append(MappingUtils.getSelectColumnListSql(_primaryMap.getMappingList(), _primaryAlias, getBbDatabase(), _useColumnAliases, allowDuplicate));
    tables.append(primaryTableName);
    // The constructor rejects a null alias, so this branch always runs.
    if (_primaryAlias != null)
    {
      tables.append(" ");
      tables.append(_primaryAlias);
    }
    if (_aggregation)
    {
      addGroupings(_primaryMap, _primaryAlias, groupings);
    }

    // append the join columns and tables
    for (Join join : _joins.values())
    {
      if (join.isInSelect())
      {
        DbObjectMap map = join.getJoinedMap();
        String alias = join.getJoinedAlias();
        columns.append(", ");
        columns.append(MappingUtils.getSelectColumnListSql(map.getMappingList(), alias, getBbDatabase(), _useColumnAliases, allowDuplicate));
        if (_aggregation)
        {
          groupings.append(", ");
          addGroupings(map, alias, groupings);
        }
      }
      // Every join is added to FROM, even if its columns are not selected.
      tables.append(" ");
      tables.append(join);
    }

    // set the columns and tables into the format string
    sql = String.format(sql, columns.toString(), tables.toString());

    // append any query conditions
    QuerySupport qs = getQuerySupport();
    String sqlString = qs.generateSql(sql);

    if (_aggregation)
    {
      // GROUP BY goes after the conditions and before any ORDER BY from the query support.
      String orderBy = qs.containsOrderBy() ? " ORDER BY " + qs.getOrderBy().generateSql() : "";
      sqlString = sqlString.substring(0, sqlString.length() - orderBy.length()) + " GROUP BY " + groupings + orderBy;
    }

    return sqlString;
  }

  /**
   *
   * @param objects the row result.
   * @return the transformed row result.
   */
  protected Object transformRow(List<Object> objects)
  {
    return objects;
  }
  
  public enum JoinType
  {
    /**
     * The slots are the table name, the alias and the ON condition.
     */
    Inner("INNER JOIN %s %s ON %s"),
    LeftOuter("LEFT OUTER JOIN %s %s ON %s"),
    RightOuter("RIGHT OUTER JOIN %s %s ON %s"),
    FullOuter("FULL OUTER JOIN %s %s ON %s");
    
    JoinType(String joinSyntax)
    {
      _joinSyntax = joinSyntax;
    }
    
    protected String getJoinSyntax()
    {
      return _joinSyntax;
    }

    private String _joinSyntax = null;

  }

  public class Join implements CriteriaSource, Bindable
  {

    private Join(JoinType joinType, DbObjectMap joinedMap, String joinedAlias, DbObjectMap primaryMap, String primaryAlias, boolean includeIsSelect)
    {
      _joinType = joinType;
      _joinPrimaryMap = primaryMap;
      _joinPrimaryAlias = primaryAlias;
      _joinedMap = joinedMap;
      _joinedAlias = joinedAlias;
      _includeInSelect = includeIsSelect;
      // The criteria are keyed by the alias, or the table name if there is no alias, so conditions
      // refer to the joined table.
      _criteria = getQuerySupport().getQueryContext().createCriteria(joinedAlias == null ? joinedMap.getTableName() : joinedAlias);
    }

    public DbObjectMap getPrimaryMap()
    {
      return _joinPrimaryMap;
    }

    public DbObjectMap getJoinedMap()
    {
      return _joinedMap;
    }

    public String getPrimaryAlias()
    {
      return _joinPrimaryAlias;
    }

    public String getJoinedAlias()
    {
      return _joinedAlias;
    }

    public boolean isInSelect()
    {
      return _includeInSelect;
    }
    
    public Criteria getCriteria()
    {
      return _criteria;
    }

    private String createSql()
    {
      return String.format(_joinType.getJoinSyntax(), _joinedMap.getTableName(), _joinedAlias, _criteria.generateSql());
    }

    public String toString()
    {
      return createSql();
    }

    public void bind(PreparedStatement stmt, BindIndex index) throws SQLException
    {
      // The joined map's own parameters come before the ON condition's, matching the order of the
      // SQL text.
      if (getJoinedMap() instanceof Bindable)
      {
        ((Bindable)getJoinedMap()).bind(stmt, index);
      }
      
      getCriteria().bind(stmt, index);
    }

    private JoinType _joinType = null;
    private DbObjectMap _joinPrimaryMap = null;
    private String _joinPrimaryAlias = null;
    private DbObjectMap _joinedMap = null;
    private String _joinedAlias = null;
    private boolean _includeInSelect = true;
    private Criteria _criteria = null;

  }
  

  private DbObjectMap _primaryMap;

  private String _primaryAlias;

  private Map<String, Join> _joins = new LinkedHashMap<String, Join>();

  private DbUnmarshaller _unmarshaller;
  
  private boolean _distinct = false;
  
  private boolean _useColumnAliases = true;
  
  private boolean _aggregation = false;

  private boolean _singleObject = false;
}

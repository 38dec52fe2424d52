/*
 * Builds paged SQL searches over the mi_node table, self-joined to each node's parent row so
 * results carry the parent's name. The constructor picks a query class from the QueryType, then
 * copies paging, sort direction and sort column onto it. Where, from and order-by text is produced
 * by the overridden generate methods. Each result row is unmarshalled into a main node and a
 * parent node, and the parent's name is copied onto the main node. Entitlement and move searches
 * are limited to a given node list; "Search All" matches any node and ORs the value across several
 * keys.
 */
package blackboard.platform.institutionalhierarchy.service.impl;

import blackboard.db.BbDatabase;
import blackboard.persist.PersistenceException;
import blackboard.persist.PkId;
import blackboard.persist.SearchOperator;
import blackboard.persist.impl.BaseSearch;
import blackboard.persist.impl.ChainedDbUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.PagedUnmarshallSelectQuery;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.FilteredDbObjectMap;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.platform.institutionalhierarchy.NodeInternal;
import blackboard.platform.institutionalhierarchy.service.Node;
import blackboard.platform.log.LogServiceFactory;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class NodeSearch extends BaseSearch
{
  /**
   * NodeName and NodeParentEntityName map to the same column "name"; they differ only by the table
   * alias (main or parent node) the where clause picks for them.
   */
  public static enum SearchKey
  {
    NodeName("name"),
    NodeIdentifier("batch_uid"),
    NodeDescription("description"),
    NodeParentEntityName("name");
    
    private String _dbColumn;
    
    private SearchKey(String dbColumn)
    {
      _dbColumn = dbColumn;
    }
    
    public String getDbColumn()
    {
      return _dbColumn;
    }
  }
  
  /**
   * The constructor stores the enum constant's name as the sort, and generateOrderByClause turns
   * it back with valueOf, so constant names must stay in step with that lookup.
   */
  public static enum SortColumn
  {
    NodeName("name"),
    NodeIdentifier("batch_uid"),
    NodeDescription("description"),
    NodeParentEntityName("name");
    
    private String _dbSortColumn;

    private SortColumn(String dbSortColumn)
    {
      _dbSortColumn = dbSortColumn;
    }

    public String getName()
    {
      return name();
    }

    public String getDbSortColumn()
    {
      return _dbSortColumn;
    }
  }
  
  /**
   * There are 3 types of queries: for search for nodes to assign an entitlement to,
   * to move one node under another and "Search All".
   * 
   * */
  public static enum QueryType
  {
    EntitlementSearch,
    MoveSearch,
    SearchAll
  }
  
  public static final SortColumn DEFAULT_SORT_COL = SortColumn.NodeName;
  
  public NodeSearch(QueryType queryType, SearchKey[] searchKeys, SearchOperator comparison, Object value,
      SortColumn column, List<Node> nodesAllowedToReturn, boolean isAscending, int pageNumber, int numberOfResults)
  {
    _query = instantiateQuery(queryType, searchKeys, comparison, value, nodesAllowedToReturn);
    _query.setAscending(isAscending);
    _query.setCurrentPage(pageNumber);
    _query.setPageSize(numberOfResults);
    // A null column falls back to NodeName; an unknown stored name is also replaced by the default
    // when the order-by clause is built.
    _query.setSort(null == column ? DEFAULT_SORT_COL.name() : column.name());
    // -1 results per page means all results, without paging
    _query.setUsePaging(numberOfResults != -1);
  }

  public SelectQuery getQuery()
  {
    return _query;
  }
  
  private NodeSearchQuery instantiateQuery(QueryType queryType, SearchKey[] searchKeys, SearchOperator comparison,
      Object value, List<Node> nodesAllowedToReturn)
  {
    NodeSearchQuery query = null;
    
    switch(queryType)
    {
      // Root node is not allowed here, so the parent join is inner and the parentless root drops
      // out of results.
      case EntitlementSearch:
      {
        query = new NodeSearchQuery(searchKeys, comparison, value, nodesAllowedToReturn);
        break;
      }
      case MoveSearch:
      {
        // Passing true makes the parent join a left outer join, so the root node (with no parent
        // row) can be offered as a move destination.
        query = new NodeSearchQuery(searchKeys, comparison, value, nodesAllowedToReturn, true);
        break;
      }
      case SearchAll:
      {
        // No node list is passed; this subclass's where clause never builds the IN clause, so
        // results are not restricted to allowed nodes. Its four-argument super call keeps the
        // inner join, so the root is still excluded.
        query = new HierarchicalNodeSearchQuery(searchKeys, comparison, value);
        break;
      }
      default:
        throw new IllegalArgumentException(String.format("Unsupported query type %s specified",
            queryType.name()));
    }
    
    return query;
  }
  
  /**
   * A simpler sub-class that matches the value against any of the search keys, the parent entity
   * name on the parent node and the others on the main node, without restricting the result to a
   * list of nodes.
   *
   */
  private static class HierarchicalNodeSearchQuery extends NodeSearchQuery
  {
    public HierarchicalNodeSearchQuery(final SearchKey[] searchKeys, final SearchOperator searchOperator, Object value)
    {
      super(searchKeys, searchOperator, value, null);
    }
    
    @Override
    protected String generateWhereClause()
    {
      StringBuilder result = new StringBuilder(" where ");
      String escapeChars = null;
      switch (_operator) {
        case Contains:
        {
          // Example: input " 50%_A! " becomes "50%_a!!" here, then "50!%!_a!!" after the wildcard
          // escaping below. Doubling "!" first keeps a literal "!" from being read as the escape
          // character.
          String value = ((String)_value).trim().toLowerCase().replaceAll("!", "!!"); //$NON-NLS-1$
          int index = 0;
          for(final SearchKey searchKey : _searchKeys)
          {
            if(index > 0) { result.append(" or "); }
            // Each key gets its own alias, so several keys can be ORed in one clause, unlike the
            // single-key NodeSearchQuery.
            String alias = SearchKey.NodeParentEntityName == searchKey ? PARENT_NODE_ALIAS : MAIN_NODE_ALIAS;
            if (_bbDatabase.isSqlServer())
            {
              result.append(String.format(" %s.%s like ? escape '!' ", alias, searchKey.getDbColumn())); //$NON-NLS-1$
              escapeChars = "([_%\\[])"; //$NON-NLS-1$
            }
            else
            {
              // Non-SQL Server databases compare against lower() of the column, matching the
              // lower-cased value; Oracle uses likec instead of like.
              result.append(String.format("lower( %s.%s ) %s ? escape '!' ", alias, searchKey.getDbColumn(), _bbDatabase.isOracle() ? "likec" : "like")); //$NON-NLS-1$
              escapeChars = "([_%])"; //$NON-NLS-1$
            }
            ++index;

            // One bind value is added per key, in the same order as the ? placeholders appended
            // above.
            _bindList.add(_operator.formatValue(value.replaceAll(escapeChars, "!$1"))); //$NON-NLS-1$
          }
          return result.toString();
        }
        default:
          throw new IllegalArgumentException(String.format("Unsupported search operator %s specified",
              _operator.name()));
        }
    }
  }

  /**
   * note that NodeSearchQuery returns the root node only when root nodes are allowed,
   * since otherwise the parent node is inner joined.
   *
   */
  private static class NodeSearchQuery extends PagedUnmarshallSelectQuery
  {
    /**
     * Table aliases
     */
    protected static final String MAIN_NODE_ALIAS = "mn";
    protected static final String PARENT_NODE_ALIAS = "pn";

    /**
     * The main node loads id, name, batchUid, description and parentId; the parent map below loads
     * only id and name, enough for setParentName.
     */
    private static final DbObjectMap NODE_MAP = new FilteredDbObjectMap(AnnotationMappingFactory.getMap(NodeInternal.class), 
      new String[] {"id", "name", "batchUid", "description", "parentId"});

    private static final DbObjectMap PARENT_NODE_MAP = new FilteredDbObjectMap(AnnotationMappingFactory.getMap(NodeInternal.class), 
      new String[] {"id", "name"});

    protected SearchKey[] _searchKeys;
    protected SearchOperator _operator;
    protected Object _value;

    /**
     * Created lazily on the first processed row and reused for the rest of the result set.
     */
    private DbUnmarshaller _um1;
    private List<Node> _nodes;
    private boolean _allowRootNode = false;
    
    public NodeSearchQuery(SearchKey[] searchKeys, SearchOperator operator, Object value, List<Node> nodesAllowedToReturn)
    {
      this(searchKeys, operator, value, nodesAllowedToReturn, false);
    }

    public NodeSearchQuery(SearchKey[] searchKeys, SearchOperator operator, Object value, List<Node> nodesAllowedToReturn, boolean allowRootNode)
    {
      _searchKeys = searchKeys;
      _operator = operator;
      _value = value;
      _nodes = nodesAllowedToReturn;
      _allowRootNode = allowRootNode;
      _um1 = null;
    }

    @Override
    protected String generateSelectColumns()
    {
      return String.format("select %s, %s ",
        NODE_MAP.getSelectColumnListSql(MAIN_NODE_ALIAS),
        PARENT_NODE_MAP.getSelectColumnListSql(PARENT_NODE_ALIAS));
    }

    @Override
    protected String generateFromClause()
    {
      StringBuilder fromClause = new StringBuilder(" from ");
      fromClause.append("mi_node").append(" ").append(MAIN_NODE_ALIAS).append(" ");
      // The self-join matches mn.parent_pk1 to pn.pk1; an inner join drops rows whose parent is
      // missing, which includes the root.
      fromClause.append( _allowRootNode ? " left outer join " : " inner join ");
      fromClause.append("mi_node").append(" ").append(PARENT_NODE_ALIAS).append(" ").append("on (");
      fromClause.append(MAIN_NODE_ALIAS).append(".").append("parent_pk1");
      fromClause.append("=");
      fromClause.append(PARENT_NODE_ALIAS).append(".").append("pk1");
      fromClause.append(") ");
      return fromClause.toString();
    }

    @Override
    protected String generateWhereClause()
    {
      // Only the first search key is used, so _searchKeys must hold at least one entry.
      StringBuilder result = new StringBuilder(" where ");
      //we have a pair of tables, and we know the node we search of, so we need to disambiguate columns.
      String alias = SearchKey.NodeParentEntityName == _searchKeys[0] ? PARENT_NODE_ALIAS : MAIN_NODE_ALIAS;
      String escapeChars = null;
      switch(_operator)
      {
        case Contains:
        case StartsWith:
        // Contains, StartsWith and Equals share the same like pattern and escaping; they differ
        // only in how formatValue shapes the bound value.
        case Equals:
        {
          String value = ((String)_value).trim().toLowerCase().replaceAll("!", "!!"); //$NON-NLS-1$
          if (_bbDatabase.isSqlServer())
          {
            result.append(String.format(" %s.%s like ? escape '!' ", alias, _searchKeys[0].getDbColumn())); //$NON-NLS-1$
            escapeChars = "([_%\\[])"; //$NON-NLS-1$
          }
          else
          {
            result.append(String.format("lower( %s.%s ) %s ? escape '!' ", alias, _searchKeys[0].getDbColumn(), _bbDatabase.isOracle() ? "likec" : "like")); //$NON-NLS-1$
            escapeChars = "([_%])"; //$NON-NLS-1$
          }
          _bindList.add(_operator.formatValue(value.replaceAll(escapeChars, "!$1"))); //$NON-NLS-1$
        }
          break;
        case NotBlank:
        {
          // NotBlank binds no value, so _bindList stays empty for this branch.
          result.append(String.format(" %s.%s is not null ", alias, _searchKeys[0].getDbColumn())); //$NON-NLS-1$
          break;
        }
        default:
          throw new IllegalArgumentException(String.format("Unsupported search operator %s specified",
              _operator.name()));
      }

      // The IN clause is always ANDed on, so a null node list would fail here for both entitlement
      // and move searches.
      result.append(" and ");
      result.append(generateInClause(
          new StringBuilder(MAIN_NODE_ALIAS).append(".")
          .append("pk1").toString(), _nodes));

      return result.toString();
    }

    @Override
    protected String generateOrderByClause()
    {
      //note that column names are disambiguated below.
      SortColumn sc = DEFAULT_SORT_COL;
      try
      {
        // Falls back to DEFAULT_SORT_COL when _sort is not an enum constant name, logging at debug
        // level instead of failing.
        sc = SortColumn.valueOf(_sort);
      }
      catch(IllegalArgumentException e)
      {
        LogServiceFactory.getInstance().logDebug("Unknown sort column: " + _sort + ". Using default instead.", e);//$NON-NLS-1$
      }
      // SQL Server orders on the raw column; other databases order on lower() so case does not
      // split the ordering.
      String orderBy = _bbDatabase.isSqlServer() ?
          " order by %s.%s %s " : " order by lower( %s.%s ) %s ";  //$NON-NLS-1$
      String alias = sc == SortColumn.NodeParentEntityName ? PARENT_NODE_ALIAS : MAIN_NODE_ALIAS;
      return String.format(
          orderBy, alias, sc.getDbSortColumn(),
          _ascending ? "" : "desc"); //$NON-NLS-1$
    }

    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
      // The unmarshaller order must match the select column order: main node first, then parent
      // node, which processRow reads as indexes 0 and 1.
      return new ChainedDbUnmarshaller(NODE_MAP.getUnmarshaller(MAIN_NODE_ALIAS),
          PARENT_NODE_MAP.getUnmarshaller(PARENT_NODE_ALIAS));
    }
    
    /**
     * We create a parent node object and associate it with the current node
     */
    @Override
    protected void processRow(final ResultSet rst) throws SQLException, PersistenceException
    {
      if(_um1 == null)
      {
        _um1 = createUnmarshaller();
        // It is initialised against the first row's result set; later rows reuse it.
        _um1.init(getContainer(), rst);
      }
      
      List<Object> result = (List<Object>)_um1.unmarshall();
      NodeInternal mainNode = (NodeInternal)result.get(0);
      NodeInternal parentNode = (NodeInternal)result.get(1);
      
      // With the left outer join the parent columns are null for the root, so the parent node
      // comes back null and an empty name is used.
      mainNode.setParentName(null == parentNode ? "" : parentNode.getName());//Return an empty string if the parent cannot be found
                                                                             //i.e. for root node
      addResult(mainNode);
    }
    
    private String generateInClause(String columnName, List<Node> values)
    {
      if(values.isEmpty()) {
        // An empty allowed list yields a predicate that is always false, so the search returns no
        // rows rather than invalid "IN ( )" SQL.
        return " ( 1 = 0 ) ";
      }
      // The database's maximum bind-parameter count is used as the chunk size for the inlined IN
      // lists.
      int batchSize = BbDatabase.getDefaultInstance().getMaximumNumberOfBindingParameters();
      StringBuilder inClause = new StringBuilder(" ( ").append(columnName).append(" IN ( ");
      boolean addComma = false;
      int count = 1;
      // break the list in sublists of at most batchSize values each.
      for(Node node : values) {
        // Starts a new IN list once a chunk is full. Example with batchSize 2 and pk1 values 1, 2,
        // 3: " ( mn.pk1 IN ( 1, 2 ) OR mn.pk1 IN ( 3 ) ) ".
        if(count > batchSize) {
          addComma = false;
          count = 1;
          inClause.append(" ) OR ").append(columnName).append(" IN ( ");
        }
        if(addComma) {
          inClause.append(", ");
        }
        // Primary keys are written into the SQL as literals rather than bound, and every node id
        // must be a PkId for this cast to succeed.
        inClause.append(((PkId)node.getNodeId()).getPk1());
        ++count;
        addComma = true;
      }
      inClause.append(" ) ) ");
      return inClause.toString();
    }
    
  }

}

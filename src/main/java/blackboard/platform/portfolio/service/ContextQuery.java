package blackboard.platform.portfolio.service;

import blackboard.persist.Id;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.IdWrapper;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.IdMapping;
import blackboard.persist.impl.mapping.Mapping;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.persist.impl.mapping.StringMapping;
import blackboard.persist.impl.mapping.query.DbMappingQueryContext;
import blackboard.platform.deployment.Deployment;
import blackboard.platform.query.BindIndex;
import blackboard.platform.workctx.WorkContext;
import blackboard.util.StringUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A subclass of UnmarshallingSelectQuery that implements most of what's necessary to to result a single object Id Query  (listing)
 */
public abstract class ContextQuery extends ContextDiscoveryQuery
{
  /** constant value for deployment table alias */
  protected static final String DEPLOYMENT_ALIAS = "d";
  
  /** constant for accessing the computed deployment count */
  protected static final String DEPLOYMENT_COUNT = "deployment_count";
  
  /** constant value for work content user table alias */
  protected static final String WORK_CONTEXT_USER_ALIAS = "w";
  
  /** constant value for work context xref table alias */
  protected static final String WORK_CONTEXT_XREF_ALIAS = "x";

  /**
   * A DbObjectMap implementation that describes the mapping between the
   * Deployment Java object and the deployment table used in this query.
   */
  private static final DbObjectMap DEPLOYMENT_MAP = 
    new ReflectionObjectMap(Deployment.class, "deployment");

  /**
   * The deployment table is read only as a join target. Context id and collection key are
   * input-only columns; pk1 is output-only and marked as the primary key.
   */
  static
  {
    DEPLOYMENT_MAP.addMapping(
        new IdMapping("contextId", WorkContext.DATA_TYPE, "work_ctx_pk1", 
                      Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    DEPLOYMENT_MAP.addMapping(
        new StringMapping("deploymentCollectionKey", "collection_key", 
                      Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    DEPLOYMENT_MAP.addMapping(
        new IdMapping("id", Deployment.DATA_TYPE, "pk1", Mapping.Use.OUTPUT, Mapping.Use.NONE, true));
  }

  /**
   * constructor for query services
   * 
   * @param contextId
   *          the context Id of the context
   * @param contextTitle
   *          the title of the context
   * @param contextType
   *          the context type
   * @param workContextId
   *          the work context id of the item who's context we're querying
   * @param userId
   *          the id of the user
   * @param templateAlias
   *          the table alias for the template table
   * @param objectMap
   *          the objectMap used for unmarshalling
   * @param isSystemViewEntitled
   *          whether the user has SystemView permissions
   * @param hierarchyType
   *          whether we are querying for the context hierarchy type or the relationship 
   *          to the artifact
   */
  public ContextQuery(Id contextId, String contextTitle,
                      ContextType contextType, Id workContextId,
                      Id userId, String templateAlias,
                      DbObjectMap objectMap, boolean isSystemViewEntitled,
                      HierarchyType hierarchyType)
  {
    super(templateAlias + ".work_ctx_pk1");
   
    // The work context, context id, title and user are required. Any unset value fails here,
    // before any SQL is built.
    if (workContextId == null || !workContextId.isSet())
    {
      throw new IllegalArgumentException("workContextId");
    }
    if (contextId == null || !contextId.isSet())
    {
      throw new IllegalArgumentException("contextId");
    }
    if (StringUtil.isEmpty(contextTitle))
    {
      throw new IllegalArgumentException("contexttTitle");
    }
    if (userId == null || !userId.isSet())
    {
      throw new IllegalArgumentException("userId");
    }
    
    _workContextId = workContextId;
    _contextId = contextId;
    _contextTitle = contextTitle;
    _contextType = contextType;
    _hierarchyType = hierarchyType;
    _userId = userId;
    _templateAlias = templateAlias;
    _map = objectMap;
    _isSystemViewEntitled = isSystemViewEntitled;
    
    // register the object map under the template alias
    DbMappingQueryContext qc = getQuerySupport().getDbMappingQueryContext();
    // The map is registered under the template alias so that criteria can resolve columns against
    // that alias.
    qc.registerMap(_templateAlias, _map);
  }

  /**
   * Creates the db unmarshaller that will be used to unmarshal the query
   * results.
   */
  @Override
  protected DbUnmarshaller createUnmarshaller()
  {
    return new DbBbObjectMapUnmarshaller(_map, _templateAlias);
  }
  

  /**
   * Create the preface (first section) of the sql query
   * 
   * @param templateColumns
   * @param hierarchyType
   * @param isSystemViewEntitled
   * @return Query preface sql
   */
  private String buildQueryPreface(String templateColumns, 
                                   HierarchyType hierarchyType, 
                                   boolean isSystemViewEntitled)
  {
    StringBuilder queryPreface = new StringBuilder();
    queryPreface.append("SELECT ");
    queryPreface.append(templateColumns);
    
    // count the number of deployments
    queryPreface.append(", COUNT(").append(DEPLOYMENT_ALIAS).append(".");
    (queryPreface.append("pk1")).append(") AS ").append(DEPLOYMENT_COUNT);
    // adding the context string column
    queryPreface.append("\n, ").append(getContextColumnSql(hierarchyType));
    queryPreface.append("\n FROM ");
    queryPreface.append(_map.getTableName(_templateAlias)).append("\n");
    // When present, this join adds the first placeholder in the statement (the user id). Every
    // later bind index shifts by one.
    if (!isSystemViewEntitled)
    {
      // Only left outer join on work context user table if user is not entitled
      // and can only view owned objects
      queryPreface.append("\nLEFT OUTER JOIN ");
      queryPreface.append(" clp_work_ctx_user ");
      queryPreface.append(WORK_CONTEXT_USER_ALIAS).append(" ON ").append(_templateAlias);
      queryPreface.append(".work_ctx_pk1 = ");
      queryPreface.append(WORK_CONTEXT_USER_ALIAS).append(".work_ctx_pk1");
      queryPreface.append(" AND ").append(WORK_CONTEXT_USER_ALIAS).append(".user_pk1 = ? ");
    }

    return queryPreface.toString();
  }

  /**
   * Generates the SQL needed to create the context hierarchy string
   * @param hierarchyType
   * @return SQL String
   */
  @Override
  public String getContextColumnSql(HierarchyType hierarchyType)
  {
    // For CURRENT the context is already known, so it becomes a SQL literal instead of a CASE over
    // joins. The literal adds no placeholder, and bind order is unaffected.
    if (hierarchyType == HierarchyType.CURRENT)
    {
      StringBuilder buf = new StringBuilder();
      buf.append(" ");
      buf.append(concatColumnValues(IdWrapper.getPk1AsSqlString(_contextId), 
          IdWrapper.getPk1AsSqlString(_workContextId),
          _contextTitle == null? "" : 
            _contextTitle.replaceAll(Pattern.quote("'"), 
                                 Matcher.quoteReplacement("''")),
          _contextType.toString(), HierarchyType.CURRENT));
      buf.append(" AS " + CONTEXT_STRING + "\n");
      return buf.toString();
    }  
    return super.getContextColumnSql(hierarchyType);
  }
  
  /**
   * private utility method to concatenate appropriate values
   * 
   * @param pkValue
   * @param workContextPkValue
   * @param titleValue
   * @param type
   * @param hierarchyType
   * @return String representation of values
   */
  private final String concatColumnValues(String pkValue, String workContextPkValue, 
      String titleValue, String type, HierarchyType hierarchyType)
  {
    String result;

    // Uses the same field order as concatColumns, so ContextInformation parses both forms alike.
    result = String.format("'%s:%s:%s:%s:%s'",
        pkValue, workContextPkValue, type, hierarchyType.toString(),
        titleValue);

    return result;
  }
  

  
  @Override
  @edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "SQL_PREPARED_STATEMENT_GENERATED_FROM_NONCONSTANT_STRING", justification = "Concatenated values are safe")
  protected Statement prepareStatement(Connection con) throws SQLException
  {   
    PreparedStatement stmt;
    
    String templateColumns = _map.getSelectColumnListSql(_templateAlias);
    
    // The SELECT has COUNT, so every joined column referenced by the context CASE must also appear
    // in GROUP BY. CURRENT does not append this list because its context column is a constant.
    String contextGroupByAugment = "ws.pk1, ou.pk1, pg.pk1, ws.work_ctx_pk1, ws.name, " + 
    "ou.work_ctx_pk1, pg.work_ctx_pk1, " +
    "ou.title, cr.pk1, ee.pk1, ee.title, pg.title, " +
    "cr.work_ctx_pk1, cr.title, " +
    "ws.pk1, ou.pk1, " +
    "pg.pk1, cr.pk1, ee" +
    ".work_ctx_pk1";
    
    StringBuilder groupByClause = new StringBuilder();
    groupByClause.append(" GROUP BY ");
    // strip the column aliases from the select list
    groupByClause.append(templateColumns.replaceAll("([^,]+) ([^,]+)(,?)", "$1$3"));
    
    StringBuilder sb = new StringBuilder();

    switch (_hierarchyType)
    {
      case CURRENT:
        
        sb.append(buildQueryPreface(templateColumns, HierarchyType.CURRENT, _isSystemViewEntitled));
        sb.append(" LEFT OUTER JOIN ").append(DEPLOYMENT_MAP.getTableName(DEPLOYMENT_ALIAS));
        sb.append(" ON ").append(DEPLOYMENT_ALIAS).append(".").append("collection_key");
        sb.append(" = ").append(_templateAlias).append(".");
        sb.append("instrument_key").append(" AND ");
        // This placeholder and the one in the WHERE clause are both bound to the work context id.
        // Rows are kept when the template is either deployed in this context or owned by it.
        sb.append(DEPLOYMENT_ALIAS).append(".").append("work_ctx_pk1").append(" = ? ");
        sb.append("WHERE ( ").append(DEPLOYMENT_ALIAS).append(".").append("pk1");
        sb.append(" IS NOT NULL OR ").append(_templateAlias).append(".");
        sb.append("work_ctx_pk1").append(" = ?) ");
        // it is the parent artifact, so the parent_pk1 value would be null.
        sb.append("AND (").append(_templateAlias).append(".").append("parent_pk1");
        sb.append(" IS NULL )");
        // Criteria are placed inside WHERE, before GROUP BY. Their bind values follow the fixed
        // placeholders.
        if (getQuerySupport().containsCriteria())
        {
          sb.append(" AND ");
          sb.append(getQuerySupport().getCriteria().generateSql());
        }
        sb.append(groupByClause);
        break;
      case CHILD:
        sb.append(buildQueryPreface(templateColumns, HierarchyType.CHILD, _isSystemViewEntitled));
        
        // child query - x_work_ctx_vw used to fetch Work Contexts for object
        // for which they are children or all descendants

        sb.append(" INNER JOIN ").append("x_work_ctx_vw").append(" ").
            append(WORK_CONTEXT_XREF_ALIAS).append("\n");
        // Limits templates to those whose work context descends from the given ancestor. The same
        // id is bound again in the WHERE clause.
        sb.append("   ON ").append(WORK_CONTEXT_XREF_ALIAS).append(".ancestor_pk1 = ");
        sb.append("? AND \n");

        sb.append(_templateAlias).append(".").append("work_ctx_pk1");
        sb.append(" = ").append(WORK_CONTEXT_XREF_ALIAS).append(".");
        sb.append("descendant_pk1").append("\n");
        // Only deployments in the template's own work context are counted here.
        sb.append(" LEFT OUTER JOIN deployment ").append(DEPLOYMENT_ALIAS).append("\n");
        sb.append("   ON ").append(DEPLOYMENT_ALIAS).append(".collection_key = ");
        sb.append(_templateAlias).append(".").append("instrument_key").append(" AND\n");
        sb.append(DEPLOYMENT_ALIAS).append(".work_ctx_pk1 = ");
        sb.append(_templateAlias).append(".work_ctx_pk1\n");
        sb.append(" ").append(getJoinSql()).append("\n");
        sb.append(" WHERE ").append(WORK_CONTEXT_XREF_ALIAS).append(".ancestor_pk1 = ?\n");
        // it is the parent artifact, so the parent_pk1 value would be null.
        sb.append("AND ").append(_templateAlias).append(".").append("parent_pk1");
        sb.append(" IS NULL\n");
        if (getQuerySupport().containsCriteria())
        {
          sb.append(" AND ");
          sb.append(getQuerySupport().getCriteria().generateSql());
        }   
        sb.append(groupByClause).append("\n");
   
        sb.append(", ").append(contextGroupByAugment).append("\n");        
        break;
      // deployments of the template in descendant work contexts other than its own
      case CHILD_PROXY:
        sb.append(buildQueryPreface(templateColumns, HierarchyType.CHILD_PROXY, _isSystemViewEntitled));
        // Deployments of the template in descendant work contexts. Context strings are resolved
        // from the deployment's work context, not the template's.
        sb.append("  INNER JOIN deployment ").append(DEPLOYMENT_ALIAS).append("\n");
        sb.append("    ON ").append(DEPLOYMENT_ALIAS).append(".collection_key = ");
        sb.append(_templateAlias).append(".").append("instrument_key").append(" ");
        sb.append("  INNER JOIN ").append("x_work_ctx_vw").append(" ").append(WORK_CONTEXT_XREF_ALIAS).append("\n");
        sb.append("    ON ").append(WORK_CONTEXT_XREF_ALIAS).append(".ancestor_pk1 = ");
        sb.append("? AND\n");
        sb.append(WORK_CONTEXT_XREF_ALIAS).append(".descendant_pk1 = ");
        sb.append(DEPLOYMENT_ALIAS).append(".work_ctx_pk1\n");
        sb.append(getJoinSql("d.work_ctx_pk1")).append("\n");
        sb.append("  WHERE ").append(_templateAlias).append(".parent_pk1 IS NULL AND ");
        // Excludes deployments in the template's own work context, which CURRENT and CHILD already
        // cover.
        sb.append(DEPLOYMENT_ALIAS).append(".work_ctx_pk1 <> ");
        sb.append("t").append(".").append("work_ctx_pk1").append("\n");
        if (getQuerySupport().containsCriteria())
        {
          sb.append(" AND ");
          sb.append(getQuerySupport().getCriteria().generateSql());
        }
        sb.append(groupByClause + "\n");
        sb.append(", ").append(contextGroupByAugment).append("\n");        
        break;
      // ALL has no query form and is rejected.
      case ALL:
      default:
        throw new IllegalStateException("Invalid hierarchyType: " + _hierarchyType);
    }
    stmt = con.prepareStatement(sb.toString());

    // Bind order must follow placeholder order in the SQL: first the user id (only when not
    // entitled), then the fixed ids, then criteria. For example, CURRENT for a non-entitled user
    // binds the user at 1, the work context at 2 and 3, and criteria from 4.
    int bindIndex = 0;
    
    switch (_hierarchyType)
    {
      case CURRENT:
        if (!_isSystemViewEntitled)
        {
            ++bindIndex;
            Bb5Util.setId(stmt, bindIndex, _userId);
        }
        
       
        ++bindIndex;
        Bb5Util.setId(stmt, bindIndex, _workContextId);
        
        ++bindIndex;
        Bb5Util.setId(stmt, bindIndex, _workContextId);
        
        if (getQuerySupport().containsCriteria())
        {
          BindIndex binder = new BindIndex(++bindIndex);
          getQuerySupport().bind(stmt, binder);
        }
        break;
      case CHILD:
        if (!_isSystemViewEntitled)
        {
            ++bindIndex;
            Bb5Util.setId(stmt, bindIndex, _userId);
        }
 
        
        ++bindIndex;
        Bb5Util.setId(stmt, bindIndex, _workContextId);
        
        ++bindIndex;
        Bb5Util.setId(stmt, bindIndex, _workContextId);
        
        if (getQuerySupport().containsCriteria())
        {
          BindIndex binder = new BindIndex(++bindIndex);
          getQuerySupport().bind(stmt, binder);
        }        
        break;
      case CHILD_PROXY:
        if (!_isSystemViewEntitled)
        {
            ++bindIndex;
            Bb5Util.setId(stmt, bindIndex, _userId);
        }

        // CHILD_PROXY has only the one ancestor placeholder after the optional user id.
        ++bindIndex;
        Bb5Util.setId(stmt, bindIndex, _workContextId);

        if (getQuerySupport().containsCriteria())
        {
          BindIndex binder = new BindIndex(++bindIndex);
          getQuerySupport().bind(stmt, binder);
        }
        break;
      default:
        throw new IllegalStateException("Invalid hierarchyType: " + _hierarchyType);
    }
        
    return stmt;
  }


  /** the userId to which the query should be scoped */
  protected Id _userId;
  /** The value for the work context ID of the artifact being queried on. */
  protected Id _workContextId;
  /** is current user entitled to see all artifacts */
  protected boolean _isSystemViewEntitled;
  /** the context ID for the artifact */
  protected Id _contextId;
  /** the title for the artifact */
  protected String _contextTitle;
  /** the context type constant */
  protected ContextType _contextType;
  /** the hierarchy type constant */
  protected HierarchyType _hierarchyType;
  /** The table alias used for the template table, key table */
  protected String _templateAlias;
  /** the object map used for unmarshalling */
  protected DbObjectMap _map;

}

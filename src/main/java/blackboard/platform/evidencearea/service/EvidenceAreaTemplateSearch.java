/*
 * Builds queries that find evidence area templates and turns each result row into an
 * EvidenceAreaTemplateView carrying context details, reports and deployment URLs and hierarchy
 * flags. One of two factory methods picks the query: a context search built on ContextQuery, or a
 * discovery search that writes its own SQL over top-level templates visible to a user. Callers may
 * add title or description criteria through addCriteria, which changes the query's criteria and so
 * must come before the query prepares its statement; getQuery then hands the query out. Both query
 * classes unmarshall the template from each row and pass the row's context information to
 * processContextInfo.
 */
package blackboard.platform.evidencearea.service;

import blackboard.data.navigation.NavigationItemControl;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.PkId;
import blackboard.persist.SearchOperator;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.persist.impl.mapping.query.DbMappingQueryContext;
import blackboard.platform.deployment.service.DeploymentUrlManager;
import blackboard.platform.deployment.service.DeploymentUrlManagerFactory;
import blackboard.platform.evidencearea.EvidenceAreaTemplate;
import blackboard.platform.evidencearea.service.impl.EvidenceAreaTemplateDbMap;
import blackboard.platform.portfolio.service.ContextDiscoveryQuery;
import blackboard.platform.portfolio.service.ContextQuery;
import blackboard.platform.query.BindIndex;
import blackboard.platform.query.Criteria;
import blackboard.platform.workctx.WorkContext;
import blackboard.util.SearchUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class EvidenceAreaTemplateSearch
{
  /**
   * Alias of the template table, shared by the SQL, the registered map and the unmarshaller;
   * addCriteria writes "t" literally, so the two must stay equal.
   */
  private static final String TEMPLATE_ALIAS = "t";
  /**
   * Set only by the factory methods, to a ContextSearchQuery or a DiscoverySearchQuery.
   */
  private UnmarshallSelectQuery _query;

  /**
   * Returns the unmarshall select query resultant from this search.
   * @return SelectQuery
   */
  public SelectQuery getQuery()
  {
    return _query;
  }

  /**
   * Constructor.
   */
  private EvidenceAreaTemplateSearch() {}

  /**
   * Returns an EvidenceAreaTemplateSearch which will find <code>EAT</code> instances from
   * the workContexts related to the context.
   *
   * @param contextId pk of the context to search from.
   * @param contextTitle title of the context to search from.
   * @param contextType type of the context to search from.
   * @param workContextId id of the workContext that was used to find the context.
   * @return EvidenceAreaTemplateSearch
   */
  public static final EvidenceAreaTemplateSearch newContextSearch(Id contextId, String contextTitle,
                                                                  ContextDiscoveryQuery.ContextType contextType, Id workContextId,
                                                                  Id userId, ContextDiscoveryQuery.HierarchyType hierarchyType)
  {
    EvidenceAreaTemplateSearch eats = new EvidenceAreaTemplateSearch();
    eats._query = new ContextSearchQuery(contextId, contextTitle, contextType, workContextId, userId, hierarchyType);
    return eats;
  }

  /**
   * A null or unset userId makes the DiscoverySearchQuery constructor throw
   * IllegalArgumentException.
   */
  public static final EvidenceAreaTemplateSearch newDiscoverySearch(Id userId)
  {
    EvidenceAreaTemplateSearch eats = new EvidenceAreaTemplateSearch();
    eats._query = new DiscoverySearchQuery(userId);
    return eats;
  }

  /**
   * Add to the criteria associated with search. The criteria drives which
   * results this search will return.
   * @param field the field to use in criteria
   * @param operator the operator to used in critera
   * @param value the value to use in the critera
   */
  public void addCriteria(SearchField field, SearchOperator operator, Object value)
  {
    Criteria c = _query.getCriteria();
    // The criterion refers to columns through the "t" alias; its values are bound later, when the
    // query prepares its statement.
    SearchUtil.addCriteria(c,  c.createBuilder("t"), field.getSearchFieldDefinition(), operator, value);
  }

  /**
   * Enum to hold Enum (string,value) pair for db column - name and data type
   */
  public enum SearchField {    
    /**
     * Each constant carries the column name and data type that SearchUtil uses to build the
     * criterion.
     */
    TITLE(new SearchUtil.SearchFieldDefinition("title", SearchUtil.SearchFieldDefinition.DataType.STRING)),
    DESCRIPTION(new SearchUtil.SearchFieldDefinition("description", SearchUtil.SearchFieldDefinition.DataType.STRING));   
    
    private SearchUtil.SearchFieldDefinition _searchFieldDefinition;
    SearchField(SearchUtil.SearchFieldDefinition searchFieldDefinition)
    {
      _searchFieldDefinition = searchFieldDefinition;
    }
    
    public SearchUtil.SearchFieldDefinition getSearchFieldDefinition()
    {
      return _searchFieldDefinition;
    }
  }

  /**
   * Add context info for template.
   *
   * @param ci
   * @param eatView
   * @throws PersistenceException
   */
  private static void processContextInfo(ContextDiscoveryQuery.ContextInformation ci, Id currentWorkContextId, EvidenceAreaTemplateView eatView)
    throws PersistenceException
  {
    // The owner id is the context's pk1, while the work context id is built from the context's
    // separate work context pk1.
    eatView.setOwnerId(ci.getPk1());
    eatView.setWorkContextTitle(ci.getTitle());
    eatView.setWorkContextId(Id.generateId(WorkContext.DATA_TYPE, ci.getWorkCtxPk1()));

    String reportsNavItem =  null;

    // Each context type picks the request parameter name and the navigation item whose URL becomes
    // the reports link; all four work-space types share clp_work_space_id, and any type without a
    // case throws IllegalStateException.
    switch (ci.getContextType())
    {
      case COURSE_WORK_SPACE:
          eatView.setWorkContextParameterName("clp_work_space_id");
          reportsNavItem = "clp_course_work_space_reports_evidencearea_template";
          break;
      case EDUCATIONAL_EXPERIENCE_WORK_SPACE:
              eatView.setWorkContextParameterName("clp_work_space_id");
              reportsNavItem = "clp_ee_work_space_reports_evidencearea_template";
              break;
      case OPERATING_UNIT_WORK_SPACE:
              eatView.setWorkContextParameterName("clp_work_space_id");
              reportsNavItem = "clp_unit_work_space_reports_evidencearea_template";
              break;
      case PROGRAM_WORK_SPACE:
              eatView.setWorkContextParameterName("clp_work_space_id");
              reportsNavItem = "clp_program_work_space_reports_evidencearea_template";
              break;
      case COURSE:
                eatView.setWorkContextParameterName("clp_crs_id");
                reportsNavItem = "clp_course_reports_evidencearea_template";
                break;
      case EDUCATIONAL_EXPERIENCE:
                eatView.setWorkContextParameterName("clp_ee_id");
                reportsNavItem = "clp_ee_reports_evidencearea_template";
                break;
      case OPERATING_UNIT:
                eatView.setWorkContextParameterName("clp_unit_id");
                reportsNavItem = "clp_unit_reports_evidencearea_template";
                break;
      case PROGRAM:
                eatView.setWorkContextParameterName("clp_program_id");
                reportsNavItem = "clp_program_reports_evidencearea_template";
                break;
      default:
        throw new IllegalStateException();
    }

    /*
     *  Configure the Evidence Area Template Reports URL
     */
    String reportsUrl = NavigationItemControl.createInstance(reportsNavItem).getUrl();

    // The placeholder in the navigation item's URL is replaced with the template's external id.
    eatView.setReportsUrl(reportsUrl.replaceAll("@X@clp_evidencearea_template.id@X@",
                          eatView.getTemplate().getId().toExternalString()));

    /*
     *  Check if deployed in their current context
     */
    if (currentWorkContextId != null)
    {
      // Only the context search passes a current work context; discovery passes null, so its flags
      // keep their false defaults, as do hierarchy types with no case here.
      switch(ci.getHierarchyType())
      {
        case CURRENT:
          // The template counts as a proxy when its work context key differs from the current one,
          // e.g. current key 5 and template key 7 gives true, 5 and 5 gives false; both ids are
          // cast to PkId.
          eatView.setIsProxy(((PkId) currentWorkContextId).getKey() != ((PkId) eatView.getTemplate().getWorkContextId()).getKey());
          eatView.setIsCurrentContext(true);
          break;
        case CHILD_PROXY:
          eatView.setIsProxy(true);
          eatView.setIsChildProxy(true);
          break;
        case CHILD:
          eatView.setIsProxy(false);
          eatView.setIsChild(true);
          break;
      }
    }

    /*
     *  Configure the deployment url
     */
    DeploymentUrlManager urlManager = DeploymentUrlManagerFactory.getInstance();
    // Relies on the work context id set at the top of this method, so that step must run first.
    String deploymentUrl = urlManager.getManageDeploymentsUrl(eatView.getWorkContextId(), eatView.getTemplate());

    eatView.setDeploymentUrl(deploymentUrl);
  }

  /**
   * Searches for EvidenceAreaTemplate instances related to the workContext used for search.
   */
  private static final class ContextSearchQuery extends ContextQuery
  {
    private ContextSearchQuery(Id contextId, String contextTitle, ContextDiscoveryQuery.ContextType contextType, Id workContextId,
                               Id userId, ContextDiscoveryQuery.HierarchyType hierarchyType)
    {
      // Whether the user holds system view entitlement is read once, when the query is built.
      super(contextId, contextTitle, contextType, workContextId, userId, TEMPLATE_ALIAS, EvidenceAreaTemplateDbMap.LIST_MAP,
            EvidenceAreaTemplateManagerExFactory.getInstance().isSystemViewEntitled(), hierarchyType);
    }

    /**
     * The unmarshaller is created on the first row, because init needs the ResultSet, and reused
     * for every later row.
     */
    @Override
    protected void processRow(ResultSet rst) throws SQLException, PersistenceException
    {
      // Create an unmarshaller for EvidenceAreaTemplate
      if(_um == null)
      {
        _um = createUnmarshaller();
        _um.init(getContainer(), rst);
      }

      EvidenceAreaTemplateView eatView = new EvidenceAreaTemplateView();
      eatView.setTemplate((EvidenceAreaTemplate)_um.unmarshall());

      // Reads the deployment_count column; the discovery query does not set it, so its views keep
      // 0.
      eatView.setDeploymentCount(rst.getInt("deployment_count"));

      /*
      * Get the work context information.
     */
      ContextDiscoveryQuery.ContextInformation ci = getContextInformation(rst);

      // Passes the work context id held by ContextQuery, which turns on the hierarchy flags in
      // processContextInfo.
      processContextInfo(ci, _workContextId, eatView);

      addResult(eatView);
    }
  }

  /**
   * Searches for all <code>EvidenceAreaTemplate</code> instances.
   */
  private static final class DiscoverySearchQuery extends ContextDiscoveryQuery
  {
    private final Id _userId;

    /**
     * @param userId pk of user on whose criteria the search is executed.
     */
    private DiscoverySearchQuery(Id userId)
    {
      // The template's work context column is what the parent query joins contexts on.
      super(TEMPLATE_ALIAS + ".work_ctx_pk1");
      // The user id is bound into the SQL when the user lacks system view entitlement, so it is
      // required up front.
      if(userId == null || !userId.isSet())
        throw new IllegalArgumentException();
      _userId = userId;
      DbMappingQueryContext qc = getQuerySupport().getDbMappingQueryContext();
      // Registering the map under the alias lets criteria built on "t" resolve their columns.
      qc.registerMap(TEMPLATE_ALIAS, EvidenceAreaTemplateDbMap.LIST_MAP);
    }

    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
      return new DbBbObjectMapUnmarshaller(EvidenceAreaTemplateDbMap.LIST_MAP, TEMPLATE_ALIAS);
    }

    @edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "SQL_PREPARED_STATEMENT_GENERATED_FROM_NONCONSTANT_STRING", justification = "Concatenated values are safe")
    @Override
    protected Statement prepareStatement(Connection con) throws SQLException
    {
      // Entitlement decides whether the membership join and visibility filter are added, and with
      // them whether the user id placeholder exists.
      boolean isSystemViewEntitled = EvidenceAreaTemplateManagerExFactory.getInstance().isSystemViewEntitled();

      StringBuilder sb = new StringBuilder();
      // DISTINCT collapses repeated rows that the joins can produce for one template.
      sb.append("SELECT DISTINCT ").append(EvidenceAreaTemplateDbMap.LIST_MAP.getSelectColumnListSql("t")).append(", ")
          .append(getContextColumnSql(HierarchyType.ALL));
      sb.append("FROM ").append(EvidenceAreaTemplateDbMap.LIST_MAP.getTableName(TEMPLATE_ALIAS))
          .append(" INNER JOIN work_ctx r ON r.pk1 = ").append(TEMPLATE_ALIAS).append(".work_ctx_pk1 ");

      if (!isSystemViewEntitled)
      {
        // The outer join keeps every template and attaches the user's membership row for the
        // template's work context when one exists.
        sb.append("LEFT OUTER JOIN clp_work_ctx_user k ON k.work_ctx_pk1 = ").append(TEMPLATE_ALIAS).append(".work_ctx_pk1 AND k.user_pk1 = ? ");
      }

      /*
       *  Context Join SQL.
       */
      sb.append(getJoinSql());

      if (!isSystemViewEntitled)
      {
        // A user without entitlement sees a template only when a membership row matched or the
        // template is public; both branches keep only templates with no parent.
        sb.append("WHERE (k.pk1 IS NOT NULL OR t.public_ind = 'Y')");
        sb.append(" AND (").append(TEMPLATE_ALIAS).append(".parent_pk1 is null )");
      }
      else
      {
        // Entitled users skip the visibility filter and see every top-level template.
        sb.append(" WHERE (").append(TEMPLATE_ALIAS).append(".parent_pk1 is null )");
      }

      if (getQuerySupport().containsCriteria())
      {
        // Criteria added through addCriteria are joined to the WHERE clause with AND.
        sb.append(" AND ").append(getQuerySupport().getCriteria().generateSql());
      }

      PreparedStatement stmt = con.prepareStatement(sb.toString());

      // Bind positions must follow placeholder order: without entitlement the user id takes index
      // 1 and criteria start at 2; with entitlement criteria start at 1.
      int bindIndex = 0;
      if (!isSystemViewEntitled)
      {
        Bb5Util.setId(stmt, ++bindIndex, _userId);
      }

      if(getQuerySupport().containsCriteria())
      {
        getQuerySupport().bind(stmt, new BindIndex(++bindIndex));
      }
      return stmt;
    }

    @Override
    protected void processRow(ResultSet rst) throws SQLException, PersistenceException
    {
      // The same lazy unmarshaller setup as the context search, reused across rows.
      if(_um == null)
      {
        _um = createUnmarshaller();
        _um.init(getContainer(), rst);
      }

      EvidenceAreaTemplateView eatView = new EvidenceAreaTemplateView();
      eatView.setTemplate((EvidenceAreaTemplate)_um.unmarshall());


      ContextInformation ci = getContextInformation(rst);

      // A null current work context leaves the proxy, child and current-context flags false for
      // every discovered template.
      processContextInfo(ci, null, eatView);

      addResult(eatView);
    }
  }

}

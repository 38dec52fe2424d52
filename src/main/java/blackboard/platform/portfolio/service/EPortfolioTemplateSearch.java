/*
 * Lists ePortfolio templates as EPortfolioTemplateView objects, either within one context through
 * ContextSearchQuery or across contexts visible to a user through DiscoverySearchQuery. Instances
 * come only from the two factory methods, which set _query. Callers add name or description
 * criteria against alias "t" and then run the query returned by getQuery. Each query unmarshals
 * the template from the "t" columns, reads the row's context information and passes it to
 * processContextInfo, which fills the owner, work context, URL parameter name, reports URL, proxy
 * flags and deployment URL.
 */
package blackboard.platform.portfolio.service;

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
import blackboard.platform.portfolio.EPortfolioTemplate;
import blackboard.platform.portfolio.service.ContextDiscoveryQuery.ContextInformation;
import blackboard.platform.portfolio.service.ContextDiscoveryQuery.ContextType;
import blackboard.platform.portfolio.service.ContextDiscoveryQuery.HierarchyType;
import blackboard.platform.portfolio.service.impl.EPortfolioTemplateDbMap;
import blackboard.platform.query.BindIndex;
import blackboard.platform.query.Criteria;
import blackboard.platform.workctx.WorkContext;
import blackboard.util.SearchUtil;
import blackboard.util.SearchUtil.SearchFieldDefinition;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class EPortfolioTemplateSearch
{
  /**
   * One alias is shared by criteria building, map registration, the SQL and the unmarshaller, so
   * all of them agree on the column prefix.
   */
  private static final String TEMPLATE_ALIAS = "t";
  
  private UnmarshallSelectQuery _query;
  
  /**
   * The private constructor forces use of the factory methods, which always assign _query.
   */
  private EPortfolioTemplateSearch()
  {
  }
  
  public static final EPortfolioTemplateSearch newContextInstance(Id                                      contextId,
                                                                 String                                  contextTitle,
                                                                 ContextType                             contextType,
                                                                 Id                                      workContextId,
                                                                 Id                                      userId,
                                                                 HierarchyType                           hierarchyType)
  {
    EPortfolioTemplateSearch epts = new EPortfolioTemplateSearch();
    // The system view entitlement is read once here, when the context query is built.
    epts._query = new ContextSearchQuery(contextId, contextTitle, contextType, workContextId, userId, hierarchyType,
        EPortfolioTemplateManagerExFactory.getInstance().isSystemViewEntitled());
   
    return epts;
  }
  
  public static final EPortfolioTemplateSearch newDiscoveryInstance(Id                                      userId)
  {
    EPortfolioTemplateSearch epts = new EPortfolioTemplateSearch();
    epts._query = new DiscoverySearchQuery(userId);
    
    return epts;
  }
  
  public SelectQuery getQuery()
  {
    return _query;
  }
  
  public void addCriteria(SearchField                               field,
                          SearchOperator                            operator,
                          Object                                    value)
  {
    Criteria c = _query.getCriteria();
    // The criterion is written against alias "t" with the field's name and data type; it must be
    // added before the statement is prepared, because prepareStatement reads the criteria then.
    SearchUtil.addCriteria(c, c.createBuilder(TEMPLATE_ALIAS), field.getSearchFieldDefinition(), operator, value);
  }
  
  public enum SearchField
  {
    /**
     * Each constant pairs a template attribute name with its data type, which SearchUtil uses to
     * build the comparison.
     */
    NAME(new SearchFieldDefinition("name", SearchFieldDefinition.DataType.STRING)),
    DESCRIPTION(new SearchFieldDefinition("description", SearchFieldDefinition.DataType.STRING));

    private SearchFieldDefinition _searchFieldDefinition;
    
    SearchField(SearchFieldDefinition searchFieldDefinition)
    {
      _searchFieldDefinition = searchFieldDefinition;
    }
    
    public SearchFieldDefinition getSearchFieldDefinition()
    {
      return _searchFieldDefinition;
    }
  }
  
  private static final class ContextSearchQuery extends ContextQuery
  {
    private ContextSearchQuery(Id                                      contextId,
                               String                                  contextTitle,
                               ContextType                             contextType,
                               Id                                      workContextId,
                               Id                                      userId,
                               HierarchyType                           hierarchyType,
                               boolean                                 isSystemViewEntitled)
    {
      super(contextId, contextTitle, contextType, workContextId, userId, TEMPLATE_ALIAS,
            EPortfolioTemplateDbMap.LIST_MAP, isSystemViewEntitled, hierarchyType);
    }

    @Override
    protected void processRow( ResultSet rst )
        throws SQLException, PersistenceException
    {
      // The unmarshaller is created on the first row because init needs the open ResultSet; later
      // rows reuse it.
      if (_um == null)
      {
        _um = createUnmarshaller();
        _um.init(getContainer(), rst);
      }
      
      EPortfolioTemplateView eptView = new EPortfolioTemplateView();
      eptView.setTemplate((EPortfolioTemplate)_um.unmarshall());
      
      // The deployment count is read from the deployment_count column of the context query's row;
      // the discovery path never sets it.
      eptView.setDeploymentCount(rst.getInt("deployment_count"));
      
      ContextInformation ci = getContextInformation(rst);
      // Passing the current work context id lets processContextInfo set the proxy and hierarchy
      // flags.
      processContextInfo(ci, _workContextId, eptView);
      addResult(eptView);      
    }
  }
  
  /**
   * Fills the view with the owning context's information, the reports url, the proxy flags
   * relative to the current context and the base url of ManageDeployments page.
   */
  private static void processContextInfo(ContextInformation ci,
                                         Id                currentWorkContextId,
                                         EPortfolioTemplateView eptView)
    throws PersistenceException
  {
    eptView.setOwnerId((int) ci.getPk1());
    eptView.setWorkContextTitle(ci.getTitle());
    // The work context id is rebuilt from the row's raw key and is later used to build the
    // deployment URL.
    eptView.setWorkContextId(Id.generateId( WorkContext.DATA_TYPE, ci.getWorkCtxPk1()));

    String reportsNavItem;
    // Each context type picks the request parameter name and the navigation item whose URL becomes
    // the reports link; the four workspace types share clp_work_space_id, and any other type
    // throws IllegalStateException.
    switch(ci.getContextType())
    {
      case COURSE_WORK_SPACE:
        eptView.setWorkContextParameterName("clp_work_space_id");
        reportsNavItem = "clp_course_work_space_reports_prtfl_template";
        break;
        
      case EDUCATIONAL_EXPERIENCE_WORK_SPACE:
        eptView.setWorkContextParameterName("clp_work_space_id");
        reportsNavItem = "clp_ee_work_space_reports_prtfl_template";
        break;
        
      case OPERATING_UNIT_WORK_SPACE:
        eptView.setWorkContextParameterName("clp_work_space_id");
        reportsNavItem = "clp_unit_work_space_reports_prtfl_template";
        break;
      
      case PROGRAM_WORK_SPACE:
        eptView.setWorkContextParameterName("clp_work_space_id");
        reportsNavItem = "clp_program_work_space_reports_prtfl_template";
        break;
        
      case COURSE:
        eptView.setWorkContextParameterName("clp_crs_id");
        reportsNavItem = "clp_course_reports_prtfl_template";
        break;
      
      case EDUCATIONAL_EXPERIENCE:
        eptView.setWorkContextParameterName("clp_ee_id");
        reportsNavItem = "clp_ee_reports_prtfl_template";
        break;
      
      case OPERATING_UNIT:
        eptView.setWorkContextParameterName("clp_unit_id");
        reportsNavItem = "clp_unit_reports_prtfl_template";
        break;
      
      case PROGRAM:
        eptView.setWorkContextParameterName("clp_program_id");
        reportsNavItem = "clp_program_reports_prtfl_template";
        break;
      
      default:
        throw new IllegalStateException();
    }

    String reportsUrl = NavigationItemControl.createInstance(reportsNavItem).getUrl();
    // The navigation item URL holds a token that is replaced with the template's external id to
    // target this template's reports.
    eptView.setReportsUrl(reportsUrl.replaceAll("@X@prtfl_template.id@X@", eptView.getTemplate().getId().toExternalString()));
    
    // A null current work context, as the discovery query passes, leaves every proxy and hierarchy
    // flag untouched.
    if (currentWorkContextId != null)
    {
      switch (ci.getHierarchyType())
      {
        case CURRENT:
          // For a template in the current hierarchy, it is a proxy when its own work context key
          // differs from the current one; for example, current key 5 and template key 7 give true.
          eptView.setIsProxy(((PkId) currentWorkContextId).getKey() != ((PkId) eptView.getTemplate().getWorkContextId()).getKey());
          eptView.setIsCurrentContext(true);
          break;
          
        case CHILD_PROXY:
          eptView.setIsProxy(true);
          eptView.setIsChildProxy(true);
          break;
          
        case CHILD:
          eptView.setIsProxy(false);
          eptView.setIsChild(true);
          break;
          
        default:
          break;
      }
    }
    
    // This relies on the work context id set above and the template already on the view.
    DeploymentUrlManager urlManager = DeploymentUrlManagerFactory.getInstance();
    String deploymentUrl = urlManager.getManageDeploymentsUrl(eptView.getWorkContextId(), 
        eptView.getTemplate());
    eptView.setDeploymentUrl(deploymentUrl); 
  }
  
  private static final class DiscoverySearchQuery extends ContextDiscoveryQuery
  {
    private final Id _userId;
    
    private DiscoverySearchQuery(Id                                      userId)
    {
      // The column passed to the base class is the template's work context key, which ties each
      // template to its context.
      super("t.work_ctx_pk1");
      // A null or unset user id is rejected because the non-entitled SQL binds it.
      if(userId == null || !userId.isSet())
        throw new IllegalArgumentException();
      
      _userId = userId;
      DbMappingQueryContext qc = getQuerySupport().getDbMappingQueryContext();
      // Registering the map under "t" lets criteria from addCriteria render against the template
      // table.
      qc.registerMap(TEMPLATE_ALIAS, EPortfolioTemplateDbMap.LIST_MAP);
    }
    
    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
      return new DbBbObjectMapUnmarshaller(EPortfolioTemplateDbMap.LIST_MAP, TEMPLATE_ALIAS);
    }
    
    @edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "SQL_PREPARED_STATEMENT_GENERATED_FROM_NONCONSTANT_STRING", justification = "Concatenated values are safe")  
    @Override
    protected Statement prepareStatement(Connection con) 
      throws SQLException
    {
      // Here the entitlement is read when the statement is built, and it decides both the extra
      // join and which WHERE clause is used.
      boolean isSystemViewEntitled = EPortfolioTemplateManagerExFactory.getInstance().isSystemViewEntitled();
      StringBuilder sb = new StringBuilder();
      sb.append("SELECT DISTINCT ");
      sb.append(EPortfolioTemplateDbMap.LIST_MAP.getSelectColumnListSql(TEMPLATE_ALIAS));
      sb.append(", ");
      
      // The context columns for every hierarchy type are selected so that getContextInformation
      // can read them from each row.
      sb.append(getContextColumnSql(HierarchyType.ALL));
      sb.append("FROM ");
      sb.append(EPortfolioTemplateDbMap.LIST_MAP.getTableName(TEMPLATE_ALIAS));
      sb.append(" INNER JOIN work_ctx r ON r.pk1 = ").append(TEMPLATE_ALIAS).append(".work_ctx_pk1 ");
      
      if (!isSystemViewEntitled)
      {
        // For users without system view, this outer join finds the user's membership row for the
        // template's work context; its user placeholder is the first in the statement.
        sb.append("LEFT OUTER JOIN clp_work_ctx_user k ON k.work_ctx_pk1 = ");
        sb.append(TEMPLATE_ALIAS);
        sb.append(".work_ctx_pk1 AND k.user_pk1 = ? ");
      }
      
      sb.append(getJoinSql());
      
      if (!isSystemViewEntitled)
      {
        // A template is kept when the user belongs to its work context or it is public, and in
        // both branches only templates with no parent are listed.
        sb.append("WHERE (k.pk1 IS NOT NULL OR ");
        sb.append(TEMPLATE_ALIAS);
        sb.append(".public_ind = 'Y') ");
        sb.append("AND (");
        sb.append(TEMPLATE_ALIAS);
        sb.append(".parent_pk1 is null )");
      }
      else
      {
        sb.append("WHERE (");
        sb.append(TEMPLATE_ALIAS);
        sb.append(".parent_pk1 is null )");
      }
      
      if (getQuerySupport().containsCriteria())
      {
        sb.append(" AND ");
        sb.append(getQuerySupport().getCriteria().generateSql());
      }
      
      PreparedStatement stmt = con.prepareStatement(sb.toString());
      
      // Example: without system view and with criteria, the user id is bound at 1 and criteria
      // from 2; with system view, criteria start at 1.
      int bindIndex = 0;
      if (!isSystemViewEntitled)
      {
        Bb5Util.setId(stmt, ++bindIndex, _userId);
      }

      if (getQuerySupport().containsCriteria())
      {
        getQuerySupport().bind(stmt, new BindIndex(++bindIndex));
      }
      return(stmt);
    }

    @Override
    protected void processRow(ResultSet rst)
        throws SQLException, PersistenceException
    {
      // Same lazy setup as the context query: the unmarshaller is created from the first row's
      // ResultSet.
      if (_um == null)
      {
        _um = createUnmarshaller();
        _um.init(getContainer(), rst);
      }
      
      EPortfolioTemplateView eptView = new EPortfolioTemplateView();
      eptView.setTemplate((EPortfolioTemplate)_um.unmarshall());
      
      ContextInformation ci = getContextInformation(rst);
      // A null current work context is passed, so discovery results carry no proxy or hierarchy
      // flags.
      processContextInfo(ci, null, eptView);
      addResult(eptView);      
    }
    
  }

}

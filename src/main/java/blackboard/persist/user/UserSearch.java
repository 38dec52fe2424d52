/*
 * Builds and holds the SQL for a paged or unpaged search over the users table, scoped by the
 * current request context. Callers add SearchParameter objects through the set...Parameter methods
 * and set flags such as onlyShowEnabled, hideGuest or publicInfoOnly. When the inner
 * UserSearchQuery renders its from, where and order-by text, it reads those parameters and flags
 * from the enclosing instance. Each placeholder is paired with a value pushed onto _bindList in
 * the order the text is appended, so any new clause must append its SQL and its bind values
 * together. A course in the context narrows results to that course's enrolled users, or for enroll
 * searches to users not yet in it.
 */
package blackboard.persist.user;

import blackboard.data.registry.SystemRegistryEntry;
import blackboard.data.role.RoleUtil;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.SearchHelper;
import blackboard.persist.SearchOperator;
import blackboard.persist.impl.BaseSearch;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.PagedUnmarshallSelectQuery;
import blackboard.persist.impl.mapping.FilteredDbObjectMap;
import blackboard.persist.registry.SystemRegistryEntryDbLoader;
import blackboard.persist.user.impl.UserDbMap;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.security.SecurityUtil;
import blackboard.platform.security.SystemRole;
import blackboard.platform.workctx.WorkContextInfo;
import blackboard.util.StringUtil;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.List;

public class UserSearch extends BaseSearch
{
  /**
   * If true, an entitlement parameter adds an entitlement clause to the search query.
   * Otherwise, entitlement parameters are ignored.
   */
  private boolean _checkSysRoleEntitlement = true;

  /**
   * The default mode of UserSearch is to show all
   * users. This flag allows one to modify the
   * search to only show enabled ones.
   */
  private boolean _onlyShowEnabled = false;
  
  /**
   * When true, the where clause excludes the account whose user_id is exactly "guest".
   */
  private boolean _hideGuest = false;

  /**
   * When set to true this search should only return public users only
   */
  private boolean _publicInfoOnly = false;

  /**
   * By default this search will be used for admins
   * searching.
   */
  private boolean _adminSearching = true;

  /**
   * Flag to indicate this search is used for enroll user into course
   */
  private boolean _enrollSearch = false;
  
  /**
   * When true, generateWhereClause excludes every user in any domain that has an mi_node row, and
   * buildNodeFiltrationClause takes its exclude branch whatever parameter it gets.
   */
  private boolean _filterNodeAssociatedUser = false;
  
  /**
   * Read only by the include branch of the node clause, where it adds a condition tying the node's
   * domain to the membership's parent domain.
   */
  private boolean _hideDescendantNodeAssociations = false;

  /**
   * Applied in insertion order by generateWhereClause; duplicates are kept and each renders its
   * own clause.
   */
  protected List<SearchParameter> _params;

  /**
   * Paged search. sortDir must be exactly "ASCENDING" for ascending order; any other non-empty
   * value gives descending, and an empty one leaves the query's own default. An empty sortCol
   * falls back to userLastName, which generateOrderByClause renders as order by u.lastname.
   */
  public UserSearch(int currentPage, int pageSize, String sortCol,
      String sortDir)
  {
    _params = new ArrayList<SearchParameter>();

    Context ctx = ContextManagerFactory.getInstance().getContext();
    // The query keeps the caller's id because the entitlement subquery binds it.
    _query = new UserSearchQuery(ctx.getUserId());
    _query.setUsePaging(true);
    _query.setCurrentPage(currentPage);
    _query.setPageSize(pageSize);

    if (StringUtil.notEmpty(sortDir)) 
      _query.setAscending(sortDir.equals("ASCENDING"));
    
    _query.setSort(StringUtil.notEmpty(sortCol) ? sortCol : "userLastName");

    // Admin searching stays on only if the current user is a system admin
    if (Id.isValid(ctx.getUserId()))
      setAdminSearching(RoleUtil.isUserSystemAdmin(ctx.getUser()));
  }
  
  /**
   * Unpaged variant sorted by last name, leaving the sort direction at the query's default.
   */
  public UserSearch()
  {
    _params = new ArrayList<SearchParameter>();
    
    Context ctx = ContextManagerFactory.getInstance().getContext();
    _query = new UserSearchQuery(ctx.getUserId());
    _query.setUsePaging(false);
    _query.setSort("userLastName");
    
    // Without a valid user id, _adminSearching keeps its default of true, so no system-admin role
    // clause is added.
    if (Id.isValid(ctx.getUserId()))
      setAdminSearching(RoleUtil.isUserSystemAdmin(ctx.getUser()));
  }

  public static enum SearchKey
  {
    FamilyName,
    GivenName,
    Email,
    StudentId,
    DataSourceKey,
    UserName,
    LastLoginDate,
    CourseEnrollmentCount,
    OrgEnrollmentCount,
    SystemRoles,
    Entitlement,
    CourseUser,
    Activity,
    Node,
    Enroll;

    /**
     * EnumSet.range follows declaration order, so this covers FamilyName, GivenName, Email,
     * StudentId, DataSourceKey and UserName; moving a constant changes which keys count as name
     * keys.
     */
    public boolean nameKey()
    {
      return (EnumSet.range(FamilyName, UserName).contains(this));
    }
    
    /**
     * The name of the key, same as name().
     * @return
     */
    public String getName() {return name();}
  }

  /**
   * Accepts only the six name keys, each with a text operator; anything else throws
   * IllegalArgumentException before a parameter is stored.
   */
  public void setNameParameter(SearchKey searchKey, SearchOperator searchOp,
      String searchText)
  {
    if (!searchKey.nameKey() || !searchOp.textOperator())
      throw new IllegalArgumentException("Illegal operator or key.");

    SearchParameter param = new SearchParameter(searchKey, searchText,
        searchOp);
    addParameter(param);
  }

  /**
   * The value is a day count as a string, parsed later by buildActivityClause; no operator is
   * stored.
   */
  public void setActivityParameter(String activeparamater)
  {
    SearchParameter Activeparam = new SearchParameter(SearchKey.Activity,
        activeparamater, null);
    addParameter(Activeparam);
  }

  /**
   * Null and empty lists are rejected here, since buildRoleList would otherwise render an in-list
   * with no placeholders.
   */
  public void setRoleParameter(List<String> list)
  {
    if (list == null || list.size() == 0)
      throw new IllegalArgumentException();

    SearchParameter param = new SearchParameter(SearchKey.SystemRoles,
        list, SearchOperator.In);
    addParameter(param);
  }

  /**
   * Stores the entitlement id that buildEntitlementClause binds; the clause is skipped if
   * _checkSysRoleEntitlement is false when the where clause is generated.
   */
  public void setEntitlementParameter()
  {
    SearchParameter param = new SearchParameter(SearchKey.Entitlement,
        "system.user.VIEW", null);
    addParameter(param);
  }
  
  /**
   * The node id is bound as mn.pk1 unless node-associated users are being filtered out.
   */
  public void setNodeParameter(Id nodeId)
  {
    SearchParameter param = new SearchParameter(SearchKey.Node,
        nodeId, null);
    addParameter(param);
  }
  
  /**
   * The course flag picks course versus organization counts; the int is bound against the matching
   * database function.
   */
  public void setEnrollmentParameter(int count,
      SearchOperator op, boolean course)
  {
    if (!op.numericOperator())
      throw new IllegalArgumentException();

    SearchKey key;
    if (course)
      key = SearchKey.CourseEnrollmentCount;
    else
      key = SearchKey.OrgEnrollmentCount;

    SearchParameter param = new SearchParameter(key, count, op);
    addParameter(param);
  }

  /**
   * Stores value.getTime(), a java.util.Date, which buildDateClause turns into a java.sql.Date; a
   * null Calendar throws NullPointerException here.
   */
  public void setLoginDateParameter(SearchOperator op, Calendar value)
  {
    if (!op.dateOperator())
      throw new IllegalArgumentException();

    SearchParameter param = new SearchParameter(SearchKey.LastLoginDate,
        value.getTime(), op);
    addParameter(param);
  }

  public PagedUnmarshallSelectQuery getQuery()
  {
    return _query;
  }

  public void addParameter(SearchParameter param)
  {
    _params.add(param);
  }

  /**
   * Non-static so its clause builders can read the enclosing search's parameters and flags.
   */
  protected class UserSearchQuery extends PagedUnmarshallSelectQuery
  {
    private static final String AVAIL_SORT = "avail";
    private static final String AVAILABLE_SORT = "available";
    private static final String EMAIL_ADDRESS_SORT = "userEmailAddress";
    private static final String STUDENT_ID_SORT = "userStudentId";
    private static final String USERNAME_SORT = "username";
    private static final String FIRST_NAME_SORT = "userFirstName";
    private static final String INSTITUTION_NAME_SORT = "institutionName";
    private static final String DATA_SOURCE_KEY_SORT = "dataSourceKey";
    
    /**
     * Limits UserDbMap.MAP to these fields for both the select column list and the unmarshaller.
     */
    private final String[] _fields = { "id", "BatchUid", "Title", "FamilyName", "MiddleName", "GivenName", "OtherName", "Suffix", "UserName",
    "StudentId", "Email", "RowStatus", "IsAvailable", "SystemRole", "DataSourceId" };
    private FilteredDbObjectMap _map = new FilteredDbObjectMap(UserDbMap.MAP, _fields);
    private Id _userId;
    
    public UserSearchQuery(Id userId)
    {
      super();
      _userId = userId;
    }

    protected DbUnmarshaller createUnmarshaller()
    {
      // The alias "u" must match the one in generateFromClause and in every clause fragment below.
      return new DbBbObjectMapUnmarshaller(_map, "u");
    }

    public String generateSelectColumns()
    {
      StringBuilder sql = new StringBuilder();
      sql.append("select ").append(_map.getSelectColumnListSql("u"));
      return sql.toString();
    }

    public String generateFromClause()
    {
      StringBuilder sql = new StringBuilder();
      sql.append(" from users u ");

      // all of the joins are added with the where clause
      return sql.toString();
    }

    /**
     * Returns any join text, then where, then the conditions. The prefix ends with " where " or "
     * and ", and each parameter clause follows directly. Name, date, count, role and data-source
     * clauses start with a bare condition; activity, entitlement and node clauses and the trailing
     * filters begin with " and ".
     */
    public String generateWhereClause()
    {
      StringBuilder sql = new StringBuilder();
      // A course in the request context switches the search from all users to course-scoped users.
      Id courseId = ContextManagerFactory.getInstance().getContext().getCourseId();

      if (courseId.equals(Id.UNSET_ID))
      {
        // Joins for the institution or data-source sort go before where because generateFromClause
        // ends at users u; generateOrderByClause refers to the tt and ds aliases they introduce.
        if (_sort.equals(INSTITUTION_NAME_SORT))
        {
          sql.append(getJoinInstitutionNameClause());
        }
        else if(_sort.equals(DATA_SOURCE_KEY_SORT)){
        	sql.append(getJoinDataSourceClause());
        }
        sql.append(" where ");
      }
      else
      {
        if (UserSearch.this.getEnrollSearch())
        {
          if (_sort.equals(INSTITUTION_NAME_SORT))
          {
            sql.append(getJoinInstitutionNameClause());
          }
          else if(_sort.equals(DATA_SOURCE_KEY_SORT)){
          	sql.append(getJoinDataSourceClause());
          }
          // Enroll search keeps users with no course_users row for the course, whatever that row's
          // status.
          sql.append(" where u.pk1 NOT IN " +
           " ( select users_pk1 from course_users cu where cu.crsmain_pk1 = ? " +
           " ) and ");
        }
        else
        {
          if (_sort.equals(INSTITUTION_NAME_SORT))
          {
            sql.append(getJoinInstitutionNameClause());
          }
          else if(_sort.equals(DATA_SOURCE_KEY_SORT)){
          	sql.append(getJoinDataSourceClause());
          }
          // Otherwise only active enrollments (row_status 0) are kept; the comma join follows any
          // left join already appended.
          sql.append(", course_users cu where cu.users_pk1 = u.pk1 and " +
            "cu.crsmain_pk1 = ? and cu.row_status = 0 and ");
        }

        // Bound first because the course placeholder precedes every parameter placeholder.
        _bindList.add(courseId);
      }

      for (SearchParameter param : _params)
      {
        switch (param.getSearchKey()) {
          case GivenName:
            buildWhereLikeClause(sql, "firstname", param);
            break;
          case FamilyName:
            buildWhereLikeClause(sql, "lastname", param);
            break;
          case UserName:
            buildWhereLikeClause(sql, "user_id", param);
            break;
          case StudentId:
            buildWhereLikeClause(sql, "student_id", param);
            break;
          case Email:
            buildWhereLikeClause(sql, "email", param);
            break;
          case LastLoginDate:
            buildDateClause(sql, param);
            break;
          case CourseEnrollmentCount:
            buildCountEnrollmentClause(sql, true, param);
            break;
          case OrgEnrollmentCount:
            buildCountEnrollmentClause(sql, false, param);
            break;
          case SystemRoles:
            buildSystemRoleClause(sql, param);
            break;
          case Entitlement:
            if (_checkSysRoleEntitlement)
              buildEntitlementClause(sql, param);
            break;
          case Activity:
            buildActivityClause(sql, param);
            break;
          case DataSourceKey:
            buildDataSourceClause(sql,param);
            break;
          case Node:
            buildNodeFiltrationClause(sql, param);
            break;
          default:
            break;
        }
      }
      
      // Runs after all parameters; null is passed because the exclude branch binds nothing.
      if(filterNodeAssociatedUser()){
        buildNodeFiltrationClause(sql, null);
      }

      // hiding some system users that shouldn't show up in any context
      appendFilterUserClause(sql);

      // when only public info is wanted, return only those users who were made available in the Directory.
      appendUserDirectoryClause(sql);

      return sql.toString();
    }
    
    /**
     * Exclude branch: drops users in any node's domain. Include branch: keeps users in the given
     * node's domain and needs a non-null param for its bind value.
     */
    private void buildNodeFiltrationClause(StringBuilder sql, SearchParameter param)
    {
      if(filterNodeAssociatedUser()){
        sql.append(" and u.pk1 not in ( ");
        sql.append(" SELECT distinct d.user_pk1 ");
        sql.append(" FROM domain_user_coll d ");
        sql.append(" INNER JOIN mi_node mn ON d.domain_pk1 = mn.domain_pk1 )");
      }else{
        sql.append(" and u.pk1 in ( ");
        sql.append(" SELECT distinct d.user_pk1 ");
        sql.append(" FROM domain_user_coll d ");
        sql.append(" INNER JOIN mi_node mn ON d.domain_pk1 = mn.domain_pk1 ");
        sql.append(" WHERE mn.pk1 = ? ");
        
        if(isHideDescendantNodeAssociations()){
          sql.append(" and mn.domain_pk1 = d.parent_domain_pk1 ");
        }
        
        sql.append(" ) ");
        
        _bindList.add(param.getValue());
      }
    }
    
    /**
     * Restricts the result to users in the domains where the caller holds a
     * system role granted the given entitlement, unless the caller has the
     * system.user.VIEW entitlement.
     * 
     * @param sql
     * @param param
     */
    protected void buildEntitlementClause(StringBuilder sql,
        SearchParameter param)
    {
      // check if caller has entitlement to view any user.
      boolean hasUserView = false;
      // Without a work context the entitlement check is skipped, so the restriction is applied.
      WorkContextInfo wci = ContextManagerFactory.getInstance().getContext().getWorkContext();
      if (wci != null)
        hasUserView = SecurityUtil.userHasEntitlement("system.user.VIEW");
      
      // only add this clause if caller doesn't have ability to view any user.
      if (!hasUserView)
      {
        sql.append(" and u.pk1 in ( ");
        sql.append(" select duv.user_pk1 from domain_user_vw duv, user_domain_vw udv, system_roles_entitlement sre ");
        sql.append(" where udv.user_pk1 = ? and udv.domain_pk1 = duv.domain_pk1 and udv.system_role = sre.system_role ");
        sql.append(" and sre.entitlement_uid = ? )");

        // Order matches the placeholders: caller id for udv.user_pk1, then the entitlement id.
        _bindList.add(_userId);
        _bindList.add(param.getValue());
      }
    }

    /**
     * NotBlank renders "is not null" with no bind. Otherwise the column is compared with like and
     * escape '!'. On SQL Server the value keeps its case; elsewhere it is lowercased, and every
     * column except user_id is wrapped in a lowering function.
     */
    protected void buildWhereLikeClause(StringBuilder sql, String field, SearchParameter param)
    {
      // The cast requires a String value, which covers both name parameters and data-source
      // parameters.
      String value = (String) param.getValue();
      if (param.getSearchOperator().equals(SearchOperator.NotBlank))
      {
        sql.append(field + " is not null ");
        return;
      }
      if (_bbDatabase.isSqlServer())
        sql.append(field + " like ? escape '!' ");
      else
      {
        // The username column is matched without nls_lower, while the other columns are lowered to
        // match the lowercased value.
        // PostgreSQL has neither likec nor nls_lower: like and lower stand in for them.
        String like = _bbDatabase.isOracle() ? " likec " : " like ";
        if (param._key == SearchKey.UserName)
          sql.append(field + like + "? escape '!'");
        else
          sql.append((_bbDatabase.isOracle() ? " nls_lower( " : " lower( ") + field + " )" + like + "? escape '!'"); 
        value = value.toLowerCase();        
      }
      // escape the escape character itself and the single-character wildcard
      value = value.replace("!", "!!");
      value = value.replace("_", "!_");
      // The operator's formatValue builds the final bound value from the escaped text.
      _bindList.add(param.getSearchOperator().formatValue(value));
    }

    /**
     * IsNull binds nothing; Equals and LessThan bind the date; GreaterThan and any other operator
     * fall to "> ?". The java.sql.Date is built before the switch, so a value is needed even for
     * IsNull.
     */
    protected void buildDateClause(StringBuilder sql, SearchParameter param)
    {
      java.sql.Date sqlDate = new Date(((java.util.Date) param
          .getValue()).getTime());

      switch (param.getSearchOperator())
      {
        case IsNull:
          sql.append("last_login_date is null ");
          break;
        case Equals:
          sql.append("last_login_date = ? ");
          _bindList.add(sqlDate);
          break;
        case LessThan:
          sql.append("last_login_date < ? ");
          _bindList.add(sqlDate);
          break;
        case GreaterThan:
        default:
          sql.append("last_login_date > ? ");
          _bindList.add(sqlDate);
          break;
      }
    }

    protected void buildCountEnrollmentClause(StringBuilder sql, boolean course,
        SearchParameter param)
    {
      String function;
      if (course)
        function = "count_course_enrollments";
      else
        function = "count_org_enrollments";

      // Oracle calls the function unqualified; other databases get the dbo schema prefix.
      if (_bbDatabase.isOracle())
        sql.append(function + "( u.pk1 ) ");
      else
        sql.append("dbo." + function + "( u.pk1 ) ");

      // setEnrollmentParameter admits only numeric operators; any besides LessThan and GreaterThan
      // renders as equality.
      switch (param.getSearchOperator())
      {
        case LessThan:
          sql.append(" < ? ");
          break;
        case GreaterThan:
          sql.append(" > ? ");
          break;
        default:
          sql.append(" = ? ");
          break;
      }

      _bindList.add(param.getValue());
    }

    /**
     * Keeps users whose last login is later than now minus the given number of days. For "7" the
     * cutoff is 7 × 86,400,000 = 604,800,000 ms before now. The Long makes the product long
     * arithmetic, and a non-numeric value throws NumberFormatException.
     */
    protected void buildActivityClause(StringBuilder sql, SearchParameter param)
    {
      java.util.Date lastAccessDate = new java.util.Date();
      long lastAccessDateLong = lastAccessDate.getTime();
      lastAccessDate.setTime(lastAccessDateLong
          - ((Long.valueOf((String) param.getValue())) * 24 * 60 * 60 * 1000));

      java.sql.Date sqlDate = new Date(lastAccessDate.getTime());
      sql.append(" and u.last_login_date > ? ");
      _bindList.add(sqlDate);
    }
    
    /**
     * Matches users by their data source's batch_uid through a subquery; the like clause's bind
     * value is added inside buildWhereLikeClause.
     */
    protected void buildDataSourceClause(StringBuilder sql, SearchParameter param)
    {
      if (param.getSearchOperator().equals(SearchOperator.NotBlank))
      {
        sql.append("data_src_pk1 is not null ");
        return;
      }
    	sql.append("data_src_pk1 in ( select pk1 from data_source where ");
    	buildWhereLikeClause(sql, "batch_uid", param);
    	sql.append(" ) ");
    }
    
    /**
     * A user matches on the primary system_role or on any domain_admin role. Only In gives "in";
     * every other operator, such as NotEquals from appendFilterUserClause, gives "not in".
     */
    protected void buildSystemRoleClause(StringBuilder sql, SearchParameter param)
    {
      String roleList = buildRoleList(param);
      String inStr = SearchOperator.In.equals(param.getSearchOperator()) ? "in" : "not in";
      sql.append(String.format(" ( system_role %s %s or exists ( select da.system_role from domain_admin da, domain d " +
          "  where da.user_pk1 = u.pk1 and da.domain_pk1 = d.pk1 and da.system_role %s %s ) ) ", inStr, roleList, inStr, roleList));
      // The role list appears twice in the text, so its values are bound twice in the same order.
      _bindList.addAll((List<?>) param.getValue());
      _bindList.addAll((List<?>) param.getValue());
    }
    
    /**
     * Renders one placeholder per role, for example ( ?, ?, ? ) for three roles; the caller binds
     * the values.
     */
    protected String buildRoleList(SearchParameter param)
    {
      StringBuffer clause = new StringBuffer("( ");
      int i=1;
      List<String> roleList = (List<String>) param.getValue();
      for (String s : roleList)
      {
        clause.append("?");
        if (i < roleList.size())
          clause.append(", ");
        i++;
      }
      clause.append(" ) ");
      return clause.toString();
    }

    /**
     * Always appends the fixed pk1 exclusion, then one clause for each of the enabled-only,
     * non-admin and hide-guest settings.
     */
    protected void appendFilterUserClause(StringBuilder sql)
    {
      // exclude the built-in users with pk1 3 and 4
      sql.append(" and u.pk1 not in (3,4) ");

      if (isOnlyShowEnabled())
      {
        // Bound as 0, the same row_status the course join treats as active.
        sql.append(" and u.row_status = ? ");
        _bindList.add(Integer.valueOf(0));
      }

      // For callers who are not system admins, adds the role clause with the system admin
      // identifier and NotEquals, which renders its "not in" form.
      if (!_adminSearching)
      {
        sql.append(" and ");
        buildSystemRoleClause(sql, new SearchParameter(
            SearchKey.SystemRoles, Arrays.asList(SystemRole.Ident.SystemAdmin.getIdentifier()), SearchOperator.NotEquals));
      }

      if ( _hideGuest )
      {
        sql.append(" and u.user_id != ? ");
        _bindList.add( "guest" );
      }
    }

    /**
     * Keeps only users flagged public and available with row_status 0; the flag is read from the
     * enclosing search.
     */
    protected void appendUserDirectoryClause(StringBuilder sql)
    {
      if (UserSearch.this._publicInfoOnly)
        sql.append(" and u.public_ind = 'Y' and u.available_ind = 'Y' and u.row_status = 0 ");
    }

    /** { @inheritDoc } */
    @Override
    protected String generateOrderByClause()
    {
      StringBuilder sb = new StringBuilder();

      // avail hands ordering, including direction, to SearchHelper, so the desc suffix below is
      // not appended.
      if (AVAIL_SORT.equals(_sort))
        sb.append(SearchHelper.generateOrderByStatusClause("u", "row_status", "available_ind", _ascending));
      else
      {
        // translate sort keys to columns
        if(FIRST_NAME_SORT.equals(_sort))
          sb.append("order by u.firstname ");
        else if(USERNAME_SORT.equals(_sort))
          sb.append("order by u.user_id ");
        else if(STUDENT_ID_SORT.equals(_sort))
          sb.append("order by u.student_id ");
        else if(EMAIL_ADDRESS_SORT.equals(_sort))
          sb.append("order by u.email ");
        else if (AVAILABLE_SORT.equals(_sort))
          sb.append("order by u.available_ind ");
        else if (INSTITUTION_NAME_SORT.equals(_sort))
          try 
          {
            // Users with no delegating integration have a null tt.short_name and sort under the
            // local institution name from the system registry.
            SystemRegistryEntry localInstitutionName = SystemRegistryEntryDbLoader.Default.getInstance().loadByKey("local_institution_name");
            String institutionName = localInstitutionName.getValue();
            // quotes are doubled so the name stays one SQL string literal
            if (institutionName != null)
              institutionName = institutionName.replace("'", "''");
            // The N prefix makes the name a national-character literal.
            sb.append(" order by case when tt.short_name is null then N'" + institutionName + "' else tt.short_name end ");
          } catch (PersistenceException e) 
          {
            // A registry load failure is rethrown unchecked because this method declares no
            // checked exceptions.
            throw new PersistenceRuntimeException();
          }
        else if(DATA_SOURCE_KEY_SORT.equals(_sort)){
        	// ds comes from getJoinDataSourceClause, which generateWhereClause adds for the same
        	// sort key.
        	sb.append(" order by ds.batch_uid ");
        }else
          sb.append("order by u.lastname ");
        
        if(!_ascending)
          sb.append(" desc ");
      }
      return sb.toString();
    }
    
    /**
     * Left-joins each user to the short_name of the integration with the lowest
     * delegation_priority among active integrations with priority of at least 0; users with none
     * get a null short_name.
     */
    public String getJoinInstitutionNameClause()
    {
      StringBuilder sb = new StringBuilder();
      sb.append(" left join (select ul.users_pk1,l.short_name short_name from user_lms_integration ul ").append(" inner join lms_integrations l on "
          + " ( ul.lms_integrations_pk1=l.pk1 ) ")
          .append(" inner join "
              + " ( SELECT uli.users_pk1 users_pk1,min(li.delegation_priority) mindelegation  ")
          .append(" FROM lms_integrations li INNER JOIN user_lms_integration uli "
              + "ON (uli.lms_integrations_pk1=li.pk1)  ").append(" WHERE ( li.integration_active_ind='Y' AND li.delegation_priority>=0)  "
              + "group BY uli.users_pk1) tempT ")
          .append(" on l.delegation_priority=tempT.mindelegation and ul.users_pk1=tempT.users_pk1) tt ")
          .append("       on u.pk1=tt.users_pk1 ");
      return sb.toString();

    }

    public String getJoinDataSourceClause() {
    	StringBuilder sb = new StringBuilder();
    	sb.append(" left join data_source ds on ( u.data_src_pk1 = ds.pk1 ) ");
      return sb.toString();
	}
  }

  /**
   * The operator is null for activity, entitlement and node parameters, whose clause builders
   * never read it; the fields are package-visible so buildWhereLikeClause can read _key directly.
   */
  public static class SearchParameter
  {
    SearchKey _key;
    Object _value;
    SearchOperator _op;

    public SearchParameter(SearchKey key, Object value, SearchOperator op)
    {
      _key = key;
      _value = value;
      _op = op;
    }

    public SearchKey getSearchKey()
    {
      return _key;
    }

    public Object getValue()
    {
      return _value;
    }

    public SearchOperator getSearchOperator()
    {
      return _op;
    }
  }
  
  /**
   * Both the select list and the unmarshaller read _map, so a replacement should be set before the
   * query runs.
   */
  public void overrideFieldsMap(FilteredDbObjectMap publicUserFieldsMap)
  {
    ((UserSearchQuery) _query)._map = publicUserFieldsMap;
  }
  
  public void setPublicInfoOnly(boolean publicInfoOnly)
  {
    _publicInfoOnly = publicInfoOnly;
  }
  
  /**
   * Each static factory casts SearchHelper's result to UserSearch and throws ClassCastException if
   * it returns another search type.
   */
  public static UserSearch getNameSearch(SearchKey key, SearchOperator op, String value)
  {
    return (UserSearch) SearchHelper.getNameSearch(key, op, value);
  }
  
  public static UserSearch getEnrollmentSearch(int count, SearchOperator op, boolean course)
  {
    return (UserSearch) SearchHelper.getEnrollmentSearch(count, op, course);
  }
  
  public void setFilterNodeAssociatedUser(boolean filterNodeAssociatedUser)
  {
    _filterNodeAssociatedUser = filterNodeAssociatedUser;
  }
  
  public boolean filterNodeAssociatedUser()
  {
    return _filterNodeAssociatedUser;
  }
  
  public void setHideDescendantNodeAssociations(boolean hideDescendantNodeAssociations)
  {
    _hideDescendantNodeAssociations = hideDescendantNodeAssociations;
  }
  
  public boolean isHideDescendantNodeAssociations()
  {
    return _hideDescendantNodeAssociations;
  }
  
  public static UserSearch getLoginDateSearch(SearchOperator op, Calendar value)
  {
    return (UserSearch) SearchHelper.getLoginDateSearch(op, value);
  }
  
  public static UserSearch getRoleSearch(List<String> list)
  {
    return (UserSearch) SearchHelper.getRoleSearch(list);
  }
  
  public static UserSearch getLastAccessSearch(SearchKey key, SearchOperator op, String value, String activeparameter)
  {
    return (UserSearch) SearchHelper.getLastAccessSearch(key, op, value, activeparameter);
  }

  /**
   * @return the checkSysRoleEntitlement
   */
  public boolean isCheckSysRoleEntitlement()
  {
    return _checkSysRoleEntitlement;
  }

  /**
   * @param checkSysRoleEntitlement the checkSysRoleEntitlement to set
   */
  public void setCheckSysRoleEntitlement(boolean checkSysRoleEntitlement)
  {
    _checkSysRoleEntitlement = checkSysRoleEntitlement;
  }
  
  public void setAscending(boolean value){
	  _query.setAscending(value);
  }
  
  public void setPageSize(int value){
	  _query.setPageSize(value);  
  }
  
  public void setCurrentPage(int value){
	  _query.setCurrentPage(value);	  
  }
  
  /**
   * Returns the total count of the search, or -1 when no query is set.
   */
  public int getRowCount(){

    if(null != _query) return  getTotalCount();

    return -1;

 }

  /**
   * @return the hideGuest
   */
  public boolean getHideGuest()
  {
    return _hideGuest;
  }

  /**
   * @param hideGuest the hideGuest to set
   */
  public void setHideGuest( boolean hideGuest )
  {
    this._hideGuest = hideGuest;
  }
  /**
   * Paging state lives on the query itself, not on this search.
   */
  public boolean getUsePaging(){
	  return _query.isUsePaging();
  }
  public void setUsePaging(boolean usePaging){
	  _query.setUsePaging(usePaging);
  }

  /**
   * @return the onlyShowEnabled
   */
  public boolean isOnlyShowEnabled()
  {
    return _onlyShowEnabled;
  }

  /**
   * @param onlyShowEnabled the onlyShowEnabled to set
   */
  public void setOnlyShowEnabled(boolean onlyShowEnabled)
  {
    _onlyShowEnabled = onlyShowEnabled;
  }

  /**
   * @param adminSearching the adminSearching to set
   */
  public void setAdminSearching(boolean adminSearching)
  {
    _adminSearching = adminSearching;
  }

  /**
   * Get callers flag
   *
   * @return  Flag to indicate this search is for enroll user into course
   */
  public boolean getEnrollSearch()
  {
    return _enrollSearch;
  }

  /**
   * Set caller's flag
   *
   * @param enrollSearch Flag to indicate this search is for enroll user into course
   */
  public void setEnrollSearch(boolean enrollSearch)
  {
    _enrollSearch = enrollSearch;
  }
}

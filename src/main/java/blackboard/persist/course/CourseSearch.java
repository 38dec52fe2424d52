/*
 * Builds and runs a course search as one SQL query whose select, from, where and order by text is
 * generated from a list of search parameters, and turns each row into a Course. Callers set the
 * service level and add parameters through the add and set methods. The inner CourseSearchQuery
 * then reads those outer fields, plus the node, cross-list and excluded-course settings, at
 * generation time. Each builder appends SQL with "?" placeholders and pushes the matching values
 * onto _bindList in the same order, so the text and the bindings must stay in step. The
 * unmarshaller adds cross-list parent data, taken from two extra selected columns, to each Course.
 */
package blackboard.persist.course;

import blackboard.data.BbAttributes;
import blackboard.data.course.Course;
import blackboard.data.course.Course.ServiceLevel;
import blackboard.data.registry.SystemRegistryEntry;
import blackboard.db.DbUtil;
import blackboard.persist.Container;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.PkId;
import blackboard.persist.SearchHelper;
import blackboard.persist.SearchOperator;
import blackboard.persist.course.impl.CourseDbMap;
import blackboard.persist.course.impl.CrossListFilterMode;
import blackboard.persist.impl.BaseSearch;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.PagedUnmarshallSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.FilteredDbObjectMap;
import blackboard.persist.registry.SystemRegistryEntryDbLoader;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.util.CollectionUtils;
import blackboard.util.StringUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.StringTokenizer;

/**
 * A helper object to search for courses. 
 *
 */
public class CourseSearch extends BaseSearch 
{
  /**
   * Constructs a search object based on the search key.
   * 
   * @param key A search key.
   * @param op The operator to apply to the query.
   * @param value The query itself.
   * @param serviceLevel The service level of the courses to search.
   * @return A CourseSearch object.
   */
  public static CourseSearch getInfoSearch(SearchKey key, SearchOperator op, String value, ServiceLevel serviceLevel)
  {
    // Delegates entirely to SearchHelper; no parameter is added here.
    return SearchHelper.getInfoSearch(key, op, value, serviceLevel);
  }
  
  /**
   * Constructs a search object by searching for instructor user names.
   * 
   * @param op The operator to apply to the query.
   * @param value The query itself.
   * @param serviceLevel The service level of the courses to search.
   * @return A CourseSearch object.
   */
  public static CourseSearch getInstructorSearch(SearchOperator op, String value, ServiceLevel serviceLevel)
  {
    return SearchHelper.getInstructorSearch(op, value, serviceLevel);
  }
  
  /**
   * Delegates entirely to SearchHelper with a Date value instead of a String.
   */
  public static CourseSearch getDateCreatedSearch(SearchOperator op, Date value, ServiceLevel serviceLevel)
  {
    return SearchHelper.getDateCreatedSearch(op, value, serviceLevel);
  }
  
  
  /**
   * This six-argument overload goes straight to SearchHelper rather than through the longer
   * overloads below, so it does not pass their defaults.
   */
  public static CourseSearch getViewCoursesSearch(SearchKey key, SearchOperator op, String value, 
      SearchOperator dateOp, Date createdDate, ServiceLevel serviceLevel)
  {
    return SearchHelper.getViewCoursesSearch(key, op, value, dateOp, createdDate, serviceLevel);
  }
  
  public static CourseSearch getViewCoursesSearch(SearchKey key, SearchOperator op, String value, 
      SearchOperator dateOp, Date createdDate, ServiceLevel serviceLevel, boolean bFilterRowStatus)
  {
    // Fills in true for bCheckDomainEntitlement and continues down the overload chain.
    return getViewCoursesSearch(key, op, value, dateOp, createdDate, serviceLevel, bFilterRowStatus, true);
  }
  
  public static CourseSearch getViewCoursesSearch(SearchKey key, SearchOperator op, String value, 
      SearchOperator dateOp, Date createdDate, ServiceLevel serviceLevel, boolean bFilterRowStatus, boolean bCheckDomainEntitlement)
  {
    // Fills in false for displayIntegrated and reaches the nine-argument overload, which is the
    // one that calls SearchHelper.
    return getViewCoursesSearch(key, op, value, dateOp, createdDate, serviceLevel, bFilterRowStatus, bCheckDomainEntitlement, false);
  }

  public static CourseSearch getViewCoursesSearch(SearchKey key, SearchOperator op, String value,
      SearchOperator dateOp, Date createdDate, ServiceLevel serviceLevel, boolean bFilterRowStatus,
      boolean bCheckDomainEntitlement, boolean displayIntegrated)
  {
    return SearchHelper.getViewCoursesSearch(key, op, value, dateOp, createdDate,
        serviceLevel, bFilterRowStatus, bCheckDomainEntitlement,
        displayIntegrated);
  }

  /**
   * Adds a category id to the view-courses arguments; the search itself is built by SearchHelper.
   */
  public static CourseSearch getViewCatalogSearch(SearchKey key, SearchOperator op, String value, SearchOperator dateOp, Date createdDate, Id categoryId, ServiceLevel serviceLevel)
  {
    return SearchHelper.getViewCatalogSearch(key, op, value, dateOp, createdDate, categoryId, serviceLevel);
  } 

  /**
   * Keys that select which clause builder buildRawCourseWhereCriteria uses for a parameter; every
   * constant has its own case there.
   */
  public enum SearchKey 
  { 
    /**
     * Declaration order matters: infoKey takes the range from CourseId to Instructor, so inserting
     * a key between them would make it an info key.
     */
    CourseId, CourseName, CourseDescription, DataSourceKey, Term, Instructor, DateCreated, DurationDateRange, Availability, CategoryId, 
      RowStatus, UserInstRole, Integrated, Entitlement, Node, MembershipEnabledCategoryId, TermId;

    // Whether the key is one of the information keys (CourseId through Instructor)
    public boolean infoKey()
    {
      // EnumSet.range is inclusive, so six keys qualify: CourseId, CourseName, CourseDescription,
      // DataSourceKey, Term and Instructor.
      return EnumSet.range(CourseId, Instructor).contains(this);
    }
  }

  // Sort names
  public static final String DATA_SOURCE_KEY_SORT = "dataSourceKey";
  /**
   * Sort names are compared with _sort twice: once in generateWhereClause to add a join, and once
   * in generateOrderByClause to pick the ordering. An unrecognised name orders by course name.
   */
  public static final String INSTITUTION_SORT = "institution";
  public static final String DATE_COL_SORT = "dateCol";
  public static final String IDENTIFIER_NAME_SORT = "identifier_name";
  public static final String NAME_IDENTIFIER_SORT = "name_identifier";
  public static final String IDENTIFIER_SORT = "identifier";
  public static final String NAME_SORT = "name";
  public static final String AVAIL_SORT = "avail";

  // Service level of objects.
  private ServiceLevel _serviceLevel = ServiceLevel.FULL;

  /**
   * Order matters: parameters are joined with " and " in list order, and their bind values are
   * pushed in the same order.
   */
  protected List<SearchParameter> _params = new ArrayList<SearchParameter>();

  /**
   * When true, the where clause drops every course that is associated with any node.
   */
  private boolean _filterNodeAssociatedCourse = false;
  /**
   * When true, a Node parameter keeps only associations whose parent domain is the node's own
   * domain.
   */
  private boolean _hideDescendantNodeAssociations = false;
  /**
   * Null means no cross-list filtering is applied.
   */
  private CrossListFilterMode _crossListFilterMode;
  /**
   * Holds a pk1 as a decimal string, built by setExcludeCourseId, which is concatenated straight
   * into the SQL.
   */
  private String _excludeCourseId;
  
  /**
   * Because this is a non-static inner class, it reads the outer search's parameters and flags
   * each time SQL is generated, not when it is constructed.
   */
  protected class CourseSearchQuery extends PagedUnmarshallSelectQuery
  {
    /**
     * Column subset used for the light map; heavyLoad replaces it with the full course map.
     */
    String[] _fields = {"id", "CourseId", "Title","createdDate", "RowStatus", 
        "Description", "ServiceLevelType", "IsAvailable", "AllowGuests",
        "EnrollmentType", "EnrollmentStartDate", "EnrollmentEndDate", "DurationType", "HonorTermAvailablity", "DataSourceId"};

    /**
     * The default light map loads only the listed fields into each Course.
     */
    private DbObjectMap _map = new FilteredDbObjectMap(CourseDbMap.MAP, _fields);

    /**
     * Current user's id, bound into the entitlement clause to pick that user's domains and roles.
     */
    private Id _userId;
    public CourseSearchQuery(Id userId)
    {
      _userId = userId;
    }

    public CourseSearchQuery(boolean heavyLoad, Id userId)
    {
      this(userId);
      
      if (heavyLoad)
      {
        _map = CourseDbMap.MAP;
      }
    }

    /**
     * Wraps the map-based unmarshaller and, after it builds a Course, adds two attributes read
     * from the extra columns that generateSelectColumns selects.
     */
    private class CourseExUnmarshaller implements DbUnmarshaller
    {
      private DbUnmarshaller _delegate;
      private ResultSet _myRst;
      
      public CourseExUnmarshaller(DbUnmarshaller del)
      {
        _delegate = del;
      }

      @Override
      public void init(Container container, ResultSet rst)
      {
        _delegate.init(container, rst);
        // Keeps the result set so that unmarshall can read columns the delegate's map does not
        // know about.
        _myRst = rst;
      }

      @Override
      public Object unmarshall() throws SQLException, PersistenceException
      {
        // Non-Course objects are returned unchanged.
        Object obj = _delegate.unmarshall();

        if(obj instanceof Course){
          Course c = (Course) obj;
          BbAttributes attr = c.getBbAttributes();
          // The column comes from the left join with course_course, so it is NULL for a course
          // that is not a cross-list child. getInt returns 0 for NULL, which is why the attribute
          // is set only after the wasNull check.
          int parentPk1 = _myRst.getInt("crsmain_parent_pk1");
          if (!_rst.wasNull())
          {
            attr.setId("ParentCourseId", Id.generateId(Course.DATA_TYPE, parentPk1));
          }

          // This column is a count subquery, so it is never NULL. The attribute stores the child
          // count itself: a parent with three children gets 3, and a course with no children gets
          // 0.
          int isParent = _myRst.getInt("crsmain_is_parent");
          if (!_rst.wasNull())
          {
            attr.setInteger("IsParentCourseFlag", isParent);
          }
          
        }
        return obj;
      }
    }
    
    
    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
      // The "cm" alias must match the alias that generateSelectColumns and generateFromClause use
      // for course_main.
      return new CourseExUnmarshaller(new DbBbObjectMapUnmarshaller(_map, "cm"));
    }

    @Override
    public String generateSelectColumns() 
    {
      StringBuilder sql = new StringBuilder();
      
      // Mapped columns come first and are qualified with cm; the two aliased extras follow and are
      // read by name in CourseExUnmarshaller.
      sql.append("select ").append(_map.getSelectColumnListSql("cm"));
      sql.append(" ,cc.crsmain_parent_pk1 crsmain_parent_pk1, (select count(*) from course_course where crsmain_parent_pk1=cm.pk1) crsmain_is_parent ");

      return sql.toString();
    }

    public String generateFromClause()
    {
      StringBuilder sql = new StringBuilder();
      sql.append(" from course_main cm ");
      // A left join, so courses that are not cross-list children still appear, with a NULL parent
      // column.
      sql.append(" left join course_course cc on cc.crsmain_pk1=cm.pk1 ");
      return sql.toString();
    }

    /**
     * The order of steps keeps the SQL and _bindList aligned. Sort joins come before " where " and
     * bind nothing. Then the optional availability prefix (literal values only), the main
     * cross-list union, node filtering, entitlements, the cross-list filter, the exclusion and the
     * service level follow. Each later step starts with " and ".
     */
    public String generateWhereClause()
    {
      StringBuilder sql = new StringBuilder();
      List<SearchParameter> entitlementParams = new ArrayList<SearchParameter>();

      // Join the tables needed for sorting.
      if (CourseSearch.INSTITUTION_SORT.equals(_sort))
      {
        // Adds the li alias, which the institution ordering in generateOrderByClause reads.
        sql.append(getJoinInstitutionNameClause());
      } 
      else if (CourseSearch.DATA_SOURCE_KEY_SORT.equals(_sort))
      {
        sql.append(getJoinDataSourceClause());
      }

      sql.append(" where ");

      // True only when an Availability parameter holds Boolean.TRUE. That same parameter also adds
      // a bound availability clause inside the criteria, so the condition appears in both places.
      if (availableCoursesOnly())
      {

        sql.append(" ( ((cm.honor_term_avail_ind = 'N' or cm.honor_term_avail_ind is null) and cm.available_ind = 'Y') OR ");
        sql.append("   (cm.honor_term_avail_ind = 'Y' and  ");
        sql.append("       cm.pk1 in (select crsmain_pk1 from course_term ct, term t where ct.term_pk1 = t.pk1 and t.available_ind = 'Y') ) ) AND ");
      }

      // Combines, by union all, the cross-list relatives (ancestors and descendants) of the matching
      // courses with the matching courses themselves.
      sql.append(" cm.pk1 in ( select pk1 from course_main where pk1 in (");

      // First branch: children of matching parents. The criteria test the parent row, because cm
      // is joined on crsmain_parent_pk1. The inner alias cm shadows the outer one, so the criteria
      // columns refer to this subquery's course.
      sql.append("SELECT cc.crsmain_pk1 FROM course_course cc, course_main cm WHERE cm.pk1=cc.crsmain_parent_pk1 AND ");
      sql.append(buildRawCourseWhereCriteria(entitlementParams));
      // The remaining branches are: matching parents themselves; siblings of matching children
      // (children of their parents); parents of matching children; and plain matching courses. A
      // match on any member of a cross-list set therefore returns the whole set. Each
      // buildRawCourseWhereCriteria call pushes its bind values again, and Java evaluates the
      // append chain left to right. That is why the calls must stay inline in this order rather
      // than being computed once and reused.
      sql.append(" UNION ALL "
          + "    SELECT cc.crsmain_parent_pk1 "
          + "     FROM course_course cc, course_main cm "
          + "     WHERE cm.pk1=cc.crsmain_parent_pk1 "
          + "     AND ").append(buildRawCourseWhereCriteria(entitlementParams))
          .append(") UNION ALL "
              + " SELECT pk1 FROM course_main "
              + " WHERE pk1 in ("
              + "   SELECT cc.crsmain_pk1"
              + "     FROM course_course cc, course_main cm"
              + "     WHERE cm.pk1=cc.crsmain_parent_pk1"
              + "     AND cc.crsmain_parent_pk1 IN ("
              + "       SELECT cc.crsmain_parent_pk1"
              + "         FROM course_course cc, course_main cm"
              + "         WHERE cm.pk1=cc.crsmain_pk1"
              + "         AND ").append(buildRawCourseWhereCriteria(entitlementParams))
              .append("   ) UNION ALL"
                  + "   SELECT cc.crsmain_parent_pk1"
                  + "     FROM course_course cc, course_main cm"
                  + "     WHERE cm.pk1=cc.crsmain_pk1"
                  + "     AND ").append(buildRawCourseWhereCriteria(entitlementParams)).append(") UNION ALL")

                  .append("     SELECT pk1 ")
                  .append("     FROM course_main cm")
                  .append("     WHERE ").append(buildRawCourseWhereCriteria(entitlementParams))
                  .append("     )");


      // Filter out courses associated with any node.
      if (CourseSearch.this.filterNodeAssociatedCourse())
      {
        // The filtering branch of buildNodeFiltrationClause never reads the parameter, so null is
        // passed.
        buildNodeFiltrationClause(sql,null);
      }

      // Add any entitlement parameters:
      if (entitlementParams.size() > 0)
      {
        // The shared list gains every Entitlement parameter once per criteria call, so each
        // entitlement is collected five times, and buildDomainClause writes one OR term and one
        // binding for each entry. Appending after the union keeps the user id and entitlement
        // bindings after the criteria bindings, matching placeholder order.
        buildDomainClause(sql, entitlementParams);
      }

      if (CourseSearch.this._crossListFilterMode != null)
      {
        buildCrossListWhereClause(sql);
      }

      if(StringUtil.notEmpty(CourseSearch.this._excludeCourseId)) {
        buildExcludeCourseIdClause(sql);
      }

      // Always appended last; it binds nothing, so it cannot shift the bindings.
      appendServiceLevelClause(sql);

      return sql.toString();
    }    

    /*************************************************
     * Builds the where criteria from the search parameters. Entitlement
     * parameters are collected into the given list instead of being added
     * to the criteria.
     ************************************************/
    private StringBuilder buildRawCourseWhereCriteria(List<SearchParameter> entitlementParams)
    {
      // Returns an empty builder when _params is empty. Every call appends the bind values of
      // every non-entitlement parameter in list order.
      StringBuilder sql = new StringBuilder();
      boolean first = true;

      for (SearchParameter param : CourseSearch.this._params)
      {
        // Entitlement parameters write no SQL, so no " and " is put before them; the next
        // parameter still gets one, because first is already false.
        if (!first)
        {
          if (param._key != SearchKey.Entitlement)
          {
            sql.append(" and ");
          }
        }

        // Build where clause based on the key.
        switch (param._key)
        {
          case DateCreated:
            // The date value is passed through unchanged; only the operator selects the
            // comparison.
            buildDateClause(sql, param._op, param._value);
            break;
          case DurationDateRange:
            // The parameter's value and operator are not read; matching depends only on the
            // current database time.
            buildDateInRangeClause(sql);
            break;
          case CourseId:
            buildWhereLikeClause(sql, "course_id", param);
            break;
          case CourseName:
            buildWhereLikeClause(sql, "course_name", param);
            break;
          case CourseDescription:
            buildWhereLikeClause(sql, "course_desc", param);
            break;
          case Instructor:
            buildInstructorClause(sql, param);
            break;
          case Availability:
            buildAvailabilityClause(sql, param._value);
            break;
          case CategoryId:
            buildCategoryIdClause(sql, param._value);
            break;
          case RowStatus:
            buildRowStatusClause(sql, param._value);
            break;
          case UserInstRole:
            buildUserInstRoleClause(sql, param._value);
            break;
          case Entitlement:
            // Entitlement parameters are collected and turned into a single clause afterwards.
            entitlementParams.add(param);
            break;
          case Integrated:
            buildIntegratedClause(sql, param._value);
            break;
          case MembershipEnabledCategoryId:
            buildMembershipEnabledCategoryIdClause(sql, param._value);
            break;
          case DataSourceKey:
            buildDataSourceClause(sql, param);
            break;
          case Node: // Special use case
            // Inside the criteria, this takes the node-matching branch unless node filtering is
            // switched on.
            buildNodeFiltrationClause(sql,param);
            break;
          case Term:
            buildTermClause(sql,param);
            break;
          case TermId:
            buildTermIdClause(sql,param._value);
            break;
        }

        first = false;
      }
      return sql;
    }

    private void buildNodeFiltrationClause(StringBuilder sql, SearchParameter param)
    {
      // Any service level other than COMMUNITY, including null, uses the course collection table.
      String collTable = "domain_course_coll"; // FULL course
      if(CourseSearch.this._serviceLevel==ServiceLevel.COMMUNITY) {
        collTable = "domain_organization_coll";
      }
      // When filtering, exclude every course associated with a node; param is not used here.
      if(CourseSearch.this.filterNodeAssociatedCourse()) {
        // The leading " and " is there because this branch is appended after the closed main
        // clause, not inside the criteria.
        sql.append(" and cm.pk1 not in ( ");
        sql.append(" SELECT distinct d.course_main_pk1 "); 
        sql.append(" FROM " + collTable + " d ");
        sql.append(" INNER JOIN mi_node mn ON d.domain_pk1 = mn.domain_pk1 )");
      }
      else {
        // There is no leading " and " here, because buildRawCourseWhereCriteria has already added
        // the joiner.
        sql.append(" cm.pk1 in ( ");
        sql.append(" SELECT distinct d.course_main_pk1 "); 
        sql.append(" FROM " + collTable + " d ");
        sql.append(" INNER JOIN mi_node mn ON d.domain_pk1 = mn.domain_pk1 ");
        sql.append(" WHERE mn.pk1 = ? ");
        
        if(CourseSearch.this.isHideDescendantNodeAssociations()) {
          // Only keep associations made directly on the node, not on its descendants.
          sql.append(" and mn.domain_pk1 = d.parent_domain_pk1 ");
        }
        
        sql.append(" ) ");
        // The node Id is bound once per criteria call, so five times in the full query.
        _bindList.add(param._value);
      }
    }

    public String getJoinInstitutionNameClause()
    {
      StringBuilder sb = new StringBuilder();
      // Only non-proxy integrations are joined. Both joins are left joins, so courses without an
      // integration keep a NULL li.short_name, which the ordering replaces with the local
      // institution name.
      sb.append(" left join ( select * from course_lms_integrations where is_proxy_ind='N' ) cli ")
      .append(" on cm.pk1=cli.course_pk1 ")
      .append(" left join lms_integrations li ")
      .append(" on cli.lms_integrations_pk1=li.pk1 ");
      return sb.toString();
    }

    public String getJoinDataSourceClause()
    {
      // Left join, so courses without a data source stay in the results; the order by reads
      // ds.batch_uid.
      return " left join data_source ds on ( cm.data_src_pk1 = ds.pk1 ) ";
    }

    /*******************************************
     * Appends entitlement clauses to the query.
     * @param sql
     * @param params
     *******************************************/
    private void buildDomainClause(StringBuilder sql, List<SearchParameter> params)
    {
      // Append all the entitlements to the query.
      // Format is: (sre.entitlement_uid = ? or sre.entitlement_uid = ? )
      StringBuilder orClause = new StringBuilder(" (");
      boolean first = true;

      // Bound first because "udv.user_pk1 = ?" comes before the OR terms in the SQL. With two
      // entries the bindings are userId, e1, e2 for " (sre.entitlement_uid = ? or
      // sre.entitlement_uid = ? )".
      _bindList.add(_userId);

      for (SearchParameter param : params)
      {
        if (first)
        {
          orClause.append("sre.entitlement_uid = ? ");
          first = false;
        }
        else
        {
          orClause.append("or sre.entitlement_uid = ? ");
        }

        _bindList.add(param._value);
      }
      orClause.append(")");

      String domainView; // Appropriate domain view for the caller.
      // COMMUNITY uses the organization view; FULL and null both use the course view, and null
      // adds the organization view below.
      if(CourseSearch.this._serviceLevel==ServiceLevel.COMMUNITY) {
        domainView = "domain_organization_vw";
      }
      else {
        domainView = "domain_course_vw";
      }

      sql.append(" and cm.pk1 in ( ");
      sql.append( " select dcv.course_main_pk1 from "+domainView+" dcv, user_domain_vw udv, ");
      sql.append( " system_roles_entitlement sre ");
      sql.append(" where udv.user_pk1 = ? and udv.domain_pk1 = dcv.domain_pk1 ");
      sql.append(" and udv.system_role = sre.system_role and ").append(orClause.toString());
      // Without a service level, the domain check spans both course and organization domains.
      if(CourseSearch.this._serviceLevel==null) {
        sql.append(" UNION ALL ");
        sql.append( " select dcv.course_main_pk1 from domain_organization_vw dcv, user_domain_vw udv, ");
        sql.append( " system_roles_entitlement sre ");
        sql.append(" where udv.user_pk1 = ? and udv.domain_pk1 = dcv.domain_pk1 ");
        sql.append(" and udv.system_role = sre.system_role and ").append(orClause.toString());

        _bindList.add(_userId);
        for (SearchParameter param : params)
        {
          _bindList.add(param._value);
        }
      }
      
      sql.append(")");
    }

    /**********************************************************
     * Builds a where like clause using the given field name and the search parameter.
     * For a Contains search on the course id, a like clause is built
     * for each space-separated word and the clauses are "anded together".
     *
     * @param sqlBuf
     * @param field
     * @param param
     ***********************************************************/
    private void buildWhereLikeClause(StringBuilder sqlBuf, String field, SearchParameter param)
    {
      // The value must be a String; the cast fails for any other type.
      String stringValue = (String) param._value;
      boolean first = true;
      String result[] = null;

      // Only a Contains search on CourseId is split into words; every other key or operator leaves
      // result null and produces one clause.
      switch (param._op)
      {
        case Contains: //Tokenizing the search string so that it looks for each token.
          switch (param._key)
          {
            case CourseId:
              StringTokenizer spaceToker = new StringTokenizer(stringValue, " ");
              // A value with only spaces yields zero tokens, so result stays null and the whole
              // value is used as a single pattern.
              if (spaceToker.countTokens() == 0)
              {
                break;
              }
              result = new String[spaceToker.countTokens()];
              int k = 0;
              while (spaceToker.hasMoreTokens())
              {
                result[k] = spaceToker.nextToken();
                k++;
              }
              break;
          }
      }

      // For "BIO 101" with Contains on CourseId, two " like ? escape '!' " clauses are joined with
      // " and ", and "BIO" and "101" are each bound through formatValue.
      if (_bbDatabase.isSqlServer())
      {
        if (result == null) // One token/single value only.
        {
          sqlBuf.append(field + " like ? escape '!' ");
          // On SQL Server, '[' is escaped as well as '_' and '%'. Every '!' is doubled first, so
          // the escape marks inserted next are not doubled: "50%_off" becomes "50!%!_off".
          String escapeChars = "([_%\\[])";
          stringValue = stringValue.replaceAll("!", "!!");
          stringValue = stringValue.replaceAll(escapeChars, "!$1");
          _bindList.add(param._op.formatValue(stringValue));
        }
        else
        {
          for (int j = 0; j < result.length; j++)
          {
            if (!first)
            {
              sqlBuf.append(" and ");
            }
            sqlBuf.append(field + " like ? escape '!' ");
            String escapeChars = "([_%\\[])";
            result[j] = result[j].replaceAll("!", "!!");
            result[j] = result[j].replaceAll(escapeChars, "!$1");
            _bindList.add(param._op.formatValue(result[j]));
            first = false;
          }
        }
      }
      else // Other databases
      {
        // PostgreSQL has no likec: like stands in for it.
        String likec = _bbDatabase.isOracle() ? " likec " : " like ";
        // CourseId matches the lower_course_id column rather than lower(course_id).
        // CourseDescription always uses plain like, even on Oracle; other fields use likec on
        // Oracle.
        if (result == null)
        {
          if(param._key==SearchKey.CourseId){
            sqlBuf.append(" lower_course_id" + likec + "? escape '!' ");
          }else if(param._key==SearchKey.CourseDescription){
            sqlBuf.append(" lower( " + field + " ) like ? escape '!' ");
          }else{
            sqlBuf.append(" lower( " + field + " )" + likec + "? escape '!' ");
          }
          // Lowercased so that it compares equal against the lowercased column; only '_' and '%'
          // are escaped on these databases.
          stringValue = stringValue.toLowerCase();
          String escapeChars = "([_%])";
          stringValue = stringValue.replaceAll("!", "!!");
          stringValue = stringValue.replaceAll(escapeChars, "!$1");
          _bindList.add(param._op.formatValue(stringValue));
        }
        else
        {
          for (int j = 0; j < result.length; j++)
          {
            if (!first)
            {
              sqlBuf.append(" and ");
            }
            if(param._key==SearchKey.CourseId){
              // Same three column forms as the single-value case; each token gets its own
              // lowercased, escaped binding.
              sqlBuf.append(" lower_course_id" + likec + "? escape '!' ");
            }else if(param._key==SearchKey.CourseDescription){
              sqlBuf.append(" lower( " + field + " ) like ? escape '!' ");
            }else{
              sqlBuf.append(" lower( " + field + " )" + likec + "? escape '!' ");
            }
            result[j] = result[j].toLowerCase();
            String escapeChars = "([_%])";
            result[j] = result[j].replaceAll("!", "!!");
            result[j] = result[j].replaceAll(escapeChars, "!$1");
            _bindList.add(param._op.formatValue(result[j]));
            first = false;
          }
        }
      }
    }

    private void buildDataSourceClause(StringBuilder sqlBuf, SearchParameter param)
    {
      // NotBlank binds nothing; any other operator binds the value once through the like clause on
      // batch_uid.
      if (param._op == SearchOperator.NotBlank)
      {
        // If our search operator is not blank, no point in dropping in a potential heavy like clause
        sqlBuf.append("cm.data_src_pk1 is not null ");
      }
      else
      {
        sqlBuf.append("cm.data_src_pk1 in ( select pk1 from data_source where ");
        buildWhereLikeClause(sqlBuf, "batch_uid", param);
        sqlBuf.append(" ) ");
      }
    }

    /**
     * The like clause is built three times, so the value is bound three times, in the order
     * user_id, firstname, lastname. Instructor is not CourseId, so the value is never split into
     * words.
     */
    private void buildInstructorClause(StringBuilder sqlBuf, SearchParameter param)
    {
      // Matches courses having an instructor-role member whose user id, first name or last name is like the value.
      sqlBuf.append(" cm.pk1 in (select crsmain_pk1 from course_users cu, users u, course_roles cr where ");
      sqlBuf.append(" cu.users_pk1 = u.pk1 and cu.role = cr.course_role and cr.act_as_instructor_ind ='Y' and ( ");
      buildWhereLikeClause(sqlBuf, "user_id", param);
      sqlBuf.append(" or ");
      buildWhereLikeClause(sqlBuf, "firstname", param);
      sqlBuf.append(" or ");
      buildWhereLikeClause(sqlBuf, "lastname", param);
      sqlBuf.append(") ) ");
    }

    /**
     * IsNull binds nothing. Equals and LessThan bind the value. Every other operator, including a
     * null one, is not handled by a case; non-null ones fall through to greater than.
     */
    private void buildDateClause(StringBuilder sqlBuf, SearchOperator op, Object value)
    {
      switch (op)
      {
        case IsNull:
          sqlBuf.append("cm.dtcreated is null ");
          break;
        case Equals:
          sqlBuf.append("cm.dtcreated = ? ");
          _bindList.add(value);
          break;
        case LessThan:
          sqlBuf.append("cm.dtcreated < ? ");
          _bindList.add(value);
          break;
        default: // greater than is the default
          sqlBuf.append("cm.dtcreated > ? ");
          _bindList.add(value);
          break;
      }
    }

    private void buildDateInRangeClause(StringBuilder sqlBuf)
    {
      if (_bbDatabase.isSqlServer())
      {
        // SQL Server needs the dbo-qualified function and getdate().
        sqlBuf.append("( (cm.duration <> 'T' and dbo.is_date_in_range( start_date, end_date, getdate() ) = 'Y') OR ");
        sqlBuf.append("(cm.duration = 'T' and ");
        sqlBuf.append("cm.pk1 in (select crsmain_pk1 from course_term ct, term t where ct.term_pk1 = t.pk1 and dbo.is_date_in_range( t.start_date, t.end_date, getdate() ) = 'Y')) ) ");
      }
      else
      {
        // Courses not tied to a term are checked against their own start_date and end_date. Term
        // courses (duration 'T') match when any linked term's dates include the current time
        // (LOCALTIMESTAMP on PostgreSQL).
        String now = _bbDatabase.isOracle() ? "sysdate" : "LOCALTIMESTAMP";
        // Unqualified start_date and end_date resolve to course_main, the only table at this
        // level. Nothing is bound, so this clause cannot shift _bindList.
        sqlBuf.append("( (cm.duration <> 'T' and is_date_in_range( start_date, end_date, " + now + " ) = 'Y') OR ");
        sqlBuf.append("(cm.duration = 'T' and ");
        sqlBuf.append("cm.pk1 in (select crsmain_pk1 from course_term ct, term t where ct.term_pk1 = t.pk1 and is_date_in_range( t.start_date, t.end_date, " + now + " ) = 'Y')) ) ");
      }

    }

    /**
     * The value must be a Boolean. The same converted value is bound twice, once for the course
     * flag and once for the term flag.
     */
    private void buildAvailabilityClause(StringBuilder sqlBuf, Object value)
    {
      sqlBuf.append(" ( ((cm.honor_term_avail_ind = 'N' or cm.honor_term_avail_ind is null) and cm.available_ind = ?) OR ");
      sqlBuf.append("   (cm.honor_term_avail_ind = 'Y' and  ");
      sqlBuf.append("       cm.pk1 in (select crsmain_pk1 from course_term ct, term t where ct.term_pk1 = t.pk1 and t.available_ind = ?) ) ) ");

      _bindList.add(DbUtil.booleanToYN((Boolean) value));
      _bindList.add(DbUtil.booleanToYN((Boolean) value));
    }

    private void buildCategoryIdClause(StringBuilder sqlBuf, Object value)
    {
      // Only FULL uses the gateway tables; COMMUNITY and a null service level both use the
      // community tables.
      if (CourseSearch.this._serviceLevel == ServiceLevel.FULL)
      {
        sqlBuf.append(" cm.pk1 in (select crsmain_pk1 from gateway_course_categories where gatewaycat_pk1 = ?)");
      }
      else
      {
        sqlBuf.append(" cm.pk1 in (select crsmain_pk1 from community_course_categories where commcat_pk1 = ?)");
      }

      _bindList.add(value);
    }
/*********************************************************
 * Like the category clause, but only matches category associations
 * whose row status is 0.
 * @param sqlBuf
 * @param value
 ********************************************************/
    private void buildMembershipEnabledCategoryIdClause(StringBuilder sqlBuf, Object value)
    {
      if (CourseSearch.this._serviceLevel == ServiceLevel.FULL)
      {
        // Differs from buildCategoryIdClause only in requiring row_status=0 on the association
        // row; the binding is the same.
        sqlBuf.append(" cm.pk1 in (select crsmain_pk1 from gateway_course_categories where gatewaycat_pk1 = ? and row_status=0)");
      }
      else
      {
        sqlBuf.append(" cm.pk1 in (select crsmain_pk1 from community_course_categories where commcat_pk1 = ? and row_status=0)");
      }

      _bindList.add(value);
    }
    private void buildRowStatusClause(StringBuilder sqlBuf, Object value)
    {
      // The value is bound as given; addRowStatusParameter passes the String "0".
      sqlBuf.append(" cm.row_status = ?");
      _bindList.add(value);
    }

    private void buildIntegratedClause(StringBuilder sqlBuf, Object value)
    {
      // The value must be a Boolean. When it is true only an always-true condition is appended, so
      // integrated courses stay in the results.
      boolean displayIntegrated = ((Boolean) value).booleanValue();
      
      if (!displayIntegrated)
      {
        // Drops any course that has a course_lms_integrations row, proxy or not, unlike the
        // institution join, which skips proxy rows.
        sqlBuf.append(" (  cm.pk1 not in (");
        sqlBuf.append("       select course_pk1 from course_lms_integrations ");
        sqlBuf.append(") )");
      }
      else
      {
        sqlBuf.append(" 1=1 ");
      }
    }

    // Matches courses without a category, or in an available category that is unrestricted
    // or open to one of the user's institution roles.
    private void buildUserInstRoleClause(StringBuilder sqlBuf, Object value)
    {
      // The same value is bound twice, once for each "?" in the union that gathers the user's
      // primary and secondary institution roles.
      String sql = null; 

      // FULL searches gateway categories; COMMUNITY and null service levels search community
      // categories with the same structure.
      if (CourseSearch.this._serviceLevel == ServiceLevel.FULL)
      {
        sql = " ( ( cm.pk1 not in (" +
            "       select crsmain_pk1 from gateway_course_categories )" +
            "   )" +
            "   OR " +
            "   ( cm.pk1 IN (" +
            "       select crm.pk1" +
            "         from course_main crm, " +
            "              gateway_course_categories gcc," +
            "              gateway_categories gc" +
            "        where crm.pk1 = gcc.crsmain_pk1 " +
            "              and gcc.gatewaycat_pk1 = gc.pk1" +
            "              and gc.row_status = 0" +
            "              and gc.available_ind = 'Y'" +
            "              and " +
            "             ( gc.restrict_ind = 'N' " +
            "              OR " +
            "              ( SELECT count(*) " +
            "                FROM gateway_categories_roles gcr " +
            "                WHERE gcr.gateway_categories_pk1 = gc.pk1 " +
            "                      AND gcr.institution_roles_pk1 IN " +
            "                        ( SELECT institution_roles_pk1 " +
            "                            FROM users u " +
            "                            WHERE u.pk1 = ? " +
            "                            UNION " +
            "                            SELECT institution_roles_pk1 " +
            "                            FROM user_roles ur " +
            "                            WHERE ur.users_pk1 = ? ) ) > 0 " +
            "              )" +
            "            )" +
            "   ) )"
            ;
      }
      else
      {
        sql = " ( ( cm.pk1 not in (" +
            "       select crsmain_pk1 from community_course_categories )" +
            "   )" +
            "   OR " +
            "   ( cm.pk1 IN (" +
            "       select crm.pk1" +
            "         from course_main crm, " +
            "              community_course_categories ccc," +
            "              community_categories cc" +
            "        where crm.pk1 = ccc.crsmain_pk1 " +
            "               and ccc.commcat_pk1 = cc.pk1" +
            "              and cc.row_status = 0" +
            "              and cc.available_ind = 'Y'" +
            "              and " +
            "             ( cc.restrict_ind = 'N' " +
            "              OR " +
            "              ( SELECT count(*) " +
            "                FROM community_categories_roles ccr " +
            "                WHERE ccr.community_categories_pk1 = cc.pk1 " +
            "                      AND ccr.institution_roles_pk1 IN " +
            "                        ( SELECT institution_roles_pk1 " +
            "                            FROM users u " +
            "                            WHERE u.pk1 = ? " +
            "                            UNION " +
            "                            SELECT institution_roles_pk1 " +
            "                            FROM user_roles ur " +
            "                            WHERE ur.users_pk1 = ? ) ) > 0 " +
            "              )" +
            "            )" +
            "   ) )"
            ;
      }

      _bindList.add(value);
      _bindList.add(value);

      sqlBuf.append(sql);
    }

    private void buildTermClause(StringBuilder sqlBuf, SearchParameter param)
    {  
      // Matches courses linked to any term whose name fits the like clause; the value is bound
      // once per call.
      sqlBuf.append(" cm.pk1 in (select crsmain_pk1 from course_term ct, term t where ");
      sqlBuf.append(" ct.term_pk1 = t.pk1 and ( ");
      buildWhereLikeClause(sqlBuf, "name", param);
      sqlBuf.append(") ) ");
    }
    
    private void buildTermIdClause(StringBuilder sqlBuf, Object value)
    {
      // Exact match on the term's primary key; the value is bound once.
      sqlBuf.append(" ( cm.pk1 in (select crsmain_pk1 from course_term where term_pk1 = ?) )");
      _bindList.add(value);
    }

    protected void appendServiceLevelClause(StringBuilder sqlBuf)
    {
      // Nothing is bound here. This is appended after the main clause, so it always starts with "
      // and ".
      if (CourseSearch.this._serviceLevel == ServiceLevel.FULL)
      {
        sqlBuf.append(" and service_level = 'F' ");
      }
      else if (CourseSearch.this._serviceLevel == ServiceLevel.COMMUNITY)
      {
        sqlBuf.append(" and service_level = 'C' ");
      }
      else // No service level set: anything but 'System'.
      {
        sqlBuf.append(" and service_level <> 'S' ");
      }
    }

    protected String generateOrderByClause()
    {
      StringBuilder sql = new StringBuilder();
      // AVAIL_SORT passes _ascending to SearchHelper itself, which is why " desc " is appended
      // only in the other branches.
      if (!CourseSearch.AVAIL_SORT.equals(_sort))
      {
        if (CourseSearch.NAME_SORT.equals(_sort))
        {        
          sql.append("order by cm.course_name ");
        }
        else if (CourseSearch.IDENTIFIER_SORT.equals(_sort))
        {
          sql.append("order by cm.course_id");
        }
        else if (CourseSearch.NAME_IDENTIFIER_SORT.equals(_sort))
        {
          sql.append("order by cm.course_name, cm.course_id ");
        }
        else if (CourseSearch.IDENTIFIER_NAME_SORT.equals(_sort))
        {
          sql.append("order by cm.course_id, cm.course_name ");
        }
        else if (CourseSearch.DATE_COL_SORT.equals(_sort))
        {
          sql.append("order by cm.dtcreated");
        }
        else if (CourseSearch.INSTITUTION_SORT.equals(_sort))
        {
          try
          {
            // Registry lookup failures are rethrown unchecked, because this method does not
            // declare PersistenceException.
            SystemRegistryEntry localInstitutionName = SystemRegistryEntryDbLoader.Default.getInstance().loadByKey("local_institution_name");
            // Quotes are doubled because the name is written into the SQL literal.
            sql.append(" order by case when li.short_name is null then N'" + String.valueOf(localInstitutionName.getValue()).replace("'", "''") + "' else li.short_name end ");
          }
          catch (PersistenceException e)
          {
            throw new PersistenceRuntimeException(e);
          }
        }
        else if (CourseSearch.DATA_SOURCE_KEY_SORT.equals(_sort))
        {
          sql.append(" order by ds.batch_uid ");
        }
        else
        {
          // Any unrecognised sort name, including null, orders by course name.
          sql.append("order by cm.course_name ");
        }

        if (!_ascending)
        {
          sql.append(" desc ");
        }
      }
      else if (CourseSearch.AVAIL_SORT.equals(_sort))
      {
        sql.append(SearchHelper.generateOrderByStatusClause("cm", "row_status", "available_ind", _ascending));
      }
      return sql.toString();
    }

  }
  
  /**
   * Value holder read directly by CourseSearchQuery. The operator is read only by the date, like
   * and data source builders. Entitlement parameters carry a null operator, which those builders
   * never see.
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

  // ************************************************************************
  //      Accessor Methods
  // ************************************************************************

  public List<SearchParameter> getParams()
  {
    // Returns the live list, so changes made through it change the next generated query.
    return _params;
  }

  public void setParams(List<SearchParameter> params)
  {
    _params = params;
  }

  public ServiceLevel getServiceLevel()
  {
    return _serviceLevel;
  }

  public void setServiceLevel(ServiceLevel serviceLevel)
  {
    // Null is a meaningful value: it excludes only system courses and checks entitlements against
    // both course and organization domains. Set it before calling addEntitlementParameter, which
    // picks its entitlement string from the current level.
    _serviceLevel = serviceLevel;
  }


  // ************************************************************************
  //      General Methods
  // ************************************************************************

  public CourseSearch(int currentPage, int pageSize, String sortCol, String sortDir)
  {
    // The user id is captured once, from the current context. Paging is switched on and the light
    // field map is used.
    this._query = new CourseSearchQuery(ContextManagerFactory.getInstance().getContext().getUserId());

    this._query.setCurrentPage(currentPage);
    this._query.setPageSize(pageSize);
    this._query.setUsePaging(true);

    if (StringUtil.notEmpty(sortDir))
    {
      // Any non-empty value other than "ASCENDING" makes the sort descending; an empty value
      // leaves the query's default direction.
      this._query.setAscending(sortDir.equals("ASCENDING"));
    }

    this._query.setSort(StringUtil.notEmpty(sortCol) ? sortCol : IDENTIFIER_SORT);
  }

  public CourseSearch(String sortCol, String sortDir)
  {
    // The heavy-load query loads the full course map without paging.
    this._query = new CourseSearchQuery(true, ContextManagerFactory.getInstance().getContext().getUserId());

    this._query.setUsePaging(false);

    if (StringUtil.notEmpty(sortDir))
    {
      this._query.setAscending(sortDir.equals("ASCENDING"));
    }

    this._query.setSort(StringUtil.notEmpty(sortCol) ? sortCol : IDENTIFIER_SORT);
  }

  public CourseSearch()
  {
    // Light map, no paging and identifier sort, with the direction left at the query default.
    this._query = new CourseSearchQuery(ContextManagerFactory.getInstance().getContext().getUserId());
    this._query.setUsePaging(false);
    this._query.setSort(CourseSearch.IDENTIFIER_SORT);
  }

  /**
   * Adds an Entitlement Parameter to a given CourseSearch by creating it on the fly and adding it to the query
   * @param cs
   */
  public static void addEntitlementParameter(CourseSearch cs)
  {
    cs.addEntitlementParameter();
  }

  /**
   * Adds an eMarketPlace Entitlement Parameter to a given CourseSearch by creating it on the fly and adding it to the query
   * @param cs
   */
  public static void addEmarketPlaceEntitlementParameter(CourseSearch cs)
  {
    cs.addEmarketPlaceEntitlementParameter();   
  }

  /**
   * Forcibly filter for row status before building SQL query
   * @param cs
   */
  public static void addRowStatusParameter(CourseSearch cs)
  {
    cs.addRowStatusParameter();
  }
  
  /**
   * Forcibly filter for integrated courses before building SQL query
   * @param cs
   * @param displayIntegrated
   */
  public static void addIntegratedCourseParameter(CourseSearch cs, boolean displayIntegrated)
  {
    cs.addIntegratedCourseParameter(displayIntegrated);
  }

  /**
   * Add a search parameter to this search
   * @param parameter
   */
  public void addSearchParameter(SearchParameter parameter)
  {
    this.addParameter(parameter);
  }

  /**
   * Sets the sort direction of the underlying query.
   * @param ascending
   */
  public void setAscending(boolean ascending)
  {
    this._query.setAscending(ascending);
  }

  /**
   * Sets the page size of the underlying query.
   * @param pageSize
   */
  public void setPageSize(int pageSize)
  {
    this._query.setPageSize(pageSize);
  }

  public void setCurrentPage(int currentPage)
  {
    this._query.setCurrentPage(currentPage);
  }

  /**
   * Adds a node search parameter.
   * @param nodeId
   */
  public void setNodeParameter(Id nodeId)
  {
    // The node Id becomes the value bound in the node-matching clause.
    SearchParameter nodeParam = new SearchParameter(CourseSearch.SearchKey.Node, nodeId,
        SearchOperator.Equals);
    this.addParameter(nodeParam);
  }
  
  public void setFilterNodeAssociatedCourse(boolean filterNodeAssociatedCourse)
  {
    this._filterNodeAssociatedCourse = filterNodeAssociatedCourse;
  }
  
  public boolean filterNodeAssociatedCourse()
  {
    return _filterNodeAssociatedCourse;
  }
  
  public void setHideDescendantNodeAssociations(boolean hideDescendantNodeAssociations)
  {
    this._hideDescendantNodeAssociations = hideDescendantNodeAssociations;
  }
  
  public boolean isHideDescendantNodeAssociations()
  {
    return this._hideDescendantNodeAssociations;
  }
  
  /**
   * Returns the total row count of the search.
   * @return the total count, or -1 if there is no query
   */
  public int getRowCount()
  {
    if (null != this._query)
    {
      return this.getTotalCount();
    }

    return -1;  
  }

  public boolean getUsePaging(){
    return this._query.isUsePaging();
  }

  public void setUsePaging(boolean usePaging){
    this._query.setUsePaging(usePaging);
  }

  /**
   * The entitlement string is fixed when this is called, so later service level changes do not
   * alter it.
   */
  public void addEntitlementParameter()
  {
    String entitlement = (this._serviceLevel==ServiceLevel.COMMUNITY)? "system.org.VIEW" : "system.course.VIEW";

    SearchParameter param = new SearchParameter(SearchKey.Entitlement, entitlement, null);
    addSearchParameter(param);
  }

  public void addEmarketPlaceEntitlementParameter()
  {
    String entitlement = (this._serviceLevel==ServiceLevel.COMMUNITY)? "system.org.ecommerce.VIEW" : "system.course.ecommerce.VIEW";

    SearchParameter param = new SearchParameter(SearchKey.Entitlement, entitlement, null);
    addSearchParameter(param);
  }
  
  public void setCrossListFilter(CrossListFilterMode crossListFilterMode) {
    this._crossListFilterMode = crossListFilterMode;
  }
  
  /**
   * Converts an external course id into its pk1 for use in the SQL. An id that fails to parse
   * clears the exclusion; an empty argument leaves any earlier exclusion unchanged.
   */
  public void setExcludeCourseId(String excludeCourseId) {
    if (StringUtil.notEmpty(excludeCourseId)) {
      try {
        PkId pkId = (PkId)Id.generateId(Course.DATA_TYPE, excludeCourseId);
        this._excludeCourseId = String.valueOf(pkId.getPk1());
      } catch (PersistenceException exc) {
        this._excludeCourseId = null;
      }
    }
  }

  public void addRowStatusParameter()
  {
    SearchParameter param = new SearchParameter(SearchKey.RowStatus, "0", SearchOperator.Equals);
    addSearchParameter(param);
  }
  
  public void addIntegratedCourseParameter(boolean displayIntegrated)
  {
    SearchParameter param = new SearchParameter(SearchKey.Integrated, Boolean.valueOf(displayIntegrated), SearchOperator.Equals);
    addSearchParameter(param);   
  }


  public PagedUnmarshallSelectQuery getQuery()
  {
    return this._query;
  }

  /**
   * Duplicates are not checked; each added parameter writes its own clause and bindings.
   */
  public void addParameter(SearchParameter param)
  {
    _params.add(param);
  }

  /**
   * Returns the search parameter for the type requested.  This method allows the client to determine if a certain search parameter type
   * was used to generate the result set wrapped by the CourseSearch object.
   * @param param The parameter to look for.
   * @return The parameter if found, or null otherwise.
   */
  public SearchParameter findSearchParameter(SearchKey param)
  {
    // Returns the first parameter with the key, or null when the list is null, empty or has no
    // match.
    if (CollectionUtils.isEmpty(_params))
    {
      return null;
    }

    SearchParameter paramResult = null;
    for (SearchParameter p : _params)
    {
      if (p._key == param)
      {
        paramResult = p;
        break;
      }
    }

    return paramResult;
  }

  private boolean availableCoursesOnly()
  {
    boolean availableCoursesOnly = false;

    SearchParameter availabilitySearchParameter = findSearchParameter(SearchKey.Availability);
    if (null != availabilitySearchParameter)
    {
      // Unboxes the value, so an Availability parameter must hold a Boolean.
      availableCoursesOnly = (Boolean) availabilitySearchParameter._value ;
    }

    return availableCoursesOnly;
  }

  private void buildCrossListWhereClause(StringBuilder sql) {

    // A course is a cross-list child when its pk1 appears as crsmain_pk1 in course_course.
    final String excludeChildCoursesSql = " AND cm.pk1 NOT IN (SELECT crsmain_pk1 FROM course_course) ";

    // EXCLUDE_CROSS_LISTED removes both parents and children; EXCLUDE_CHILDREN removes only
    // children; any other mode appends nothing.
    switch (CourseSearch.this._crossListFilterMode) {
      case EXCLUDE_CROSS_LISTED:
        sql.append(" AND cm.pk1 NOT IN (SELECT crsmain_parent_pk1 FROM course_course) ");
        sql.append(excludeChildCoursesSql);
        break;
      case EXCLUDE_CHILDREN:
        sql.append(excludeChildCoursesSql);
        break;
    }
  }
  
  private void buildExcludeCourseIdClause(StringBuilder sql) {
    if (StringUtil.notEmpty(CourseSearch.this._excludeCourseId)) {
       // Concatenated rather than bound, so nothing is pushed onto _bindList; the value is always
       // a pk1 built in setExcludeCourseId.
       sql.append(" AND cm.pk1 <> " + CourseSearch.this._excludeCourseId + " ");
    }
  }
}

/*
 * Builds the SQL and result mapping for a paged search over course memberships joined to their
 * users. The protected generate methods supply the select, from, where and order-by text, and the
 * where text is the entity clause from a subclass followed by one clause for each added
 * SearchParameter. Each clause builder appends its SQL text and calls addParameter for its
 * placeholders right away, so bind values line up with the "?" marks in the order the parameters
 * were added. Two flags pick which user columns are selected, and createUnmarshaller reads the
 * same flags so that selected columns and mapped columns always agree.
 */
package blackboard.persist.course;

import blackboard.data.RowStatus;
import blackboard.db.DbType;
import blackboard.db.DbTypeDML;
import blackboard.db.DbTypeProperties;
import blackboard.db.DbUtil;
import blackboard.persist.SearchOperator;
import blackboard.persist.course.impl.CourseMembershipDbMap;
import blackboard.persist.impl.AbstractSearchQuery;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.FilteredDbObjectMap;
import blackboard.persist.user.impl.UserDbMap;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Abstract superclass for course membership searches.
 */
public abstract class MembershipSearch
    extends AbstractSearchQuery
{

    /**
     * These aliases must match the literal "cm" and "u" written into the from clause, the order-by
     * text and every clause builder below.
     */
    protected static final String USER_MAP_ALIAS = "u";
    protected static final String COURSE_MEMBERSHIP_MAP_ALIAS = "cm";


    /**
     * Sort keys are compared with getSort() by equals. Any value without its own branch,
     * FAMILY_NAME_SORT included, sorts by u.lastname.
     */
    public static final String ENROLLMENT_DATE_SORT = "enrollmentDate";
    public static final String LAST_ACCESS_DATE_SORT = "lastAccessDate";
    public static final String FAMILY_NAME_SORT = "familyName";
    public static final String GIVEN_NAME_SORT = "givenName";
    public static final String USER_NAME_SORT = "userName";


    /**
     * The same filtered map feeds both generateSelectColumns and createUnmarshaller, so the listed
     * course membership properties are the only ones selected and populated.
     */
    private final DbObjectMap COURSE_MEMBERSHIP_MAP = new FilteredDbObjectMap(CourseMembershipDbMap.MAP,
                                                                              new String[] {
            "id",
            "UserId",
            "CourseId",
            "Role",
            "ChildCourseId",
            "DataSourceId",
            "EnrollmentDate",
            "LastAccessDate",
            "HasCartridgeAccess",
            "IncludedInRoster",
            "ReceiveEmail",
            "IsAvailable",
            "DisplayOrder",
            "UserHasHidden",
            "DueDateAccommodation",
            "RowStatus",
            "BatchUID",
            "ColorIndex",
            "BypassCourseAvailabilityUntil"
    });

    /**
     * A small user column set, used when user data is included but the additional-fields flag is
     * off.
     */
    private final DbObjectMap USER_MAP = new FilteredDbObjectMap(UserDbMap.MAP,
                    new String[] {"id", "GivenName", "FamilyName", "Title", "MiddleName", "OtherName", "Suffix","RowStatus"});

    /**
     * A wider user column set, used only when both _includeUserMap and
     * _includeAdditionalFieldsForUserMap are true.
     */
    private final DbObjectMap USER_MAP_ADDITIONAL_FIELDS =
            new FilteredDbObjectMap(UserDbMap.MAP,
                    new String[]{"id", "GivenName", "FamilyName", "BatchUid", "StudentId", "UserName", "Uuid",
                            "Email", "EducationLevel", "Gender", "LastLoginDate", "createdDate", "DataSourceId"});

    /**
     * When false, no users columns are selected and no nested User mapping is added, though the
     * join in the from clause still applies.
     */
    private boolean _includeUserMap = true;
    private boolean _includeAdditionalFieldsForUserMap = false;

    /**
     * Each key has its own case in buildSearchCriteriaWhere. Keys with no case would add nothing.
     */
    public enum SearchKey {
      IsAvailable,
      DataSourceKey,
      EnrollmentDate,
      LastAccessDate,
      ModifiedDate,
      Role,
      RowStatus;

      public String getName() { return name(); }
    };

    /**
     * Immutable key, value and operator triple. Only the row status builder accepts a null
     * operator. The date and role builders switch on it and would throw NullPointerException, and
     * the data source builder calls a method on it.
     */
    public static class SearchParameter
    {
        private final SearchKey _key;
        private final Object _value;
        private final SearchOperator _op;

        public SearchParameter(SearchKey key, Object value, SearchOperator op) {
            _key = key;
            _value = value;
            _op = op;
        }

        public SearchKey getSearchKey() {
            return _key;
        }

        public Object getValue() {
            return _value;
        }

        public SearchOperator getSearchOperator() {
            return _op;
        }
    }
    /**
     * List order decides the order of the appended clauses and so the order of their bind values.
     */
    protected List<SearchParameter> _params = new ArrayList<SearchParameter>();

    /**
     * Only takes effect when no RowStatus parameter was added.
     */
    private boolean _allowDisabledMembers = false;

    public MembershipSearch()
    {
        // Paging is turned on for every search built from this class.
        setUsePaging(true);
    }

    /**
     * Orders by the selected sort; family name is the default.
     */
    protected String generateOrderByClause()
    {
        // For example, getSort() returning "lastAccessDate" gives "order by cm.last_access_date ".
        // A null or unknown sort gives "order by u.lastname ".
        StringBuilder sql = new StringBuilder();
        if (ENROLLMENT_DATE_SORT.equals(getSort()))
        {
            sql.append("order by cm.enrollment_date ");
        }
        else if (LAST_ACCESS_DATE_SORT.equals(getSort()))
        {
            sql.append("order by cm.last_access_date ");
        }
        else if (GIVEN_NAME_SORT.equals(getSort()))
        {
            sql.append("order by u.firstname ");
        }
        else if (USER_NAME_SORT.equals(getSort()))
        {
            sql.append("order by u.user_id ");
        }
        else
        {
            sql.append("order by u.lastname ");
        }
        return sql.toString();
    }

    protected String generateWhereClause()
    {
        StringBuilder whereClause = new StringBuilder();
        // The constant true condition lets the entity clause and every criteria clause begin with
        // AND, with no check for whether a clause came first.
        whereClause.append(" where 1=1 ");
        whereClause.append(buildEntityAndClause());
        whereClause.append(buildSearchCriteriaWhere());
        return whereClause.toString();
    }

    /**
     * The result is appended right after " where 1=1 ", so it should be empty or start with AND.
     */
    public abstract String buildEntityAndClause();

    protected String generateSelectColumns()
    {
        // With both flags true the select lists the course membership columns and then the wider
        // user columns. With only _includeUserMap true it uses the small user set, and with it
        // false it lists membership columns alone.
        if (_includeUserMap)
        {
            if (_includeAdditionalFieldsForUserMap)
            {
                return String.format("select %s,%s",
                            COURSE_MEMBERSHIP_MAP.getSelectColumnListSql(COURSE_MEMBERSHIP_MAP_ALIAS),
                            USER_MAP_ADDITIONAL_FIELDS.getSelectColumnListSql(USER_MAP_ALIAS));
            }
            else
            {
                return String.format("select %s,%s",
                                     COURSE_MEMBERSHIP_MAP.getSelectColumnListSql(COURSE_MEMBERSHIP_MAP_ALIAS),
                                     USER_MAP.getSelectColumnListSql(USER_MAP_ALIAS));
            }
        }
        else
        {
            return String.format("select %s", COURSE_MEMBERSHIP_MAP.getSelectColumnListSql(COURSE_MEMBERSHIP_MAP_ALIAS));
        }
    }

    public void setIncludeUserMap(boolean includeUserMap)
    {
        _includeUserMap = includeUserMap;
    }

    public void setIncludeAdditionalFieldsForUserMap(boolean includeAdditionalFieldsForUserMap)
    {
        _includeAdditionalFieldsForUserMap = includeAdditionalFieldsForUserMap;
    }

    protected String generateFromClause()
    {
        // An inner join, so memberships whose users_pk1 has no matching users row are never
        // returned.
        return (" from course_users cm inner join users u   on cm.users_pk1=u.pk1");
    }


    /**
     * {@inheritDoc}
     */
     protected DbUnmarshaller createUnmarshaller()
     {
         // The course membership map is the root object. When user data is selected, its columns
         // populate a nested "User" property under alias "u".
         DbBbObjectMapUnmarshaller dbUn = new DbBbObjectMapUnmarshaller(COURSE_MEMBERSHIP_MAP,
                                                                        COURSE_MEMBERSHIP_MAP_ALIAS);
         if(_includeUserMap)
         {
           if (_includeAdditionalFieldsForUserMap)
           {
             dbUn.addNestedMapping("User", USER_MAP_ADDITIONAL_FIELDS, USER_MAP_ALIAS);
           }
           else
           {
             dbUn.addNestedMapping("User", USER_MAP, USER_MAP_ALIAS);
           }
         }
         return (dbUn);
     }

    public void addSearchParameter(SearchParameter param) {
        _params.add(param);
    }

    /**
     * By default disabled members are excluded from the query result unless a
     * RowStatus parameter is given. Set this flag to true to include them.
     */
    public void setAllowDisabledMembers(boolean allowDisabledMembers) {
        _allowDisabledMembers = allowDisabledMembers;
    }

    private StringBuilder buildSearchCriteriaWhere() {
        StringBuilder criteriaWhere = new StringBuilder();
        // Records whether the caller supplied any row status condition, which turns off the
        // default filter below.
        boolean hasSetRowStatus = false;

        for (SearchParameter param : _params) {

            // Each parameter appends its own AND clause. Two parameters with the same key both
            // apply, so they must both match.
            switch (param.getSearchKey()) {
              case IsAvailable:
                buildIsAvailableClause(criteriaWhere, param.getValue());
              break;
              case RowStatus:
                hasSetRowStatus = true;
                buildRowStatusClause(criteriaWhere, param.getSearchOperator(), param.getValue());
              break;
              case EnrollmentDate:
                buildMembershipEnrollmentDateClause(criteriaWhere, param.getSearchOperator(), param.getValue());
              break;
              case LastAccessDate:
                buildLastAccessDateClause(criteriaWhere, param.getSearchOperator(), param.getValue());
              break;
              case ModifiedDate:
                buildMembershipModifiedDateClause(criteriaWhere, param.getSearchOperator(), param.getValue());
              break;
              case Role:
                buildMembershipRoleClause(criteriaWhere, param.getSearchOperator(), param.getValue());
              break;
              case DataSourceKey:
                buildDataSourceClause(criteriaWhere, param);
              break;
              default:
              break;
            }
        }
        // Default filter: row_status 0 only, unless disabled members are allowed or a RowStatus
        // parameter already set its own condition.
        if (!_allowDisabledMembers && !hasSetRowStatus) {
            criteriaWhere.append("AND cm.row_status=0 ");
        }

        return criteriaWhere;
    }

    private void buildWhereLikeClause(StringBuilder sql, String field, SearchParameter param) {
        // The value is cast to String, so a DataSourceKey parameter must carry a String value.
        String stringValue = (String)param.getValue();

        DbType dbType = getBbDatabase().getType();
        DbTypeProperties dbProperties = dbType.getProperties();
        DbTypeDML dml = dbType.getDML();

        // The lowercasing below happens only when the database compares case-sensitively, matching
        // the case flag passed to like.
        sql.append(dml.like(field, dbProperties.isCaseSensitive(), true, true));
        if (dbProperties.isCaseSensitive()) {
            stringValue = stringValue.toLowerCase();
        }

        // Wildcard characters in the value are escaped before the operator formats it, so they
        // match literally. The result is bound as the single parameter.
        stringValue = dml.escapeLikeWildcards(stringValue);
        addParameter(param._op.formatValue(stringValue));
    }

    private void buildIsAvailableClause(StringBuilder sql, Object value) {
        sql.append(" AND ");
        sql.append("cm.available_ind = ? ");
        // The value must be a Boolean. It is bound as the Y/N form that DbUtil.booleanToYN
        // returns.
        addParameter(DbUtil.booleanToYN((Boolean)value));
    }

    private void buildRowStatusClause(StringBuilder sql, SearchOperator op, Object value) {
        // A null operator is treated as Equals. Every operator other than NotEquals produces an
        // equality test.
        if (op == null) {
            op = SearchOperator.Equals;
        }

        sql.append(" AND ");
        switch (op) {
          case NotEquals:
            sql.append("cm.row_status <> ? ");
          break;
          case Equals:
          default:
            sql.append("cm.row_status = ? ");
          break;
        }

        // RowStatus enums are bound by their ordinal, the same number space as the default
        // row_status=0 filter. Any other value is bound as given.
        if(value instanceof RowStatus) {
          addParameter(((RowStatus)value).ordinal());
        }
        else {
          addParameter(value);
        }
    }

    private void buildMembershipEnrollmentDateClause(StringBuilder sql, SearchOperator op, Object value) {

        // Date or Calendar values are accepted, and anything else, null included, throws
        // IllegalArgumentException. The instant is rewrapped as java.sql.Date for binding.
        Date date;
        if (value instanceof Date) {
            date = (Date)value;
        } else if (value instanceof Calendar) {
            date = ((Calendar)value).getTime();
        } else {
            throw new IllegalArgumentException("Unexpected type for date.");
        }
        java.sql.Date sqlDate = new java.sql.Date(date.getTime());

        sql.append(" AND ");
        // IsNull adds no bind value. Operators not listed, such as NotEquals, fall to
        // greater-than. For example, LessThan with a date gives "cm.enrollment_date < ?" and binds
        // that date.
        switch (op) {
          case Equals:
            sql.append("cm.enrollment_date = ? ");
            addParameter(sqlDate);
          break;
          case LessThan:
            sql.append("cm.enrollment_date < ? ");
            addParameter(sqlDate);
          break;
          case GreaterOrEquals:
            sql.append("cm.enrollment_date >= ? ");
            addParameter(sqlDate);
          break;
          case IsNull:
            sql.append("cm.enrollment_date is null ");
          break;
          case GreaterThan:
          default:
            sql.append("cm.enrollment_date > ? ");
            addParameter(sqlDate);
          break;
        }
        sql.append(" ");
    }

    private void buildLastAccessDateClause(StringBuilder sql, SearchOperator op, Object value) {

        // Same value conversion and operator handling as the enrollment date clause, applied to
        // cm.last_access_date.
        Date date;
        if (value instanceof Date) {
            date = (Date)value;
        } else if (value instanceof Calendar) {
            date = ((Calendar)value).getTime();
        } else {
            throw new IllegalArgumentException("Unexpected type for date.");
        }
        java.sql.Date sqlDate = new java.sql.Date(date.getTime());

        sql.append(" AND ");
        switch (op) {
          case Equals:
            sql.append("cm.last_access_date = ? ");
            addParameter(sqlDate);
          break;
          case LessThan:
            sql.append("cm.last_access_date < ? ");
            addParameter(sqlDate);
          break;
          case GreaterOrEquals:
            sql.append("cm.last_access_date >= ? ");
            addParameter(sqlDate);
          break;
          case IsNull:
            sql.append("cm.last_access_date is null ");
          break;
          case GreaterThan:
          default:
            sql.append("cm.last_access_date > ? ");
            addParameter(sqlDate);
          break;
        }
        sql.append(" ");
    }

    private void buildMembershipModifiedDateClause(StringBuilder sql, SearchOperator op, Object value) {

        // Same value conversion and operator handling as the enrollment date clause, applied to
        // cm.dtmodified.
        Date date;
        if (value instanceof Date) {
            date = (Date)value;
        } else if (value instanceof Calendar) {
            date = ((Calendar)value).getTime();
        } else {
            throw new IllegalArgumentException("Unexpected type for date.");
        }
        java.sql.Date sqlDate = new java.sql.Date(date.getTime());

        sql.append(" AND ");
        switch (op) {
          case Equals:
            sql.append("cm.dtmodified = ? ");
            addParameter(sqlDate);
          break;
          case LessThan:
            sql.append("cm.dtmodified < ? ");
            addParameter(sqlDate);
          break;
          case GreaterOrEquals:
            sql.append("cm.dtmodified >= ? ");
            addParameter(sqlDate);
          break;
          case IsNull:
            sql.append("cm.dtmodified is null ");
          break;
          case GreaterThan:
          default:
            sql.append("cm.dtmodified > ? ");
            addParameter(sqlDate);
          break;
        }
        sql.append(" ");
    }

    private void buildDataSourceClause(StringBuilder sql, SearchParameter param) {
        sql.append(" AND ");
        // Matches memberships whose data source batch_uid passes the like test, using a subquery
        // over data_source rather than a join.
        sql.append("cm.data_src_pk1 in ( select pk1 from data_source ds where ");
        buildWhereLikeClause(sql, "ds.batch_uid", param);
                    sql.append(" ) ");
        sql.append(" ");
    }

    private void buildMembershipRoleClause(StringBuilder sql, SearchOperator op, Object value) {
        sql.append(" AND ");
        // Any operator other than NotEquals, such as GreaterThan, binds an equality test on
        // cm.role. The value is bound as given.
        switch (op) {
          case NotEquals:
            sql.append("cm.role <> ? ");
            addParameter(value);
          break;
          case Equals:
          default:
            sql.append("cm.role = ? ");
            addParameter(value);
          break;
        }
        sql.append(" ");
    }

}

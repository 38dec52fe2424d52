/*
 * Builds a paged SQL query over course memberships joined to courses, course roles and
 * parent-course links. Its search, filter and sort methods each add criteria or ordering to the
 * shared root criteria before the query runs. The constructor sets up the joins, the criterion
 * builders and a lazily built map from sort keys to ordering actions, and it always limits results
 * to courses with row status 0. A wrapping unmarshaller returns the CourseMembership of each row
 * after running any registered post-unmarshall operations. Once the paged results are loaded on a
 * connection, getInstructors reuses that connection and the paged SQL to fetch the instructor
 * memberships and users for the courses in the results.
 */
package blackboard.persist.course;

import blackboard.data.RowStatus;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.user.User;
import blackboard.persist.Container;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.SearchOperator;
import blackboard.persist.course.impl.CourseCourseDbMap;
import blackboard.persist.course.impl.CourseDbMap;
import blackboard.persist.course.impl.CourseMembershipDbMap;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.PagedSimpleJoinQuery;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.mapping.MappingUtils;
import blackboard.persist.user.impl.UserDbMap;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.CriterionBuilder;
import blackboard.platform.query.OrderBuilder;
import blackboard.platform.query.OrderBy;
import blackboard.platform.query.impl.LowerCaseOrderBy;
import blackboard.platform.rest.util.ISODate;
import blackboard.platform.security.CourseRole;
import blackboard.platform.security.persist.impl.CourseRoleDbMap;

import com.google.common.base.Suppliers;
import com.google.common.collect.ImmutableMap;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.commons.lang.text.StrSubstitutor;

public class MembershipSearchDbQuery extends PagedSimpleJoinQuery
{
    /**
     * course_users table alias
     */
    private static final String ALIAS_MEMBER = "cm";

    /** course_roles table alias */
    private static final String ALIAS_COURSE_ROLE = "cr";

    /** course table alias */
    private static final String ALIAS_COURSE = "crs";

    /** user table alias */
    private static final String ALIAS_USER = "u";
    
    /** course_users table alias for instructor */
    private static final String ALIAS_INSTRUCTORS = "cui";

    /** course_course alias */
    private static final String ALIAS_COURSE_COURSE = "cp";
    
    /** course_term table alias */
    private static final String ALIAS_COURSE_TERM = "ct";
    
    /** alias of course membership unique id */
    private static final String ALIAS_COURSE_MEMBERSHIP_UID = "cmid";
    
    /**
     * Post unmarshall operations. Each operation has (List<Object> unmarshalled row,
     * ResultSet rst ) as arguments.
     */
    List<BiConsumer<List<Object>, ResultSet>>  _postUnmarshallOperations = new LinkedList<>();
    
    /**  the connection of the paged query, reused in getInstructors */
    private Connection _pagedConnection;
    
    /**
     * Memoized, so the map and the OrderBy objects captured by createOrderBy are built on the
     * first call to getSupportedSortingColumns, not in the constructor.
     */
    private Supplier<Map<String, Consumer<Boolean>>> sortingSupports;

	/** Criteria for the membership */
    private Criteria _courseMembershipCriteria;

    /** Builder for the course membership object  */
    private CriterionBuilder _courseMembershipBuilder;

    /**
     * Builder for the user joins
     */
    private CriterionBuilder _userBuilder;

    /**
     * Indicate the if the query supports the retrieve course instructor across all courses.
     */
	private boolean _allowInstructorRetrieval = false;

    /**
     * @param includeCourse Whether or not to include the course in the results
     */
    public MembershipSearchDbQuery(boolean includeCourse)
    {
        super(CourseMembershipDbMap.MAP, ALIAS_MEMBER);

        // Each entry maps a sort key to a consumer that adds ascending (true) or descending
        // (false) ordering on one column; for example, sortColumn("role", false) orders by the
        // course role SortOrder, descending.
        sortingSupports = Suppliers.memoize(() -> ImmutableMap.<String, Consumer<Boolean>>builder()
                    .put("enrollmentDate", createOrderBy(ALIAS_MEMBER, "EnrollmentDate"))
                    .put("lastAccessDate", createOrderBy(ALIAS_MEMBER, "LastAccessDate"))
                    .put("course.courseId", createOrderBy(ALIAS_COURSE, "CourseId"))
                    .put("role", createOrderBy(ALIAS_COURSE_ROLE, "SortOrder"))
                    .put("user.givenName", createOrderBy(ALIAS_USER, "GivenName"))
                    .put("user.familyName", createOrderBy(ALIAS_USER, "FamilyName"))
                    .put("displayOrder", createOrderBy(ALIAS_MEMBER, "DisplayOrder"))
                    .put("id", createOrderBy(ALIAS_MEMBER, "id")).build());
        
    	/* Initialize the criterion */
        // The root criteria
        _courseMembershipCriteria = getCriteria();
        // Create a criteria builder for the course alias
        _courseMembershipCriteria.createBuilder(ALIAS_COURSE);

        // Builder for membership columns; it is returned by getCourseMembershipBuilder and used by
        // every search method below.
        _courseMembershipBuilder = _courseMembershipCriteria.createBuilder(ALIAS_MEMBER);

        _userBuilder = _courseMembershipCriteria.createBuilder(ALIAS_USER);

        // our table joins
        addJoin(SimpleJoinQuery.JoinType.Inner, CourseDbMap.MAP, ALIAS_COURSE, "id", "CourseId", includeCourse);
	        // As an inner join, this leaves out memberships whose Role matches no course role
	        // Identifier.
	        addJoin(SimpleJoinQuery.JoinType.Inner, CourseRoleDbMap.MAP, ALIAS_COURSE_ROLE, "Identifier", "Role", false);

		    // As a left outer join, this keeps memberships in courses that have no course_course
		    // row, which is what filterChildCourses relies on.
		    addJoin(SimpleJoinQuery.JoinType.LeftOuter, CourseCourseDbMap.MAP, ALIAS_COURSE_COURSE, "ChildCourseId", ALIAS_COURSE, "id", false);

		    
        // limit our courses so that we are only getting valid (status = 0) courses
        // back
        _courseMembershipCriteria.add(_courseMembershipCriteria.createBuilder(ALIAS_COURSE).equal("RowStatus", 0));
    }

	/**
     * Filters out guest memberships in courses that do not allow guests.
     */
    protected void filterOutGuestEntries()
    {
        // Keeps a row when the course allows guests or the membership role is not GUEST, so guest
        // rows remain only in courses that allow guests.
        getCourseMembershipCriteria().add(
            _courseMembershipCriteria.or(getCourseMembershipCriteria().createBuilder(ALIAS_COURSE).equal("AllowGuests", true),
                getCourseMembershipBuilder().notEqual("Role", CourseMembership.Role.GUEST.getIdentifier())));
    }

	public void searchRole(CourseRole.Ident role)
	{
		getCourseMembershipCriteria().add(getCourseMembershipBuilder().equal("Role", role.getIdentifier()));
	}

	public void searchIsAvailable(boolean isAvailable)
	{
		getCourseMembershipCriteria().add(getCourseMembershipBuilder().equal("IsAvailable", isAvailable));
	}
    
    public void searchRowStatus(RowStatus rowStatus, SearchOperator op)
    {
       // Any operator other than NotEquals, including null, is treated as equality.
       if(SearchOperator.NotEquals.equals(op))
       {
           getCourseMembershipCriteria().add(getCourseMembershipBuilder().notEqual("RowStatus", rowStatus.getValue()));
       }
       else
       {
           getCourseMembershipCriteria().add(getCourseMembershipBuilder().equal("RowStatus", rowStatus.getValue()));
       }
   }

	public void searchEnrollmentDate(ISODate enrollmentDate, SearchOperator operator)
	{
		// Only LessThan gives a strict upper bound; any other operator, including null, becomes an
		// inclusive lower bound via greaterThanEqual.
		if (SearchOperator.LessThan.equals(operator))
			getCourseMembershipCriteria().add(getCourseMembershipBuilder().lessThan("EnrollmentDate", enrollmentDate.getCalendar()));
		else
			getCourseMembershipCriteria().add(getCourseMembershipBuilder().greaterThanEqual("EnrollmentDate", enrollmentDate.getCalendar()));
	}

	public void searchLastAccessDate(ISODate lastAccessDate, SearchOperator operator)
	{
		// Follows the same operator rule as searchEnrollmentDate.
		if (SearchOperator.LessThan.equals(operator))
			getCourseMembershipCriteria().add(getCourseMembershipBuilder().lessThan("LastAccessDate", lastAccessDate.getCalendar()));
		else
			getCourseMembershipCriteria().add(getCourseMembershipBuilder().greaterThanEqual("LastAccessDate", lastAccessDate.getCalendar()));
	}
	
    public void searchDataSourceId(Id dataSourceId)
    {
        getCourseMembershipCriteria().add(getCourseMembershipBuilder().equal("DataSourceId", dataSourceId));
    }

    /**
     * @return the courseMembershipCriteria
     */
    public Criteria getCourseMembershipCriteria()
    {
        return _courseMembershipCriteria;
    }

    /**
     * @return the courseMembershipBuilder
     */
    public CriterionBuilder getCourseMembershipBuilder()
    {
        return _courseMembershipBuilder;
    }

    /**
     * @return the userBuilder
     */
    public CriterionBuilder getUserBuilder()
    {
        return _userBuilder;
    }

    public String getCourseAlias()
    {
        return ALIAS_COURSE;
    }

    public String getUserAlias()
    {
        return ALIAS_USER;
    }

    public String getCourseTermAlias()
    {
        return ALIAS_COURSE_TERM;
    }

    /**
     * alias for the courseMembershipUid column
     */
    public String getCourseMembershipUidAlias()
    {
        return ALIAS_COURSE_MEMBERSHIP_UID;
    }

	public boolean isAllowInstructorRetrieval()
	{
		return _allowInstructorRetrieval;
	}

	/**
	 * Sets whether the query supports retrieving course instructors across all courses of the results.
	 * 
	 * @param inRetrieveInstructor whether allow for retrieval of instructor
	 */
	public void setAllowInstructorRetrieval(boolean inRetrieveInstructor)
	{
		_allowInstructorRetrieval = inRetrieveInstructor;
	}

	/**
	 * Filter out child courses
	 */
	public void filterChildCourses()
	{
        // Through the left outer join, a course with no parent link has a null ParentCourseId, so
        // only those courses remain.
        _courseMembershipCriteria.add(_courseMembershipCriteria.createBuilder(ALIAS_COURSE_COURSE).isNull("ParentCourseId"));
	}

	/**
	 * @param level
	 */
	public MembershipSearchDbQuery searchServiceLevel(Course.ServiceLevel level)
	{
		// getCriteria() is the same root criteria that the constructor stored in
		// _courseMembershipCriteria.
		CriterionBuilder courseBuilder= getCriteria().createBuilder(ALIAS_COURSE);
		getCriteria().add(courseBuilder.equal("ServiceLevelType", level));
		// Every remaining row matches this level, so each membership is flagged as an organization
		// membership exactly when the level is COMMUNITY. Calling this twice adds two criteria and
		// two actions.
		_postUnmarshallOperations.add((result, raw) -> {

            CourseMembership cm = (CourseMembership) result.get(0);
            cm.initIsOrganizationMembership(level == Course.ServiceLevel.COMMUNITY);
        });
		
		return this;
	}

	public MembershipSearchDbQuery sortColumn(String sortColumn, boolean isAsc)
	{
		// Unknown keys, including null, are ignored, and the ordering is left unchanged.
		Consumer<Boolean> sort = getSupportedSortingColumns().get(sortColumn);
		if (sort != null)
		{
			sort.accept(isAsc);
		}
		return this;
	}
	
	private Consumer<Boolean> createOrderBy(String alias, String column)
    {
        OrderBy orderBy;
		// The name columns use a LowerCaseOrderBy built from the query context; all other columns
		// use the query's own OrderBy.
		if ("GivenName".equals(column) || "FamilyName".equals(column))
		{
			orderBy = new LowerCaseOrderBy(getQuerySupport().getQueryContext());
		}
		else
		{
			orderBy = getOrderBy();
		}
        // The builder comes from the chosen OrderBy, but the ordering is always added to this
        // query's getOrderBy(), so name orderings still apply to this query.
        return (asc) -> {
            OrderBuilder builder = orderBy.createBuilder(alias);
            getOrderBy().add(asc ? builder.ascending(column) : builder.descending(column));
        };
    }

	protected Map<String, Consumer<Boolean>> getSupportedSortingColumns()
    {
        return sortingSupports.get();
    }
	
    @Override
    protected DbUnmarshaller getUnmarshaller()
    {
        /*
         * The unmarshaller unmarshall the actual instance, and then apply extra operations on it.
         */
        final DbUnmarshaller defaultUnmarshaller = super.getUnmarshaller();

        // The wrapper keeps the ResultSet from init so that post-unmarshall operations can read
        // raw columns of the current row.
        return new DbUnmarshaller() {
            private ResultSet _processingResultSet;

            @Override
            public void init(Container container, ResultSet rst)
            {
                defaultUnmarshaller.init(container, rst);
                _processingResultSet = rst;
            }

            @SuppressWarnings("unchecked")
            @Override
            public Object unmarshall() throws SQLException, PersistenceException
            {
                // The default unmarshaller yields a list for each row, with the CourseMembership
                // at index 0.
                List<Object> origResult = (List<Object>) defaultUnmarshaller.unmarshall();

                CourseMembership cm = (CourseMembership) origResult.get(0);
                
                // The operations run in the order they were added, on every row, before the
                // membership is returned; the rest of the row list is discarded.
                _postUnmarshallOperations.stream().forEach(action -> action.accept(origResult, _processingResultSet));

                return cm;
            }

        };
    }
    
    /**
     * The connection is kept so that getInstructors can run its follow-up query on the same
     * connection that ran the paged query; statement preparation itself is unchanged.
     */
    @Override
    protected Statement prepareStatement(Connection conn) throws SQLException
    {
        /*
         * A reference of connection is needed in getInstructors, 
         */
        _pagedConnection = conn;
        return super.prepareStatement(conn);
    }

    /**
     * Joins to get the instructors associated to results of this query.
     * 
     * The instructor query joins the paged SQL of this query, so getInstructors has better
     * be called right after all paged query results are loaded.
     * 
     * @return CourseMembership containing the instructors of the given course IDs
     */
    public List<CourseMembership> getInstructors()
    {
        final List<CourseMembership> results = new LinkedList<>();
        
        // When retrieval is disabled, the result is an empty mutable list, not null.
        if(!isAllowInstructorRetrieval())
        {
            return results;
        }
        
        // The set of course ids on the loaded page is collected once and then reused by the
        // emptiness check and by the filter on each row; getResults must already hold the loaded
        // memberships.
        final Supplier<Set<Id>> courseIds = Suppliers.memoize(() -> getResults().stream().map(CourseMembership::getCourseId).collect(Collectors.toSet()));
        
        if (courseIds.get().isEmpty())
        {
            //No courses in the results, so there are no instructors to look up.
            return Collections.emptyList();
        }
        
        // A separate alias for the users table in this query, distinct from the aliases used by
        // the paged SQL it embeds.
        final String aliasUser = "cuiu";
        //Retrieve Instructors
        final String sql = "SELECT ${CM_COLS}, ${USR_COLS} FROM course_users ${ALIAS_INS} " 
                        + "INNER JOIN course_roles cri ON cri.course_role = ${ALIAS_INS}.role AND cri.act_as_instructor_ind ='Y' AND ${ALIAS_INS}.row_status = 0 AND ${ALIAS_INS}.available_ind = 'Y' "  
                        + "INNER JOIN users ${ALIAS_USR} ON ${ALIAS_USR}.pk1 = ${ALIAS_INS}.users_pk1 "
                        + "WHERE ${ALIAS_INS}.crsmain_pk1 IN ( SELECT M.${M_COURSE_ID_COL} FROM ( ${PAGED_SQL} ) M )";

        // StrSubstitutor fills in the column lists for the instructor membership and user aliases,
        // the aliases themselves, and the whole paged SQL as a subquery. The subquery's course id
        // column alias comes from MappingUtils, so the IN clause reads the course ids of the
        // page's rows.
        final String joinInstructorSQL = new StrSubstitutor(ImmutableMap.<String, String>builder()
                .put("CM_COLS", CourseMembershipDbMap.MAP.getSelectColumnListSql(ALIAS_INSTRUCTORS))
                .put("USR_COLS", UserDbMap.MAP.getSelectColumnListSql(aliasUser))
                .put("ALIAS_INS", ALIAS_INSTRUCTORS)
                .put("ALIAS_USR", aliasUser)
                .put("PAGED_SQL", getPagedSQL()) 
                .put("M_COURSE_ID_COL", MappingUtils.buildColumnAlias(ALIAS_MEMBER, "crsmain_pk1"))
                .build())
                .replace(sql);

        // Uses the connection captured by prepareStatement, so the paged query must have been
        // prepared first.
        try (PreparedStatement ps = _pagedConnection.prepareStatement(joinInstructorSQL))
        {
            {
                int i = 1;
                // The instructor SQL text adds no placeholders of its own, so the paged query's
                // parameters bind in their original order from position 1.
                for(Object param : getPagedSQLParameters())
                {
                    ps.setObject(i ++, param);
                }
            }
            
            DbUnmarshaller cmUnmarshaller = CourseMembershipDbMap.MAP.getUnmarshaller(ALIAS_INSTRUCTORS);
            DbUnmarshaller userUnmarshaller = UserDbMap.MAP.getUnmarshaller(aliasUser);
            
            //Avoid duplicated user queries
            Map<Long, User> cachedUsers = new TreeMap<>();
            
            try(ResultSet rs = ps.executeQuery())
            {
                while(rs.next())
                {
                    cmUnmarshaller.init(getContainer(), rs);
                    
                    // Each row's course id is checked again against the page's set; for example,
                    // an instructor row for a course outside the set is skipped without being
                    // unmarshalled.
                    if(courseIds.get().contains(Id.generateId(Course.DATA_TYPE, rs.getLong(MappingUtils.buildColumnAlias(ALIAS_INSTRUCTORS, "crsmain_pk1")))))
                    {
                        CourseMembership cm = (CourseMembership) cmUnmarshaller.unmarshall();
                        results.add(cm);
                        
                        // Users are cached by primary key, so an instructor of several courses on
                        // the page is unmarshalled once, and the same User object is shared by
                        // each of those memberships.
                        long userId = rs.getLong(MappingUtils.buildColumnAlias(aliasUser, "pk1"));
                        User cachedUser =  cachedUsers.get(userId);
                        
                        if(cachedUser == null)
                        {
                            userUnmarshaller.init(getContainer(), rs);
                            cachedUser  = (User) userUnmarshaller.unmarshall();
                            cachedUsers.put(userId, cachedUser);
                        }
                        
                        cm.setUser(cachedUser);
                    }
                }
            }
        }
        catch (SQLException | PersistenceException e)
        {
            // SQL and persistence failures are rethrown unchecked, because getInstructors declares
            // no checked exceptions.
            throw new PersistenceRuntimeException(e);
        }

        return results;
    }
}

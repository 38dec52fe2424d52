/*
 * Loads Course records by primary key, course id, batch uid, data source, member user, service
 * level, search phrase, category and template flag, and returns either one Course or a list. Each
 * lookup builds one inner query class and hands it to the base loader's loadObject or loadList.
 * The query's prepareStatement writes and binds the SQL, and its unmarshaller or processRow turns
 * result rows into Course objects. Light single-course lookups by id, course id and batch uid read
 * the shared CourseCache first and store what they load; the id and course-id paths store only
 * when the row status filter was used. Heavy variants skip the cache, join button style and
 * cartridge tables, and then add classification and registry through fillInTheRest.
 */
package blackboard.persist.course.impl;

import blackboard.base.BbList;
import blackboard.base.FilteringIterator;
import blackboard.data.course.Classification;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.registry.Registry;
import blackboard.data.user.User;
import blackboard.db.DbUtil;
import blackboard.persist.CachingLoader;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.ClassificationDbLoader;
import blackboard.persist.course.CourseDbLoaderEx;
import blackboard.persist.course.CourseMembershipDbLoader;
import blackboard.persist.course.CourseSearch;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.persist.impl.mapping.FilteredDbObjectMap;
import blackboard.persist.registry.CourseRegistryEntryDbLoader;
import blackboard.persist.user.impl.UserDbMap;
import blackboard.platform.intl.LocalizationUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Course loader built on NewBaseDbLoader<Course>; as a CachingLoader it lets the course cache be
 * emptied through refreshCache.
 */
public class CourseDbLoaderImpl extends NewBaseDbLoader<Course> implements CourseDbLoaderEx, CachingLoader
{
    /**
     * Empties every course entry in CourseCache, so the next light lookup by id, course id or
     * batch uid reads the database again. Any exception from the cache is rethrown as
     * PersistenceException, so callers deal with a single exception type.
     */
    public void refreshCache() throws PersistenceException
    {
        CourseCache courseCache = CourseCache.getInstance();
        try
        {
            courseCache.flushAllCourses();
        }
        catch (Exception e)
        {
            throw new PersistenceException("Error flusing courses from cache. ", e);
        }
    }

    public String getCacheFileName()
    {
        return "course_main";
    }

    /**
     * All three public loadById overloads end in the private four-argument form with
     * ignoreRowStatus false. They pass a null Connection when the caller gives none, and the light
     * path is used unless bHeavy is given as true.
     */
    public final Course loadById(Id id) throws KeyNotFoundException, PersistenceException
    {
        return loadById(id, (Connection)null);
    }

    public final Course loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
    {
        return loadById(id, con, false);
    }

    public final Course loadById(Id id, Connection con, boolean bHeavy) throws KeyNotFoundException, PersistenceException
    {
        return loadById(id, con, bHeavy, false);
    }

    /**
     * Takes the light path and still reads the cache first, so a cached course is returned as is.
     * On a miss the row is loaded whatever its row status, and it is not put into the cache
     * afterwards.
     */
    public final Course loadByIdIgnoreRowStatus(Id id) throws KeyNotFoundException, PersistenceException
    {
        return loadById(id, null, false, true);
    }

    /**
     * Shared body of every loadById variant. bHeavy chooses between the cached light path and the
     * uncached heavy path, and ignoreRowStatus both drops the RowStatus condition and stops the
     * result from being cached.
     */
    private final Course loadById(Id id, Connection con, boolean bHeavy, boolean ignoreRowStatus)
        throws KeyNotFoundException, PersistenceException
    {
        // The heavy path never reads or writes CourseCache. It joins button style and cartridge
        // rows in one statement, then fillInTheRest adds classification and registry to the single
        // course.
        if (bHeavy)
        {
            HeavyLoadByIdQuery query = new HeavyLoadByIdQuery(id, ignoreRowStatus);
            Course course = super.loadObject(query, con);
            return fillInTheRest(course, con);
        }

        // Lookups by primary key share CourseCache with lookups by course id and batch uid, and
        // any miss that loads a row under the row status filter is stored so all three keys can find it.
        CourseCache courseCache = CourseCache.getInstance();
        Course course = null;
        try {
            // The cache is searched by the external string form of the Id, not by the Id object
            // itself.
            course = courseCache.getCourseById(id.toExternalString());
        }
        catch (Exception e) {
            // A cache failure is not treated as a miss: it aborts the load as a
            // PersistenceException and no database query is made.
            throw new PersistenceException("Error retrieving Course from Cache.", e);
        }
        if (course != null)
        {
            return course;
        }
        // Cache miss: a mapped select on the "id" attribute. For example, loadById(x) also adds
        // RowStatus = 0, so a row of x whose row status is not 0 is not returned, while
        // loadByIdIgnoreRowStatus(x) would return it.
        SimpleSelectQuery query = new SimpleSelectQuery(CourseDbMap.MAP);
        query.addWhere("id", id);
        if (! ignoreRowStatus)
        {
            query.addWhere("RowStatus", 0);
        }

        course = super.loadObject(query, con);

        // Rows loaded with the filter off are kept out of the cache. This means a later loadById
        // on the same key cannot be answered from the cache with a row whose row status is not 0.
        if (course != null && ! ignoreRowStatus)
        {
            courseCache.putCourseInCache(course);
        }

        return course;
    }

    public Course loadByCourseId(String courseId)
        throws KeyNotFoundException, PersistenceException
    {
        return loadByCourseId(courseId, (Connection)null);
    }

    public Course loadByCourseId(String courseId, Connection con)
        throws KeyNotFoundException, PersistenceException
    {
        return loadByCourseId(courseId, con, false);
    }

    public Course loadByCourseIdIgnoreRowStatus(String courseId)
    throws KeyNotFoundException, PersistenceException
    {
        return loadByCourseId(courseId, (Connection)null, false, true);
    }

    public Course loadByCourseId(String courseId, Connection con, boolean bHeavy)
        throws KeyNotFoundException, PersistenceException
    {
        return loadByCourseId(courseId, con, bHeavy, false);
    }

    /**
     * Same shape as the private loadById, keyed by course id. It uses the heavy uncached query
     * when bHeavy is set, and otherwise uses the cache and then LoadByCourseIdQuery.
     */
    private Course loadByCourseId(String courseId, Connection con, boolean bHeavy, boolean ignoreRowStatus)
    throws KeyNotFoundException, PersistenceException
    {
        if (bHeavy)
        {
            // The heavy course-id path bypasses CourseCache entirely and then fills in
            // classification and registry.
            HeavyLoadByCourseIdQuery query = new HeavyLoadByCourseIdQuery(courseId, ignoreRowStatus);
            Course course = super.loadObject(query, con);
            return fillInTheRest(course, con);
        }

        // does the course exist in the cache?
        CourseCache courseCache = CourseCache.getInstance();
        Course course = null;
        try {
            course = courseCache.getCourseByCourseId(courseId);
        }
        catch (Exception e) {
            // As in loadById, an exception from the cache is turned into a PersistenceException
            // instead of falling through to the database.
            throw new PersistenceException("Error retrieving Course from Cache.", e);
        }

        if (course != null)
        {
            return course;
        }
        else
        {
            // The query compares lower_course_id with the lowered input, so a miss for "ENG101"
            // and one for "eng101" load the same row.
            LoadByCourseIdQuery query = new LoadByCourseIdQuery(courseId, ignoreRowStatus);
            course = super.loadObject(query, con);
            if (course != null && ! ignoreRowStatus)
            {
                // now lets load that course into the cache
                courseCache.putCourseInCache( course );
            }
        }

        return course;
    }

    /**
     * Counts rows with row_status 0 whose lower_course_id equals the lowered course id. It extends
     * SelectQuery, so processRow, not an unmarshaller, supplies the result.
     */
    public class LoadCourseCountQuery extends SelectQuery
    {
        String _courseId = null;

        public LoadCourseCountQuery(String courseId)
        {
            _courseId = courseId;
        }

        protected void processRow(ResultSet rst) throws SQLException
        {
            // count(*) yields one row, so one Integer taken from the first column becomes the
            // query's result.
            addResult( Integer.valueOf(rst.getInt(1)));
        }

        @Override
        protected Statement prepareStatement(Connection con) throws SQLException
        {
            StringBuffer sql = new StringBuffer();
            sql.append( "SELECT count(*) " );
            sql.append( " FROM " + CourseDbMap.MAP.getTableName() + " cm" );
            sql.append( " WHERE cm.lower_course_id = ?" );
            sql.append( "       AND cm.row_status = 0" );

            PreparedStatement stmt = con.prepareStatement(sql.toString());
            // Lowering the bound value matches the lower_course_id column, so the comparison
            // ignores case. A null _courseId makes this call throw NullPointerException.
            stmt.setString(1, _courseId.toLowerCase());

            return stmt;
        }
    }

    /** Returns true if a Course in the cache or the DB matches this courseId. */
    public boolean doesCourseIdExist(String courseId)
    {
        return doesCourseIdExist(courseId, (Connection)null);
    }

    /**
     * Returns true on a cache hit, or when the count query's result is null or above zero, and
     * false otherwise. Exceptions from either step are caught and dropped, so a failing database
     * gives false rather than an error.
     */
    public boolean doesCourseIdExist(String courseId, Connection con)
    {
        CourseCache courseCache = CourseCache.getInstance();
        try {
            Course course = null;
            // A cache hit answers at once; any exception here leaves course null and moves on to
            // the count query.
            course = courseCache.getCourseByCourseId(courseId);

            if( course != null )
                return true;
        }
        catch (Exception e) {}

        try {

            LoadCourseCountQuery q = null;

            try {
                q = new LoadCourseCountQuery(courseId);
                // The query runs directly instead of through loadObject, so init with the loader's
                // database and container must come before executeQuery.
                q.init(_bbDatabase, _pm.getContainer());
                q.executeQuery(con);

                Integer count = (Integer)q.getResult();
                if( count == null || count.intValue() > 0 )
                    return true;
            }
            finally {
                // The finally block closes the query even when the method returns true from inside
                // the try block.
                if( q != null )
                    q.close();
            }
        }
        catch (Exception e) {}

        return false;
    }

    /** Loads any course which matches courseId, regardless of its row status. */
    public Course loadAllByCourseId(String courseId)
        throws KeyNotFoundException, PersistenceException
    {
        // Skips CourseCache in both directions, because the row it finds may have any row status.
        LoadAllByCourseIdQuery query = new LoadAllByCourseIdQuery(courseId);
        return super.loadObject(query, null);
    }

    public final BbList<Course> loadByUserId(Id userId)
        throws KeyNotFoundException, PersistenceException
    {
        return loadByUserId(userId, (Connection)null);
    }

    public final BbList<Course> loadByUserId(Id userId, Connection con)
        throws KeyNotFoundException, PersistenceException
    {
        return loadByUserId(userId, con, false);
    }

    /**
     * The light path uses LoadByUserIdQuery and returns only course columns. The heavy path also
     * joins button style and cartridge, then runs fillInTheRest on each course. That costs one
     * registry load per course plus one classification load for each course whose classification
     * id is set.
     */
    public final BbList<Course> loadByUserId(Id userId, Connection con, boolean bHeavy)
        throws KeyNotFoundException, PersistenceException
    {
        if (bHeavy)
        {
            HeavyLoadByUserIdQuery query = new HeavyLoadByUserIdQuery(userId);
            BbList<Course> list = super.loadList(query, con);
            return fillInTheRest(list, con);
        }
        LoadByUserIdQuery query = new LoadByUserIdQuery(userId);
        return super.loadList(query, con);
    }

    public final BbList<Course> loadByUserIdAndDirectEnrollments(Id userId)
        throws KeyNotFoundException, PersistenceException
    {
        return loadByUserIdAndDirectEnrollments(userId, (Connection)null);
    }

    public final BbList<Course> loadByUserIdAndDirectEnrollments(Id userId, Connection con)
        throws KeyNotFoundException, PersistenceException
    {
        // first, load all the courses the user is a member of
        List<Course> courses = loadByUserId(userId, con);
        // wrap the list in a FilteringIterator.
        FilteringIterator<Course> fi = new FilteringIterator<Course>(courses.iterator());
        // load all the course memberships for the user
        List<CourseMembership> membershipList = CourseMembershipDbLoader.Default.getInstance().loadByUserId(userId);
        // create a filter which will filter from the list all courses which aren't
        // in the passed list with a direct enroll child membership.
        fi.addFilter(Course.createDirectEnrollmentFilter( membershipList ));
        // populate a BbList to be returned to the caller with the results
        BbList<Course> outCourses = new BbList<Course>();
        // Draining the iterator copies only the courses that pass the direct-enrollment filter
        // into a new list, in the order of the list from loadByUserId.
        while (fi.hasNext())
        {
            outCourses.add(fi.next());
        }
        return outCourses;
    }

    public final BbList<Course> loadByServiceLevelAndRoles(Id userId, Course.ServiceLevel serviceLevel,
            List<CourseMembership.Role> roles)
        throws KeyNotFoundException, PersistenceException
    {
        // The query is run with a null Connection; its roles list sets how many placeholders the
        // IN clause gets.
        LoadByServiceLevelAndRoles query = new LoadByServiceLevelAndRoles(userId, serviceLevel, roles);
        return super.loadList(query, null);
    }

    /**
     * The user's courses at the service level, ordered by the course attributes named in
     * sortColumns (by course name when there are none).
     */
    public final BbList<Course> loadByUserIdAndSortColumns(Id userId, List<String> sortColumns,
            Course.ServiceLevel serviceLevel)
        throws KeyNotFoundException, PersistenceException
    {
        // A null sortColumns is accepted; the query then orders by course name alone.
        LoadByUserIdAndSortColumnsQuery query = new LoadByUserIdAndSortColumnsQuery(userId, sortColumns, serviceLevel);
        return super.loadList(query, null);
    }

    public final BbList<Course> loadByUserIdAndCourseMembershipRole(Id userId, CourseMembership.Role role)
        throws KeyNotFoundException, PersistenceException
    {
        return loadByUserIdAndCourseMembershipRole(userId, role, (Connection)null);
    }

    public final BbList<Course> loadByUserIdAndCourseMembershipRole(Id userId, CourseMembership.Role role, Connection con)
        throws KeyNotFoundException, PersistenceException
    {
        return loadByUserIdAndCourseMembershipRole(userId, role, con, false);
    }

    /**
     * The light form keeps only course columns. The heavy form adds button style and cartridge
     * through outer joins, then classification and registry through fillInTheRest.
     */
    public final BbList<Course> loadByUserIdAndCourseMembershipRole(Id userId, CourseMembership.Role role,
                                                                    Connection con, boolean bHeavy)
        throws KeyNotFoundException, PersistenceException
    {
        if (bHeavy)
        {
            HeavyLoadByUserIdAndCourseMembershipRoleQuery query = new HeavyLoadByUserIdAndCourseMembershipRoleQuery(userId, role);
            BbList<Course> list = super.loadList(query, con);
            return fillInTheRest(list, con);
        }
        LoadByUserIdAndCourseMembershipRoleQuery query = new LoadByUserIdAndCourseMembershipRoleQuery(userId, role);
        return super.loadList(query, con);
    }

    public final BbList<Course> loadByUserIdForLearners(Id userId)
        throws KeyNotFoundException, PersistenceException
    {
        return loadByUserIdForLearners(userId, (Connection)null);
    }

    public final BbList<Course> loadByUserIdForLearners(Id userId, Connection con)
        throws KeyNotFoundException, PersistenceException
    {
        return loadByUserIdForLearners(userId, con, false);
    }

    /**
     * Both branches run HeavyLoadByUserIdForLearnersQuery, so button style and cartridge are
     * joined either way; bHeavy only decides whether classification and registry are added
     * afterwards.
     */
    public final BbList<Course> loadByUserIdForLearners(Id userId, Connection con, boolean bHeavy)
        throws KeyNotFoundException, PersistenceException
    {
        if (bHeavy)
        {
            HeavyLoadByUserIdForLearnersQuery query = new HeavyLoadByUserIdForLearnersQuery(userId);
            BbList<Course> list = super.loadList(query, con);
            return fillInTheRest(list, con);
        }
        HeavyLoadByUserIdForLearnersQuery query = new HeavyLoadByUserIdForLearnersQuery(userId);
        return super.loadList(query, con);
    }

    public Course loadByBatchUid(String batchUid)
        throws KeyNotFoundException, PersistenceException
    {
        return loadByBatchUid(batchUid, (Connection)null);
    }

    public Course loadByBatchUid(String batchUid, Connection con)
        throws KeyNotFoundException, PersistenceException
    {
        return loadByBatchUid(batchUid, con, false);
    }

    /**
     * The heavy path uses HeavyLoadByBatchUidQuery and no cache. The light path reads CourseCache
     * by batch uid and, on a miss, loads by the BatchUid attribute.
     */
    public Course loadByBatchUid(String batchUid, Connection con, boolean bHeavy)
        throws KeyNotFoundException, PersistenceException
    {
        if (bHeavy)
        {
            HeavyLoadByBatchUidQuery query = new HeavyLoadByBatchUidQuery(batchUid);
            Course course =  super.loadObject(query, con);
            return fillInTheRest(course, con);
        }

        // does the course exist in the cache?
        CourseCache courseCache = CourseCache.getInstance();
        Course course = null;
        try {
            course = courseCache.getCourseByBatchUid(batchUid);
        }
        catch (Exception e) {
            // As with the other keys, a cache error stops the lookup with a PersistenceException.
            throw new PersistenceException("Error retrieving Course from Cache.", e);
        }

        if (course != null)
        {
            return course;
        }
        else
        {
            // This select has no RowStatus condition, and any row it returns is put into the
            // cache.
            SimpleSelectQuery query = new SimpleSelectQuery(CourseDbMap.MAP);
            query.addWhere("BatchUid", batchUid);
            course = super.loadObject(query, con);
            if (course != null)
            {
                // now lets load that course into the cache
                courseCache.putCourseInCache(course);
            }
        }

        return course;
    }

    public BbList<Course> loadByDataSourceBatchUid(String dsBatchUid)
        throws KeyNotFoundException, PersistenceException
    {
        return loadByDataSourceBatchUid(dsBatchUid, (Connection)null);
    }

    public BbList<Course> loadByDataSourceBatchUid(String dsBatchUid, Connection con)
        throws KeyNotFoundException, PersistenceException
    {
        // Matches courses through the data source's batch uid, not the course's own; the result is
        // never cached.
        LoadByDataSourceBatchUidQuery query = new LoadByDataSourceBatchUidQuery(dsBatchUid);
        return super.loadList(query, con);
    }

    public BbList<Course> loadAllCourses()
    throws KeyNotFoundException, PersistenceException
    {
        return loadAllCourses((Connection)null);
    }

    public BbList<Course> loadAllCourses(Connection con)
    throws KeyNotFoundException, PersistenceException
    {
        // Every course with RowStatus 0, of any service level, read straight from the database.
        SimpleSelectQuery query = new SimpleSelectQuery(CourseDbMap.MAP);
        query.addWhere("RowStatus", 0);
        return super.loadList(query, con);
    }

    public BbList<Course> loadAllByServiceLevel(Course.ServiceLevel sLevel)
    throws KeyNotFoundException, PersistenceException
    {
        return loadAllByServiceLevel(sLevel, (Connection)null);
    }

    public BbList<Course> loadAllByServiceLevel(Course.ServiceLevel sLevel, Connection con)
    throws KeyNotFoundException, PersistenceException
    {
        // Both conditions must hold: the requested service level and RowStatus 0.
        SimpleSelectQuery query = new SimpleSelectQuery(CourseDbMap.MAP);
        query.addWhere("ServiceLevelType", sLevel);
        query.addWhere("RowStatus", 0);
        return super.loadList(query, con);
    }

    public Course loadSystemCourse()
    throws KeyNotFoundException, PersistenceException
    {
        return loadSystemCourse((Connection)null);
    }

    public Course loadSystemCourse(Connection con)
    throws KeyNotFoundException, PersistenceException
    {
        // Goes through loadByCourseId, so the lookup uses the cache, ignores case in the database
        // comparison, and applies the RowStatus filter.
        return loadByCourseId("SYSTEM", con);
    }


    public BbList<Course> loadCourseAndInstructorListByServiceLevel(Course.ServiceLevel sLevel)
    throws KeyNotFoundException, PersistenceException
    {
        return loadCourseAndInstructorListByServiceLevel(sLevel, (Connection)null);
    }

    public BbList<Course> loadCourseAndInstructorListByServiceLevel(Course.ServiceLevel sLevel, Connection con)
    throws KeyNotFoundException, PersistenceException
    {
        // Each course comes back with its Instructors attribute filled from the rows the query
        // joins; see the query's processRow.
        LoadCourseAndInstructorListByServiceLevelQuery query = new LoadCourseAndInstructorListByServiceLevelQuery(sLevel);
        return super.loadList(query, con);
    }

    /**
     * Completes a heavy-loaded course with two more loads on the same Connection. The
     * classification is loaded only when the course's classification id is set and stays null
     * otherwise; the registry is always loaded. Both setters always run, so any earlier
     * classification or registry on the object is replaced.
     */
    private Course fillInTheRest(Course course, Connection con)
        throws KeyNotFoundException, PersistenceException
    {

        Classification clf = null;
        Registry registry = null;
        if (course.getClassificationId().isSet())
        {
            // Loaders are fetched by name through getLoader, so these names must match the
            // registered loader names.
            ClassificationDbLoader clLoader= (ClassificationDbLoader)getLoader("ClassificationDbLoader");
            clf = clLoader.loadById(course.getClassificationId(), con);
        }

        CourseRegistryEntryDbLoader rLoader = (CourseRegistryEntryDbLoader)getLoader("CourseRegistryEntryDbLoader");

        registry = rLoader.loadRegistryByCourseId(course.getId(), con);

        course.setClassification(clf);
        course.setRegistry(registry);

        return course;

    }

    /**
     * Fills in each course in place and returns the same list object rather than a copy.
     */
    private BbList<Course> fillInTheRest(BbList<Course> list, Connection con)
        throws KeyNotFoundException, PersistenceException
    {
        Iterator<Course> i = list.iterator();
        while (i.hasNext())
        {
            fillInTheRest(i.next(), con);
        }
        return list;
    }

    public List<Course> loadBySearchAndFilterCriteria(Course.ServiceLevel serviceLevel, SearchCriteria searchBy,
                                                      FilterCriteria filterBy, String searchPhrase, Id userId)
            throws KeyNotFoundException, PersistenceException
    {
        return loadBySearchAndFilterCriteria(serviceLevel, searchBy, filterBy, searchPhrase, userId, (Connection)null);
    }

    public List<Course> loadBySearchAndFilterCriteria(Course.ServiceLevel serviceLevel, SearchCriteria searchBy,
                                                      FilterCriteria filterBy, String searchPhrase, Id userId, Connection con)
            throws KeyNotFoundException, PersistenceException
    {
        // All filtering and binding happens inside LoadBySearchCritQuery; this method only runs it
        // as a list.
        LoadBySearchCritQuery query = new LoadBySearchCritQuery(serviceLevel, searchBy, filterBy, searchPhrase, userId);
        return super.loadList(query, con);
    }

    public BbList<Course> loadTemplates()
        throws KeyNotFoundException, PersistenceException
    {
        return loadTemplates((Connection)null);
    }

    public BbList<Course> loadTemplates(Connection con)
        throws KeyNotFoundException, PersistenceException
    {
        // Templates are courses with an active "is_template" registry entry whose value is 'Y'.
        LoadTemplatesQuery query = new LoadTemplatesQuery();
        return super.loadList(query, con);
    }

    public List<Course> loadByCourseSearch(CourseSearch search)
        throws PersistenceException
    {
        // The CourseSearch supplies its own query, and it is run with a null Connection.
        return super.loadList(search.getQuery(), (Connection)null);
    }

    public BbList<Course> loadByCourseCategoryId(Id id)
            throws PersistenceException {
        return loadByCourseCategoryId(id, (Connection)null);
    }

    public BbList<Course> loadByCourseCategoryId(Id id, Connection con)
            throws PersistenceException {
        // Courses are listed under a course category only while the database's is_date_in_range
        // check passes for their start and end dates.
        LoadByCourseCategoryIdQuery query = new LoadByCourseCategoryIdQuery(id);
        return super.loadList(query, con);
    }

    public BbList<Course> loadByOrgCategoryId(Id id)
            throws PersistenceException {
        return loadByOrgCategoryId(id, (Connection)null);
    }

    public BbList<Course> loadByOrgCategoryId(Id id, Connection con)
           throws PersistenceException {
        // Same as the course-category load, using the community category table instead.
        LoadByOrgCategoryIdQuery query = new LoadByOrgCategoryIdQuery(id);
        return super.loadList(query, con);
    }

    /**
     * Single-course heavy query by primary key. It selects course, button style and cartridge
     * columns under the aliases cm, bs and cr, and the RowStatus condition is optional.
     */
    public class HeavyLoadByIdQuery extends UnmarshallSelectQuery
    {
        Id _id = null;
        boolean _ignoreRowStatus = false;

        public HeavyLoadByIdQuery( Id id, boolean ignoreRowStatus )
        {
            _id = id;
            _ignoreRowStatus = ignoreRowStatus;
        }

        protected DbUnmarshaller createUnmarshaller()
        {
            // The nested mappings read the bs and cr columns into the course's ButtonStyle and
            // Cartridge attributes, so these aliases must match the ones in the SELECT list below.
            DbBbObjectMapUnmarshaller um =
                new DbBbObjectMapUnmarshaller( CourseDbMap.MAP, "cm" );
            um.addNestedMapping("ButtonStyle", ButtonStyleDbMap.MAP, "bs");
            um.addNestedMapping("Cartridge", CartridgeDbMap.MAP, "cr");
            return um;
        }

        protected Statement prepareStatement(Connection con)
            throws KeyNotFoundException, SQLException
        {
            StringBuffer sql = new StringBuffer();

            sql.append("SELECT " + CourseDbMap.MAP.getSelectColumnListSql( "cm" ) + ",");
            sql.append("       " + ButtonStyleDbMap.MAP.getSelectColumnListSql( "bs" ) + ",");
            sql.append("       " + CartridgeDbMap.MAP.getSelectColumnListSql( "cr" ));
            // SQL Server and PostgreSQL use ANSI LEFT JOIN, while Oracle uses its (+) outer-join
            // syntax; the two must stay equivalent.
            if( !getBbDatabase().isOracle() )
            {
                sql.append( " FROM " + CourseDbMap.MAP.getTableName() + " cm" );
                sql.append( "      LEFT JOIN " + ButtonStyleDbMap.MAP.getTableName() + " bs ON cm.buttonstyles_pk1 = bs.pk1" );
                sql.append( "      LEFT JOIN " + CartridgeDbMap.MAP.getTableName() + " cr ON cm.cartridge_pk1 = cr.pk1" );
                sql.append( " WHERE cm.pk1 = ?" );
                if ( ! _ignoreRowStatus )
                {
                    sql.append( "       AND cm.row_status = 0" );
                }
            }
            else
            {
                sql.append( " FROM " + CourseDbMap.MAP.getTableName() + " cm," );
                sql.append( "      " + ButtonStyleDbMap.MAP.getTableName() + " bs," );
                sql.append( "      " + CartridgeDbMap.MAP.getTableName() + " cr" );
                sql.append( " WHERE cm.pk1 = ?" );
                if ( ! _ignoreRowStatus )
                {
                    sql.append( "       AND cm.row_status = 0" );
                }

                // The (+) markers make bs and cr the optional side, so a course with no button
                // style or cartridge still comes back, just as with the LEFT JOINs in the other
                // branch.
                sql.append( "       AND cm.buttonstyles_pk1 = bs.pk1 (+)" );
                sql.append( "       AND cm.cartridge_pk1 = cr.pk1 (+)" );
            }

            // The Id is checked before any statement is prepared, so an unset Id never reaches the
            // database.
            _id.assertIsSet();

            PreparedStatement stmt = con.prepareStatement(sql.toString());
            Bb5Util.setId( stmt, 1, _id );

            return stmt;
        }
    }

    /**
     * Light query by course id, used on cache misses. It compares lower_course_id with the lowered
     * argument and adds row_status = 0 unless told to ignore it.
     */
    public class LoadByCourseIdQuery extends UnmarshallSelectQuery
    {
        String _courseId = null;
        boolean _ignoreRowStatus;

        public LoadByCourseIdQuery(String courseId, boolean ignoreRowStatus)
        {
            _courseId = courseId;
            _ignoreRowStatus = ignoreRowStatus;
        }

        protected DbUnmarshaller createUnmarshaller()
        {
            DbBbObjectMapUnmarshaller um =
                new DbBbObjectMapUnmarshaller( CourseDbMap.MAP, "cm" );
            return um;
        }

        protected Statement prepareStatement(Connection con)
         throws SQLException
        {
            StringBuffer sql = new StringBuffer();

            sql.append( "SELECT " + CourseDbMap.MAP.getSelectColumnListSql( "cm" ) );
            sql.append( " FROM " + CourseDbMap.MAP.getTableName() + " cm" );
            sql.append( " WHERE cm.lower_course_id = ?" );
            if (!_ignoreRowStatus)
            {
                sql.append( "       AND cm.row_status = 0" );
            }

            PreparedStatement stmt = con.prepareStatement(sql.toString());
            DbUtil.setString(stmt, 1, _courseId.toLowerCase());

            return stmt;
        }
    }

    /**
     * Case-insensitive course-id match with no row_status condition, so it can return a course in
     * any row status.
     */
    public class LoadAllByCourseIdQuery extends UnmarshallSelectQuery
    {
        String _courseId = null;

        public LoadAllByCourseIdQuery(String courseId)
        {
            _courseId = courseId;
        }

        protected DbUnmarshaller createUnmarshaller()
        {
            DbBbObjectMapUnmarshaller um =
                new DbBbObjectMapUnmarshaller( CourseDbMap.MAP, "cm" );
            return um;
        }

        protected Statement prepareStatement(Connection con)
         throws SQLException
        {
            StringBuffer sql = new StringBuffer();

            sql.append( "SELECT " + CourseDbMap.MAP.getSelectColumnListSql( "cm" ) );
            sql.append( " FROM " + CourseDbMap.MAP.getTableName() + " cm" );
            sql.append( " WHERE cm.lower_course_id = ?" );

            PreparedStatement stmt = con.prepareStatement(sql.toString());
            DbUtil.setString(stmt, 1, _courseId.toLowerCase());

            return stmt;
        }
    }

    /**
     * Heavy course-id query: the cm, bs and cr columns with outer joins, a lowered course-id
     * match, and an optional row_status condition.
     */
    public class HeavyLoadByCourseIdQuery extends UnmarshallSelectQuery
    {
        String _courseId = null;
        boolean _ignoreRowStatus;

        public HeavyLoadByCourseIdQuery(String courseId, boolean ignoreRowStatus)
        {
            _courseId = courseId;
            _ignoreRowStatus = ignoreRowStatus;
        }

        protected DbUnmarshaller createUnmarshaller()
        {
            DbBbObjectMapUnmarshaller um =
                new DbBbObjectMapUnmarshaller( CourseDbMap.MAP, "cm" );
            um.addNestedMapping("ButtonStyle", ButtonStyleDbMap.MAP, "bs");
            um.addNestedMapping("Cartridge", CartridgeDbMap.MAP, "cr");
            return um;
        }

        protected Statement prepareStatement(Connection con)
        throws SQLException
        {
            StringBuffer sql = new StringBuffer();

            sql.append("SELECT " + CourseDbMap.MAP.getSelectColumnListSql( "cm" ) + ",");
            sql.append("       " + ButtonStyleDbMap.MAP.getSelectColumnListSql( "bs" ) + ",");
            sql.append("       " + CartridgeDbMap.MAP.getSelectColumnListSql( "cr" ));
            if( !getBbDatabase().isOracle() )
            {
                sql.append( " FROM " + CourseDbMap.MAP.getTableName() + " cm" );
                sql.append( "      LEFT JOIN " + ButtonStyleDbMap.MAP.getTableName() + " bs ON cm.buttonstyles_pk1 = bs.pk1" );
                sql.append( "      LEFT JOIN " + CartridgeDbMap.MAP.getTableName() + " cr ON cm.cartridge_pk1 = cr.pk1" );
                sql.append( " WHERE cm.lower_course_id = ?" );
                if ( ! _ignoreRowStatus )
                {
                    sql.append( "       AND cm.row_status = 0" );
                }
            }
            else
            {
                sql.append( " FROM " + CourseDbMap.MAP.getTableName() + " cm," );
                sql.append( "      " + ButtonStyleDbMap.MAP.getTableName() + " bs," );
                sql.append( "      " + CartridgeDbMap.MAP.getTableName() + " cr" );
                // In the Oracle branch the row_status condition is appended after the outer-join
                // terms; order among AND terms does not change the result.
                sql.append( " WHERE cm.lower_course_id = ?");
                sql.append( "       AND cm.buttonstyles_pk1 = bs.pk1 (+)" );
                sql.append( "       AND cm.cartridge_pk1 = cr.pk1 (+)" );
                if ( ! _ignoreRowStatus )
                {
                    sql.append( "       AND cm.row_status = 0" );
                }
            }

            PreparedStatement stmt = con.prepareStatement(sql.toString());
            DbUtil.setString(stmt, 1, _courseId.toLowerCase());

            return stmt;
        }

    }

    /**
     * Courses where the user holds the given role. Both the membership row and the course row must
     * have row_status 0, and results are ordered by course name.
     */
    public class LoadByUserIdAndCourseMembershipRoleQuery extends UnmarshallSelectQuery
    {
        Id _userId = null;
        CourseMembership.Role _role = null;

        public LoadByUserIdAndCourseMembershipRoleQuery(Id userId, CourseMembership.Role role)
        {
            _userId = userId;
            _role = role;
        }

        protected DbUnmarshaller createUnmarshaller()
        {
            DbBbObjectMapUnmarshaller um =
                new DbBbObjectMapUnmarshaller( CourseDbMap.MAP, "cm" );

            return um;
        }

        protected Statement prepareStatement(Connection con)
        throws PersistenceException, SQLException
        {
            StringBuffer sql = new StringBuffer();

            sql.append("SELECT " + CourseDbMap.MAP.getSelectColumnListSql( "cm" ) );
            sql.append(" FROM " + CourseDbMap.MAP.getTableName() + " cm," );
            sql.append("      " + CourseMembershipDbMap.MAP.getTableName() + " cu");
            sql.append(" WHERE cu.users_pk1 = ?");
            sql.append("       AND cu.crsmain_pk1 = cm.pk1");
            sql.append("       AND cm.row_status = 0");
            sql.append("       AND cu.role = ?");
            sql.append("       AND cu.row_status = 0");
            sql.append(" ORDER BY cm.course_name");

            _userId.assertIsSet();
            PreparedStatement stmt = con.prepareStatement(sql.toString());
            Bb5Util.setId(stmt, 1, _userId);
            // The role is written through the Role mapping of the membership map, so the enum is
            // converted to its stored form exactly as when memberships are saved.
            CourseMembershipDbMap.MAP.getMapping("Role").marshall(
                getContainer(), stmt, 2, _role);

            return stmt;
        }
    }

    /**
     * Heavy form of the role query: an inner join to memberships, outer joins to button style and
     * cartridge, and the same two binds.
     */
    public class HeavyLoadByUserIdAndCourseMembershipRoleQuery extends UnmarshallSelectQuery
    {
        Id _userId = null;
        CourseMembership.Role _role = null;

        public HeavyLoadByUserIdAndCourseMembershipRoleQuery(Id userId, CourseMembership.Role role)
        {
            _userId = userId;
            _role = role;
        }

        protected DbUnmarshaller createUnmarshaller()
        {
            DbBbObjectMapUnmarshaller um =
                new DbBbObjectMapUnmarshaller( CourseDbMap.MAP, "cm" );
            um.addNestedMapping("ButtonStyle", ButtonStyleDbMap.MAP, "bs");
            um.addNestedMapping("Cartridge", CartridgeDbMap.MAP, "cr");
            return um;
        }

        protected Statement prepareStatement(Connection con)
        throws PersistenceException, SQLException
        {
            StringBuffer sql = new StringBuffer();

            sql.append("SELECT " + CourseDbMap.MAP.getSelectColumnListSql( "cm" ) + ",");
            sql.append("       " + ButtonStyleDbMap.MAP.getSelectColumnListSql( "bs" ) + ",");
            sql.append("       " + CartridgeDbMap.MAP.getSelectColumnListSql( "cr" ));
            if ( !getBbDatabase().isOracle() )
            {
                sql.append( " FROM " + CourseDbMap.MAP.getTableName() + " cm" );
                // The membership table is an inner JOIN, so only courses with a matching
                // membership appear, while bs and cr stay optional.
                sql.append( "      JOIN " + CourseMembershipDbMap.MAP.getTableName() + " cu ON cm.pk1 = cu.crsmain_pk1" );
                sql.append( "      LEFT JOIN " + ButtonStyleDbMap.MAP.getTableName() + " bs ON cm.buttonstyles_pk1 = bs.pk1" );
                sql.append( "      LEFT JOIN " + CartridgeDbMap.MAP.getTableName() + " cr ON cm.cartridge_pk1 = cr.pk1" );
                sql.append( " WHERE cu.users_pk1 = ?" );
                sql.append( "       AND cm.row_status = 0" );
                sql.append( "       AND cu.row_status = 0" );
                sql.append( "       AND cu.role = ?" );
            }
            else
            {
                sql.append( " FROM " + CourseDbMap.MAP.getTableName() + " cm," );
                sql.append( "      " + CourseMembershipDbMap.MAP.getTableName() + " cu," );
                sql.append( "      " + ButtonStyleDbMap.MAP.getTableName() + " bs," );
                sql.append( "      " + CartridgeDbMap.MAP.getTableName() + " cr" );
                sql.append( " WHERE cu.users_pk1 = ?" );
                sql.append( "       AND cu.crsmain_pk1 = cm.pk1" );
                sql.append( "       AND cm.buttonstyles_pk1 = bs.pk1 (+)" );
                sql.append( "       AND cm.cartridge_pk1 = cr.pk1 (+)" );
                sql.append( "       AND cm.row_status = 0" );
                sql.append( "       AND cu.row_status = 0" );
                sql.append( "       AND cu.role = ?" );
            }

            sql.append(" ORDER BY cm.course_name");

            _userId.assertIsSet();
            PreparedStatement stmt = con.prepareStatement(sql.toString());
            Bb5Util.setId(stmt, 1, _userId);
            CourseMembershipDbMap.MAP.getMapping("Role").marshall(
                getContainer(), stmt, 2, _role);

            return stmt;
        }
    }

    /**
     * Courses where the user's membership is active, has a null child_crsmain_pk1, and has role
     * 'S' or 'U'. It returns cm, bs and cr columns ordered by course name.
     */
    public class HeavyLoadByUserIdForLearnersQuery extends UnmarshallSelectQuery
    {
        Id _userId = null;

        public HeavyLoadByUserIdForLearnersQuery(Id userId)
        {
            _userId = userId;
        }

        protected DbUnmarshaller createUnmarshaller()
        {
            DbBbObjectMapUnmarshaller um =
                new DbBbObjectMapUnmarshaller( CourseDbMap.MAP, "cm" );
            um.addNestedMapping("ButtonStyle", ButtonStyleDbMap.MAP, "bs");
            um.addNestedMapping("Cartridge", CartridgeDbMap.MAP, "cr");
            return um;
        }

        protected Statement prepareStatement(Connection con)
        throws PersistenceException, SQLException
        {
            StringBuffer sql = new StringBuffer();

            sql.append("SELECT " + CourseDbMap.MAP.getSelectColumnListSql( "cm" ) + ",");
            sql.append("       " + ButtonStyleDbMap.MAP.getSelectColumnListSql( "bs" ) + ",");
            sql.append("       " + CartridgeDbMap.MAP.getSelectColumnListSql( "cr" ));
            if ( !getBbDatabase().isOracle() )
            {
                sql.append( " FROM " + CourseDbMap.MAP.getTableName() + " cm" );
                sql.append( "      JOIN " + CourseMembershipDbMap.MAP.getTableName() + " cu ON cm.pk1 = cu.crsmain_pk1" );
                sql.append( "      LEFT JOIN " + ButtonStyleDbMap.MAP.getTableName() + " bs ON cm.buttonstyles_pk1 = bs.pk1" );
                sql.append( "      LEFT JOIN " + CartridgeDbMap.MAP.getTableName() + " cr ON cm.cartridge_pk1 = cr.pk1" );
                sql.append( " WHERE cu.users_pk1 = ?" );
                sql.append( "       AND cm.row_status = 0" );
                sql.append( "       AND cu.row_status = 0" );
                // The roles are literals in the SQL, so only the user id is bound.
                sql.append( "       AND cu.child_crsmain_pk1 IS NULL" );
                sql.append( "       AND cu.role IN ( 'S', 'U' )" );
            }
            else
            {
                sql.append( " FROM " + CourseDbMap.MAP.getTableName() + " cm," );
                sql.append( "      " + CourseMembershipDbMap.MAP.getTableName() + " cu," );
                sql.append( "      " + ButtonStyleDbMap.MAP.getTableName() + " bs," );
                sql.append( "      " + CartridgeDbMap.MAP.getTableName() + " cr" );
                sql.append( " WHERE cu.users_pk1 = ?" );
                sql.append( "       AND cu.crsmain_pk1 = cm.pk1" );
                sql.append( "       AND cm.buttonstyles_pk1 = bs.pk1 (+)" );
                sql.append( "       AND cm.cartridge_pk1 = cr.pk1 (+)" );
                sql.append( "       AND cm.row_status = 0" );
                sql.append( "       AND cu.row_status = 0" );
                sql.append( "       AND cu.child_crsmain_pk1 IS NULL" );
                sql.append( "       AND cu.role IN ( 'S', 'U' )" );
            }

            sql.append(" ORDER BY cm.course_name");

            _userId.assertIsSet();
            PreparedStatement stmt = con.prepareStatement(sql.toString());
            Bb5Util.setId(stmt, 1, _userId);

            return stmt;
        }
    }

    /**
     * Every active course the user has an active membership in, course columns only, ordered by
     * course name.
     */
    public class LoadByUserIdQuery extends UnmarshallSelectQuery
    {
        Id _userId = null;

        public LoadByUserIdQuery(Id userId)
        {
            _userId = userId;
        }

        @Override
        protected DbUnmarshaller createUnmarshaller()
        {
            DbBbObjectMapUnmarshaller um =
                new DbBbObjectMapUnmarshaller( CourseDbMap.MAP, "cm" );
            return um;
        }

        @Override
        protected Statement prepareStatement(Connection con)
        throws KeyNotFoundException, SQLException
        {
            StringBuffer sql = new StringBuffer();

            sql.append("SELECT " + CourseDbMap.MAP.getSelectColumnListSql( "cm" ) );
            sql.append(" FROM " + CourseDbMap.MAP.getTableName() + " cm," );
            sql.append("      " + CourseMembershipDbMap.MAP.getTableName() + " cu" );
            sql.append(" WHERE cu.users_pk1 = ?" );
            sql.append("       AND cu.crsmain_pk1 = cm.pk1" );
            sql.append("       AND cm.row_status = 0" );
            sql.append("       AND cu.row_status = 0" );
            sql.append(" ORDER BY cm.course_name");

            _userId.assertIsSet();
            PreparedStatement stmt = con.prepareStatement(sql.toString());
            Bb5Util.setId(stmt, 1, _userId);

            return stmt;
        }
    }

    /**
     * Courses for a user at one service level, limited to the listed roles. The membership must be
     * active, have available_ind 'Y', and have a null child_crsmain_pk1.
     */
    public class LoadByServiceLevelAndRoles extends UnmarshallSelectQuery
    {
        Id _userId = null;
        Course.ServiceLevel _serviceLevel = null;
        List<CourseMembership.Role> _roles = null;

        public LoadByServiceLevelAndRoles(Id userId, Course.ServiceLevel serviceLevel,
                List<CourseMembership.Role> roles)
        {
            _userId = userId;
            _serviceLevel = serviceLevel;
            _roles = roles;
        }

        protected DbUnmarshaller createUnmarshaller()
        {
            DbBbObjectMapUnmarshaller um =
                new DbBbObjectMapUnmarshaller( CourseDbMap.MAP, "cm" );

            return um;
        }

        protected Statement prepareStatement(Connection con)
        throws KeyNotFoundException, SQLException
        {
            StringBuffer sql = new StringBuffer();

            sql.append("SELECT " + CourseDbMap.MAP.getSelectColumnListSql( "cm" ) );
            sql.append(" FROM " + CourseDbMap.MAP.getTableName() + " cm," );
            sql.append("      " + CourseMembershipDbMap.MAP.getTableName() + " cu" );
            sql.append(" WHERE cu.users_pk1 = ?" );
            sql.append("       AND cu.crsmain_pk1 = cm.pk1" );
            sql.append("       AND cm.row_status = 0" );

            // service level
            sql.append("       AND cm.service_level = ?" );

            // roles
            sql.append("       AND cu.child_crsmain_pk1 IS NULL" );
            sql.append("       AND cu.row_status = 0" );
            sql.append("       AND cu.available_ind = 'Y'" );
            sql.append("       AND cu.role IN (" );
            // Writes one "?," for each role, then drops the trailing comma. For example, two roles
            // give "IN (?,?)".
            Iterator<CourseMembership.Role> rIter = _roles.iterator();
            while (rIter.hasNext())
            {
                rIter.next();
                sql.append( "?," );
            }

            sql.deleteCharAt(sql.length()-1);
            sql.append(")");

            sql.append(" ORDER BY cm.course_name");

            _userId.assertIsSet();
            PreparedStatement stmt = con.prepareStatement(sql.toString());
            // Bind order follows the SQL: 1 is the user id, 2 is the service level, and 3 onward
            // are the roles in list order, so two roles use positions 3 and 4.
            int index = 1;
            Bb5Util.setId(stmt, index++, _userId);

            // The service level and each role are turned into their stored strings through the
            // same mappings the maps use for those columns.
            stmt.setString(index++, CourseDbMap.SERVICE_LEVEL_TYPE_MAPPING.enumToString(_serviceLevel) );

            for (CourseMembership.Role role : _roles)
            {
                stmt.setString(index++, CourseMembershipDbMap.COURSE_ROLE_MAPPING.enumToString(role) );
            }

            return stmt;
        }
    }

    /**
     * Courses for a user at one service level, with a caller-chosen ORDER BY made from course
     * attribute names.
     */
    public class LoadByUserIdAndSortColumnsQuery extends UnmarshallSelectQuery
    {
        Id _userId = null;
        List<String> _sortColumns = null;
        Course.ServiceLevel _serviceLevel = null;

        public LoadByUserIdAndSortColumnsQuery(Id userId, List<String> sortColumns, Course.ServiceLevel serviceLevel)
        {
            _userId = userId;
            _sortColumns = sortColumns;
            _serviceLevel = serviceLevel;
        }

        @Override
        protected DbUnmarshaller createUnmarshaller()
        {
            return new DbBbObjectMapUnmarshaller( CourseDbMap.MAP, "cm" );
        }

        @Override
        protected Statement prepareStatement(Connection con)
        throws KeyNotFoundException, SQLException
        {
            StringBuffer sql = new StringBuffer();

            sql.append("SELECT " + CourseDbMap.MAP.getSelectColumnListSql( "cm" ) );
            sql.append(" FROM " + CourseDbMap.MAP.getTableName() + " cm," );
            sql.append("      " + CourseMembershipDbMap.MAP.getTableName() + " cu" );
            sql.append(" WHERE cu.users_pk1 = ?" );
            sql.append("       AND cu.crsmain_pk1 = cm.pk1" );
            sql.append("       AND cm.row_status = 0" );
            sql.append("       AND cu.row_status = 0" );
            sql.append("       AND cm.service_level = ?" );
            // Attribute names become the columns of their mappings, so no caller text reaches the SQL.
            sql.append(" ORDER BY ");
            if (_sortColumns != null)
            {
                for (String sortColumn : _sortColumns)
                {
                    // Each name is looked up as a CourseDbMap attribute, and the first column of
                    // its mapping is used. For example, ["CourseId"] gives "ORDER BY cm.<first
                    // column of CourseId>, cm.course_name".
                    sql.append("cm." + CourseDbMap.MAP.getMapping(sortColumn).getColumns()[0] + ", ");
                }
            }
            // course_name always ends the list. That gives a final tiebreak and keeps the clause
            // valid when the list is null or empty.
            sql.append("cm.course_name");

            _userId.assertIsSet();
            PreparedStatement stmt = con.prepareStatement(sql.toString());
            Bb5Util.setId(stmt, 1, _userId);
            // Only two parameters are bound; the sort columns are written into the SQL text, not
            // bound.
            stmt.setString(2, CourseDbMap.SERVICE_LEVEL_TYPE_MAPPING.enumToString(_serviceLevel) );

            return stmt;
        }
    }

    /**
     * Heavy form of LoadByUserIdQuery: an inner join to memberships plus outer joins to button
     * style and cartridge, ordered by course name.
     */
    public class HeavyLoadByUserIdQuery extends UnmarshallSelectQuery
    {
        Id _userId = null;

        public HeavyLoadByUserIdQuery(Id userId)
        {
            _userId = userId;
        }

        protected DbUnmarshaller createUnmarshaller()
        {
            DbBbObjectMapUnmarshaller um =
                new DbBbObjectMapUnmarshaller( CourseDbMap.MAP, "cm" );
            um.addNestedMapping("ButtonStyle", ButtonStyleDbMap.MAP, "bs");
            um.addNestedMapping("Cartridge", CartridgeDbMap.MAP, "cr");
            return um;
        }

        protected Statement prepareStatement(Connection con)
        throws KeyNotFoundException, SQLException
        {
            StringBuffer sql = new StringBuffer();

            sql.append("SELECT " + CourseDbMap.MAP.getSelectColumnListSql( "cm" ) + ",");
            sql.append("       " + ButtonStyleDbMap.MAP.getSelectColumnListSql( "bs" ) + ",");
            sql.append("       " + CartridgeDbMap.MAP.getSelectColumnListSql( "cr" ));
            if ( !getBbDatabase().isOracle() )
            {
                sql.append( " FROM " + CourseDbMap.MAP.getTableName() + " cm" );
                sql.append( "      JOIN " + CourseMembershipDbMap.MAP.getTableName() + " cu ON cm.pk1 = cu.crsmain_pk1" );
                sql.append( "      LEFT JOIN " + ButtonStyleDbMap.MAP.getTableName() + " bs ON cm.buttonstyles_pk1 = bs.pk1" );
                sql.append( "      LEFT JOIN " + CartridgeDbMap.MAP.getTableName() + " cr ON cm.cartridge_pk1 = cr.pk1" );
                sql.append( " WHERE cu.users_pk1 = ?" );
                sql.append( "       AND cm.row_status = 0" );
                sql.append( "       AND cu.row_status = 0" );
            }
            else
            {
                sql.append( " FROM " + CourseDbMap.MAP.getTableName() + " cm," );
                sql.append( "      " + CourseMembershipDbMap.MAP.getTableName() + " cu," );
                sql.append( "      " + ButtonStyleDbMap.MAP.getTableName() + " bs," );
                sql.append( "      " + CartridgeDbMap.MAP.getTableName() + " cr" );
                sql.append( " WHERE cu.users_pk1 = ?" );
                sql.append( "       AND cu.crsmain_pk1 = cm.pk1" );
                sql.append( "       AND cm.buttonstyles_pk1 = bs.pk1 (+)" );
                sql.append( "       AND cm.cartridge_pk1 = cr.pk1 (+)" );
                sql.append( "       AND cm.row_status = 0" );
                sql.append( "       AND cu.row_status = 0" );
            }

            sql.append(" ORDER BY cm.course_name");

            _userId.assertIsSet();
            PreparedStatement stmt = con.prepareStatement(sql.toString());
            Bb5Util.setId(stmt, 1, _userId);

            return stmt;
        }
    }

    /**
     * Heavy batch-uid query with outer joins to button style and cartridge; only rows with
     * row_status 0 match.
     */
    public class HeavyLoadByBatchUidQuery extends UnmarshallSelectQuery
    {
        String _batchUid = null;

        public HeavyLoadByBatchUidQuery(String batchUid)
        {
            _batchUid = batchUid;
        }

        protected DbUnmarshaller createUnmarshaller()
        {
            DbBbObjectMapUnmarshaller um =
                new DbBbObjectMapUnmarshaller( CourseDbMap.MAP, "cm" );
            um.addNestedMapping("ButtonStyle", ButtonStyleDbMap.MAP, "bs");
            um.addNestedMapping("Cartridge", CartridgeDbMap.MAP, "cr");
            return um;
        }

        protected Statement prepareStatement(Connection con)
         throws SQLException
        {
            StringBuffer sql = new StringBuffer();

            sql.append("SELECT " + CourseDbMap.MAP.getSelectColumnListSql( "cm" ) + ",");
            sql.append("       " + ButtonStyleDbMap.MAP.getSelectColumnListSql( "bs" ) + ",");
            sql.append("       " + CartridgeDbMap.MAP.getSelectColumnListSql( "cr" ));
            if ( !getBbDatabase().isOracle() )
            {
                sql.append( " FROM " + CourseDbMap.MAP.getTableName() + " cm" );
                sql.append( "      LEFT JOIN " + ButtonStyleDbMap.MAP.getTableName() + " bs ON cm.buttonstyles_pk1 = bs.pk1" );
                sql.append( "      LEFT JOIN " + CartridgeDbMap.MAP.getTableName() + " cr ON cm.cartridge_pk1 = cr.pk1" );
                sql.append( " WHERE cm.batch_uid = ?" );
                sql.append( "       AND cm.row_status = 0" );
            }
            else
            {
                sql.append( " FROM " + CourseDbMap.MAP.getTableName() + " cm," );
                sql.append( "      " + ButtonStyleDbMap.MAP.getTableName() + " bs," );
                sql.append( "      " + CartridgeDbMap.MAP.getTableName() + " cr" );
                sql.append( " WHERE cm.batch_uid = ?" );
                sql.append( "       AND cm.row_status = 0" );
                sql.append( "       AND cm.buttonstyles_pk1 = bs.pk1 (+)" );
                sql.append( "       AND cm.cartridge_pk1 = cr.pk1 (+)" );
            }

            PreparedStatement stmt = con.prepareStatement(sql.toString());
            // The batch uid is bound through DbUtil.setNString, which is told whether the database
            // is Oracle.
            DbUtil.setNString(stmt, 1, _batchUid, _bbDatabase.isOracle());

            return stmt;
        }

    }

    /**
     * Joins courses to the data_source table and matches its batch uid, with no row_status
     * condition on either table.
     */
    public class LoadByDataSourceBatchUidQuery extends UnmarshallSelectQuery
    {
        String _dsBatchUid = null;

        public LoadByDataSourceBatchUidQuery(String dsBatchUid)
        {
            _dsBatchUid = dsBatchUid;
        }

        protected DbUnmarshaller createUnmarshaller()
        {
            DbBbObjectMapUnmarshaller um =
                new DbBbObjectMapUnmarshaller( CourseDbMap.MAP, "cm" );
            return um;
        }

        protected Statement prepareStatement(Connection con)
        throws SQLException
        {
            StringBuffer sql = new StringBuffer();

            sql.append("SELECT " + CourseDbMap.MAP.getSelectColumnListSql( "cm" ) );
            sql.append(" FROM " + CourseDbMap.MAP.getTableName() + " cm," );
            sql.append("      data_source ds" );
            sql.append(" WHERE cm.data_src_pk1 = ds.pk1" );
            sql.append("       AND ds.batch_uid = ?" );

            PreparedStatement stmt = con.prepareStatement(sql.toString());
            DbUtil.setNString(stmt, 1, _dsBatchUid, _bbDatabase.isOracle());

            return stmt;
        }
    }

    /**
     * Loads courses of one service level with their users joined through memberships of role 'P'.
     * It merges the one-row-per-user output into one Course per course id, with those users in its
     * Instructors attribute.
     */
    public class LoadCourseAndInstructorListByServiceLevelQuery extends SelectQuery
    {
        DbBbObjectMapUnmarshaller courseUnmarshaller = null;
        DbBbObjectMapUnmarshaller instructorUnmarshaller = null;
        Course.ServiceLevel sLevel = null;
        /**
         * Maps each course Id to the first Course object built for it, so later rows for the same
         * course add to that object.
         */
        Map<Id, Course> courseToInstructorMap = null;

        public LoadCourseAndInstructorListByServiceLevelQuery(Course.ServiceLevel sLevel)
        {
            this.sLevel = sLevel;
            this.courseToInstructorMap = new HashMap<Id, Course>();
        }

        @Override
        protected Statement prepareStatement(Connection con) throws SQLException
        {
            StringBuffer sqlColumns = new StringBuffer();
            sqlColumns.append(CourseDbMap.MAP.getSelectColumnListSql("cm"));
            sqlColumns.append(" , ");
            sqlColumns.append(UserDbMap.MAP.getSelectColumnListSql("u"));

            StringBuffer sql = new StringBuffer();
            sql.append(" SELECT " + sqlColumns.toString());
            sql.append(" FROM course_main cm ");
            // Both joins are LEFT JOINs, so a course with no matching membership still yields one
            // row, with its user columns empty.
            sql.append(" LEFT JOIN course_users cu ON (cu.crsmain_pk1 = cm.pk1 and cu.role = 'P') ");
            sql.append(" LEFT JOIN users u ON (u.pk1 = cu.users_pk1) ");
            sql.append(" WHERE cm.service_level = ?");
            sql.append(" ORDER BY cm.course_name ");

            // The service level is bound as "C" for COMMUNITY and as "F" for any other value.
            String strSvcLevel = "F";
            if (this.sLevel.compareTo(Course.ServiceLevel.COMMUNITY) == 0)
            {
                strSvcLevel = "C";
            }

            PreparedStatement stmt =con.prepareStatement(sql.toString());
            stmt.setString(1, strSvcLevel);

            return stmt;
        }

        @Override
        protected void processRow(ResultSet rst) throws SQLException, PersistenceException
        {
            // The unmarshallers are built on the first row because init needs the ResultSet; later
            // rows reuse them.
            if (null == this.courseUnmarshaller)
            {
                this.courseUnmarshaller =  new DbBbObjectMapUnmarshaller(CourseDbMap.MAP, "cm");
                this.courseUnmarshaller.init(this.getContainer(), rst);
            }
            if (null == this.instructorUnmarshaller)
            {
                this.instructorUnmarshaller = new DbBbObjectMapUnmarshaller(UserDbMap.MAP, "u");
                this.instructorUnmarshaller.init(this.getContainer(), rst);
            }

            Course course = (Course) this.courseUnmarshaller.unmarshall();
            User instructor = (User)this.instructorUnmarshaller.unmarshall();
            // Worked example: rows (C1,U1), (C1,U2), (C2, no user) give results [C1, C2], with
            // C1's Instructors holding U1 and U2.
            if (null != course)
            {
                // first row for this course: remember it and add it to the results
                if (!this.courseToInstructorMap.containsKey(course.getId()))
                {
                    this.courseToInstructorMap.put(course.getId(), course);
                    this.addResult(course);
                }
                else
                {
                    // reuse the course already collected for an earlier row
                    course = this.courseToInstructorMap.get(course.getId());
                }
                // When the user columns do not unmarshal to a User, the course is still kept and
                // nothing is added to its instructors.
                if (null != instructor)
                {
                    // This relies on the course's Instructors attribute already holding a List
                    // that accepts add.
                    List<User> instructors = (List<User>)course.getBbAttributes().getObject("Instructors");
                    instructors.add(instructor);
                }
            }
        }
    }

    /**
     * Chooses which LIKE condition LoadBySearchCritQuery adds: the lowered course id, the lowered
     * course name, or the lowered user_id of a joined 'P'-role user.
     */
    public static enum SearchCriteria
    {
        COURSE_ID, INSTRUCTOR, TITLE
    };

    /**
     * Chooses the creation-date cutoff LoadBySearchCritQuery adds: one day or one month back from
     * when the SQL is built.
     */
    public static enum FilterCriteria
    {
        CREATED_IN_LAST_MONTH, CREATED_IN_LAST_DAY
    }

    /**
     * Search query that returns courses of one service level with their 'P'-role users as
     * instructors. It can narrow by member user, by a LIKE match on course id, title or instructor
     * user_id, and by creation date. getSql and prepareStatement must add and bind the optional
     * conditions in the same order.
     */
    public class LoadBySearchCritQuery extends SelectQuery
    {
        private static final String COURSE_MAIN_ALIAS = "cm";
        private static final String USERS_ALIAS = "u";
        private static final String COURSE_USERS_ALIAS = "cu";

        private final FilteredDbObjectMap _courseMap;
        {
            // Only the listed course attributes are selected and unmarshalled, which keeps the row
            // narrow for search results.
            _courseMap = new FilteredDbObjectMap(
                CourseDbMap.MAP, new String[] {"id", "CourseId", "Title", "ServiceLevelType", "createdDate"});
        }

        private final FilteredDbObjectMap _userMap;
        {
            // Likewise only the id and name attributes of the joined user are selected.
            _userMap = new FilteredDbObjectMap(
                UserDbMap.MAP, new String[] { "id", "UserName", "GivenName", "MiddleName", "FamilyName" });
        }

        private DbBbObjectMapUnmarshaller _courseUnmarshaller;
        private DbBbObjectMapUnmarshaller _userUnmarshaller;

        /**
         * Maps each course Id to the first Course built for it, so that each course is added to
         * the results only once.
         */
        private Map<Id, Course> _courses = new HashMap<Id, Course>();
        /**
         * Set by getSql for TITLE and INSTRUCTOR; it decides whether the phrase is bound with
         * setNString or setString.
         */
        boolean bMultibyte = false;
        private Course.ServiceLevel _serviceLevel;
        private FilterCriteria _filterBy;
        private SearchCriteria _searchBy;
        private String _searchPhrase;
        private Id _userId;
        /**
         * Cutoff computed in getSql and bound in prepareStatement; it stays null when there is no
         * filter.
         */
        private java.sql.Date _filterDate;

        public LoadBySearchCritQuery( Course.ServiceLevel serviceLevel, SearchCriteria searchBy,
                                      FilterCriteria filterBy, String searchPhrase, Id userId )
        {
            _serviceLevel = serviceLevel;
            _filterBy = filterBy;
            _searchBy = searchBy;
            // The phrase is lowered once here so it can match the lower(...) and lower_course_id
            // comparisons built later.
            _searchPhrase = LocalizationUtil.toLowerCase(searchPhrase);
            _userId = userId;
        }

        /**
         * Builds the SQL and, as a side effect, wraps _searchPhrase in % signs and sets bMultibyte
         * and _filterDate. Because of this each call rewraps the phrase, and prepareStatement
         * calls it once before binding.
         */
        private String getSql()
        {
            StringBuilder sql = new StringBuilder();

            sql.append( "SELECT " );
            sql.append( _courseMap.getSelectColumnListSql(COURSE_MAIN_ALIAS) );
            sql.append( ", " );
            sql.append( _userMap.getSelectColumnListSql(USERS_ALIAS) );
            sql.append( " FROM " );
            sql.append( _courseMap.getTableName() );
            sql.append( " " + COURSE_MAIN_ALIAS + " LEFT JOIN " );
            sql.append(CourseMembershipDbMap.MAP.getTableName() );
            sql.append(" " + COURSE_USERS_ALIAS + " ON cm.pk1 = cu.crsmain_pk1 AND cu.role = 'P'" );
            sql.append( " LEFT JOIN " );
            sql.append( _userMap.getTableName() );
            sql.append( " " + USERS_ALIAS + " ON u.pk1 = cu.users_pk1" );
            sql.append( " WHERE cm.service_level = ?");

            // With a set user id, only courses where that user has a membership of role 'P', 'T'
            // or 'B' are kept, and only rows with row_status 0.
            if (_userId != null && ! _userId.equals(Id.UNSET_ID))
            {
                sql.append(" AND cm.pk1 IN ( SELECT crsmain_pk1 FROM ");
                sql.append(CourseMembershipDbMap.MAP.getTableName());
                sql.append(" WHERE users_pk1 = ? AND role in ('P', 'T', 'B') )");
                sql.append(" AND cm.row_status = 0 ");
            }

            if (_searchBy != null)
            {
                switch (_searchBy)
                {
                    case COURSE_ID:
                        sql.append(" AND " + COURSE_MAIN_ALIAS + ".lower_course_id LIKE ?");
                        // COURSE_ID lowers the phrase again with String.toLowerCase and wraps it.
                        // For example, "Bio" becomes "%bio%", which finds "MBIO201".
                        _searchPhrase = "%" + _searchPhrase.toLowerCase() + "%" ;
                        break;
                    case TITLE:
                        // TITLE and INSTRUCTOR compare through lower() in the SQL, so the phrase
                        // lowered in the constructor is only wrapped in % signs.
                        bMultibyte = true;
                        sql.append(" AND lower(" + COURSE_MAIN_ALIAS + ".course_name) LIKE ?");
                        _searchPhrase = "%" + _searchPhrase + "%" ;
                        break;
                    case INSTRUCTOR:
                        bMultibyte = true;
                        sql.append(" AND lower(" + USERS_ALIAS + ".user_id) LIKE ?");
                        _searchPhrase = "%" + _searchPhrase + "%" ;
                        break;
                }
            }

            if (_filterBy != null)
            {
                switch (_filterBy)
                {
                    case CREATED_IN_LAST_DAY:
                        // The cutoff is taken from the current time when the SQL is built. Run at
                        // noon, CREATED_IN_LAST_DAY keeps courses whose dtcreated is at or after
                        // noon of the day before.
                        Calendar cal = Calendar.getInstance();
                        // one day ago
                        cal.add(Calendar.DAY_OF_MONTH, -1);
                        _filterDate = new java.sql.Date(cal.getTime().getTime());
                        sql.append(" AND cm.dtcreated >= ?");
                        break;
                    case CREATED_IN_LAST_MONTH:
                        cal = Calendar.getInstance();
                        // one month ago
                        cal.add(Calendar.MONTH, -1);
                        _filterDate = new java.sql.Date(cal.getTime().getTime());
                        sql.append(" AND cm.dtcreated >= ?");
                        break;
                }

            }

            // Results are ordered by course_id, not by course name as in the other listing
            // queries.
            sql.append(" ORDER BY course_id");

            return sql.toString();
        }

        @Override
        protected Statement prepareStatement(Connection con)
         throws SQLException
        {
            // getSql runs before any binding, so the phrase, bMultibyte and _filterDate are ready
            // when the values below are set.
            PreparedStatement stmt = con.prepareStatement(getSql());
            int position = 1;

            // Same service-level encoding as the instructor-list query: "C" for COMMUNITY, "F" for
            // anything else.
            String strSvcLevel = "F";
            if (this._serviceLevel.compareTo(Course.ServiceLevel.COMMUNITY) == 0)
            {
                strSvcLevel = "C";
            }
            stmt.setString(position++, strSvcLevel);

            // must match the user clause added in getSql()
            if (this._userId != null && ! this._userId.equals(Id.UNSET_ID))
            {
                Bb5Util.setId( stmt, position++, this._userId );
            }

            if (this._searchBy != null)
            {
                switch (this._searchBy)
                {
                    case COURSE_ID:
                    case INSTRUCTOR:
                    case TITLE:
                        // TITLE and INSTRUCTOR bind through setNString with the Oracle flag;
                        // COURSE_ID binds as a plain string.
                        if(bMultibyte)
                        {
                            DbUtil.setNString(stmt, position++, this._searchPhrase, _bbDatabase.isOracle());
                        }
                        else
                        {
                            DbUtil.setString(stmt, position++, this._searchPhrase);
                        }
                        break;
                }
            }

            if (this._filterBy != null)
            {
                switch (this._filterBy)
                {
                    case CREATED_IN_LAST_DAY:
                    case CREATED_IN_LAST_MONTH:
                        // Both filters share one placeholder, filled with the cutoff computed in
                        // getSql.
                        stmt.setDate(position++, _filterDate);
                        break;
                }
            }

            return stmt;
        }

        @Override
        protected void processRow(ResultSet rst) throws SQLException, PersistenceException
        {
            // The unmarshallers are created on the first row from the filtered maps and aliases,
            // because init needs the ResultSet.
            if(_courseUnmarshaller == null)
            {
                _courseUnmarshaller = new DbBbObjectMapUnmarshaller(_courseMap, COURSE_MAIN_ALIAS );
                _courseUnmarshaller.init(getContainer(), rst);
            }

            if(_userUnmarshaller == null)
            {
                _userUnmarshaller = new DbBbObjectMapUnmarshaller(_userMap, USERS_ALIAS);
                _userUnmarshaller.init(getContainer(), rst);
            }

            try
            {
                Course course = (Course)_courseUnmarshaller.unmarshall();
                User user = (User)_userUnmarshaller.unmarshall();

                // A course already seen is replaced by its stored object, so every user row for
                // that course lands in one Instructors list.
                Id courseId = course.getId();
                if (_courses.containsKey(courseId))
                {
                    course = _courses.get(courseId);
                }
                else
                {
                    _courses.put(courseId, course);
                    addResult(course);
                }

                if (user != null)
                {
                    @SuppressWarnings("unchecked")
                    List<User> instructors = (List<User>)course.getBbAttributes().getObject("Instructors");
                    instructors.add(user);
                }
            }
            catch( PersistenceException e )
            {
                // The failure is printed to standard error and then rethrown unchanged, so the
                // query still fails.
                e.printStackTrace( System.err );
                throw e;
            }
        }
    }

    /**
     * Active courses joined to an active course_registry entry whose key is 'is_template' and
     * whose value is 'Y'; no parameters are bound.
     */
    public class LoadTemplatesQuery extends UnmarshallSelectQuery
    {
        @Override
        protected DbUnmarshaller createUnmarshaller()
        {
            DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller( CourseDbMap.MAP, "cm" );
            return um;
        }

        @Override
        protected Statement prepareStatement(Connection con) throws SQLException
        {
            StringBuffer sql = new StringBuffer();
            sql.append("SELECT " + CourseDbMap.MAP.getSelectColumnListSql( "cm" ));
            sql.append( " FROM " + CourseDbMap.MAP.getTableName() + " cm," );
            sql.append( "      course_registry cr");
            sql.append( " WHERE cm.pk1 = cr.crsmain_pk1");
            sql.append( " AND cm.ROW_STATUS = 0");
            sql.append( " AND cr.ROW_STATUS = 0");
            sql.append( " AND cr.registry_key = 'is_template'");
            sql.append( " AND cr.registry_value = 'Y'");

            PreparedStatement stmt = con.prepareStatement(sql.toString());

            return stmt;
        }
    }

    /**
     * Active courses linked to one course category through active gateway_course_categories rows,
     * limited to those whose dates pass is_date_in_range at query time, ordered by course name.
     */
    public class LoadByCourseCategoryIdQuery extends UnmarshallSelectQuery {
        Id _id = null;

        public LoadByCourseCategoryIdQuery(Id id)
        {
            _id = id;
        }

        protected DbUnmarshaller createUnmarshaller()
        {
            DbBbObjectMapUnmarshaller um =
                new DbBbObjectMapUnmarshaller( CourseDbMap.MAP, "cm" );
            return um;
        }

        protected Statement prepareStatement(Connection con)
        throws KeyNotFoundException, SQLException
        {
            StringBuffer sql = new StringBuffer();

            sql.append( "SELECT " + CourseDbMap.MAP.getSelectColumnListSql( "cm" ) );
            sql.append( " FROM " + CourseDbMap.MAP.getTableName() + " cm," );
            sql.append( "          gateway_course_categories gcc" );
            sql.append( " WHERE cm.pk1 = gcc.crsmain_pk1" );
            sql.append( "       AND gcc.gatewaycat_pk1 = ?" );
            sql.append( "       AND cm.row_status = 0" );
            sql.append( "       AND gcc.row_status = 0" );
            // The date check calls the same database function in each dialect. Oracle calls it
            // unqualified with sysdate, and SQL Server calls it through the dbo schema with
            // getdate().
            if ( _bbDatabase.isOracle() )
            {
                sql.append(" AND is_date_in_range( cm.start_date, cm.end_date, sysdate ) = 'Y' ");
            }
            else if ( _bbDatabase.isSqlServer() )
            {
                sql.append(" AND dbo.is_date_in_range( cm.start_date, cm.end_date, getdate() ) = 'Y' ");
            }
            else
            {
                // PostgreSQL: no schema prefix, and the current time is LOCALTIMESTAMP.
                sql.append(" AND is_date_in_range( cm.start_date, cm.end_date, LOCALTIMESTAMP ) = 'Y' ");
            }
            sql.append( " ORDER BY cm.course_name" );

            // The category Id is checked before the statement is prepared and is then bound as the
            // only parameter.
            _id.assertIsSet();
            PreparedStatement stmt = con.prepareStatement(sql.toString());
            Bb5Util.setId(stmt, 1, _id);

            return stmt;
        }
    }

    /**
     * Same as the course-category query, but links through community_course_categories and its
     * commcat_pk1 column.
     */
    public class LoadByOrgCategoryIdQuery extends UnmarshallSelectQuery {
        Id _id = null;

        public LoadByOrgCategoryIdQuery(Id id)
        {
            _id = id;
        }

        protected DbUnmarshaller createUnmarshaller()
        {
            DbBbObjectMapUnmarshaller um =
                new DbBbObjectMapUnmarshaller( CourseDbMap.MAP, "cm" );
            return um;
        }

        protected Statement prepareStatement(Connection con)
         throws KeyNotFoundException, SQLException
        {
            StringBuffer sql = new StringBuffer();

            sql.append( "SELECT " + CourseDbMap.MAP.getSelectColumnListSql( "cm" ) );
            sql.append( " FROM " + CourseDbMap.MAP.getTableName() + " cm," );
            sql.append( "          community_course_categories ccc" );
            sql.append( " WHERE cm.pk1 = ccc.crsmain_pk1" );
            sql.append( "       AND ccc.commcat_pk1 = ?" );
            sql.append( "       AND cm.row_status = 0 " );
            sql.append( "       AND ccc.row_status = 0" );
            // As in the course-category query, only the function's schema prefix and current-time
            // expression change by database.
            if ( _bbDatabase.isOracle() )
            {
                sql.append(" AND is_date_in_range( cm.start_date, cm.end_date, sysdate ) = 'Y' ");
            }
            else if ( _bbDatabase.isSqlServer() )
            {
                sql.append(" AND dbo.is_date_in_range( cm.start_date, cm.end_date, getdate() ) = 'Y' ");
            }
            else
            {
                // PostgreSQL: no schema prefix, and the current time is LOCALTIMESTAMP.
                sql.append(" AND is_date_in_range( cm.start_date, cm.end_date, LOCALTIMESTAMP ) = 'Y' ");
            }
            sql.append( " ORDER BY cm.course_name" );

            _id.assertIsSet();
            PreparedStatement stmt = con.prepareStatement(sql.toString());
            Bb5Util.setId(stmt, 1, _id);

            return stmt;
        }
    }
}

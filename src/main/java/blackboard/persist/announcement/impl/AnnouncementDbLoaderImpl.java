/*
 * Loads announcements from the announcements table in three ways: property-based SimpleSelectQuery
 * calls on AnnouncementDbMap.MAP, inner query classes that write their own SQL, and an externally
 * defined select for the login page. Each short overload fills in defaults and delegates to the
 * fullest variant of its method. The defaults are a null Connection, -1 for numDaysBack and true
 * for showPerm. The fullest variant hands its query to loadObject or loadList from
 * NewBaseDbLoader. The availability queries share the start/end date condition built by
 * LoadAvailableQuery, and every hand-written query binds its parameters in the order their
 * placeholders appear in the SQL. The count query and the login query run outside loadList, so
 * init must be called with the database and container before executeQuery.
 */
package blackboard.persist.announcement.impl;

import blackboard.base.BbList;
import blackboard.data.announcement.Announcement;
import blackboard.data.announcement.ExtendedAnnouncement;
import blackboard.db.ConnectionNotAvailableException;
import blackboard.db.DbUtil;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.announcement.AnnouncementDbLoader;
import blackboard.persist.course.impl.CourseDbMap;
import blackboard.persist.course.impl.CourseMembershipDbMap;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.persist.impl.external.ExternalSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.FilteredDbObjectMap;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Implementation of the AnnouncementDbLoader interface.
 */
public class AnnouncementDbLoaderImpl extends NewBaseDbLoader<Announcement> implements AnnouncementDbLoader {
    /**
     * Key under which ExternalQueryFactory looks up the select that getSystemLoginAnnouncements
     * runs.
     */
    private static String GET_SYSTEM_LOGIN_ANNOUNCEMENTS = "announcement/announcement/announcement.load_system_announcements_on_login_page";
    static ArrayList<ExtendedAnnouncement> EMPTY_EXTENDED_ANNOUNCEMENT = new ArrayList<ExtendedAnnouncement>();

    /**
     * Default Constructor for  AnnouncementDbLoaderImpl.
     */
    public AnnouncementDbLoaderImpl() {
        super();
    }

    /**
     * {@inheritDoc}
     */
    public final Announcement loadById(Id id) throws KeyNotFoundException, PersistenceException {
        // Delegates with a null Connection; every overload here without a Connection parameter
        // does the same.
        return loadById(id, (Connection) null);
    }

    /**
     * {@inheritDoc}
     */
    public final Announcement loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException {
        SimpleSelectQuery query = new SimpleSelectQuery(AnnouncementDbMap.MAP);
        // "id" is the property AnnouncementDbMap binds to the pk1 column, so this matches on the
        // primary key.
        query.addWhere("id", id);
        return (Announcement) super.loadObject(query, con);
    }

    /**
     * {@inheritDoc}
     */
    public final BbList<Announcement> loadByType(Announcement.Type type) throws KeyNotFoundException,
            PersistenceException {
        return loadByType(type, (Connection) null);
    }

    /**
     * {@inheritDoc}
     */
    public final BbList<Announcement> loadByType(Announcement.Type type, Connection con)
            throws KeyNotFoundException, PersistenceException {
        SimpleSelectQuery query = new SimpleSelectQuery(AnnouncementDbMap.MAP);
        query.addWhere("Type", type);
        // The sort keys are AnnouncementDbMap property names, not column names: the permanent flag
        // first, then position, then title.
        query.addOrderBy("IsPermanent");
        query.addOrderBy("OrderNum");
        query.addOrderBy("Title");
        return super.loadList(query, con);
    }

    /**
     * {@inheritDoc}
     */
    public final BbList<Announcement> loadAvailableByType(Announcement.Type type, boolean showPerm)
            throws KeyNotFoundException, PersistenceException {
        // A numDaysBack of -1 leaves getDateQuery's day-window filter empty, so only the start/end
        // availability test applies.
        return loadAvailableByType(type, -1, showPerm, (Connection) null);
    }

    /**
     * {@inheritDoc}
     */
    public final BbList<Announcement> loadAvailableByType(Announcement.Type type) throws KeyNotFoundException,
            PersistenceException {
        return loadAvailableByType(type, -1, true, (Connection) null);
    }

    /**
     * {@inheritDoc}
     */
    public final BbList<Announcement> loadAvailableByType(Announcement.Type type, Connection con)
            throws KeyNotFoundException, PersistenceException {
        return loadAvailableByType(type, -1, true, con);
    }

    /**
     * {@inheritDoc}
     */
    public final BbList<Announcement> loadAvailableByType(Announcement.Type type, int numDaysBack)
            throws KeyNotFoundException, PersistenceException {
        return loadAvailableByType(type, numDaysBack, true, (Connection) null);
    }

    /**
     * {@inheritDoc}
     */
    public final BbList<Announcement> loadAvailableByType(Announcement.Type type, int numDaysBack,
            boolean showPerm, Connection con) throws KeyNotFoundException, PersistenceException {
        // The query is built for the type passed in.
        LoadAvailableByTypeQuery query = new LoadAvailableByTypeQuery(type, numDaysBack,
                showPerm);
        // The query object carries the type, day window and permanent flag; its SQL is assembled
        // in LoadAvailableByTypeQuery.prepareStatement.
        return super.loadList(query, con);
    }

    /**
     * {@inheritDoc}
     */
    public final BbList<Announcement> loadByCourseId(Id courseId) throws KeyNotFoundException, PersistenceException {
        return loadByCourseId(courseId, (Connection) null);
    }

    /**
     * {@inheritDoc}
     */
    public final BbList<Announcement> loadByCourseId(Id courseId, Connection con) throws KeyNotFoundException,
            PersistenceException {
        SimpleSelectQuery query = new SimpleSelectQuery(AnnouncementDbMap.MAP);
        // Filters on the course key only, with no date conditions, so announcements outside their
        // start/end window are returned as well.
        query.addWhere("CourseId", courseId);
        query.addOrderBy("IsPermanent");
        query.addOrderBy("OrderNum");
        query.addOrderBy("Title");
        return super.loadList(query, con);
    }

    /**
     * {@inheritDoc}
     */
    public final BbList<Announcement> loadAvailableByUserId(Id userId) throws KeyNotFoundException,
            PersistenceException {
        return loadAvailableByUserId(userId, -1, (Connection) null);
    }

    /**
     * {@inheritDoc}
     */
    public final BbList<Announcement> loadAvailableByUserId(Id userId, Connection con) throws KeyNotFoundException,
            PersistenceException {
        return loadAvailableByUserId(userId, -1, con);
    }

    /**
     * {@inheritDoc}
     */
    public final BbList<Announcement> loadAvailableByUserId(Id userId, int numDaysBack)
            throws KeyNotFoundException, PersistenceException {
        return loadAvailableByUserId(userId, numDaysBack, (Connection) null);
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    public final BbList<Announcement> loadAvailableByUserId(Id userId, int numDaysBack, Connection con)
            throws KeyNotFoundException, PersistenceException {
        // System announcements are loaded first, with permanent ones included and the same day
        // window as the course part.
        BbList<Announcement> announcements = loadAvailableByType(Announcement.Type.SYSTEM, numDaysBack, true, con);

        // Course announcements are limited to courses where the user has an available membership
        // with row_status 0 in an available course.
        LoadAvailableByUserIdQuery query = new LoadAvailableByUserIdQuery(userId, numDaysBack);
        List<Announcement> cAnnouncements = super.loadList(query, con);
        // The course rows are appended to the list returned by the system query, so each part
        // keeps its own ordering. For numDaysBack 7, both parts are limited to start dates in the
        // last 7 days.
        announcements.addAll(cAnnouncements);
        return announcements;
    }

    /**
     * {@inheritDoc}
     */
    public final BbList<Announcement> loadAvailableByCourseIdAndUserId(Id courseId, Id userId, int numDaysBack,
            boolean showPerm) throws KeyNotFoundException, PersistenceException {
        return loadAvailableByCourseIdAndUserId(courseId, userId, numDaysBack, showPerm, (Connection) null);
    }

    /**
     * {@inheritDoc}
     */
    public Integer loadModifiedSinceCountByUserIdByCourseId(Id userId, Calendar time, Id courseId)
            throws PersistenceException {
        // A one-element list makes the count query emit "a.crsmain_pk1 = ?" rather than an IN
        // list.
        List<Id> pkList = new ArrayList<Id>();
        pkList.add(courseId);
        return loadModifiedSinceCountByUserIdByCourseIds(userId, time, pkList);
    }

    /**
     * {@inheritDoc}
     */
    public Integer loadModifiedSinceCountByUserIdByCourseIds(Id userId, Calendar time, List<Id> courseIdList)
            throws PersistenceException {
        LoadModifiedSinceCountByUserQuery query = new LoadModifiedSinceCountByUserQuery(userId, time, courseIdList);
        // This query runs directly rather than through loadList, so init must come first; it
        // supplies the database that prepareStatement checks for Oracle.
        query.init(this._bbDatabase, this._pm.getContainer());
        try {
            // A null connection is passed to executeQuery; both checked failures are rewrapped so
            // callers only see PersistenceException.
            query.executeQuery(null);
        } catch (SQLException sqe) {
            throw new PersistenceException(sqe);
        } catch (ConnectionNotAvailableException cna) {
            throw new PersistenceException(cna);
        }
        // Reads back the Integer that processRow stored from the single count(pk1) row.
        Integer count = (Integer) query.getResult();
        return count;
    }

    /**
     * {@inheritDoc}
     */
    public final BbList<Announcement> loadAvailableByCourseIdAndUserId(Id courseId, Id userId, int numDaysBack,
            boolean showPerm, Connection con) throws KeyNotFoundException, PersistenceException {
        LoadAvailableByCourseIdAndUserIdQuery query = new LoadAvailableByCourseIdAndUserIdQuery(courseId,
                userId, numDaysBack, showPerm);
        // Unlike the user-wide load, system announcements are not added here; only rows of the
        // given course are returned.
        BbList<Announcement> cAnnouncements = super.loadList(query, con);
        return cAnnouncements;
    }

    /**
     * {@inheritDoc}
     */
    public List<Announcement> loadModifiedSinceByUserIdByCourseIds(Id userId, Calendar time, List<Id> courseIdList)
            throws PersistenceException {

        LoadModifiedSinceByUserQuery query = new LoadModifiedSinceByUserQuery(userId, time, courseIdList);
        // Passes a null connection straight to loadList; the query selects only the columns of its
        // filtered field list.
        return super.loadList(query, null);
    }

    /**
     * {@inheritDoc}
     */
    public List<Announcement> loadModifiedSinceByUserId(Id userId, Calendar time) throws PersistenceException {

        // With no course list, course announcements are limited to the user's enrolments through a
        // course_users subquery.
        LoadModifiedSinceByUserQuery query = new LoadModifiedSinceByUserQuery(userId, time);
        return super.loadList(query, null);
    }

    /**
     * Class LoadModifiedSinceCountByUserQuery
     *
     */
    public class LoadModifiedSinceCountByUserQuery extends SelectQuery {
        /**
         * Bound only to the course_users subquery, and only when no course list is given.
         */
        Id _userId;

        /**
         * Exclusive lower bound for start_date, always bound to the first placeholder.
         */
        Calendar _time;

        /**
         * Null or empty selects the enrolment subquery; otherwise the listed courses are matched
         * directly.
         */
        List<Id> _coursePks = null;

        /**
         * Constructs a new LoadModifiedSinceCountByUserQuery.
         */
        public LoadModifiedSinceCountByUserQuery(Id userId, Calendar time) {
            this._userId = userId;
            this._time = time;
        }

        /**
         * Constructs a new LoadModifiedSinceCountByUserQuery.
         */
        public LoadModifiedSinceCountByUserQuery(Id userId, Calendar time, List<Id> coursePks) {
            this._userId = userId;
            this._time = time;
            this._coursePks = coursePks;
        }

        /**
         *
         * {@inheritDoc}
         */
        @Override
        protected void processRow(ResultSet rst) throws SQLException {
            // count(pk1) gives one row whose first column is the number of matching announcements.
            this.addResult(Integer.valueOf(rst.getInt(1)));
        }

        /**
         *
         * {@inheritDoc}
         */
        @Override
        protected Statement prepareStatement(Connection con) throws SQLException {

            StringBuffer sql = new StringBuffer();
            // Counts announcements that started after _time and before now, either in the chosen
            // courses or of the system type 'S', which counts regardless of course.
            sql.append("select count(pk1) ").append(" from ").append("announcements").append(" a \n");
            sql.append(" where a.start_date > ? and \n");
            // Oracle uses sysdate for the current time; any other database gets getDate().
            if (this._bbDatabase.isOracle()) {
                sql.append(" a.start_date < sysdate and ( \n");
            } else {
                sql.append(" a.start_date < getDate() and ( \n");
            }
            // The parenthesis opened above groups the course condition with the 'S' test appended
            // after this branch, so the time window applies to both.
            if (this._coursePks == null || this._coursePks.isEmpty()) {
                sql.append(" a.crsmain_pk1 in ( select crsmain_pk1 from course_users where users_pk1 = ? ) \n");
            } else {
                int numPks = this._coursePks.size();
                // A single course uses equality; for three courses the loop below emits "in (
                // ?,?,?  )".
                if (numPks == 1) {
                    sql.append(" a.crsmain_pk1 = ? ");
                } else {
                    sql.append(" a.crsmain_pk1 in ( ");
                    for (int i = 0; i < numPks; i++) {
                        sql.append("?");
                        if (i < numPks - 1) {
                            sql.append(",");
                        }
                    }
                    sql.append("  ) \n");
                }
            }
            sql.append(" or announcement_type = 'S' )\n");

            // Placeholders are bound in SQL order: _time at 1, then either the user id at 2 or the
            // course ids from 2 onward, so three courses take indexes 2, 3 and 4.
            int bindCount = 1;
            PreparedStatement stmt = con.prepareStatement(sql.toString());
            DbUtil.setCalendar(stmt, bindCount, this._time);
            bindCount++;
            if (this._coursePks == null || this._coursePks.isEmpty()) {
                Bb5Util.setId(stmt, bindCount, this._userId);
                bindCount++;
            }
            // For an empty but non-null list, the user id was bound above and this loop binds
            // nothing, which matches the subquery SQL.
            if (this._coursePks != null) {
                for (Id crsPk : this._coursePks) {
                    Bb5Util.setId(stmt, bindCount, crsPk);
                    bindCount++;
                }
            }
            return stmt;
        }
    }

    /**
     * Class LoadModifiedSinceByUserQuery
     *
     *
     */
    public class LoadModifiedSinceByUserQuery extends UnmarshallSelectQuery {

        Id _userId = null;

        List<Id> _courseIds = null;

        Calendar _time = null;

        /**
         * Filtered view of the announcement map, built in both constructors from _fields.
         */
        DbObjectMap _map = null;

        /**
         * Only these five properties are selected, and the same filtered map drives both the
         * SELECT list and the unmarshaller.
         */
        final String[] _fields = { "id", "Title", "CourseId", "Type",
                "RestrictionStartDate" };

        /**
         * Constructs a new LoadModifiedSinceByUserQuery.
         */
        public LoadModifiedSinceByUserQuery(Id userId, Calendar time) {
            _userId = userId;
            _time = time;
            _map = new FilteredDbObjectMap(AnnouncementDbMap.MAP, _fields);
        }

        /**
         * Constructs a new LoadModifiedSinceByUserQuery.
         */
        public LoadModifiedSinceByUserQuery(Id userId, Calendar time, List<Id> courseIds) {
            _userId = userId;
            _time = time;
            _courseIds = courseIds;
            _map = new FilteredDbObjectMap(AnnouncementDbMap.MAP, _fields);
        }

        /**
         *
         * {@inheritDoc}
         */
        @Override
        protected DbUnmarshaller createUnmarshaller() {
            // Alias "a" must match the alias used in the SELECT list and the FROM clause of
            // prepareStatement.
            return new DbBbObjectMapUnmarshaller(_map, "a");
        }

        /**
         * @see blackboard.persist.impl.SelectQuery#prepareStatement(java.sql.Connection)
         */
        @Override
        protected Statement prepareStatement(Connection con) throws SQLException {

            StringBuffer sql = new StringBuffer();
            sql.append("select ").append(_map.getSelectColumnListSql("a"));
            sql.append(" from ").append("announcements").append(" a \n");
            // Same logic as the count query with different grouping: started after _time, started
            // before now, and either a matching course or a system announcement.
            sql.append(" where a.start_date > ? and ( \n");
            if (_bbDatabase.isOracle()) {
                sql.append(" a.start_date < sysdate and \n");
            } else {
                sql.append(" a.start_date < getDate() and \n");
            }
            if (_courseIds == null || _courseIds.isEmpty()) {
                sql.append(" (a.crsmain_pk1 in ( select crsmain_pk1 from course_users where users_pk1 = ? ) \n");
            } else {
                int numPks = _courseIds.size();
                if (numPks == 1) {
                    sql.append(" (a.crsmain_pk1 = ? ");
                } else {
                    sql.append(" (a.crsmain_pk1 in ( ");
                    for (int i = 0; i < numPks; i++) {
                        sql.append("?");
                        if (i < numPks - 1) {
                            sql.append(",");
                        }
                    }
                    sql.append("  ) \n");
                }
            }
            sql.append(" or announcement_type = 'S' ))\n");

            // Binding mirrors the count query: _time at 1, then the user id or the course ids from
            // 2.
            int bindCount = 1;
            PreparedStatement stmt = con.prepareStatement(sql.toString());
            DbUtil.setCalendar(stmt, bindCount, _time);
            bindCount++;
            if (_courseIds == null || _courseIds.isEmpty()) {
                Bb5Util.setId(stmt, bindCount, _userId);
                bindCount++;
            }
            if (_courseIds != null) {
                for (Id crsPk : _courseIds) {
                    Bb5Util.setId(stmt, bindCount, crsPk);
                    bindCount++;
                }
            }
            return stmt;
        }
    }

    /**
     *
     * Class LoadAvailableQuery
     *
     */
    public abstract class LoadAvailableQuery extends UnmarshallSelectQuery {
        /**
         * Any negative value, including this default, adds no day window; subclasses overwrite it
         * from their constructors.
         */
        int _numDaysBack = -1;

        /**
         *
         * {@inheritDoc}
         */
        @Override
        protected DbUnmarshaller createUnmarshaller() {
            // Uses the full announcement map under alias "a", the alias every subclass gives the
            // announcements table.
            DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(AnnouncementDbMap.MAP, "a");
            return um;
        }

        /**
         * Used by the sub-classes, generates the availability condition on start and end dates,
         * limited to today when _numDaysBack is 0 or to the last _numDaysBack days when it is positive.
         * @return the SQL condition
         */
        protected String getDateQuery() {
            // rightNow is sysdate on Oracle and getdate() otherwise; dateFilter stays empty unless
            // _numDaysBack is 0 or positive.
            String rightNow = getBbDatabase().isOracle() ? "sysdate" : "getdate()";
            String dateFilter = "";
            if (_numDaysBack == 0) {
                dateFilter = (getBbDatabase().isOracle()) ? RANGE_ORACLE_TODAY : RANGE_SQL_SERVER_TODAY;
            }
            // A positive window adds one placeholder, and dateFilter is appended to both branches
            // below, so subclasses bind _numDaysBack twice. For 7 on Oracle, both branches require
            // start_date between sysdate - 7 and sysdate.
            if (_numDaysBack > 0) {
                dateFilter = (getBbDatabase().isOracle()) ? RANGE_ORACLE : RANGE_SQL_SERVER;
            }
            StringBuffer sql = new StringBuffer();
            // An announcement without an end date is available once it has started; one with an
            // end date also needs the end date not yet passed.
            sql.append("   (      (a.end_date is null      ");
            sql.append(dateFilter);
            sql.append("           and (a.start_date < " + rightNow + ") )");
            sql.append("       or (a.end_date is not null   ");
            sql.append(dateFilter);
            sql.append("           and (a.end_date >= " + rightNow + ")  ");
            sql.append("           and (a.start_date < " + rightNow + ") )");
            sql.append("   )");
            return sql.toString();
        }

        /**
         * The today filters compare day parts only and take no parameter, so a window of 0 adds no
         * binding.
         */
        private final static String RANGE_ORACLE_TODAY = " and ( trunc( a.start_date ) = trunc( sysdate ) )";

        private final static String RANGE_SQL_SERVER_TODAY = " and ( datediff( dd, a.start_date, getdate() ) = 0 )";

        /**
         * Subtracting the bound number from sysdate or getdate() moves back that many days.
         */
        private final static String RANGE_ORACLE = " and ( a.start_date between ( sysdate - ? ) and sysdate )";

        private final static String RANGE_SQL_SERVER = " and ( a.start_date between ( getdate() - ? ) and getdate() )";
    }

    /**
     * Class LoadAvailableByUserIdQuery
     */
    public class LoadAvailableByUserIdQuery extends LoadAvailableQuery {
        Id _userId = Id.UNSET_ID;

        /**
         * Constructs a new LoadAvailableByUserIdQuery.
         */
        public LoadAvailableByUserIdQuery(Id userId, int numDaysBack) {
            super();
            _userId = userId;
            _numDaysBack = numDaysBack;
        }

        /**
         *
         * {@inheritDoc}
         */
        @Override
        protected Statement prepareStatement(Connection con) throws KeyNotFoundException, SQLException {
            StringBuffer sql = new StringBuffer();
            sql.append("select " + AnnouncementDbMap.MAP.getSelectColumnListSql("a"));
            sql.append(" from " + AnnouncementDbMap.MAP.getTableName() + " a, "
                    + CourseMembershipDbMap.MAP.getTableName() + " cu, " + CourseDbMap.MAP.getTableName()
                    + " c ");
            // Joins each announcement to the user's membership row and its course; the course and
            // the membership must both be available, and the membership needs row_status 0.
            sql.append(" where (  cu.users_pk1 = ? and a.crsmain_pk1 = cu.crsmain_pk1 and a.crsmain_pk1 = c.pk1) and");
            sql.append("       c.available_ind = 'Y' and");
            sql.append("       cu.available_ind = 'Y' and cu.row_status = 0 and");
            sql.append(getDateQuery());
            // Grouped by course, with permanent_ind sorted descending, unlike the course-and-user
            // query, which sorts it ascending.
            sql.append(" order by a.crsmain_pk1, a.permanent_ind desc, a.order_num, a.subject");

            _userId.assertIsSet();

            PreparedStatement stmt = con.prepareStatement(sql.toString());
            // The user placeholder is index 1; the two window placeholders from getDateQuery take
            // 2 and 3 only when _numDaysBack is positive.
            Bb5Util.setId(stmt, 1, _userId);
            if (_numDaysBack > 0) {
                DbUtil.setInteger(stmt, 2, _numDaysBack);
                DbUtil.setInteger(stmt, 3, _numDaysBack);
            }
            return stmt;
        }
    }

    /**
     * Class LoadAvailableByCourseIdAndUserIdQuery
     */
    public class LoadAvailableByCourseIdAndUserIdQuery extends LoadAvailableQuery {
        Id _userId = Id.UNSET_ID;

        Id _courseId = Id.UNSET_ID;

        private boolean _showPermanent = true;

        /**
         * Constructs a new LoadAvailableByCourseIdAndUserIdQuery.
         */
        public LoadAvailableByCourseIdAndUserIdQuery(Id courseId, Id userId, int numDaysBack, boolean showPerm) {
            super();
            _userId = userId;
            _courseId = courseId;
            _numDaysBack = numDaysBack;
            _showPermanent = showPerm;
        }

        /**
         *
         * {@inheritDoc}
         */
        @Override
        protected Statement prepareStatement(Connection con) throws KeyNotFoundException, SQLException {
            StringBuffer sql = new StringBuffer();
            sql.append("select " + AnnouncementDbMap.MAP.getSelectColumnListSql("a"));
            sql.append(" from " + AnnouncementDbMap.MAP.getTableName() + " a, "
                    + CourseMembershipDbMap.MAP.getTableName() + " cu, " + CourseDbMap.MAP.getTableName()
                    + " c ");
            sql.append(" where (  cu.users_pk1 = ? and a.crsmain_pk1 = cu.crsmain_pk1 and a.crsmain_pk1 = c.pk1 and");
            // Narrows the join to one course, which adds a second placeholder right after the user
            // id.
            sql.append(" cu.crsmain_pk1 = ?) and ");
            sql.append("       c.available_ind = 'Y' and");
            sql.append("       cu.available_ind = 'Y' and cu.row_status = 0 and");
            // The permanent filter is a literal, so it shifts no placeholder index.
            if (!_showPermanent) {
                sql.append("       a.permanent_ind = 'N' and");
            }
            sql.append(getDateQuery());
            // permanent_ind sorts ascending here, the reverse of the user-wide and type queries.
            sql.append(" order by a.crsmain_pk1, a.permanent_ind, a.order_num, a.subject");

            _userId.assertIsSet();

            PreparedStatement stmt = con.prepareStatement(sql.toString());
            // User at 1 and course at 2; a positive window then takes 3 and 4.
            Bb5Util.setId(stmt, 1, _userId);
            Bb5Util.setId(stmt, 2, _courseId);
            if (_numDaysBack > 0) {
                DbUtil.setInteger(stmt, 3, _numDaysBack);
                DbUtil.setInteger(stmt, 4, _numDaysBack);
            }
            return stmt;
        }
    }

    /**
     * Class LoadAvailableByTypeQuery
     */
    public class LoadAvailableByTypeQuery extends LoadAvailableQuery {
        Announcement.Type _type = Announcement.Type.SYSTEM;

        private boolean _showPermanent = true;

        /**
         * Constructs a new LoadAvailableByTypeQuery.
         */
        public LoadAvailableByTypeQuery(Announcement.Type type, int numDaysBack, boolean showPerm) {
            super();
            _type = type;
            _numDaysBack = numDaysBack;
            _showPermanent = showPerm;
        }

        /**
         *
         * {@inheritDoc}
         */
        @Override
        protected Statement prepareStatement(Connection con) throws SQLException, PersistenceException {
            StringBuffer sql = new StringBuffer();
            sql.append("select " + AnnouncementDbMap.MAP.getSelectColumnListSql("a"));
            sql.append(" from " + AnnouncementDbMap.MAP.getTableName() + " a ");
            // There is no membership join, so every announcement of the given type is considered,
            // whatever its course.
            sql.append(" where announcement_type=?  and ");
            if (!_showPermanent) {
                sql.append("       a.permanent_ind = 'N' and");
            }
            sql.append(getDateQuery());
            sql.append(" order by a.permanent_ind desc, a.order_num, a.subject");

            PreparedStatement stmt = con.prepareStatement(sql.toString());
            // The Type mapping converts the enum to its stored code, so SYSTEM binds as 'S' and
            // COURSE as 'C'.
            AnnouncementDbMap.MAP.getMapping("Type").marshall(getContainer(), stmt, 1, _type);

            // The window placeholders start at 2 because the type is the only earlier parameter.
            if (_numDaysBack > 0) {
                DbUtil.setInteger(stmt, 2, _numDaysBack);
                DbUtil.setInteger(stmt, 3, _numDaysBack);
            }
            return stmt;
        }
    }

    /**
     * {@inheritDoc}
     */
    public List<Announcement> getSystemLoginAnnouncements(int numberOfAnnouncements) throws PersistenceException {

        // The SQL comes from the external definition under GET_SYSTEM_LOGIN_ANNOUNCEMENTS, and its
        // rows are mapped with the announcement map.
        ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect(GET_SYSTEM_LOGIN_ANNOUNCEMENTS,
                AnnouncementDbMap.MAP);

        // A negative count leaves numOfAnnouncements unset; zero or more is passed as its decimal
        // string, so 5 becomes "5".
        if (numberOfAnnouncements >= 0) {
            query.setVariable("numOfAnnouncements", String.valueOf(numberOfAnnouncements));
        }

        try {
            query.init(this._bbDatabase, this._pm.getContainer());
            query.executeQuery(null);
        } catch (PersistenceException pe) {
            throw pe;
        } catch (Exception exc) {
            throw new PersistenceException(exc);
        }

        // QueryLoader collects the announcements produced by the executed query.
        return new QueryLoader<Announcement>().getResults(query);
    }

}

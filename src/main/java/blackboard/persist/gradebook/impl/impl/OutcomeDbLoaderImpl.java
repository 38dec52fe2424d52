/*
 * Loads gradebook outcomes, each with its attempts and outcome definition, by building join
 * queries over the outcome, outcome definition and attempt tables. Each public load method builds
 * one of the inner SelectQuery classes and hands it to loadObject or loadList from the base
 * loader, which prepares the statement and feeds each row to that query's processRow. The SQL text
 * depends on the database: Oracle gets comma joins with the (+) outer-join marker, and others get
 * ANSI left joins. Each query object keeps its unmarshallers, and the outcomes it has already
 * seen, in fields across rows, so the rows of one result set build up a few Outcome objects rather
 * than one object per row.
 */
package blackboard.persist.gradebook.impl.impl;

import blackboard.base.ListFilter;
import blackboard.data.gradebook.impl.Attempt;
import blackboard.data.gradebook.impl.Outcome;
import blackboard.data.gradebook.impl.OutcomeDefinition;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.gradebook.impl.OutcomeDbLoader;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SelectQuery;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.FilteredList;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Every method that takes a Connection passes it unchanged to the base loader, and the shorter
 * overloads, like loadByOutcomeDefinitionIdOnlyStudents and loadByCategoryFilterIdAndCourseId,
 * pass null instead.
 */
public class OutcomeDbLoaderImpl extends NewBaseDbLoader<Outcome> implements OutcomeDbLoader
{
    public Outcome loadById(Id id) throws KeyNotFoundException, PersistenceException
    {
        return loadById(id, null);
    }

    public Outcome loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
    {
        // The query object is single-use: it carries per-row state, so a new one is built on every
        // call.
        LoadByIdQuery query = new LoadByIdQuery(id);
        Outcome outcome = super.loadObject(query, con);
        return outcome;
    }

    public List<Outcome> loadByOutcomeDefinitionId(Id outcomeDefinitionId) throws KeyNotFoundException, PersistenceException
    {
        return loadByOutcomeDefinitionId(outcomeDefinitionId,null);
    }

    /**
     * With onlyStudent true, only outcomes whose course_users row has role 'S' are returned. With
     * false, the SQL is the same as loadByOutcomeDefinitionId. A null connection is always passed.
     */
    public List<Outcome> loadByOutcomeDefinitionIdOnlyStudents(Id outcomeDefinitionId, boolean onlyStudent) throws KeyNotFoundException, PersistenceException
    {
        LoadByOutcomeDefinitionIdQuery query = new LoadByOutcomeDefinitionIdQuery(outcomeDefinitionId, onlyStudent);
        List<Outcome> outcomes = super.loadList(query, (Connection)null);

        return outcomes;
    }

    public List<Outcome> loadByOutcomeDefinitionId(Id outcomeDefinitionId, Connection con) throws KeyNotFoundException, PersistenceException
    {
        LoadByOutcomeDefinitionIdQuery query = new LoadByOutcomeDefinitionIdQuery(outcomeDefinitionId);
        List<Outcome> outcomes = super.loadList(query, con);
        return outcomes;
    }

    public List<Outcome> loadByCourseUserId(Id courseUserId) throws KeyNotFoundException, PersistenceException
    {
        return loadByCourseUserId(courseUserId,null);
    }

    public List<Outcome> loadByCourseUserId(Id courseUserId, Connection con) throws KeyNotFoundException, PersistenceException
    {
        LoadByCourseUserIdQuery query = new LoadByCourseUserIdQuery(courseUserId);
        List<Outcome> outcomes = super.loadList(query, con);
        return outcomes;
    }

    public Outcome loadByOutcomeDefinitionIdAndCourseUserId(Id outcomeDefinitionId, Id courseUserId) throws KeyNotFoundException, PersistenceException
    {
        return loadByOutcomeDefinitionIdAndCourseUserId(outcomeDefinitionId,courseUserId,null);
    }

    public Outcome loadByOutcomeDefinitionIdAndCourseUserId(Id outcomeDefinitionId, Id courseUserId, Connection con) throws KeyNotFoundException, PersistenceException
    {
        LoadByOutcomeDefinitionIdAndCourseUserIdQuery query = new LoadByOutcomeDefinitionIdAndCourseUserIdQuery(outcomeDefinitionId,courseUserId);
        Outcome outcome = super.loadObject(query, con);
        return outcome;
    }

    public List<Outcome> loadByOutcomeDefinitionIdsAndCourseUserIds(
            List<Id> outcomeDefinitionIds, List<Id> courseUserIds) throws PersistenceException {
        return loadByOutcomeDefinitionIdsAndCourseUserIds(outcomeDefinitionIds, courseUserIds, null);
    }

    /**
     * Runs one LoadByOutcomeDefinitionIdQuery per definition id and then keeps only outcomes whose
     * course membership id is in courseUserIds. An empty definition list returns an empty list
     * without touching the database. A duplicated definition id is queried twice, and its outcomes
     * appear twice.
     */
    public List<Outcome> loadByOutcomeDefinitionIdsAndCourseUserIds(
            List<Id> outcomeDefinitionIds, List<Id> courseUserIds,
            Connection con) throws PersistenceException {
        List<Outcome> outcomes = new ArrayList<Outcome>();
        //Create query to pull all rows based on order of definitionIds
        int iMax = outcomeDefinitionIds.size();
        // Results are appended in the order of outcomeDefinitionIds. Example: ids [D1, D2], where
        // D1 has outcomes for users U1 and U2 and D2 has one for U1; with courseUserIds [U1] the
        // result is [D1/U1, D2/U1].
        for(int i= 0; i < iMax; i++) {
            LoadByOutcomeDefinitionIdQuery query = new LoadByOutcomeDefinitionIdQuery(outcomeDefinitionIds.get(i));
            outcomes.addAll(super.loadList(query, con));
        }
        //filter results to only include those with course user id's in courseUserIds
        final Set<Id> courseMembershipIds = new HashSet<Id>(courseUserIds);
        ListFilter filter = new ListFilter(){
            @Override
            protected boolean passesFilter(Object element) {
                // Compares the outcome's course membership id with the supplied course user ids,
                // so both must be the same kind of id.
                return courseMembershipIds.contains(((Outcome)element).getCourseMembershipId());
            }
            
        };
        return new FilteredList<Outcome>(outcomes, filter).apply();
    }

    /**
     * An unset categoryFilterId drops the category condition. An unset courseId makes the query
     * constructor throw IllegalArgumentException before any SQL is built.
     */
    public List<Outcome> loadByCategoryFilterIdAndCourseId(Id categoryFilterId, Id courseId) throws PersistenceException
    {
        LoadByCategoryFilterIdAndCourseId query = new LoadByCategoryFilterIdAndCourseId(categoryFilterId, courseId);
        List<Outcome> outcomes = super.loadList(query, (Connection)null);

        return outcomes;
    }


    /**
     * Expects rows for a single outcome: one row per attempt, or one row with null attempt columns
     * when the outcome has no attempts.
     */
    public class LoadByIdQuery extends SelectQuery
    {
        Id _id = null;
        /**
         * Holds the single result. It is set on the first row and reused for every later row.
         */
        Outcome _outcome = null;
        DbBbObjectMapUnmarshaller _outcomeUnmarshaller;
        DbBbObjectMapUnmarshaller _attemptUnmarshaller;
        DbBbObjectMapUnmarshaller _outcomeDefinitionUnmarshaller;

        public LoadByIdQuery(Id id)
        {
            _id = id;
        }

        @Override
        protected Statement prepareStatement(Connection con) throws SQLException
        {

            StringBuffer sqlColumns = new StringBuffer();
            sqlColumns.append(OutcomeDbMap.MAP.getSelectColumnListSql("O") + ", ");
            sqlColumns.append(OutcomeDefinitionDbMap.MAP.getSelectColumnListSql("OD") + ", ");
            sqlColumns.append(AttemptDbMap.MAP.getSelectColumnListSql("A"));

            StringBuffer sqlTables = new StringBuffer();
            StringBuffer sql = new StringBuffer();
            // Oracle branch. It lists all three tables in the from clause and expresses the outer
            // join with (+) in the where clause.
            if (getBbDatabase().isOracle())
            {
                sqlTables.append(OutcomeDbMap.MAP.getTableName() + " O, ");
                sqlTables.append(OutcomeDefinitionDbMap.MAP.getTableName() + " OD, ");
                sqlTables.append(AttemptDbMap.MAP.getTableName() + " A");


                sql.append("select " + sqlColumns.toString());

                sql.append(" from " + sqlTables.toString());
                sql.append(" where O.pk1 = ? and ");
                //Outer join Outcome to Attempt table on pk1.  When we call unmarshall, there may be no AttemptDbMap object returned
                //if a grade was assigned without attempts.
                sql.append("       O.pk1 = A.gradebook_grade_pk1 (+) ");
                sql.append("       and O.gradebook_main_pk1= OD.pk1");
                // Attempts reach processRow in date_modified order, so addAttempt receives them in
                // that order.
                sql.append(" order by A.date_modified");


            }
            else
            {

                sqlTables.append(OutcomeDefinitionDbMap.MAP.getTableName() + " OD, ");
                sqlTables.append(OutcomeDbMap.MAP.getTableName() + " O");
                sqlTables.append(" left join ");
                sqlTables.append(AttemptDbMap.MAP.getTableName() + " A");
                sqlTables.append(" on (O.pk1 = A.gradebook_grade_pk1) ");


                sql.append("select " + sqlColumns.toString());
                sql.append(" from " + sqlTables.toString());
                sql.append(" where O.pk1 = ? ");
                sql.append(" and O.gradebook_main_pk1= OD.pk1");
                sql.append(" order by A.date_modified");
            }

            PreparedStatement stmt = con.prepareStatement(sql.toString());

            // The only placeholder is the O.pk1 condition.
            Bb5Util.setId(stmt, 1, _id);

            return stmt;
        }

        @Override
        protected void processRow(ResultSet rst) throws SQLException, PersistenceException
        {

            // The unmarshallers need the live result set for init, so each is built on the first
            // row and then reused for every later row of the same query.
            if (null == _outcomeDefinitionUnmarshaller)
            {
                _outcomeDefinitionUnmarshaller = new DbBbObjectMapUnmarshaller(OutcomeDefinitionDbMap.MAP, "OD");
                _outcomeDefinitionUnmarshaller.init(getContainer(), rst);
            }


            if (null == _outcomeUnmarshaller)
            {
                _outcomeUnmarshaller = new DbBbObjectMapUnmarshaller(OutcomeDbMap.MAP, "O");
                _outcomeUnmarshaller.init(getContainer(), rst);
            }

            if (null == _attemptUnmarshaller)
            {
                _attemptUnmarshaller = new DbBbObjectMapUnmarshaller(AttemptDbMap.MAP, "A");
                _attemptUnmarshaller.init(getContainer(), rst);
            }

            // Only the first row creates the outcome. Later rows repeat the same outcome columns
            // and only contribute their attempt.
            if (null == _outcome)
            {
                _outcome = (Outcome) _outcomeUnmarshaller.unmarshall();
                addResult(_outcome);
            }

            // A row whose attempt columns are null yields no attempt, and nothing is added for it.
            Attempt attempt = (Attempt) _attemptUnmarshaller.unmarshall();
            if (null != attempt)
            {
                _outcome.addAttempt(attempt);
            }



            // The definition is read from every row and passed to addOutcomeDefinition each time.
            // An outcome with three attempts gets three calls.
            OutcomeDefinition outcomeDef = (OutcomeDefinition) _outcomeDefinitionUnmarshaller.unmarshall();
            if (null != outcomeDef)
            {
                _outcome.addOutcomeDefinition(outcomeDef);
            }
        }

    }

    /**
     * Loads all outcomes for one definition. Rows are ordered by attempt date rather than by
     * outcome, so rows of different outcomes interleave. _outcomeMap gathers each outcome's
     * attempts onto one instance.
     */
    public class LoadByOutcomeDefinitionIdQuery extends SelectQuery
    {
        Id _outcomeDefinitionId = null;
        /**
         * Maps outcome id to the instance already added as a result. This map is what keeps each
         * outcome from being added once per row.
         */
        Map<Id, Outcome> _outcomeMap = null;
        /**
         * When true, prepareStatement joins course_users and keeps only role 'S'.
         */
        boolean _onlyStudents = false;
        DbBbObjectMapUnmarshaller _outcomeUnmarshaller;
        DbBbObjectMapUnmarshaller _attemptUnmarshaller;
        DbBbObjectMapUnmarshaller _outcomeDefinitionUnmarshaller;

        public LoadByOutcomeDefinitionIdQuery(Id outcomeDefinitionId)
        {
            _outcomeDefinitionId = outcomeDefinitionId;
            _outcomeMap = new HashMap<Id, Outcome>();
        }

        public LoadByOutcomeDefinitionIdQuery(Id outcomeDefinitionId, boolean onlyStudents)
        {
            _outcomeDefinitionId = outcomeDefinitionId;
            _outcomeMap = new HashMap<Id, Outcome>();
            _onlyStudents = onlyStudents;
        }

        @Override
        protected Statement prepareStatement(Connection con) throws SQLException
        {

            StringBuffer sqlColumns = new StringBuffer();
            sqlColumns.append(OutcomeDbMap.MAP.getSelectColumnListSql("O") + ", ");
            sqlColumns.append(OutcomeDefinitionDbMap.MAP.getSelectColumnListSql("OD") + ", ");
            sqlColumns.append(AttemptDbMap.MAP.getSelectColumnListSql("A"));


            StringBuffer sqlTables = new StringBuffer();
            StringBuffer sql = new StringBuffer();

            if (getBbDatabase().isOracle())
            {
                sqlTables.append(OutcomeDefinitionDbMap.MAP.getTableName() + " OD, ");
                sqlTables.append(OutcomeDbMap.MAP.getTableName() + " O, ");
                sqlTables.append(AttemptDbMap.MAP.getTableName() + " A");

                sql.append("select " + sqlColumns.toString());
                sql.append(" from " + sqlTables.toString());
                // Oracle student filter. It adds course_users as a fourth comma-joined table; its
                // join and role conditions are appended after the outer join below.
                if (_onlyStudents)
                {
                    sql.append(" , course_users cu ");
                }
                sql.append(" where O.gradebook_main_pk1 = ? and ");
                //Outer join Outcome to Attempt table on pk1.  When we call unmarshall, there may be no AttemptDbMap object returned
                //if a grade was assigned without attempts.
                sql.append("       O.pk1 = A.gradebook_grade_pk1 (+) ");
                sql.append("       and O.gradebook_main_pk1= OD.pk1 ");
                // These conditions must follow the OD join because the where clause is built in
                // one pass and each part starts with "and".
                if (_onlyStudents)
                {
                    sql.append(" and O.course_users_pk1 = cu.pk1  ");
                    sql.append(" and cu.role = 'S' ");
                }
                sql.append(" order by A.date_modified");
            }
            else
            {
                sqlTables.append(OutcomeDefinitionDbMap.MAP.getTableName() + " OD, ");
                sqlTables.append(OutcomeDbMap.MAP.getTableName() + " O");
                sqlTables.append(" left join ");
                sqlTables.append(AttemptDbMap.MAP.getTableName() + " A");
                sqlTables.append(" on (O.pk1 = A.gradebook_grade_pk1) ");

                sql.append("select " + sqlColumns.toString());
                sql.append(" from " + sqlTables.toString());
                // Non-Oracle student filter. The inner join is appended after the left join to
                // attempts, ahead of the where clause.
                if (_onlyStudents)
                {
                    sql.append(" inner join course_users cu on ");
                    sql.append(" O.course_users_pk1 = cu.pk1  ");
                }
                sql.append(" where O.gradebook_main_pk1 = ? ");
                sql.append(" and O.gradebook_main_pk1= OD.pk1 ");
                if (_onlyStudents)
                {
                    sql.append(" and cu.role = 'S' ");
                }
                sql.append(" order by A.date_modified");
            }
            // Logs the full SQL text at debug level before it is prepared.
            LogServiceFactory.getInstance().logDebug("The sql generated in LoadByOutcomeDefinitionIdQuery is =" + sql.toString());
            PreparedStatement stmt = con.prepareStatement(sql.toString());

            // The student filter adds no placeholder, so the definition id is always parameter 1.
            Bb5Util.setId(stmt, 1, _outcomeDefinitionId);

            return stmt;
        }

        @Override
        protected void processRow(ResultSet rst) throws SQLException, PersistenceException
        {

            if (null == _outcomeDefinitionUnmarshaller)
            {
                _outcomeDefinitionUnmarshaller = new DbBbObjectMapUnmarshaller(OutcomeDefinitionDbMap.MAP, "OD");
                _outcomeDefinitionUnmarshaller.init(getContainer(), rst);
            }

            // initialize the outcome unmarshaller
            if (null == _outcomeUnmarshaller)
            {
                _outcomeUnmarshaller = new DbBbObjectMapUnmarshaller(OutcomeDbMap.MAP, "O");
                _outcomeUnmarshaller.init(getContainer(), rst);
            }

            // initialize the attempt unmarshaller
            if (null == _attemptUnmarshaller)
            {
                _attemptUnmarshaller = new DbBbObjectMapUnmarshaller(AttemptDbMap.MAP, "A");
                _attemptUnmarshaller.init(getContainer(), rst);
            }


            // A fresh Outcome is unmarshalled from every row. Only the first instance for each id
            // is stored and added as a result.
            Outcome outcome = (Outcome) _outcomeUnmarshaller.unmarshall();
            if (!_outcomeMap.containsKey(outcome.getId()))
            {
                _outcomeMap.put(outcome.getId(), outcome);
                addResult(outcome);
            }

            Attempt attempt = (Attempt) _attemptUnmarshaller.unmarshall();
            if (null != attempt)
            {
                // The attempt is attached through the map by its own outcome id, so the stored
                // instance, not this row's fresh copy, receives it. Example: rows (O1,A1),
                // (O2,A2), (O1,A3) give results [O1, O2], with O1 holding A1 and A3 and O2 holding
                // A2.
                _outcomeMap.get(attempt.getOutcomeId()).addAttempt(attempt);
            }

            OutcomeDefinition outcomeDef = (OutcomeDefinition) _outcomeDefinitionUnmarshaller.unmarshall();
            if (null != outcomeDef)
            {
                // When the row has an attempt, the definition goes to the stored outcome found by
                // the attempt's outcome id. Otherwise it goes to the outcome unmarshalled from
                // this row.
                if (attempt != null)
                {
                    _outcomeMap.get(attempt.getOutcomeId()).addOutcomeDefinition(outcomeDef);
                }
                else
                {
                    outcome.addOutcomeDefinition(outcomeDef);
                }
            }
        }
    }

    /**
     * Loads every outcome of one course user across all definitions. It deduplicates by outcome id
     * the same way as LoadByOutcomeDefinitionIdQuery.
     */
    public class LoadByCourseUserIdQuery extends SelectQuery
    {
        Id _courseUserId = null;
        Map<Id, Outcome> _outcomeMap = null;
        DbBbObjectMapUnmarshaller _outcomeUnmarshaller;
        DbBbObjectMapUnmarshaller _attemptUnmarshaller;
        DbBbObjectMapUnmarshaller _outcomeDefinitionUnmarshaller;

        public LoadByCourseUserIdQuery(Id courseUserId)
        {
            _courseUserId = courseUserId;
            _outcomeMap = new HashMap<Id, Outcome>();
        }

        @Override
        protected Statement prepareStatement(Connection con) throws SQLException
        {

            StringBuffer sqlColumns = new StringBuffer();
            // The OD columns come first here. The unmarshallers are keyed by alias prefix, and
            // each one is given the whole result set.
            sqlColumns.append(OutcomeDefinitionDbMap.MAP.getSelectColumnListSql("OD") + ", ");
            sqlColumns.append(OutcomeDbMap.MAP.getSelectColumnListSql("O") + ", ");
            sqlColumns.append(AttemptDbMap.MAP.getSelectColumnListSql("A"));


            StringBuffer sqlTables = new StringBuffer();
            StringBuffer sql = new StringBuffer();

            if (getBbDatabase().isOracle())
            {
                sqlTables.append(OutcomeDefinitionDbMap.MAP.getTableName() + " OD, ");
                sqlTables.append(OutcomeDbMap.MAP.getTableName() + " O, ");
                sqlTables.append(AttemptDbMap.MAP.getTableName() + " A");

                sql.append("select " + sqlColumns.toString());
                sql.append(" from " + sqlTables.toString());
                // The course user id is the only placeholder, so it is bound as parameter 1.
                sql.append(" where O.course_users_pk1 = ? and ");
                //Outer join Outcome to Attempt table on pk1.  When we call unmarshall, there may be no AttemptDbMap object returned
                //if a grade was assigned without attempts.
                sql.append("       O.pk1 = A.gradebook_grade_pk1 (+) ");
                sql.append("       and O.gradebook_main_pk1= OD.pk1");
                sql.append(" order by A.date_modified");
            }
            else
            {
                sqlTables.append(OutcomeDefinitionDbMap.MAP.getTableName() + " OD, ");
                sqlTables.append(OutcomeDbMap.MAP.getTableName() + " O");
                sqlTables.append(" left join ");
                sqlTables.append(AttemptDbMap.MAP.getTableName() + " A");
                sqlTables.append(" on (O.pk1 = A.gradebook_grade_pk1) ");

                sql.append("select " + sqlColumns.toString());
                sql.append(" from " + sqlTables.toString());
                sql.append(" where O.course_users_pk1 = ? ");
                sql.append(" and O.gradebook_main_pk1= OD.pk1");
                sql.append(" order by A.date_modified");
            }

            LogServiceFactory.getInstance().logDebug("The sql generated in LoadByCourseUserIdQuery is =" + sql.toString());
            PreparedStatement stmt = con.prepareStatement(sql.toString());

            Bb5Util.setId(stmt, 1, _courseUserId);

            return stmt;
        }

        @Override
        protected void processRow(ResultSet rst) throws SQLException, PersistenceException
        {

            if (null == _outcomeDefinitionUnmarshaller)
            {
                _outcomeDefinitionUnmarshaller = new DbBbObjectMapUnmarshaller(OutcomeDefinitionDbMap.MAP, "OD");
                _outcomeDefinitionUnmarshaller.init(getContainer(), rst);
            }

            if (null == _outcomeUnmarshaller)
            {
                _outcomeUnmarshaller = new DbBbObjectMapUnmarshaller(OutcomeDbMap.MAP, "O");
                _outcomeUnmarshaller.init(getContainer(), rst);
            }

            if (null == _attemptUnmarshaller)
            {
                _attemptUnmarshaller = new DbBbObjectMapUnmarshaller(AttemptDbMap.MAP, "A");
                _attemptUnmarshaller.init(getContainer(), rst);
            }


            // The same outcome id can arrive on several rows, one per attempt, interleaved with
            // other outcomes because of the date ordering.
            Outcome outcome = (Outcome) _outcomeUnmarshaller.unmarshall();
            if (!_outcomeMap.containsKey(outcome.getId()))
            {
                _outcomeMap.put(outcome.getId(), outcome);
                addResult(outcome);
            }
            else
            {
                // This swaps to the stored instance, so attempts and definitions from later rows
                // build up on the object already in the result list rather than on a discarded
                // copy.
                outcome = _outcomeMap.get(outcome.getId());
            }
            Attempt attempt = (Attempt) _attemptUnmarshaller.unmarshall();
            if (null != attempt)
            {
                outcome.addAttempt(attempt);
            }

            OutcomeDefinition outcomeDef = (OutcomeDefinition) _outcomeDefinitionUnmarshaller.unmarshall();
            if (null != outcomeDef)
            {
                outcome.addOutcomeDefinition(outcomeDef);
            }
        }
    }

    /**
     * Loads the one outcome for a definition and course user pair. As in LoadByIdQuery, all rows
     * are treated as the same outcome, and the first row creates it.
     */
    public class LoadByOutcomeDefinitionIdAndCourseUserIdQuery extends SelectQuery
    {
        Id _outcomeDefinitionId = null;
        Id _courseUserId = null;
        Outcome _outcome = null;
        DbBbObjectMapUnmarshaller _outcomeUnmarshaller;
        DbBbObjectMapUnmarshaller _attemptUnmarshaller;
        DbBbObjectMapUnmarshaller _outcomeDefinitionUnmarshaller;

        public LoadByOutcomeDefinitionIdAndCourseUserIdQuery(Id outcomeDefinitionId, Id courseUserId)
        {
            _outcomeDefinitionId = outcomeDefinitionId;
            _courseUserId = courseUserId;
        }

        @Override
        protected Statement prepareStatement(Connection con) throws SQLException
        {

            StringBuffer sqlColumns = new StringBuffer();
            sqlColumns.append(OutcomeDefinitionDbMap.MAP.getSelectColumnListSql("OD") + ", ");
            sqlColumns.append(OutcomeDbMap.MAP.getSelectColumnListSql("O") + ", ");
            sqlColumns.append(AttemptDbMap.MAP.getSelectColumnListSql("A"));


            StringBuffer sqlTables = new StringBuffer();
            StringBuffer sql = new StringBuffer();

            if (getBbDatabase().isOracle())
            {
                sqlTables.append(OutcomeDefinitionDbMap.MAP.getTableName() + " OD, ");
                sqlTables.append(OutcomeDbMap.MAP.getTableName() + " O, ");
                sqlTables.append(AttemptDbMap.MAP.getTableName() + " A");

                sql.append("select " + sqlColumns.toString());
                sql.append(" from " + sqlTables.toString());
                // Two placeholders: the definition id, then the course user id.
                sql.append(" where O.gradebook_main_pk1 = ? and ");
                sql.append("       O.course_users_pk1 = ? and ");

                //Outer join Outcome to Attempt table on pk1.  When we call unmarshall, there may be no AttemptDbMap object returned
                //if a grade was assigned without attempts.
                sql.append("       O.pk1 = A.gradebook_grade_pk1 (+) ");
                sql.append("       and O.gradebook_main_pk1= OD.pk1");
                sql.append(" order by A.date_modified");
            }
            else
            {
                sqlTables.append(OutcomeDefinitionDbMap.MAP.getTableName() + " OD, ");
                sqlTables.append(OutcomeDbMap.MAP.getTableName() + " O");
                sqlTables.append(" left join ");
                sqlTables.append(AttemptDbMap.MAP.getTableName() + " A");
                sqlTables.append(" on (O.pk1 = A.gradebook_grade_pk1) ");

                sql.append("select " + sqlColumns.toString());
                sql.append(" from " + sqlTables.toString());
                sql.append(" where O.gradebook_main_pk1 = ? and ");
                sql.append("       O.course_users_pk1 = ? ");
                sql.append(" and O.gradebook_main_pk1= OD.pk1");
                sql.append(" order by A.date_modified");
            }
            LogServiceFactory.getInstance().logDebug("The sql generated in LoadByOutcomeDefinitionIdAndCourseUserIdQuery is =" + sql.toString());
            PreparedStatement stmt = con.prepareStatement(sql.toString());

            // Binding order must match the where clause: the definition id is 1 and the course
            // user id is 2.
            Bb5Util.setId(stmt, 1, _outcomeDefinitionId);
            Bb5Util.setId(stmt, 2, _courseUserId);


            return stmt;
        }

        @Override
        protected void processRow(ResultSet rst) throws SQLException, PersistenceException
        {

            if (null == _outcomeDefinitionUnmarshaller)
            {
                _outcomeDefinitionUnmarshaller = new DbBbObjectMapUnmarshaller(OutcomeDefinitionDbMap.MAP, "OD");
                _outcomeDefinitionUnmarshaller.init(getContainer(), rst);
            }

            if (null == _outcomeUnmarshaller)
            {
                _outcomeUnmarshaller = new DbBbObjectMapUnmarshaller(OutcomeDbMap.MAP, "O");
                _outcomeUnmarshaller.init(getContainer(), rst);
            }

            if (null == _attemptUnmarshaller)
            {
                _attemptUnmarshaller = new DbBbObjectMapUnmarshaller(AttemptDbMap.MAP, "A");
                _attemptUnmarshaller.init(getContainer(), rst);
            }

            // Only the first row unmarshalls and adds the outcome. Later rows just add their
            // attempt and definition to it.
            if (null == _outcome)
            {
                _outcome = (Outcome) _outcomeUnmarshaller.unmarshall();
                addResult(_outcome);
            }

            Attempt attempt = (Attempt) _attemptUnmarshaller.unmarshall();
            if (null != attempt)
            {
                _outcome.addAttempt(attempt);
            }

            OutcomeDefinition outcomeDef = (OutcomeDefinition) _outcomeDefinitionUnmarshaller.unmarshall();
            if (null != outcomeDef)
            {
                _outcome.addOutcomeDefinition(outcomeDef);
            }
        }
    }

    /**
     * Loads the outcomes of one course, optionally limited to one gradebook category. Each
     * outcome's attempt join is narrowed to the attempt picked by its definition's aggregation
     * model. The constructor requires courseId to be set.
     */
    public class LoadByCategoryFilterIdAndCourseId extends SelectQuery
    {
        /**
         * Alias constants. They are shared by the SQL text and by the unmarshallers, so the column
         * prefixes match on both sides.
         */
        private static final String ATTEMPT_TABLE = "A";
        private static final String OUTCOME_TABLE = "O";
        private static final String OUTCOMEDEFINITION_TABLE = "OD";
        private static final String COURSE_USERS_TABLE = "C";

        private Id _categoryFilterId = null;
        private Id _courseId = null;

        DbBbObjectMapUnmarshaller _outcomeUnmarshaller;
        DbBbObjectMapUnmarshaller _attemptUnmarshaller;
        DbBbObjectMapUnmarshaller _outcomeDefinitionUnmarshaller;

        // We always require a selected course Id for query
        public LoadByCategoryFilterIdAndCourseId(Id categoryFilterId, Id courseId)
        {
            // Throws before any field is set, so a query object never exists without a course id.
            if (!courseId.isSet())
            {
                throw new IllegalArgumentException("courseId must be set");
            }
            _categoryFilterId = categoryFilterId;
            _courseId = courseId;
        }

        @Override
        protected Statement prepareStatement(Connection con) throws SQLException
        {

            StringBuffer sqlColumns = new StringBuffer();
            sqlColumns.append(OutcomeDefinitionDbMap.MAP.getSelectColumnListSql(OUTCOMEDEFINITION_TABLE));
            sqlColumns.append(", ");
            sqlColumns.append(OutcomeDbMap.MAP.getSelectColumnListSql(OUTCOME_TABLE));
            sqlColumns.append(", ");
            sqlColumns.append(AttemptDbMap.MAP.getSelectColumnListSql(ATTEMPT_TABLE));

            StringBuffer sqlTables = new StringBuffer();
            StringBuffer sql = new StringBuffer();


            sqlTables.append(OutcomeDbMap.MAP.getTableName() + " " + OUTCOME_TABLE);
            sqlTables.append(", " + "course_users " + COURSE_USERS_TABLE);
            sqlTables.append(", " + AttemptDbMap.MAP.getTableName() + " " + ATTEMPT_TABLE);

            sqlTables.append("," + " gradebook_main" + "  " + OUTCOMEDEFINITION_TABLE);

            // Only one SQL form is built, using ANSI joins, with no Oracle branch.
            sql.append("SELECT " + sqlColumns.toString());
            sql.append(" FROM ");
            sql.append(OutcomeDbMap.MAP.getTableName() + " " + OUTCOME_TABLE);

            //outcomes table column alias is O, course_users is C, outcomedefinitions is OD, attempsDbMap is A

            //i need to join  A to O
            //i need to join O to C
            //i need to join OD to O

            sql.append(" inner join " + "gradebook_main  " + "" + OUTCOMEDEFINITION_TABLE + " on " + OUTCOME_TABLE + ".gradebook_main_pk1 = " + OUTCOMEDEFINITION_TABLE + ".pk1 ");
            // This is a left join, but the where clause tests C.crsmain_pk1. Rows with no matching
            // course_users row therefore fail that test and are dropped.
            sql.append(" left join course_users "  + COURSE_USERS_TABLE + " on O.course_users_pk1 = C.pk1 ");
            sql.append(" left join " + AttemptDbMap.MAP.getTableName() + " " + ATTEMPT_TABLE + " on " + ATTEMPT_TABLE + ".gradebook_grade_pk1 = " + OUTCOME_TABLE + ".pk1 ");

            // Appended directly after the attempt join's on clause, so it becomes part of that
            // join condition. Only the attempt whose pk1 equals the chosen column joins. An
            // outcome with no matching attempt still returns, with null attempt columns.
            sql.append(" AND A.PK1 =  case OD.AGGREGATION_MODEL");
            // Model 1 and any value not listed use last_attempt_pk1, and model 4 uses
            // first_attempt_pk1. Models 2 and 3 use highest or lowest, falling back to last when
            // that column is null. Example: model 2 with a null highest_attempt_pk1 joins the
            // attempt at last_attempt_pk1.
            sql.append(" when 1 then O.last_attempt_pk1 ");
            sql.append(" when 2 then case when O.highest_attempt_pk1  is null then O.last_attempt_pk1 else O.highest_attempt_pk1 end");
            sql.append(" when 3 then case when O.lowest_attempt_pk1   is null then O.last_attempt_pk1 else O.lowest_attempt_pk1 end");
            sql.append(" when 4 then O.first_attempt_pk1 ");
            sql.append(" else O.last_attempt_pk1 ");
            sql.append(" end ");

            // The where clause must start with the optional category condition, because that
            // condition ends in "AND" and the course condition follows it.
            sql.append(" WHERE ");


            // The same isSet check is repeated when binding, so the placeholder count and the
            // bound values stay in step.
            if (_categoryFilterId.isSet())
            {
                sql.append("OD.gradebook_type_pk1 = ? AND ");
            }

            // The course filter goes through course_users, so only outcomes tied to a membership
            // in that course qualify.
            sql.append("C.crsmain_pk1 = ?");

            sql.append(" ORDER BY A.date_modified");

            LogServiceFactory.getInstance().logDebug("The sql generated in LoadByCategoryFilterIdAndCourseId is =" + sql.toString());
            PreparedStatement stmt = con.prepareStatement(sql.toString());

            // Parameter positions shift with the optional category. With a category set, it is 1
            // and the course is 2. Without one, the course is 1.
            int columnNum = 1;

            if (_categoryFilterId.isSet())
            {
                Bb5Util.setId(stmt, columnNum, _categoryFilterId);
                ++columnNum;
            }

            // The constructor has already required courseId to be set, so this branch always runs.
            if (_courseId.isSet())
            {
                Bb5Util.setId(stmt, columnNum, _courseId);
            }

            return stmt;
        }

        @Override
        protected void processRow(ResultSet rst) throws SQLException, PersistenceException
        {

            if (null == _outcomeDefinitionUnmarshaller)
            {
                _outcomeDefinitionUnmarshaller = new DbBbObjectMapUnmarshaller(OutcomeDefinitionDbMap.MAP, OUTCOMEDEFINITION_TABLE);
                _outcomeDefinitionUnmarshaller.init(getContainer(), rst);
            }

            if (null == _outcomeUnmarshaller)
            {
                _outcomeUnmarshaller = new DbBbObjectMapUnmarshaller(OutcomeDbMap.MAP, OUTCOME_TABLE);
                _outcomeUnmarshaller.init(getContainer(), rst);
            }

            if (null == _attemptUnmarshaller)
            {
                _attemptUnmarshaller = new DbBbObjectMapUnmarshaller(AttemptDbMap.MAP, ATTEMPT_TABLE);
                _attemptUnmarshaller.init(getContainer(), rst);
            }


            // This query has no map and no single-outcome field: every row is added as its own
            // result. An outcome appears once for each row the query returns for it.
            Outcome outcome = (Outcome) _outcomeUnmarshaller.unmarshall();
            // Logs each outcome id in external string form at debug level, as it is added.
            LogServiceFactory.getInstance().logDebug("In outcomedbloaderimpl, adding outcomeID=" + outcome.getId().toExternalString());
            addResult(outcome);

            Attempt attempt = (Attempt) _attemptUnmarshaller.unmarshall();
            if (null != attempt)
            {
                LogServiceFactory.getInstance().logDebug("In outcomedbloaderimpl, adding attemptID=" + attempt.getId().toExternalString());
                outcome.addAttempt(attempt);
            }

            // The definition comes from the inner join, so each row carries the definition of its
            // own outcome.
            OutcomeDefinition outcomeDef = (OutcomeDefinition) _outcomeDefinitionUnmarshaller.unmarshall();
            if (null != outcomeDef)
            {
                LogServiceFactory.getInstance().logDebug("In outcomedbloaderimpl, adding outcomedefID=" + outcomeDef.getId().toExternalString());
                outcome.addOutcomeDefinition(outcomeDef);
            }
        }
    }


}

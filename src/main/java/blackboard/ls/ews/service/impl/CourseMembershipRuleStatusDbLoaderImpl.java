/*
 * Reads course-membership rule status records from the database, selecting by id, rule, course
 * membership or course, and runs two hand-written SQL queries for per-membership warning counts
 * and available rule counts. Each overload without a Connection passes null to its Connection
 * counterpart. Loading by course goes through the notification rule loader first and then issues
 * one rule query per rule. The two nested query classes bind the course id into prepared
 * statements and turn each result row into a value the base query collects.
 */
package blackboard.ls.ews.service.impl;

import blackboard.data.course.CourseMembership;
import blackboard.ls.ews.CourseMembershipRuleStatus;
import blackboard.ls.ews.CourseMembershipWarnedCount;
import blackboard.ls.ews.NotificationRule;
import blackboard.ls.ews.NotificationSystemException;
import blackboard.ls.ews.impl.CourseMembershipRuleStatusDbObjectMap;
import blackboard.ls.ews.service.CourseMembershipRuleStatusDbLoader;
import blackboard.ls.ews.service.NotificationRuleDbLoader;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.query.Criteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class CourseMembershipRuleStatusDbLoaderImpl extends NewBaseDbLoader<CourseMembershipRuleStatus> implements CourseMembershipRuleStatusDbLoader {
    public CourseMembershipRuleStatus loadById(Id id) throws KeyNotFoundException, PersistenceException {
        return loadById(id, null);
    }

    /**
     * Builds a select over the status object map with a single equality criterion on the mapped id
     * property, and the base loader's loadObject turns the match into the one returned object.
     */
    public CourseMembershipRuleStatus loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException {
        SimpleSelectQuery query = new SimpleSelectQuery(CourseMembershipRuleStatusDbObjectMap.MAP);
        Criteria criteria = query.getCriteria();
        criteria.add(criteria.equal("id", id));
        return super.loadObject(query, con);
    }

    /**
     * Returns every status row whose mapped rule id equals the argument, as a list built by the
     * base loader's loadList.
     */
    public List<CourseMembershipRuleStatus> loadByRuleId(Id ruleId, Connection con) throws KeyNotFoundException, PersistenceException {
        SimpleSelectQuery query = new SimpleSelectQuery(CourseMembershipRuleStatusDbObjectMap.MAP);
        Criteria criteria = query.getCriteria();
        criteria.add(criteria.equal("ruleId", ruleId));
        return super.loadList(query, con);
    }

    public List<CourseMembershipRuleStatus> loadByRuleId(Id ruleId) throws KeyNotFoundException, PersistenceException {
        return loadByRuleId(ruleId, null);
    }

    public List<CourseMembershipRuleStatus> loadByCourseMembershipId(Id aCourseMembershipId) throws KeyNotFoundException, PersistenceException {
        return loadByCourseMembershipId(aCourseMembershipId, null);
    }

    /**
     * Same pattern as the rule query, but filtered on the mapped course membership id property.
     */
    public List<CourseMembershipRuleStatus> loadByCourseMembershipId(Id aCourseMembershipId, Connection aCon)
            throws KeyNotFoundException, PersistenceException {
        SimpleSelectQuery query = new SimpleSelectQuery(CourseMembershipRuleStatusDbObjectMap.MAP);
        Criteria criteria = query.getCriteria();
        criteria.add(criteria.equal("courseMembershipId", aCourseMembershipId));
        return super.loadList(query, aCon);
    }

    @Override
    public List<CourseMembershipRuleStatus> loadByCourseId(Id courseId) throws KeyNotFoundException, PersistenceException {
        return loadByCourseId(courseId, null);
    }

    /**
     * Costs one rule query plus one status query per rule: with three rules for the course, four
     * queries run. Results are concatenated, grouped by rule in the order the rule loader returns
     * the rules. A course with no rules yields an empty list.
     */
    public List<CourseMembershipRuleStatus> loadByCourseId(Id courseId, Connection aCon) throws KeyNotFoundException, PersistenceException {
        List<NotificationRule> ruleList = NotificationRuleDbLoader.Default.getInstance().loadByCourseId(courseId, aCon);
        List<CourseMembershipRuleStatus> statusList = new ArrayList<CourseMembershipRuleStatus>();
        for (NotificationRule rule : ruleList) {
            statusList.addAll(loadByRuleId(rule.getId(), aCon));
        }
        return statusList;
    }

    @Override
    public List<CourseMembershipWarnedCount> loadWarnedCountsByCourseId(Id courseId, Connection con) {
        SelectQuery query = new LoadCourseMembershipWarnedCountQuery(courseId);
        try {
            return new QueryLoader<CourseMembershipWarnedCount>().loadList(this, query, con);
        } catch (Exception e) {
            throw new NotificationSystemException(e);
        }
    }

    @Override
    public int loadRuleCountByCourseId(Id courseId, Connection con) {
        SelectQuery query = new LoadRuleCountQuery(courseId);
        try {
            _pm.runDbQuery(query, con);
        } catch (Exception e) {
            throw new NotificationSystemException(e);
        }
        return ((java.lang.Integer) query.getResult());
    }

    @Override
    public int loadRuleCountByCourseId(Id courseId) {
        return loadRuleCountByCourseId(courseId, null);
    }

    @Override
    public List<CourseMembershipWarnedCount> loadWarnedCountsByCourseId(Id courseId) {
        return loadWarnedCountsByCourseId(courseId, null);
    }

    /**
     * Produces one count per course membership in the course, including memberships with no
     * warnings, which get zero.
     */
    private static class LoadCourseMembershipWarnedCountQuery extends SelectQuery {
        Id _courseId = null;

        public LoadCourseMembershipWarnedCountQuery(Id courseId) {
            _courseId = courseId;
        }

        @Override
        protected void processRow(ResultSet rst) throws SQLException, PersistenceException {
            Id aiId = Id.generateId(CourseMembership.DATA_TYPE, Integer.valueOf(rst.getInt(1)));
            CourseMembershipWarnedCount count = new CourseMembershipWarnedCount(aiId, rst.getInt(2));
            addResult(count);
        }

        @Override
        protected Statement prepareStatement(Connection con) throws KeyNotFoundException, SQLException {
            StringBuilder sql = new StringBuilder();
            // The first branch counts available rows with a set rule status per membership. The
            // second gives 0 to every membership in the course absent from those rows. Example:
            // membership A with two such rows and B with none yields (A, 2) and (B, 0). A UNION
            // takes its column names from the first branch, so the second alias has no effect on
            // positional reads.
            sql.append("SELECT course_users_pk1, COUNT(ews_rule_pk1) AS warn_count  ");
            sql.append("FROM ews_status_course_vw ");
            sql.append("WHERE course_main_pk1 = ? AND available_ind = 'Y' AND rule_status_ind = 'Y'");
            sql.append(" GROUP BY course_users_pk1");

            sql.append(" UNION ALL ");

            sql.append("SELECT DISTINCT course_users_pk1, 0 AS warned_count FROM ews_status_course_vw ");
            sql.append("WHERE course_main_pk1 = ? ");
            sql.append("  AND course_users_pk1 NOT IN (");
            sql.append("    SELECT course_users_pk1 ");
            sql.append("    FROM ews_status_course_vw ");
            sql.append("    WHERE course_main_pk1 = ? AND available_ind = 'Y' AND rule_status_ind = 'Y'");
            sql.append("  )");

            _courseId.assertIsSet();

            // The three placeholders, in SQL order, are the first branch, the outer filter of the
            // second branch and its subquery; all three take the same course id.
            int index = 1;
            PreparedStatement stmt = con.prepareStatement(sql.toString());
            Bb5Util.setId(stmt, index++, _courseId);
            Bb5Util.setId(stmt, index++, _courseId);
            Bb5Util.setId(stmt, index++, _courseId);

            return stmt;
        }
    }

    /**
     * Counts the course's rules whose available flag is 'Y'.
     */
    private static class LoadRuleCountQuery extends SelectQuery {
        Id _courseId = null;

        public LoadRuleCountQuery(Id courseId) {
            _courseId = courseId;
        }

        @Override
        protected void processRow(ResultSet rst) throws SQLException {
            addResult(rst.getInt(1));
        }

        @Override
        protected Statement prepareStatement(Connection con) throws KeyNotFoundException, SQLException {
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT COUNT( pk1 ) ");
            sql.append("FROM ews_rule ");
            sql.append("WHERE available_ind = 'Y' AND course_main_pk1 = ?");
            _courseId.assertIsSet();

            PreparedStatement stmt = con.prepareStatement(sql.toString());
            Bb5Util.setId(stmt, 1, _courseId);
            return stmt;
        }

    }
}

package blackboard.ls.ews.service.impl;

import blackboard.data.course.Course;
import blackboard.db.DbUtil;
import blackboard.ls.ews.NotificationWarning;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.ResultHandler;
import blackboard.persist.impl.RowHandler;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.external.ExternalModificationQuery;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.persist.impl.external.ExternalSelectQuery;
import blackboard.util.CollectionUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * DAO for NotificationWarning rows. Each refresh goes through the one insert query, and the two
 * flags isCourseIdNull and isRuleIdListNull pick its scope: one course, one or more rules, both,
 * or everything.
 */
public class NotificationWarningDAO extends SimpleDAO<NotificationWarning>{    
    
     public NotificationWarningDAO() {
            super(NotificationWarning.class, "NotificationWarning");
     }  
    
    /**
     * 
     * <p>Refresh all notification labels by course id
     * 
     * @param courseId 
     */
    public void refreshRulesByCourseId(Id courseId) throws PersistenceRuntimeException {
        // Course flag false and rule-list flag true scopes the refresh to this course, for every
        // rule. The flags are set as variables and the course id as a value.
        ExternalModificationQuery eq = 
                ExternalQueryFactory.getInstance().loadModify("ews/ews/insert.warning.by.courses.rules");
        eq.setVariable("isCourseIdNull", false);
        eq.setVariable("isRuleIdListNull", true);
        eq.setValue("courseId", courseId);
        getDAOSupport().execute(eq);
    }
    
    /**
     * 
     * <p>Refresh all notification labels for all course
     * 
     */
    public void refreshAllRules() throws PersistenceRuntimeException {
        ExternalModificationQuery eq = ExternalQueryFactory.getInstance().loadModify("ews/ews/insert.warning.by.courses.rules");       
        // Both flags true means no course filter and no rule filter, so every course and rule is
        // refreshed.
        eq.setVariable("isCourseIdNull", true);
        eq.setVariable("isRuleIdListNull", true);
        getDAOSupport().execute(eq);
    }
    
    /**
     * 
     * <p>Destroy all the notification messages across all courses.
     * 
     */
    public void destroyAllWarnings() throws PersistenceRuntimeException {
        // Takes no parameters, so it deletes warnings for all courses at once.
        ExternalModificationQuery eq = ExternalQueryFactory.getInstance().loadModify("ews/ews/delete.warning.by.all.rules");       
        getDAOSupport().execute(eq);
    }
    
    /**
     * 
     * <p>Refresh notification messages by one rule id;
     * 
     * @param ruleId 
     */
    public void refreshSingleRule(Id ruleId) throws PersistenceRuntimeException {
        // The insert query takes a rule id list, so the single id is wrapped in a one-element
        // list.
        List<Id> ruleIds = new ArrayList<Id>();
        ruleIds.add(ruleId);
        ExternalModificationQuery eq = ExternalQueryFactory.getInstance().loadModify("ews/ews/insert.warning.by.courses.rules");       
        eq.setVariable("isCourseIdNull", true);
        eq.setVariable("isRuleIdListNull", false);
        eq.setVariable("ruleIdList", ruleIds);
        getDAOSupport().execute(eq);
    }
    
    /**
     * 
     * <p>Refresh notification messages by specific rules within a course.
     * 
     * @param courseId 
     * @param ruleIds
     */
    public void refreshSelectedRules(Id courseId, List<Id> ruleIds) throws PersistenceRuntimeException {
        // Returns without doing anything when either argument is null. An empty rule list is
        // passed through unchanged.
        if((null == ruleIds) || (null == courseId)) {
            return;
        }
        ExternalModificationQuery eq = ExternalQueryFactory.getInstance().loadModify("ews/ews/insert.warning.by.courses.rules");
        // Both flags false applies the course filter and the rule-list filter together.
        eq.setVariable("isCourseIdNull", false);
        eq.setVariable("isRuleIdListNull", false);
        eq.setValue("courseId", courseId);
        eq.setVariable("ruleIdList", ruleIds);
        getDAOSupport().execute(eq);
    }
    
    /**
     * 
     * <p>Remove notification messages by rule id
     * 
     * @param ruleId 
     */
    public void removeWarningsByRuleId(Id ruleId) throws PersistenceRuntimeException {
        // The delete query takes a list, so the single id is wrapped.
        List<Id> ruleIds = new ArrayList<Id>();
        ruleIds.add(ruleId);
        ExternalModificationQuery eq = ExternalQueryFactory.getInstance().loadModify("ews/ews/delete.warning.by.ruleids");
        eq.setVariable("ruleIdList", ruleIds);
        getDAOSupport().execute(eq);
    }
    
    /**
     * 
     * <p>Remove notification messages by a list of rule ids.
     * 
     * @param courseId 
     * @param ruleIds
     */
    public void removeWarningsByCourseIdAndRuleIds(Id courseId, List<Id> ruleIds) throws PersistenceRuntimeException {
        // Returns without deleting anything when either argument is null.
        if((null == ruleIds) || (null == courseId)) {
            return;
        }
        ExternalModificationQuery eq = ExternalQueryFactory.getInstance().loadModify("ews/ews/delete.warning.by.ruleids");
        eq.setVariable("ruleIdList", ruleIds);
        getDAOSupport().execute(eq);
    }
    
    /**
     * Updates the refresh date of the notification messages for all rules
     * @throws PersistenceRuntimeException 
     */
    public void updateRuleRefreshDate() throws PersistenceRuntimeException {
        // No parameters, so the refresh date is updated for every rule.
        ExternalModificationQuery eq = ExternalQueryFactory.getInstance().loadModify("ews/ews/update.warning.by.all.rules");       
        getDAOSupport().execute(eq);
    }
    
    public void updateRuleRefreshDateByRuleId(Id ruleId) throws PersistenceRuntimeException {
        // The update query takes a list, so the single id is wrapped.
        List<Id> ruleIdsList = new ArrayList<Id>();
        ruleIdsList.add(ruleId);
        ExternalModificationQuery eq = ExternalQueryFactory.getInstance().loadModify("ews/ews/update.warning.by.ruleids");
        eq.setVariable("ruleIdList", ruleIdsList);
        getDAOSupport().execute(eq);
    }
    
    /**
     * Updates the refresh date of the notification messages for a list of rules
     * @param courseId
     * @param ruleIds
     * @throws PersistenceRuntimeException 
     */
    public void updateRuleRefreshDateByCourseIdAndRuleIds(Id courseId, List<Id> ruleIds) throws PersistenceRuntimeException {
        // Returns without updating anything when either argument is null.
        if((null == ruleIds) || (null == courseId)) {
            return;
        }
        ExternalModificationQuery eq = ExternalQueryFactory.getInstance().loadModify("ews/ews/update.warning.by.ruleids");
        eq.setVariable("ruleIdList", ruleIds);
        getDAOSupport().execute(eq);
    }
    
    /**
     * Loads the course id of a given rule if it is using calculated grades
     * @param ruleId
     * @return the course id of the rule, or null if the rule is not using calculated grades
     * @throws PersistenceException 
     */
    public Id getCalculatedGradeRuleCourseId(Id ruleId) throws PersistenceException {
        ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect("ews/ews/load.courseid.by.rule.using.calculated.grades");
        Id courseId = null;
        
        query.setRowHandler(new RowHandler() {

            @Override
            public Object processRow(SelectQuery myQuery, ResultSet rst)
                    throws SQLException, PersistenceException {
                // Each row's course_main_pk1 integer is turned into a Course Id.
                Integer idInt = DbUtil.getInteger(rst, "course_main_pk1");
                return Id.generateId(Course.DATA_TYPE, idInt);
            }
        });
        
        query.setValue("ruleId", ruleId);
        query.run();
        courseId = (Id)query.getResult();

        return courseId;
    }
    
    /**
     * checks if one or more of a given rules are using calculated grades
     * @param ruleIds
     * @return true if one or more of a given rules is using calculated grades
     * @throws PersistenceException 
     */
    public boolean isOneRuleUsingCalculatedGrades(List<Id> ruleIds) throws PersistenceException {
        // An empty list answers false without a query. A null list throws NullPointerException
        // here.
        if(ruleIds.isEmpty()){
            return false;
        }
        // A single rule reuses the per-rule course lookup instead of the list query.
        if (ruleIds.size() == 1) {
           return getCalculatedGradeRuleCourseId(ruleIds.get(0)) != null;
        }
        ExternalSelectQuery query =
                ExternalQueryFactory.getInstance().loadSelect("ews/ews/load.is.onerule.using.calculated.grades.by.ruleids");
        query.setRowHandler(new RowHandler() {

            public Object processRow(SelectQuery myQuery, ResultSet rst) throws SQLException, PersistenceException
            {
                return Integer.valueOf(rst.getInt(1));
            }
        });
        query.setVariable("ruleIdList", ruleIds);
        query.run();
        // Any returned row counts as true. The integer value in the row is not inspected.
        return !query.getResults().isEmpty();
    }
    
    /**
     * Get course ids with rules that are using calculated grades.
     * @return A list of course ids with rules that are using calculated grades.
     * @throws PersistenceException 
     */
    public List<Id> getCoursesWithRulesUsingCalculatedGrades() throws PersistenceException {
        List<Id> courseIds;
        ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect("ews/ews/load.courseids.with.rules.using.calculated.grades");

        query.setResultHandler(new ResultHandler() {

            @Override
            public List<Object> processResults(SelectQuery query, ResultSet rst) throws SQLException, PersistenceException {
                List<Object> results = new ArrayList<>();
                while (rst.next()) {
                    // The first column of each row is read as a course key.
                    results.add(Id.generateId(Course.DATA_TYPE, rst.getInt(1)));
                }
                return results;
            }
        });
        query.run();
        courseIds = query.getResults();

        // Never returns null. When no courses are found, a new empty list is returned.
        if (CollectionUtils.isEmpty(courseIds)) {
            return new ArrayList<>();
        } else {
            return courseIds;
        }
    }
}

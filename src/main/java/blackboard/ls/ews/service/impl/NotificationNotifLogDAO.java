/*
 * Records when a user was last notified for a notification rule, storing one log row per rule and
 * course enrollment. The update method first looks up an existing log through an external named
 * query and a result handler that maps at most one row. If a log exists, its date is set to now
 * and it is persisted. Otherwise a hand-built insert derives the course enrollment from the rule's
 * course and the user, with SQL that differs for Oracle.
 */
package blackboard.ls.ews.service.impl;

import blackboard.ls.ews.NotificationNotifLog;
import blackboard.ls.ews.NotificationRule;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.ModificationQuery;
import blackboard.persist.impl.ResultHandler;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.persist.impl.external.ExternalSelectQuery;
import blackboard.platform.gradebook2.CourseUserInformation;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class NotificationNotifLogDAO extends SimpleDAO<NotificationNotifLog> {
	public NotificationNotifLogDAO(){
		super(NotificationNotifLog.class);
		
		this.getDAOSupport().setPermissionTarget("NotificationNotifLog");
	}
	
	/**
	 * Returns the first mapped log, or null when there is none.
	 */
	private NotificationNotifLog getNotificationNotifLogByRuleIdAndUserId(final Id ruleId,final Id userId) throws PersistenceException{
		NotificationNotifLog notifLog=null;
		
		ExternalSelectQuery query=ExternalQueryFactory.getInstance().loadSelect("ews/ews/load.notif.log.by.ruleid.userid");
		query.setValue("ruleid", ruleId);
		query.setValue("userid", userId);
		query.setResultHandler(new QueryResultHandler());
		query.run();
		
		@SuppressWarnings("unchecked")
		List<NotificationNotifLog> results=query.getResults();
		// The handler returns a one-element list even with no row, so the null check on the
		// element itself is what yields null here.
		if(results!=null && !results.isEmpty()){
			notifLog=results.get(0);
		}
		return notifLog;
	}	
    private static class QueryResultHandler implements ResultHandler{

		@Override
		public List<Object> processResults(SelectQuery query, ResultSet rst)
				throws SQLException, PersistenceException {
			NotificationNotifLog notifLog=null;
			// Only the first row is read. An empty result set gives a list holding a single null.
			if(rst.next()){
				notifLog=new NotificationNotifLog();
				// The pk columns are read as ints and wrapped as Ids of the matching data types.
				notifLog.setCourseUserId(Id.generateId(CourseUserInformation.DATA_TYPE,rst.getInt("course_users_pk1")));
				notifLog.setId(Id.generateId(NotificationNotifLog.DATA_TYPE,rst.getInt("pk1")));
				notifLog.setRuleId(Id.generateId(NotificationRule.DATA_TYPE, rst.getInt("ews_rule_pk1")));
			}
			List<Object> results=new ArrayList<Object>();
			results.add(notifLog);
			return results;
		}
    }  
    public void updateLastNotifiedDateByRuleIdAndUserId(final Id ruleId,final Id userId) throws PersistenceException{
    	NotificationNotifLog notifLog=getNotificationNotifLogByRuleIdAndUserId(ruleId,userId);
    	// Chooses between an update and an insert, so repeated calls reuse one row per rule and
    	// user.
    	if(notifLog!=null){
    		//update
    		notifLog.setLastNotifiedDated(Calendar.getInstance());
    		// Only the date changed here, so persist writes back the loaded log.
    		persist(notifLog);
    	}else{
    		//insert    		
    		insertLastNotifiedDateQuery query= new insertLastNotifiedDateQuery(ruleId,userId);
    		getDAOSupport().execute(query);
    	}
    	
    }
    private static class insertLastNotifiedDateQuery extends ModificationQuery{
    	private Id _ruleId;
		private Id _userId;
		public insertLastNotifiedDateQuery(Id ruleId,Id userId){
    		_ruleId=ruleId;
    		_userId=userId;
    	}
    	
    	private String getSql(){
    		StringBuffer sql=new StringBuffer();
    		// Only the Oracle branch supplies pk1, taking it from a sequence. The other branch
    		// leaves pk1 out of the column list.
    		if (getBbDatabase().isOracle())
            {
    			sql.append(" insert into ews_notif_log(ews_rule_pk1, course_users_pk1,last_notified_date,pk1) ");
    			sql.append(" select ?, cu.pk1, sysdate,ews_notif_log_seq.nextval ");
    		}else{
    			sql.append(" insert into ews_notif_log(ews_rule_pk1, course_users_pk1,last_notified_date) ");
    			// CURRENT_TIMESTAMP, unlike getdate(), is taken by PostgreSQL too.
    			sql.append(" select ?, cu.pk1, CURRENT_TIMESTAMP ");
    		}
    		sql.append("  from course_users cu, ews_rule er  ");
    		// The join finds the enrollment through the rule's course, so nothing is inserted if
    		// the user has no enrollment in that course.
    		sql.append(" where cu.users_pk1=? and cu.crsmain_pk1=er.course_main_pk1 and er.pk1=? ");    		
    		return sql.toString();
    	}
		@Override
		protected Statement prepareStatement(Connection con)
				throws SQLException {
			String sql=getSql();
    		PreparedStatement stmt = con.prepareStatement(sql);
    		// The bind order follows the placeholders: rule, user, then rule again.
    		Bb5Util.setId(stmt, 1, _ruleId);
    		Bb5Util.setId(stmt, 2, _userId);
    		Bb5Util.setId(stmt, 3, _ruleId);
    		return stmt;
		}
    }
}

/*
 * Stores and maintains the rows that tie a notification item to its recipient users in
 * eud_item_recipient, each row carrying an item key, a user key, a status, a type and sometimes a
 * group key or a uuid. Simple loads, status updates and deletes use the mapped criteria queries of
 * the inherited DAO support. Bulk work is done by private ModificationQuery subclasses that build
 * raw SQL with one placeholder per list element and then bind values in exactly that order.
 * Recipient inserts append the clause from addCustomizationExclusions and must bind its values
 * with prepareCustomizationExclusions right after their own placeholders. Batch loads run
 * externally defined select queries whose handlers turn the whole result set into a single batch
 * object.
 */
package blackboard.platform.nautilus.service.impl;

import blackboard.data.course.Course;
import blackboard.data.course.CourseManagerFactory;
import blackboard.data.course.CourseMembership.Role;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.PkId;
import blackboard.persist.course.impl.CourseMembershipDbMap;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DeleteQuery;
import blackboard.persist.impl.GenericUpdateQuery;
import blackboard.persist.impl.ModificationQuery;
import blackboard.persist.impl.ResultHandler;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.persist.impl.external.ExternalSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.platform.nautilus.DiscoverableItem.RecipientDeletionPolicy;
import blackboard.platform.nautilus.NotificationException;
import blackboard.platform.nautilus.SourceId;
import blackboard.platform.nautilus.internal.NotificationBatch;
import blackboard.platform.nautilus.internal.NotificationDigestBatch;
import blackboard.platform.nautilus.internal.NotificationItem;
import blackboard.platform.nautilus.internal.NotificationItemRecipient;
import blackboard.platform.nautilus.internal.NotificationItemRecipient.Status;
import blackboard.platform.nautilus.internal.NotificationItemRecipient.Type;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.Criterion;
import blackboard.platform.query.CriterionBuilder;
import blackboard.util.StringUtil;
import blackboard.util.StringUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;

/**
 * The mapped queries built from getDAOSupport().getMap() work on the table mapped for
 * NotificationItemRecipient. The nested raw SQL names eud_item_recipient directly, and some Oracle
 * inserts build their sequence name from the mapped table name instead.
 */
public class NotificationItemRecipientDAO extends SimpleDAO<NotificationItemRecipient>
{
    // alias used in queries
    private static final String EUD_ITEM_RECIPIENT_ALIAS = "r";
    /**
     * Upper bound on how many ids go into one IN list. The chunked update and delete methods split
     * larger inputs, so 2500 ids run as three statements covering 1000, 1000 and 500 ids.
     */
    private static final int BATCH_SIZE = 1000;
    
    /**
     * Static mapping of NotificationItem, shared by every instance. It is added to the ready and
     * digest select queries so their result handlers can read notification item columns.
     */
    static DbObjectMap notificationMapping = AnnotationMappingFactory.getMap(NotificationItem.class);

    public NotificationItemRecipientDAO()
    {
        // Binds the DAO support to the NotificationItemRecipient mapping. Every
        // getDAOSupport().getMap() call below depends on this binding.
        super(NotificationItemRecipient.class);
        getDAOSupport().setPermissionTarget("EudItemRecipient");
    }
    
    /**
     * Rebuilds course-wide recipients for one course in two statements: a delete followed by an
     * insert. Every row the insert adds gets the given status and uuid.
     */
    public void deltaEnrollmentBlitz(Id courseId, String uuid, Status status) throws PersistenceException {
    	
    	// The delete runs first. It removes recipients of this course's items whose users are not
    	// active members of the course, so the insert's NOT EXISTS check only sees rows that
    	// should stay. It then adds rows only for active members who have none yet.
    	DeltaEnrollmentBlitzDeleteQuery updateQuery = new DeltaEnrollmentBlitzDeleteQuery(courseId);
        PersistenceServiceFactory.getInstance().getDbPersistenceManager().runDbQuery(updateQuery);
    	
    	DeltaEnrollmentBlitzInsertQuery insertQuery = new DeltaEnrollmentBlitzInsertQuery(courseId, uuid, status);
    	PersistenceServiceFactory.getInstance().getDbPersistenceManager().runDbQuery(insertQuery);
    }
    
    /**
     * Inserts recipients for every important, non-pending item of one course. It creates one row
     * per active course member whose role appears in that item's eud_item_role rows, and takes the
     * recipient type from the matching role row.
     */
    private static class DeltaEnrollmentBlitzInsertQuery extends ModificationQuery
    {
    	private Id _courseId;
    	private Status _status;
    	private String _uuid;
    	
    	
    	public DeltaEnrollmentBlitzInsertQuery(Id courseId, String uuid, Status status) {
    		_courseId = courseId;
    		_status = status;
    		_uuid = uuid;
    	}
    	
    	private String getSql()
        {
            StringBuffer sql = new StringBuffer();
            
            // Only the Oracle branch lists pk1 and fills it from eud_item_recipient_seq.nextval.
            // The other branch leaves pk1 out of the column list.
            if ( ! getBbDatabase().isOracle())
            {
                sql.append(" INSERT INTO eud_item_recipient ( eud_item_pk1, user_pk1, status,type,uuid ) ");
                sql.append(" SELECT i.pk1, cu.users_pk1, ?, r.type,? ");
            }
            else
            {
                sql.append(" INSERT INTO eud_item_recipient ( eud_item_pk1, user_pk1, status, type, pk1, uuid ) ");
                sql.append(" SELECT i.pk1, cu.users_pk1, ?, r.type, eud_item_recipient_seq.nextval,?");
            }

            sql.append(" FROM course_users cu,eud_item i , eud_item_role r, course_main c ");
            // The joins produce one candidate per pairing of an active member with an item of the
            // course whose role row matches the member's role. A role that appears on two role
            // rows of one item with different types gives that member one row per type.
            sql.append(" WHERE cu.crsmain_pk1=i.crsmain_pk1 and c.pk1 = cu.crsmain_pk1 and cu.crsmain_pk1 = ? ");
            sql.append(" AND i.data_pending_ind='N' AND r.eud_item_pk1=i.pk1  ");
            sql.append(" AND cu.row_status = 0  AND i.important_ind='Y' AND cu.role =r.role");
            // Skips any user who already has a row for the same item and type, whatever that row's
            // status, so running the blitz again adds no duplicates.
            sql.append(" AND NOT EXISTS (SELECT 1 from eud_item_recipient where eud_item_pk1=i.pk1 and type=r.type and cu.users_pk1=user_pk1) ");
            // Passing the aliases i and c makes the exclusion clause read source and event types
            // from the item columns and derive the context type from the course's service level.
            // That leaves the course id as its only bind value, used four times.
            addCustomizationExclusions(sql, "i", "c");

            return sql.toString();
        }

        /*Search bindValue sequenctial order: Status, uuid, courseId, exclusions */
        @Override
        protected Statement prepareStatement(Connection con) throws SQLException, PersistenceException
        {
            // Bind order must match getSql: status at 1, uuid at 2, course id at 3, then the four
            // exclusion placeholders starting at 4.
            final String sql = getSql();
            final PreparedStatement stmt = con.prepareStatement(sql);

            //Status
            String strStatus = _status.getStatusKey();
            // The status is stored by its key string, not by the enum value.
            stmt.setString(1, strStatus);
			stmt.setString(2, _uuid);
			Bb5Util.setId(stmt, 3, _courseId);
			// With a null item, prepareCustomizationExclusions binds only the course id, at
			// indexes 4 through 7, which matches the four placeholders produced by the aliased
			// clause.
			prepareCustomizationExclusions(stmt, 4, null, _courseId);

            return stmt;
        }
    	
    }
    
    /**
     * Removes recipient rows of the given course's items whose users are not active members
     * (row_status 0) of that course, whatever the row's type or status.
     */
    private static class DeltaEnrollmentBlitzDeleteQuery extends ModificationQuery
    {
    	
    	private Id _courseId;
    	
    	public DeltaEnrollmentBlitzDeleteQuery(Id courseId) {
    		_courseId = courseId;
    	}
    	
    	private String getSql()
        {
            StringBuffer sql = new StringBuffer();
            
            // The outer subquery collects every recipient of the course's items. The inner one
            // collects the recipients whose user is an active member of the course, and the delete
            // keeps only those. Nesting by pk1 lets a single statement delete rows chosen through
            // joins.
            sql.append(" delete from eud_item_recipient ");
            sql.append(" where pk1 in (select ir.pk1 from eud_item i, eud_item_recipient ir ");
            sql.append("               where i.pk1=ir.eud_item_pk1 and i.crsmain_pk1=? ");
            sql.append("               and ir.pk1 not in ( ");
            sql.append("                select ir.pk1 ");
            sql.append("                from eud_item_recipient ir, eud_item i, course_users cu ");
            sql.append("                where ir.eud_item_pk1=i.pk1 and i.crsmain_pk1=cu.crsmain_pk1 ");
            sql.append("                and ir.user_pk1=cu.users_pk1 and cu.crsmain_pk1 = ? and cu.row_status = 0) ");
            sql.append("              )  ");

            return sql.toString();
        }
    	

        @Override
        protected Statement prepareStatement(Connection con) throws SQLException
        {
            final String sql = getSql();
            final PreparedStatement stmt = con.prepareStatement(sql);

			// The same course id fills both placeholders: one scopes the items, the other scopes
			// the course membership check.
			Bb5Util.setId(stmt, 1, _courseId);
			Bb5Util.setId(stmt, 2, _courseId);

			return stmt;
        }
    }
    
    
    /**
     * Retrieves the recipients of a notification item, optionally limited by recipient type.
     *
     * @param notificationId The Id of the notification item
     * @param recipientType  The recipient type (can be null which will result in no type limiting)
     * @return the non-deleted recipients of the notification item
     */
    public List<NotificationItemRecipient> loadByNotificationItem(Id notificationId, Type recipientType)
    {
        // Wraps the single id in a one-element array so that both entry points share one query
        // path.
        return loadByNotificationItems(new Id[]{notificationId}, recipientType);
    }

    /**
     * Retrieves the recipients of several notification items, optionally limited by recipient type.
     *
     * @param notificationIds An array of Ids of the notification items
     * @param recipientType   The recipient type (can be null which will result in no type limiting)
     * @return the non-deleted recipients of the notification items
     */
    public List<NotificationItemRecipient> loadByNotificationItems(Id[] notificationIds, Type recipientType)
    {
        SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap(), EUD_ITEM_RECIPIENT_ALIAS);
        Criteria criteria = query.getCriteria();
        CriterionBuilder builder = criteria.createBuilder(EUD_ITEM_RECIPIENT_ALIAS);
        // The Id array is cast to Object[] so that it is passed as the varargs list of in() rather
        // than as one element.
        criteria.add(builder.in("eudItemId", (Object[]) notificationIds));
        // Soft-deleted rows (Status.DELETED) are always left out. Only the type filter is
        // optional.
        criteria.add(builder.notEqual("status", Status.DELETED));
        if (recipientType != null)
            criteria.add(builder.equal("type", recipientType));
        return getDAOSupport().loadList(query);
    }
    
    /**
     * Returns the given user's non-deleted recipient rows for any of the listed items.
     */
    public List<NotificationItemRecipient> loadByNotificationIdsAndUserId(Id[] notificationIds, Id userId)
    {
    	  SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap(), EUD_ITEM_RECIPIENT_ALIAS);
          Criteria criteria = query.getCriteria();
          CriterionBuilder builder = criteria.createBuilder(EUD_ITEM_RECIPIENT_ALIAS);
          criteria.add(builder.in("eudItemId", (Object[]) notificationIds));
          criteria.add(builder.equal("userId", userId));
          criteria.add(builder.notEqual("status", Status.DELETED));
          return getDAOSupport().loadList(query);
    	
    }
    
    /**
     * Unlike the other loaders, a null status puts no status filter on the query, so the result
     * then includes DELETED rows as well.
     */
    public List<NotificationItemRecipient> loadByNotificationItemAndStatus(Id eudItemId, Status status) {
    	
    	SimpleSelectQuery q = new SimpleSelectQuery(getDAOSupport().getMap(), EUD_ITEM_RECIPIENT_ALIAS);
		q.addWhere("eudItemId", eudItemId);	
		if (status != null) {
			q.addWhere("status", status);
		}
		return getDAOSupport().loadList(q);
    	
    }
    
    /**
     * Loads every recipient with the given status across all items, with no paging.
     */
    public List<NotificationItemRecipient> loadByStatus(Status status)
    {
    	
    	SimpleSelectQuery q = new SimpleSelectQuery(getDAOSupport().getMap(), EUD_ITEM_RECIPIENT_ALIAS);
		q.addWhere("status", status);	
		return getDAOSupport().loadList(q);
    	
    }

    /**
     * Physically removes every row with the given status. For example, passing Status.DELETED
     * purges soft-deleted recipients.
     */
    public void hardDeleteByStatus(Status status)
    {
        DeleteQuery deleteQuery = new DeleteQuery(getDAOSupport().getMap());
        Criteria criteria = deleteQuery.getCriteria();
        criteria.add(criteria.equal("status", status));
        getDAOSupport().execute(deleteQuery);
    }

    /**
     * Sets the status on every recipient of the item, whatever the user or type.
     */
    public void updateStatusByNotificationId(Id eudItemId, Status status)
        throws PersistenceRuntimeException
    {
        GenericUpdateQuery query = new GenericUpdateQuery(getDAOSupport().getMap());
        query.set("status", status);
        Criteria crit = query.getCriteria();
        crit.add(crit.equal("eudItemId",eudItemId));
        getDAOSupport().execute(query);
    }

    public void updateStatusRemindedByNotificationId(Id eudItemId, Status status)
        throws PersistenceRuntimeException
    {
        GenericUpdateQuery query = new GenericUpdateQuery(getDAOSupport().getMap());
        query.set("status", status);
        // Also resets the reminded flag to false on the same rows, so all of the item's recipients
        // look not yet reminded.
        query.set("reminded_ind",false);
        Criteria crit = query.getCriteria();
        crit.add(crit.equal("eudItemId",eudItemId));
        getDAOSupport().execute(query);
    }

    /**
     * Updates a single recipient row, chosen by its own primary key.
     */
    public void updateStatusByNotificationRecipientId(Id eudRecipientId, Status status)
        throws PersistenceRuntimeException
    {
        GenericUpdateQuery query = new GenericUpdateQuery(getDAOSupport().getMap());
        query.set("status", status);
        Criteria crit = query.getCriteria();
        crit.add(crit.equal("id",eudRecipientId));
        getDAOSupport().execute(query);
    }


    /**
     * Both conditions are combined into one AND criterion, so only the row of that user for that
     * item changes.
     */
    public void updateStatusByNotificationIdAndUserId(Id eudItemId, Id userId, Status status)
        throws PersistenceRuntimeException
    {
        GenericUpdateQuery query = new GenericUpdateQuery(getDAOSupport().getMap());
        query.set("status", status);
        Criteria coreCriteria = query.getCriteria();
        CriterionBuilder criterionBuilder = coreCriteria.createBuilder();
        Criterion criterion1 = criterionBuilder.equal("eudItemId", eudItemId);
        Criterion criterion2 = criterionBuilder.equal("userId", userId);
        Criterion criterionAnd = criterionBuilder.and(criterion1,criterion2);
        coreCriteria.add(criterionAnd);
        getDAOSupport().execute(query);
    }
    
    /**
     * Updates the status of the given users' recipient rows for one item, in chunks of BATCH_SIZE
     * user ids per statement.
     */
    public void updateStatusByNotificationIdAndUserIds(Id notificationId, Set<Id>userIdsSet, Status status)
			throws PersistenceRuntimeException, PersistenceException {
    	
    	// A null or empty set, a null item id or a null status makes the call do nothing, with no
    	// exception.
    	if(CollectionUtils.isNotEmpty(userIdsSet) && notificationId != null && status != null){
    		List<Id> userIdsSet2000 = new ArrayList<Id>();
    		List<Id> userIdsList = new ArrayList<Id>(userIdsSet);
    		int listSize = userIdsList.size();
    		int startIndex = 0, endIndex = 0;
    		// Worked trace with 2300 ids: the end index goes 1000, 2000, then 3000 clipped to
    		// 2300, giving slices [0,1000), [1000,2000) and [2000,2300); the start index then
    		// equals the size and the loop ends.
    		while(startIndex < listSize ){
    			endIndex += BATCH_SIZE;
    			if(endIndex >= listSize){
    				endIndex = listSize;
    			}
    			// subList returns a view of the copied list, so each query binds straight from
    			// userIdsList. Every slice holds at least one id, which UpdateStatusQuery
    			// requires.
    			userIdsSet2000 = userIdsList.subList(startIndex, endIndex);
    			startIndex = endIndex;
    			PersistenceServiceFactory.getInstance().getDbPersistenceManager().runDbQuery(new UpdateStatusQuery(notificationId, userIdsSet2000, status));	
    		}
    		
    	}
    	
	}
    
    /**
     * Mirror of the method above with the roles swapped: one user and many item ids, chunked by
     * BATCH_SIZE through UpdateStatusByNotificationIdsQuery.
     */
    public void updateStatusByNotificationIdsAndUserId(Set<Id>notificationIds, Id userId, Status status)
			throws PersistenceRuntimeException, PersistenceException {
    	
    	if(CollectionUtils.isNotEmpty(notificationIds) && userId != null && status != null){
    		List<Id> notificationIdsSet2000 = new ArrayList<Id>();
    		List<Id> notificationIdsList = new ArrayList<Id>(notificationIds);
    		int listSize = notificationIdsList.size();
    		int startIndex = 0, endIndex = 0;
    		while(startIndex < listSize ){
    			endIndex += BATCH_SIZE;
    			if(endIndex >= listSize){
    				endIndex = listSize;
    			}
    			notificationIdsSet2000 = notificationIdsList.subList(startIndex, endIndex);
    			startIndex = endIndex;
    			PersistenceServiceFactory.getInstance().getDbPersistenceManager().runDbQuery(new UpdateStatusByNotificationIdsQuery(notificationIdsSet2000, userId, status));	
    		}
    		
    	}
    	
	}
	
	/**
	 * Item ids arrive as strings and are parsed with Integer.parseInt when bound, so a non-numeric
	 * entry fails with NumberFormatException while its chunk is being prepared. Chunks that ran
	 * before it stay deleted.
	 */
	public void hardDeleteRecipientsByNotificationIdsAndUserId(List<String>notificationIds, Id userId)
		throws PersistenceRuntimeException, PersistenceException {
		
		if(CollectionUtils.isNotEmpty(notificationIds) && userId != null){
			List<String> notificationIdsSet2000 = new ArrayList<String>();
			List<String> notificationIdsList = new ArrayList<String>(notificationIds);
			int listSize = notificationIdsList.size();
			int startIndex = 0, endIndex = 0;
			while(startIndex < listSize ){
				endIndex += BATCH_SIZE;
				if(endIndex >= listSize){
					endIndex = listSize;
				}
				notificationIdsSet2000 = notificationIdsList.subList(startIndex, endIndex);
				startIndex = endIndex;
				PersistenceServiceFactory.getInstance().getDbPersistenceManager().runDbQuery(new DeleteRecipientsQuery(notificationIdsSet2000, userId));	
			}
			
		}
		
	}
    
    /**
     * Deletes a single recipient from the database.
     *
     * @param notificationId the notification item Id
     * @param userId the user Id of the recipient
     */
    public void hardDeleteRecipient(Id notificationId, Id userId)
        
    {
        // A key-not-found persistence error, meaning there was nothing to delete, is swallowed.
        // Any other persistence error is thrown again.
        try
        {
            DeleteQuery deleteQuery = new DeleteQuery(getDAOSupport().getMap());

            Criteria criteria = deleteQuery.getCriteria();
            criteria.add(criteria.equal("eudItemId", notificationId));
            criteria.add(criteria.equal("userId",userId));

            getDAOSupport().execute(deleteQuery);
        }
        catch (PersistenceRuntimeException pre)
        {
            if (!pre.getIsKeyNotFoundException())
                throw pre;
        }
    }
    
    /**
     * Delete the notification item recipients by EudItemId
     * @param notificationId, which is the pk of the Eud Item
     */
    public void hardDeleteByNotificationId(Id notificationId)
    {
        try
        {
            // Physically deletes every recipient of the item, of all types and statuses.
            DeleteQuery deleteQuery = new DeleteQuery(getDAOSupport().getMap());

            Criteria criteria = deleteQuery.getCriteria();
            criteria.add(criteria.equal("eudItemId", notificationId));

            getDAOSupport().execute(deleteQuery);
        }
        catch (PersistenceRuntimeException pre)
        {
            if (!pre.getIsKeyNotFoundException())
                throw pre;
        }
    }
    
    public void hardDeleteByGroupAndMembership(Id groupId, Collection<Id> membershipIds)
    {
    	// The guard is needed because DeleteByGroupAndMembershipQuery drops the last character of
    	// its IN list on the assumption that it is a trailing comma, so at least one membership id
    	// must be present.
    	if ( membershipIds != null && membershipIds.size() > 0 )
    	{
    		DeleteByGroupAndMembershipQuery query = new DeleteByGroupAndMembershipQuery( groupId, membershipIds );
    		getDAOSupport().delete( query );
    	}
    }
    
    /**
     * Delete the notification item recipients of the given type, except those with status 'N'
     * whose users are active members of the given groups in the course
     * @param notificationId, which is the pk of the Eud Item
     */
    public void hardDeleteRecipientsByNotificationIdAndGroups(Id notificationId, Id courseId, Set<Id> groupIds, Type type)
    {
        // Here groupIds may be null or empty. The query's IN list always starts with the literal
        // 0, so the SQL stays valid, and with no groups the membership test compares only against
        // that literal.
        try
        {
        	DeleteRecipientsByNotificationIdAndGroups query = 
        		new DeleteRecipientsByNotificationIdAndGroups( notificationId, courseId, groupIds, type );
            getDAOSupport().delete( query );
        }
        catch (PersistenceRuntimeException pre)
        {
            if (!pre.getIsKeyNotFoundException())
                throw pre;
        }
    }
    
    /**
     * Delete the notification item recipients of the given type whose users are active members
     * of the given groups in the course
     * @param notificationId, which is the pk of the Eud Item
     */
    
    public void hardDeleteActorsByNotificationIdAndGroupIds(Id notificationId, Id courseId, Set<Id> groupIds, Type type)
    {
        try
        {
        	// The query constructor throws IllegalArgumentException for a null or empty group set.
        	// That exception is not a PersistenceRuntimeException, so the catch below does not
        	// handle it.
        	DeleteRecipientsByNotificationIdAndGroupId query = new DeleteRecipientsByNotificationIdAndGroupId(notificationId, courseId, groupIds, type);
        	getDAOSupport().delete( query );
        }
        catch (PersistenceRuntimeException pre)
        {
            if (!pre.getIsKeyNotFoundException())
                throw pre;
        }
    }
    
    public void hardDeleteActorsByNotificationIdAndUserIds(Id notificationId, Set<Id> userIds, Type type)
    {
        try
        {
        	// Rejects a null or empty user set, or an unset notification id, with
        	// IllegalArgumentException before any SQL runs.
        	DeleteRecipientsByNotificationIdAndUserId query = new DeleteRecipientsByNotificationIdAndUserId(notificationId, userIds, type);
        	
        	getDAOSupport().delete( query );
        }
        catch (PersistenceRuntimeException pre)
        {
            if (!pre.getIsKeyNotFoundException())
                throw pre;
        }
    }
    
    public void hardDeleteActorsByNotificationIdAndRoles(Id notificationId, Id courseId, List<Role> roles, Type type)
    {
        try
        {
        	// Deletes the given type's recipients whose users are active course members holding
        	// one of the roles. An empty role list is rejected by the query constructor.
        	DeleteRecipientsByNotificationIdAndRole query = new DeleteRecipientsByNotificationIdAndRole(notificationId, courseId, roles, type);
        	getDAOSupport().delete( query );
        }
        catch (PersistenceRuntimeException pre)
        {
            if (!pre.getIsKeyNotFoundException())
                throw pre;
        }
    }
    
    /**
     * Inserts recipients for the members of the given groups, skipping users that already
     * have a recipient of this type with status 'N'
     * @param notification, the notification item
     * @param groups, list of groups
     * @param status, status of the new recipients
     * @param type, recipient type
     */
    public void updateRecipientsByNotificationIdAndGroupIds(NotificationItem notification, Set<Id> groups, Status status, Type type)
    	throws PersistenceRuntimeException, PersistenceException
    {
    	// Adds recipients for members of the given groups without a uuid. It skips only users who
    	// already have a row of this type with status 'N', so a user whose row has another status
    	// gets a second row.
    	InsertByCourseIdAndGroupsListCheckDuplicateQuery query = 
    		new InsertByCourseIdAndGroupsListCheckDuplicateQuery(notification, groups, status, type, getDAOSupport().getMap().getTableName());
        PersistenceServiceFactory.getInstance().getDbPersistenceManager().runDbQuery(query);
    	
    }
    
    /**
     * Deletes all recipients of the given user for the eudItems within the given course.
     *
     * @param courseId the course pk
     * @param userId the user who's recipients should be deleted.
     */
    public void hardDeleteByCourseAndUser(Id courseId, Id userId)
    {
        try
        {
            // DeleteByCourseAndUserIdQuery is an inner class because its constructor reads the
            // mapping through this DAO instance.
            final DeleteByCourseAndUserIdQuery query = new DeleteByCourseAndUserIdQuery(userId, courseId);
            getDAOSupport().delete(query);
        }
        catch (PersistenceRuntimeException pre)
        {
            if (!pre.getIsKeyNotFoundException())
                throw pre;
        }
    }
    
    public void hardDeleteRecipientsBySourceIdAndUserId(SourceId sourceId, Id userId)
    {
    	 try
         {
    		 // Deletes the user's recipients for items matching the source id, source type, event
    		 // type and parent id. DUE and OVERDUE are matched together as one family.
    		 DeleteRecipientsBySourcePk1AndUserId query = new DeleteRecipientsBySourcePk1AndUserId(sourceId, userId);
    		 getDAOSupport().delete(query);
         }
         catch (PersistenceRuntimeException pre)
         {
             if (!pre.getIsKeyNotFoundException())
                 throw pre;
         }
    	
    }
    
    /**
     * Deletes all recipients that should be deleted based on the replacement policy
     *
     * @param notificationId the id of the notification Item
     */
    public void deleteOverridenRecipients(Id notificationId, RecipientDeletionPolicy deletionPolicy)
    	throws PersistenceRuntimeException, PersistenceException
    {
        // The if has no braces, so the whole try/catch is its body. With policy NONE the item is
        // not even loaded.
        if (deletionPolicy != RecipientDeletionPolicy.NONE)
            try
            {
            	// The item is loaded so both queries can bind its key.
            	NotificationItem notification = new NotificationItemDAO().loadById(notificationId);
            	
            	DeleteOverridenRecipientsQuery query = new DeleteOverridenRecipientsQuery(notification, deletionPolicy);
        
                // The delete removes type 'R' recipients of other replaceable items that are not
                // important. The update then marks the matching recipients of important items with
                // status 'D' instead of removing them. The two statements target disjoint rows
                // through important_ind.
                PersistenceServiceFactory.getInstance().getDbPersistenceManager().runDbQuery(query);

                UpdateOverridenRecipientsQuery updateQuery = new UpdateOverridenRecipientsQuery(notification, deletionPolicy);
                PersistenceServiceFactory.getInstance().getDbPersistenceManager().runDbQuery(updateQuery);
            }
            catch (PersistenceRuntimeException pre)
            {
                if (!pre.getIsKeyNotFoundException())
                    throw pre;
            }
    }

    /**
     * Deletes all recipients that should be deleted based on the replacement policy and source id
     *
     * @param sourceId the source id of the notification item
     * @param senderUserIds the senders of the recipient set [Must not be null or empty]
     * @param receiverUserIds the receivers of the recipient set [Must not be null or empty]
     * @param replacementPolicy nothing is deleted when this is NONE
     */
    public void deleteOverridenRecipientsBySourceIdAndUserIds(SourceId sourceId, Set<Id> senderUserIds, Set<Id> receiverUserIds, RecipientDeletionPolicy replacementPolicy)    	
    	throws PersistenceRuntimeException, PersistenceException
    {
       // With policy NONE nothing runs. For any other policy both query constructors reject a null
       // source id or null or empty sender and receiver sets with IllegalArgumentException.
       if (replacementPolicy != RecipientDeletionPolicy.NONE)
            try
            {
            	DeleteOverrideRecipientsBySourceIdAndUserIds query = new DeleteOverrideRecipientsBySourceIdAndUserIds(sourceId, senderUserIds, receiverUserIds, replacementPolicy);
                PersistenceServiceFactory.getInstance().getDbPersistenceManager().runDbQuery(query);
                // Same selection as the delete, but for important items: their 'R' recipients are
                // set to status 'D' rather than removed.
                UpdateOverrideRecipientsBySourceIdAndUserIds updateQuery = new UpdateOverrideRecipientsBySourceIdAndUserIds(sourceId, senderUserIds, receiverUserIds, replacementPolicy);
                PersistenceServiceFactory.getInstance().getDbPersistenceManager().runDbQuery(updateQuery);
            }
            catch (PersistenceRuntimeException pre)
            {
                if (!pre.getIsKeyNotFoundException())
                    throw pre;
            }
    }
    
    public NotificationBatch loadReadyNotifications()
    {
    	NotificationBatch batch = null;
    	
    	// The SQL comes from an external query definition. This DAO does not build it.
    	ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect("nautilus/nautilus_db_specific/load.ready.notifications");
		// Adds the notification item mapping so the handler's batch helper can read item columns
		// from the rows.
		query.addMap(notificationMapping);
		
		query.setResultHandler(new QueryResultHandler());

		// NotificationException is thrown again unchanged. Any other failure is wrapped in one, so
		// callers only see this unchecked type.
		try {
			query.run();
		} catch (NotificationException ne) {
			throw ne;
		} catch (Exception e) {
			throw new NotificationException(
					"Error attempting to load notificications by status", e);
		}
		
		List<NotificationBatch> results = query.getResults();
		
		// The handler puts one batch into its result list, so this takes that batch. The null
		// default covers a run that yields no list or an empty one.
		if (results != null  && ! results.isEmpty())
		{
			batch = results.get(0);
		}
		
		return batch;
		
    	
    }
    
    /**
     * Builds a single NotificationBatch from the whole result set instead of one object per row.
     */
    private static class QueryResultHandler implements ResultHandler
	{
	    public List<Object> processResults(SelectQuery query, ResultSet rst) throws SQLException, PersistenceException
	    {
	    	NotificationBatch notificationBatch = new NotificationBatchHelper().createBatch(query,rst);
	    	   	
	        List<Object> results = new ArrayList<Object>();
	        // The list always has exactly one element, whatever createBatch returns.
	        results.add(notificationBatch);
	
	      
	        return results;
	    }
	}
    
    
    
    public NotificationBatch loadNotificationsByNotificationItemId(Id notificationItemId)
    {
    	NotificationBatch batch = null;
    	
    	ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect("nautilus/nautilus_db_specific/load.notifications.by.notification.id");
		// Unlike the ready query, this one adds the recipient mapping, not the notification item
		// mapping.
		query.addMap(getDAOSupport().getMap());

		
		// Binds the item key to the named parameter notificationId of the external query.
		query.setValue("notificationId", notificationItemId);
		
		query.setResultHandler(new QueryResultByNotificationItemIdHandler());

		try {
			query.run();
		} catch (NotificationException ne) {
			throw ne;
		} catch (Exception e) {
			throw new NotificationException(
					"Error attempting to load notificications by status", e);
		}
		
		List<NotificationBatch> results = query.getResults();
		
		if (results != null  && ! results.isEmpty())
		{
			batch = results.get(0);
		}
		
		return batch;
		
    	
    }
    
    
    
    /**
     * Same shape as QueryResultHandler: the whole result set becomes one NotificationBatch inside
     * a one-element list.
     */
    private static class QueryResultByNotificationItemIdHandler implements ResultHandler
	{
	    public List<Object> processResults(SelectQuery query, ResultSet rst) throws SQLException, PersistenceException
	    {
	    	NotificationBatch notificationBatch = new NotificationBatchHelper().createBatch(query,rst);
	    	   	
	        List<Object> results = new ArrayList<Object>();
	        results.add(notificationBatch);
	
	      
	        return results;
	    }
	}
    
    
    public void insertByCourseIdAndRoles(NotificationItem item, List<Role> roles, Status status, Type type, String uuid)
	throws PersistenceRuntimeException, PersistenceException
	{
	   // Item, status and type must be non-null and roles non-empty. The non-empty check is what
	   // keeps the generated IN list valid. The uuid is not checked and is bound as given.
	   NautilusToolbox.assertNotNull(item, "item");
	   NautilusToolbox.assertNotEmpty(roles, "roles");
	   NautilusToolbox.assertNotNull(status, "status");
	   NautilusToolbox.assertNotNull(type, "type");
	   
	   // The mapped table name is passed so the Oracle branch can form the sequence name as table
	   // name plus _seq.
	   InsertByCourseIdAndRolesListQuery query = new InsertByCourseIdAndRolesListQuery(item, roles, status,type,uuid, getDAOSupport().getMap().getTableName());
        PersistenceServiceFactory.getInstance().getDbPersistenceManager().runDbQuery(query);
	}
    
    /**
     * Group-based counterpart of insertByCourseIdAndRoles, with the same assertions. It skips
     * users who already have any row of this type for the item.
     */
    public void insertByCourseIdAndGroups(NotificationItem item, Set<Id> groups, Status status, Type type, String uuid)
	throws PersistenceRuntimeException, PersistenceException
	{
	   NautilusToolbox.assertNotNull(item, "item");
	   NautilusToolbox.assertNotEmpty(groups, "groups");
	   NautilusToolbox.assertNotNull(status, "status");
	   NautilusToolbox.assertNotNull(type, "type");
	   
	   InsertByCourseIdAndGroupsListQuery query = new InsertByCourseIdAndGroupsListQuery(item, groups, status, type,uuid, getDAOSupport().getMap().getTableName());
       PersistenceServiceFactory.getInstance().getDbPersistenceManager().runDbQuery(query);
	}
    

    /**
     * Sets one status on the rows of one item that belong to a list of users. The list is expected
     * to hold at most BATCH_SIZE ids.
     */
    private static class UpdateStatusQuery extends ModificationQuery
    {
        private List<Id> _userIdsSet = null;
        private Status _status = null;
        private Id _notificationId = null;

        public UpdateStatusQuery(Id notificationId, List<Id> userIdsSet, Status status)
        {
            // Fails fast on null or empty input, because an empty list would leave no placeholder
            // to close.
            if( notificationId == null || userIdsSet == null || userIdsSet.size() <=0 || status == null ){
                throw new IllegalArgumentException("Invalid arguments passed to UpdateStatusQuery of NotificationItemRecipientDAO.");
            }
            _notificationId = notificationId;
            _status= status;
            _userIdsSet = userIdsSet;
        }

        private String getSql()
        {
            StringBuffer sql = new StringBuffer();

            sql.append(" update eud_item_recipient set status=? ");
            sql.append(" where pk1 in ( ");
            sql.append("                 select pk1 from eud_item_recipient where eud_item_pk1=? and user_pk1 in (");
            for( int i=0; i< _userIdsSet.size(); i++){
                sql.append("?, ");
            }
            // Worked trace for three ids: "?, ?, ?, " becomes "?, ?, ?) " once the last comma is
            // replaced with the parenthesis that closes the IN list. The next append closes the
            // pk1 subquery.
            sql.replace(sql.lastIndexOf(","), sql.lastIndexOf(",")+1, ")");
            sql.append(")");
            return sql.toString();
        }

        @Override
        protected Statement prepareStatement(Connection con) throws SQLException
        {
            final PreparedStatement stmt = con.prepareStatement(getSql());

            //Status
            String strStatus = _status.getStatusKey();
            stmt.setString(1, strStatus);

            // Notification id
            Bb5Util.setId(stmt, 2, _notificationId);

            //UserId list
            int bindIndex = 2;
            // bindIndex starts at 2 and is incremented before each use, so the first user id lands
            // at 3, directly after the item id.
            for (Id userId : _userIdsSet)
            {
            	bindIndex++;
                Bb5Util.setId(stmt, bindIndex, userId);
            }
            return stmt;
        }
        
    }
    
    /**
     * Sets one status on the rows of one user for a list of item ids, with placeholders built the
     * same way as in UpdateStatusQuery.
     */
    private static class UpdateStatusByNotificationIdsQuery extends ModificationQuery
    {
        private List<Id> _notificationIdsSet = null;
        private Status _status = null;
        private Id _userId = null;

        public UpdateStatusByNotificationIdsQuery(List<Id> notificationIds, Id userId, Status status)
        {
            if( userId == null || notificationIds == null || notificationIds.size() <=0 || status == null ){
                throw new IllegalArgumentException("Invalid arguments passed to UpdateStatusByNotificationIdsQuery of NotificationItemRecipientDAO.");
            }
            _notificationIdsSet = notificationIds;
            _status= status;
            _userId = userId;
        }

        private String getSql()
        {
            StringBuffer sql = new StringBuffer();

            sql.append(" update eud_item_recipient set status=? ");
            sql.append(" where pk1 in ( select pk1 from eud_item_recipient where user_pk1=? and eud_item_pk1 in (");
            for( int i=0; i< _notificationIdsSet.size(); i++){
                sql.append("?, ");
            }
            sql.replace(sql.lastIndexOf(","), sql.lastIndexOf(",")+1, ")");
            sql.append(")");
            return sql.toString();
        }

        @Override
        protected Statement prepareStatement(Connection con) throws SQLException
        {
            final PreparedStatement stmt = con.prepareStatement(getSql());

            //Status
            String strStatus = _status.getStatusKey();
            stmt.setString(1, strStatus);

            // User id
            Bb5Util.setId(stmt, 2, _userId);

            //Notification Id list
            int bindIndex = 2;
            // Pre-increment from 2 puts the first item id at index 3, after the status at 1 and
            // the user at 2.
            for (Id notificationId : _notificationIdsSet)
            {
            	bindIndex++;
                Bb5Util.setId(stmt, bindIndex, notificationId);
            }
            return stmt;
        }
        
    }
    
	/**
	 * Physically deletes one user's recipient rows for a list of item keys given as strings.
	 */
	private static class DeleteRecipientsQuery extends ModificationQuery
	{
		private List<String> _notificationIdsSet = null;
		private Id _userId = null;

		public DeleteRecipientsQuery(List<String> notificationIds, Id userId) {
			if (userId == null || notificationIds == null || notificationIds.size() <= 0) {
				throw new IllegalArgumentException("Invalid arguments passed to DeleteRecipientsQuery of NotificationItemRecipientDAO.");
			}
			_userId = userId;
			_notificationIdsSet = notificationIds;
		}

		private String getSql() {
			StringBuffer sql = new StringBuffer();
			sql.append(" delete from eud_item_recipient ");
			// The user placeholder comes first here and the item ids follow, which is the reverse
			// of UpdateStatusQuery's order.
			sql.append(" where pk1 in (select pk1 from eud_item_recipient where user_pk1=? and eud_item_pk1 in (");
			for (int i = 0; i < _notificationIdsSet.size(); i++) {
				sql.append("?, ");
			}
			sql.replace(sql.lastIndexOf(","), sql.lastIndexOf(",") + 1, ")");
			sql.append(")");
			return sql.toString();
		}

		@Override
		protected Statement prepareStatement(Connection con) throws SQLException {
			final PreparedStatement stmt = con.prepareStatement(getSql());
			// User id
			Bb5Util.setId(stmt, 1, _userId);

			// Notification Id list
			int bindIndex = 2;
			for (String notificationId : _notificationIdsSet) {
				// Post-increment from 2 puts the first item id at 2. Each string is parsed to an
				// int, so the ids must be numeric keys.
				stmt.setInt(bindIndex++, Integer.parseInt(notificationId));
			}
			return stmt;
		}
	}
	
	  /**
     * Retrieves notification recipient item by its id and userId
     *	NOTE: Should return not deleted recipient
     * @param notificationItemId The Id of the notification item
     * @param userId The user id associated with the notification
     * @return a NotificationItemRecipient object
     *	
     */
    public NotificationItemRecipient loadByItemAndUser(Id notificationItemId, Id userId) throws KeyNotFoundException
    {
       
        // Both equality filters are added with addWhere. The DELETED exclusion needs a criterion
        // because it is a not-equal test.
        SimpleSelectQuery q = new SimpleSelectQuery(getDAOSupport().getMap(), EUD_ITEM_RECIPIENT_ALIAS);
        q.addWhere("eudItemId", notificationItemId);
        q.addWhere("userId",userId);
        q.getCriteria().add(q.getCriteria().notEqual("status", Status.DELETED));
		// Uses load, not loadList, so a single row is expected. The signature declares
		// KeyNotFoundException for the case where no non-deleted row matches.
		return getDAOSupport().load(q);
    }

    /**
     * Retrieves the recipients of a notification item with the given recipient type.
     *	Note: Should not return deleted records
     * @param notificationItemId The Id of the notification item
     * @return a list of NotificationItemRecipient objects
     */
    public List<NotificationItemRecipient> loadByItemAndType(Id notificationItemId, Type type)
    {
        // Returns every non-deleted recipient of the item with the given type, across all users.
        SimpleSelectQuery q = new SimpleSelectQuery(getDAOSupport().getMap(), EUD_ITEM_RECIPIENT_ALIAS);
        q.addWhere("eudItemId", notificationItemId);
        q.addWhere("type",type);
        q.getCriteria().add(q.getCriteria().notEqual("status", Status.DELETED));
		return getDAOSupport().loadList(q);
    }
    
    

    /**
     * Inserts one recipient row per active member of the item's course whose role is in the list,
     * with the given status, type and uuid. Customization exclusions are bound from the item's own
     * source and event types.
     */
    private static class InsertByCourseIdAndRolesListQuery  extends ModificationQuery
    {
        private NotificationItem _item;
        private List<Role> _roles;
        private Status _status;
        private Type _type;
        private String _tableName;
        private String _uuid;

        public InsertByCourseIdAndRolesListQuery(NotificationItem item, List<Role> roles, Status status, Type type,String uuid,String tableName)
        {
        	_item = item;
        	_roles = roles;
            _status = status;
            _type = type;
            _tableName = tableName;
            _uuid = uuid;
        }

        private String getSql()
        {
            StringBuffer sql = new StringBuffer();
            
            // The Oracle branch adds pk1 from a sequence named after the mapped table. The other
            // branch omits pk1 from the column list.
            if ( ! getBbDatabase().isOracle())
            {
                sql.append(" INSERT INTO eud_item_recipient ( eud_item_pk1, user_pk1, status,type,uuid ) ");
                sql.append(" SELECT ?, cu.users_pk1, ?,?,? ");
            }
            else
            {
                sql.append(" INSERT INTO eud_item_recipient ( eud_item_pk1, user_pk1, status, type, pk1,uuid) ");
                sql.append(" SELECT ?, cu.users_pk1, ?, ?, " + _tableName + "_seq.nextval,?");
            }

            sql.append(" FROM course_users cu ");
            sql.append(" WHERE cu.crsmain_pk1 = ? ");
            sql.append(" AND cu.row_status = 0 ");
            // Skips users who already have a row for this item and type, whatever that row's
            // status.
            sql.append(" AND NOT EXISTS (SELECT 1 from eud_item_recipient where eud_item_pk1=? and type=? and cu.users_pk1=user_pk1) ");
            sql.append(" AND cu.role IN ( ");
        
            for(int i=0; i< _roles.size(); i++)
            {
                sql.append("?, ");
            }
            // Turns the trailing comma of the last "?, " into the closing parenthesis. This relies
            // on roles being non-empty, which insertByCourseIdAndRoles asserts.
            sql.replace(sql.lastIndexOf(","), sql.lastIndexOf(",") + 1, ") ");
            
            // Null aliases make each reference to source, event and context type a placeholder.
            // That gives 24 extra placeholders, all bound from the item by
            // prepareCustomizationExclusions.
            addCustomizationExclusions(sql, null, null);

            return sql.toString();
        }

        /*Search bindValue sequence order: notificationId(eud_item_pk1), Status, Type, uuid, courseId(crsmain_pk1), notificationId(eud_item_pk1), Type(type), roleList, exclusions */
        @Override
        protected Statement prepareStatement(Connection con) throws SQLException, PersistenceException
        {
        	final String sql = getSql();
            final PreparedStatement stmt = con.prepareStatement(sql);
            // Worked trace with two roles: 1 item id, 2 status, 3 type, 4 uuid, 5 course id, 6
            // item id, 7 type, 8 and 9 roles, then the 24 exclusion values at 10 through 33.
            int bindIndex = 1;
            
            
            //notification item id
            Bb5Util.setId(stmt, bindIndex++, _item.getId());
            
            //Status
            stmt.setString(bindIndex++, _status.getStatusKey());
            
            //Type
            stmt.setString(bindIndex++, _type.getTypeKey());
            
            // uuid
            stmt.setString(bindIndex++, _uuid);
            
            //  Corse id
            Bb5Util.setId(stmt, bindIndex++, _item.getCourseId());
            
            //notification item id as filter
            Bb5Util.setId(stmt, bindIndex++, _item.getId());
            
            //Type as filter
            stmt.setString(bindIndex++, _type.getTypeKey());
            
            //RoleList
            for(Role role : _roles)
            {
            	// Roles are written through the course membership mapping's Role marshaller, so
            	// they get the same column representation as course_users.role.
            	CourseMembershipDbMap.MAP.getMapping("Role").marshall(getContainer(), stmt, bindIndex++, role);         	
            }
            
            // The exclusion values start at the index right after the last role.
            prepareCustomizationExclusions(stmt, bindIndex, _item, _item.getCourseId());

            return stmt;
        }
    }
    
    /**
     * Deletes recipients tied to one group whose users hold any of the given course membership
     * ids.
     */
    private static class DeleteByGroupAndMembershipQuery extends ModificationQuery
    {
    	private Id _groupId;
    	private Collection<Id> _membershipIds;
    	
    	public DeleteByGroupAndMembershipQuery( Id groupId, Collection<Id> courseMembershipIds )
    	{
    		_groupId = groupId;
    		_membershipIds = courseMembershipIds;
    	}
    	
    	private String getSql()
    	{
    		// Deletes the group's recipients whose users hold one of the given course memberships
    		
    		/*
    		 * 
    		 * DELETE FROM eud_item_recipient 
    		 * WHERE pk1 IN (
    		 *   SELECT r.pk1 
    		 *   FROM   eud_item_recipient r, users u, course_users cu
    		 *   WHERE  r.group_pk1 = ? AND 
    		 *          r.user_pk1 = u.pk1 AND
    		 *          u.pk1 = cu.users_pk1 AND
    		 *          cu.pk1 in ( ... )
    		 *   )
    		 *   
    		 */
    		
    		StringBuffer sql = new StringBuffer();
    		
    		sql.append(" DELETE FROM eud_item_recipient ");
    		sql.append(" WHERE pk1 IN (");
    		sql.append("   SELECT r.pk1 ");
    		sql.append("   FROM   eud_item_recipient r, users u, course_users cu ");
    		sql.append("   WHERE  r.group_pk1 = ? AND ");
    		sql.append("          r.user_pk1 = u.pk1 AND ");
    		sql.append("          u.pk1 = cu.users_pk1 AND ");
    		sql.append("          cu.pk1 in (");
    		
    		    // for each membership 
    			for ( int i = 0; i < _membershipIds.size(); i++ )
    			{
    				// Each placeholder is followed by a comma. The last character is then dropped,
    				// which assumes at least one membership, as the caller's guard ensures.
    				sql.append("?,");
    			}
    			// Delete the last comma in the case there were already membership ids
    			sql.deleteCharAt( sql.length() - 1 );
    		
    		sql.append("   ))");
    		
    		return sql.toString();
    	}

		@Override
		protected Statement prepareStatement(Connection con)
				throws SQLException
		{
			String sql = getSql();
			
			PreparedStatement stmt = con.prepareStatement(sql);
			
			// Set group PK1
			Bb5Util.setId(stmt, 1, _groupId);
			
			// for each membership
			int bindIndex = 2;
			for ( Id id : _membershipIds )
			{
				// Membership ids are bound as raw int keys, so each Id must be a PkId, or the cast
				// throws ClassCastException.
				stmt.setInt(bindIndex++, ((PkId)id).getPk1());
			}
			
			return stmt;
		}
    	
    	
    }
    
    /**
     * For one item and type, deletes every recipient whose status is not 'N'. It also deletes the
     * 'N' recipients whose users are not active members of the listed groups in the course. 'N'
     * rows of users still in those groups are kept.
     */
    private static class DeleteRecipientsByNotificationIdAndGroups extends ModificationQuery
    {
    	private Id _notificationId;
    	private Id _courseId;
    	private Set<Id> _groups;
    	private Type _type;
    	
    	public DeleteRecipientsByNotificationIdAndGroups(Id notificationId, Id courseId, Set<Id> groups, Type type )
    	{
    		// Groups are not validated here and may be null or empty. The IN list opens with the
    		// literal 0 and the group binds are skipped when null.
    		if( notificationId == null || !notificationId.getIsSet() || courseId == null || !courseId.getIsSet() || type == null) {
                throw new IllegalArgumentException("Invalid arguments passed to InsertByCourseIdAndGroupsListQuery of NotificationItemRecipientDAO.");
            }
    		_notificationId = notificationId;
    		_courseId = courseId;
    		_groups = groups;
    		_type = type;
    	}
    	
    	private String getSql()
    	{
    		/*
    		 * 
    		 * DELETE FROM eud_item_recipient 
    		 * WHERE pk1 in (select pk1 from eud_item_recipient where eud_item_pk1=? AND TYPE=? AND (status!='N' OR (status='N' AND user_pk1 NOT IN ( SELECT cu.users_pk1 FROM course_users cu, group_users g WHERE g.course_users_pk1=cu.pk1 and cu.crsmain_pk1 = ? AND cu.row_status = 0 AND g.groups_pk1 IN ( 0, ? .... ?))))) 
    		 */
    		
    		StringBuffer sql = new StringBuffer();
    		
    		sql.append(" DELETE FROM eud_item_recipient ");
    		sql.append(" WHERE pk1 in (select pk1 from eud_item_recipient where eud_item_pk1=? AND TYPE=? AND (status!='N' OR (status='N' AND user_pk1 NOT IN ( SELECT cu.users_pk1 ");
    		sql.append(" FROM course_users cu, group_users g ");
    		sql.append(" WHERE g.course_users_pk1=cu.pk1 and cu.crsmain_pk1 = ? ");
    		sql.append(" AND cu.row_status = 0 ");
        	// The leading literal 0 keeps the IN list syntactically non-empty, so each group
        	// placeholder is appended as ",? ".
        	sql.append(" AND g.groups_pk1 IN ( 0");
        	
        	// for each group
        	if ( _groups != null) {
	        	for ( int i = 0; i < _groups.size(); i++ )
	        	{
	        		sql.append(",? ");
	        	}
        	}
        	// Closes, in order, the group IN list, the NOT IN subquery, the status-'N' branch and
        	// the OR group. The next append closes the pk1 subquery.
        	sql.append("))))");
    		sql.append(")");
    		
    		return sql.toString();
    	}

		@Override
		protected Statement prepareStatement(Connection con)
				throws SQLException
		{
			String sql = getSql();
			PreparedStatement stmt = con.prepareStatement(sql);
			
			// Set eud pk1
			Bb5Util.setId(stmt, 1, _notificationId);
			  
			// Set Type
			stmt.setString(2, _type.getTypeKey());
			
			// Set course_main pk1
			Bb5Util.setId(stmt, 3, _courseId);
			
			// For each groupId
			int bindIndex = 4;
			// The null check mirrors getSql, so the number of binds always equals the number of
			// placeholders.
			if ( _groups != null )
			for (Id groupId : _groups)
			{
				stmt.setInt(bindIndex++, ((PkId)groupId).getPk1());
			}
			
			return stmt;
		}
    
    }
    
    /**
     * For one item and type, deletes the recipients whose users are active members of any listed
     * group in the course, whatever their status.
     */
    private static class DeleteRecipientsByNotificationIdAndGroupId extends ModificationQuery
    {
    	private Id _notificationId;
    	private Id _courseId;
    	private Set<Id> _groups;
    	private Type _type;
    	
    	public DeleteRecipientsByNotificationIdAndGroupId(Id notificationId, Id courseId, Set<Id> groups, Type type )
    	{
    		// Unlike DeleteRecipientsByNotificationIdAndGroups, a null or empty group set is
    		// rejected here, so the loops below need no null check.
    		if( notificationId == null || !notificationId.getIsSet() || courseId == null || !courseId.getIsSet() || type == null  || groups == null || groups.size() <= 0) {
                throw new IllegalArgumentException("Invalid arguments passed to DeleteRecipientsByNotificationIdAndGroupId of NotificationItemRecipientDAO.");
            }
    		_notificationId = notificationId;
    		_courseId = courseId;
    		_groups = groups;
    		_type = type;
    	}
    	
    	private String getSql()
    	{
    		/*
    		 * 
    		 * DELETE FROM eud_item_recipient 
    		 * WHERE pk1 in (select pk1 from eud_item_recipient where eud_item_pk1=? AND TYPE=? AND user_pk1 IN ( SELECT cu.users_pk1 FROM course_users cu, group_users g WHERE g.course_users_pk1=cu.pk1 and cu.crsmain_pk1 = ? AND cu.row_status = 0 AND g.groups_pk1 IN ( 0, ? .... ?)))
    		 */
    		
    		StringBuffer sql = new StringBuffer();
    		
    		sql.append(" DELETE FROM eud_item_recipient ");
    		sql.append(" WHERE pk1 in (select pk1 from eud_item_recipient where eud_item_pk1=? AND TYPE=? AND user_pk1 IN ( SELECT cu.users_pk1 ");
    		sql.append(" FROM course_users cu, group_users g ");
    		sql.append(" WHERE g.course_users_pk1=cu.pk1 and cu.crsmain_pk1 = ? ");
    		sql.append(" AND cu.row_status = 0 ");
        	sql.append(" AND g.groups_pk1 IN ( 0");
        	
        	
        	for ( int i = 0; i < _groups.size(); i++ )
        	{
        		sql.append(",? ");
        	}
        	sql.append("))");
    		sql.append(")");
    		
    		return sql.toString();
    	}

		@Override
		protected Statement prepareStatement(Connection con)
				throws SQLException
		{
			String sql = getSql();
			PreparedStatement stmt = con.prepareStatement(sql);
			
	
			// Set eud pk1
			Bb5Util.setId(stmt, 1, _notificationId);
			
			// Set Type
			stmt.setString(2, _type.getTypeKey());
			
			// Set course_main pk1
			Bb5Util.setId(stmt, 3, _courseId);
			
			// For each groupId
			int bindIndex = 4;
			
			for (Id groupId : _groups)
			{
				// Group ids start at index 4, after the item, the type and the course. Each must
				// be a PkId for the int bind.
				stmt.setInt(bindIndex++, ((PkId)groupId).getPk1());
			}
			
			return stmt;
		}
    
    }

    
    /**
     * For one item and type, deletes the recipients whose users are active course members holding
     * one of the given roles.
     */
    private static class DeleteRecipientsByNotificationIdAndRole extends ModificationQuery
    {
    	private Id _notificationId;
    	private Id _courseId;
    	private List<Role> _roles;
    	private Type _type;
    	
    	public DeleteRecipientsByNotificationIdAndRole(Id notificationId, Id courseId, List<Role> roles, Type type )
    	{
    		if( notificationId == null || !notificationId.getIsSet() || courseId == null || !courseId.getIsSet() || type == null || roles == null || roles.size() <= 0) {
                throw new IllegalArgumentException("Invalid arguments passed to DeleteRecipientsByNotificationIdAndRole of NotificationItemRecipientDAO.");
            }
    		_notificationId = notificationId;
    		_courseId = courseId;
    		_roles = roles;
    		_type = type;
    	}
    	
    	private String getSql()
    	{
    		/*
    		 * 
    		 * DELETE FROM eud_item_recipient 
    		 * WHERE pk1 in (select pk1 from eud_item_recipient where eud_item_pk1=? AND TYPE=? AND user_pk1 IN ( SELECT cu.users_pk1 FROM course_users cu WHERE cu.crsmain_pk1 = ? AND cu.row_status = 0 AND cu.role IN ( 'Z', ? .... ?)))
    		 */
    		
    		StringBuffer sql = new StringBuffer();
    		
    		sql.append(" DELETE FROM eud_item_recipient ");
    		sql.append(" WHERE pk1 in (select pk1 from eud_item_recipient where eud_item_pk1=? AND TYPE=? AND user_pk1 IN ( SELECT cu.users_pk1 ");
    		sql.append(" FROM course_users cu ");
    		sql.append(" WHERE cu.crsmain_pk1 = ? ");
    		sql.append(" AND cu.row_status = 0 ");
        	// The list opens with a fixed literal ahead of the role placeholders, so each role is
        	// added as ",? ".
        	sql.append(" AND cu.role IN ('Z'");
        	
        	// for each role
        	for ( int i = 0; i < _roles.size(); i++ )
        	{
        		sql.append(",? ");
        	}
        	sql.append("))");
    		sql.append(")");
    		
    		return sql.toString();
    	}

		@Override
		protected Statement prepareStatement(Connection con)
				throws SQLException, PersistenceException
		{
			String sql = getSql();
			PreparedStatement stmt = con.prepareStatement(sql);
			
	
			// Set eud pk1
			Bb5Util.setId(stmt, 1, _notificationId);
			
			// Set Type
			stmt.setString(2, _type.getTypeKey());
			
			// Set course_main pk1
			Bb5Util.setId(stmt, 3, _courseId);
			
			// For each role
			int bindIndex = 4;
			for ( Role role : _roles )
			{
				// Roles are marshalled through the course membership Role mapping, starting at
				// index 4.
				CourseMembershipDbMap.MAP.getMapping("Role").marshall(getContainer(), stmt, bindIndex++, role); 
			}
			
			return stmt;
		}
    
    }
    
    /**
     * Deletes the given type's recipients of one item for a set of users, matched directly by user
     * key with no course check.
     */
    private static class DeleteRecipientsByNotificationIdAndUserId extends ModificationQuery
    {
    	private Id _notificationId;
    	private Set<Id> _userIds;
    	private Type _type;
    	
    	public DeleteRecipientsByNotificationIdAndUserId(Id notificationId, Set<Id> userIds, Type type )
    	{
    		if( notificationId == null || !notificationId.getIsSet() || userIds == null || userIds.size() <=0 || type == null) {
                throw new IllegalArgumentException("Invalid arguments passed to DeleteRecipientsByNotificationIdAndUserId of NotificationItemRecipientDAO.");
            }
    		_notificationId = notificationId;
    		_userIds = userIds;
    		_type = type;
    	}
    	
    	private String getSql()
    	{
    		/*
    		 * 
    		 * DELETE FROM eud_item_recipient 
    		 * WHERE pk1 in (
    		 * select pk1 from eud_item_recipient 
    		 * where eud_item_pk1=? AND 
    		 * TYPE=? AND 
    		 * user_pk1 IN ( 0, ? .... ?))
    		 */
    		
    		StringBuffer sql = new StringBuffer();
    		
    		sql.append(" DELETE FROM eud_item_recipient ");
    		// The user IN list opens with the literal 0, so each user id is appended as ",? "
    		// after it.
    		sql.append(" WHERE pk1 in (select pk1 from eud_item_recipient where eud_item_pk1=? AND TYPE=? AND user_pk1 IN ( 0 ");
    		
        	// for each user
        	for ( int i = 0; i < _userIds.size(); i++ )
        	{
        		sql.append(",? ");
        	}
        	sql.append(")");
    		sql.append(")");
    		
    		return sql.toString();
    	}

		@Override
		protected Statement prepareStatement(Connection con)
				throws SQLException
		{
			String sql = getSql();
			PreparedStatement stmt = con.prepareStatement(sql);
			
			// Set eud pk1
			Bb5Util.setId(stmt, 1, _notificationId);
			
			// Set Type
			stmt.setString(2, _type.getTypeKey());
			
			// For each userId
			int bindIndex = 3;
			
			for (Id userId : _userIds)
			{
				// User ids start at index 3, right after the item id and the type.
				stmt.setInt(bindIndex++, ((PkId)userId).getPk1());
			}
			
			return stmt;
		}
    
    }

    /**
     * Inserts one row per matching group membership, recording the group key in group_pk1. A user
     * in two listed groups therefore gets two rows. No uuid is written.
     */
    private static class InsertByCourseIdAndGroupsListCheckDuplicateQuery  extends ModificationQuery
    {
        private NotificationItem _notification;
        private Set<Id> _groups;
        private Status _status;
        private Type _type;
        private String _tableName;

        public InsertByCourseIdAndGroupsListCheckDuplicateQuery(NotificationItem item, Set<Id> groups, Status status, Type type,String tableName)
        {
            _notification = item;
            _groups = groups;
            _status = status;
            _type = type;
            _tableName = tableName;
        }

        private String getSql()
        {
            StringBuffer sql = new StringBuffer();

            if ( ! getBbDatabase().isOracle())
            {
                sql.append(" INSERT INTO eud_item_recipient (group_pk1,eud_item_pk1, user_pk1, status,type ) ");
                sql.append(" SELECT g.groups_pk1, ?, cu.users_pk1, ?, ? ");               
            }
            else
            {
                sql.append(" INSERT INTO eud_item_recipient ( group_pk1, eud_item_pk1, user_pk1, status, type, pk1 ) ");
                sql.append(" SELECT g.groups_pk1, ?, cu.users_pk1, ?, ?, " + _tableName + "_seq.nextval");
            }

            sql.append(" FROM course_users cu, group_users g ");
            sql.append(" WHERE g.course_users_pk1=cu.pk1 and cu.crsmain_pk1 = ? ");
            sql.append(" AND cu.row_status = 0 ");
            // Only rows with status 'N' count as duplicates. Users whose existing row for this
            // item and type has another status are inserted again.
            sql.append(" AND cu.users_pk1 not in (select user_pk1 from eud_item_recipient where eud_item_pk1=? and type=? and status='N')");
            // The literal 0 keeps the IN list valid when _groups is null or empty. Group
            // placeholders follow as ",? ".
            sql.append(" AND g.groups_pk1 IN ( 0 ");
        	
        	if (_groups != null) {
	        	for( int i=0; i< _groups.size(); i++)
	            {
	                sql.append(",? ");
	            }
        	}
            sql.append(")");
            
            addCustomizationExclusions(sql, null, null);

            return sql.toString();
        }

        /*Search bindValue sequence order: notificationId(eud_item_pk1), Status, Type, courseId(crsmain_pk1), notificationId(eud_item_pk1), Type as filter, groupId(groups_pk1), exclusions */
        @Override
        protected Statement prepareStatement(Connection con) throws SQLException, PersistenceException
        {
            final String sql = getSql();
            final PreparedStatement stmt = con.prepareStatement(sql);
            // Worked trace with two groups: 1 item id, 2 status, 3 type, 4 course id, 5 item id, 6
            // type, 7 and 8 groups, then exclusions from 9. There is no uuid slot, unlike
            // InsertByCourseIdAndGroupsListQuery.
            int bindIndex = 1;
            
            
            //notification item id
            Bb5Util.setId(stmt, bindIndex++, _notification.getId());
            
            //Status
            stmt.setString(bindIndex++, _status.getStatusKey());
            
            //Type //to update from method updateRecipientsByNotificationIdAndGroupIds
            stmt.setString(bindIndex++, _type.getTypeKey());
            
            //  Corse id
            Bb5Util.setId(stmt, bindIndex++, _notification.getCourseId());
            
            //notification item id as filter
            Bb5Util.setId(stmt, bindIndex++, _notification.getId());
            
            //Type as filter
            stmt.setString(bindIndex++, _type.getTypeKey());
            
            //GroupsList
            if (_groups != null) {
            	for(Id groupId : _groups)
                {
                    stmt.setInt(bindIndex++, ((PkId) groupId).getPk1());
                }
            }
            // The item is passed, so the exclusion placeholders take the item's source and event
            // types, the course id and a context type derived from the course.
            prepareCustomizationExclusions(stmt, bindIndex, _notification, _notification.getCourseId());

            return stmt;
        }
    }
    
    /**
     * Inserts one row per matching group membership for one item, with status, type, uuid and
     * group key. It skips users who already have a row of this type for the item, whatever the
     * status.
     */
    private static class InsertByCourseIdAndGroupsListQuery  extends ModificationQuery
    {
        private NotificationItem _notification;
        private Set<Id> _groups;
        private Status _status;
        private Type _type;
        private String _tableName;
        private String _uuid;

        public InsertByCourseIdAndGroupsListQuery(NotificationItem item, Set<Id> groups, Status status, Type type,String uuid,String tableName)
        {
            _notification = item;
            _groups = groups;
            _status = status;
            _type = type;
            _tableName = tableName;
            _uuid = uuid;
        }

        private String getSql()
        {
            StringBuffer sql = new StringBuffer();

            if ( ! getBbDatabase().isOracle())
            {
                sql.append(" INSERT INTO eud_item_recipient (group_pk1,  eud_item_pk1, user_pk1, status,type,uuid ) ");
                sql.append(" SELECT g.groups_pk1,?, cu.users_pk1, ?,?,? ");               
            }
            else
            {
                sql.append(" INSERT INTO eud_item_recipient ( group_pk1, eud_item_pk1, user_pk1, status, type, pk1 ,uuid) ");
                sql.append(" SELECT g.groups_pk1, ?, cu.users_pk1, ?, ?, " + _tableName + "_seq.nextval,?");
            }

            sql.append(" FROM course_users cu, group_users g ");
            sql.append(" WHERE g.course_users_pk1=cu.pk1 and cu.crsmain_pk1 = ? ");
            sql.append(" AND cu.row_status = 0 ");
            // The duplicate check ignores status here, unlike
            // InsertByCourseIdAndGroupsListCheckDuplicateQuery.
            sql.append(" AND NOT EXISTS (SELECT 1 from eud_item_recipient where eud_item_pk1=? and type=? and cu.users_pk1=user_pk1) ");
            sql.append(" AND g.groups_pk1 IN ( ");
        	for( int i=0; i< _groups.size(); i++)
            {
                sql.append("?, ");
            }
            // Swaps the trailing comma for the closing parenthesis. This needs at least one group,
            // which insertByCourseIdAndGroups asserts.
            sql.replace(sql.lastIndexOf(","), sql.lastIndexOf(",") + 1, ")");            
            
            addCustomizationExclusions(sql, null, null);

            return sql.toString();
        }

        /*Search bindValue sequence order: notificationId(eud_item_pk1), Status, Type, uuid, courseId(crsmain_pk1), notificationId(eud_item_pk1), Type as filter, groupId(groups_pk1), exclusions */
        @Override
        protected Statement prepareStatement(Connection con) throws SQLException, PersistenceException
        {
            final String sql = getSql();
            final PreparedStatement stmt = con.prepareStatement(sql);
            int bindIndex = 1;
            
            
            //notification item id
            Bb5Util.setId(stmt, bindIndex++, _notification.getId());
            
            //Status
            stmt.setString(bindIndex++, _status.getStatusKey());
            
            //Type
            stmt.setString(bindIndex++, _type.getTypeKey());
            
            // uuid
            stmt.setString(bindIndex++, _uuid);
            
            //  Corse id
            Bb5Util.setId(stmt, bindIndex++, _notification.getCourseId());
            
            //notification item id as filter
            Bb5Util.setId(stmt, bindIndex++, _notification.getId());
            
            //Type as filter
            stmt.setString(bindIndex++, _type.getTypeKey());
            
            //GroupsList
            for(Id groupId : _groups)
            {
                stmt.setInt(bindIndex++, ((PkId) groupId).getPk1());
            }
            
            // The exclusion binds follow the last group id, for example from index 10 with two
            // groups (item, status, type, uuid, course, item and type fill 1 through 7).
            prepareCustomizationExclusions(stmt, bindIndex, _notification, _notification.getCourseId());

            return stmt;
        }
    }
    
    /**
     * Extends DeleteQuery, not ModificationQuery, so it can be passed to getDAOSupport().delete
     * with the recipient mapping. Being an inner class lets the constructor reach that mapping.
     */
    private class DeleteByCourseAndUserIdQuery extends DeleteQuery
    {
        private Id _userId;
        private Id _courseId;

        public DeleteByCourseAndUserIdQuery(Id userId, Id courseId)
        {
            super(NotificationItemRecipientDAO.this.getDAOSupport().getMap());
            _userId = userId;
            _courseId = courseId;
        }

        /**
         * delete from eud_item_recipient
         * where pk1 in (
         *               select r.pk1
         *               from eud_item_recipient r
         *                 inner join eud_item i on i.pk1 = r.eud_item_pk1
         *               where r.user_pk1 = ?
         *               and
         *               i.crsmain_pk1 = ?
         *              )
         * @return the delete statement
         */
        private String getSql()
        {
            final StringBuilder sql = new StringBuilder();

            // Removes every recipient of the user for any item of the course, matching through the
            // item's course key.
            sql.append("delete from eud_item_recipient ");
            sql.append("where pk1 in ( select r.pk1 ");
            sql.append("               from   eud_item_recipient r ");
            sql.append("                 inner join eud_item i on i.pk1 = r.eud_item_pk1 ");
            sql.append("               where r.user_pk1 = ? " + "  and ");
            sql.append("               i.crsmain_pk1 = ? ) " + " ");

            return sql.toString();
        }

        @Override
        public Statement prepareStatement(Connection con) throws SQLException
        {
            final String sql = getSql();

            final PreparedStatement stmt = con.prepareStatement(sql);

            // User first, then course, in the order the placeholders appear.
            Bb5Util.setId(stmt, 1, _userId);
            Bb5Util.setId(stmt, 2, _courseId);

            return stmt;
        }
    }
    
    /**
     * Deletes type 'R' recipients of other replaceable, non-important items that are related to
     * the given item either by the given item's parent id or by a shared parent, source type and
     * source id.
     */
    private static class DeleteOverridenRecipientsQuery extends ModificationQuery
    {
    	private NotificationItem _notificationItem;
    	private RecipientDeletionPolicy _replacementPolicy;
    
    	public DeleteOverridenRecipientsQuery(NotificationItem notification, RecipientDeletionPolicy replacementPolicy)
    	{
    		_notificationItem = notification;
    		_replacementPolicy = replacementPolicy;
    	}
    	
    	/**
    	 * This query deletes recipient r1 (of type 'R') when its item e1
    	 * 1) is marked as a replacement notification (can_replace_ind==Y)
    	 * 2) is marked as not important (important_ind==N)
    	 * 3) is a different item than the given item e2
    	 * AND either
    	 * - the parent of e2 is the source of e1 and e2 has a source recipient (type 'S'), or
    	 * - e1 and e2 share the same parent, source type and source id.
    	 * 
    	 * With the REPLACE_RELATED policy only recipients of the same user as a recipient of e2 are deleted.
    	 */    	
    	private String getSql()
    	{
    		StringBuffer sql = new StringBuffer();
    		
    		sql.append(" DELETE FROM eud_item_recipient  ");
    		sql.append(" WHERE pk1 IN ( ");
    		sql.append("   SELECT r1.pk1 ");
    		sql.append("     FROM eud_item e1, eud_item e2, eud_item_recipient r1, eud_item_recipient r2 ");
    		// Joining r2 on the given item means nothing is deleted when that item has no
    		// recipient rows. Duplicate matches produced by r2 do no harm, because the outer test
    		// is an IN on pk1.
    		sql.append("     WHERE   e2.pk1 = ?                              AND ");
    		sql.append("             r1.type = 'R'                           AND ");
    		sql.append("             r1.eud_item_pk1 = e1.pk1                AND "); 
    		sql.append("             r2.eud_item_pk1 = e2.pk1                AND ");
    		sql.append("             e1.can_replace_ind = 'Y'                AND ");
    		sql.append("             e1.important_ind = 'N'                      AND ");
            // The first branch also requires the given item to have a type 'S' recipient. The
            // second branch needs no recipient type check.
            sql.append("             ( (e2.parent_id = e1.source_id AND r2.type = 'S') OR ");
            sql.append("             ( (e2.parent_id  = e1.parent_id)      AND ");
            sql.append("               (e2.source_type = e1.source_type)     AND ");
            sql.append("               (e2.source_id  = e1.source_id) ) )  AND ");
            sql.append("             e2.pk1 <> e1.pk1                            "); 
            // Under REPLACE_RELATED only users who are also recipients of the given item lose
            // their old rows. Under any other non-NONE policy every matching 'R' recipient is
            // deleted.
            if ( _replacementPolicy == RecipientDeletionPolicy.REPLACE_RELATED)
            {
            sql.append("      AND  r2.user_pk1 = r1.user_pk1                   ");
            }
            sql.append(" ) ");
            
            return sql.toString();
    	}

		@Override
		protected Statement prepareStatement(Connection con)
				throws SQLException
		{
			String sql = getSql();
			PreparedStatement stmt = con.prepareStatement(sql);
			
			// The given item's key is the only bind value. Every other comparison is made between
			// joined columns.
			Bb5Util.setId(stmt, 1, _notificationItem.getId());
			
			return stmt;
		}
    }

    /**
     * Source-based counterpart of DeleteOverridenRecipientsQuery. It works from a SourceId and
     * explicit sender and receiver sets instead of a stored item, and deletes 'R' recipients of
     * replaceable, non-important items.
     */
    private static class DeleteOverrideRecipientsBySourceIdAndUserIds extends ModificationQuery
    {
    	private SourceId _sourceId;
    	private Set<Id> _senderIds;
    	private Set<Id> _actorIds;
    	/**
    	 * Defaults to NONE so a null policy passed to the constructor leaves the user filters out.
    	 */
    	private RecipientDeletionPolicy _replacementPolicy = RecipientDeletionPolicy.NONE;
    	
    	public DeleteOverrideRecipientsBySourceIdAndUserIds(SourceId sourceId, Set<Id> senderUserIds, Set<Id> receiverUserIds, RecipientDeletionPolicy replacementPolicy)
    	{
    		if( sourceId == null || senderUserIds == null ||senderUserIds.size() <= 0  || receiverUserIds == null || receiverUserIds.size() <= 0) {
                throw new IllegalArgumentException("Invalid arguments passed to DeleteOverrideRecipientsBySourceIdAndUserIds of NotificationItemRecipientDAO.");
            }
    		_sourceId=sourceId;
    		_senderIds=senderUserIds;
    		// The actor set is the union of senders and receivers, with duplicates removed by the
    		// HashSet, so senders {5,7} and receivers {7,9} give actors {5,7,9}.
    		_actorIds =  new HashSet<Id>();
    		_actorIds.addAll(senderUserIds);
    		_actorIds.addAll(receiverUserIds);
    		if ( replacementPolicy != null)
    		{
    			_replacementPolicy = replacementPolicy;
    		}
    	}
    	
    	private String getSql()
    	{
    		StringBuffer sql = new StringBuffer();
    		/*
    		 * DELETE FROM eud_item_recipient 
    		 * WHERE pk1 in (
    		 * 		SELECT r.pk1                            
    		 * 		FROM eud_item i, eud_item_recipient r   
					WHERE r.type = 'R'                      
					AND r.eud_item_pk1 = i.pk1            
					AND i.can_replace_ind = 'Y'           
					AND i.important_ind = 'N'                 
					AND ( (i.source_id = ?               
					  OR           ((i.parent_id = ?) 
					  AND          (i.source_type = ?)     
					  AND           (i.source_id = ?) 
					  )))
             )
    		 */
    		sql.append(" DELETE FROM eud_item_recipient          ");
    		sql.append(" WHERE pk1 in (                          ");
    		sql.append(" SELECT r.pk1                            ");
    		sql.append(" FROM eud_item i, eud_item_recipient r   ");
    		sql.append(" WHERE r.type = 'R'                      ");
    		sql.append("   AND r.eud_item_pk1 = i.pk1            ");
    		sql.append("   AND i.can_replace_ind = 'Y'           ");
    		sql.append("   AND i.important_ind = 'N'                 ");
            // The first branch compares the item's source_id with the SourceId's parent id string.
            // Under REPLACE_RELATED it is also limited to sender users.
            sql.append("   AND ( (i.source_id = ?               ");
            if ( _replacementPolicy == RecipientDeletionPolicy.REPLACE_RELATED)
            {
            	sql.append(" AND r.user_pk1 IN ( 0                ");
            	for (int i =0; i< _senderIds.size(); i++)
            	{
            		sql.append(",? ");
            	}
            	sql.append(")");
            }
            sql.append("  )                                      ");
            // The second branch matches items sharing the same parent, source type and source id.
            // Under REPLACE_RELATED it is limited to senders and receivers.
            sql.append("  OR           ((i.parent_id = ?)       ");
            sql.append("  AND           (i.source_type = ?)      ");
            sql.append("  AND           (i.source_id = ?)       ");
            if ( _replacementPolicy == RecipientDeletionPolicy.REPLACE_RELATED)
            {
            	sql.append("  AND      (r.user_pk1 IN ( 0          ");
				for (int i =0; i< _actorIds.size(); i++)
				{
					sql.append(",? ");
				}
				sql.append("))");
            }
            sql.append(" ) ) )                                   ");
    		
    		return sql.toString();
    	}

		@Override
		protected Statement prepareStatement(Connection con) throws SQLException
		{
			String sql = getSql();
			
			PreparedStatement stmt = con.prepareStatement(sql);
			
			stmt.setString(1, _sourceId.getParentIdString());
			int bindIndex = 2;
			// Worked trace under REPLACE_RELATED with senders {5,7} and receivers {7,9}: 1 parent
			// id, 2 and 3 senders, 4 parent id, 5 source type, 6 source id, then 7 to 9 for the
			// three actors. Without that policy only the four strings at 1 to 4 are bound.
			if ( _replacementPolicy == RecipientDeletionPolicy.REPLACE_RELATED)
	        {
				for (Id senderId : _senderIds)
	        	{
					stmt.setInt(bindIndex++, ((PkId)senderId).getPk1());
	        	}  
	        	
	        }
			stmt.setString(bindIndex++, _sourceId.getParentIdString());
			stmt.setString(bindIndex++,_sourceId.getSourceType());
			stmt.setString(bindIndex++,_sourceId.getSourceIdString());
			if ( _replacementPolicy == RecipientDeletionPolicy.REPLACE_RELATED)
	        {
				for (Id actorId : _actorIds)
	        	{
					stmt.setInt(bindIndex++, ((PkId)actorId).getPk1());
	        	}  
	        }
			

			return stmt;
		}
    	
    }
    
    /**
     * Same selection as DeleteOverridenRecipientsQuery, but it targets important items and sets
     * their 'R' recipients to status 'D' instead of deleting them.
     */
    private static class UpdateOverridenRecipientsQuery extends ModificationQuery
    {
    	private NotificationItem _notificationItem;
    	private RecipientDeletionPolicy _replacementPolicy;
    	
    	public UpdateOverridenRecipientsQuery(NotificationItem notification, RecipientDeletionPolicy replacementPolicy)
    	{
    		_notificationItem = notification;
    		_replacementPolicy = replacementPolicy;
    	}
    	
    	private String getSql()
    	{
    		StringBuffer sql = new StringBuffer();
    		
    		sql.append(" UPDATE eud_item_recipient SET status='D' ");
    		sql.append(" WHERE pk1 IN ( ");
    		sql.append("   SELECT r1.pk1 ");
    		sql.append("     FROM eud_item e1, eud_item e2, eud_item_recipient r1, eud_item_recipient r2 ");
    		sql.append("     WHERE   e2.pk1 = ?                              AND ");
    		sql.append("             r1.type = 'R'                           AND ");
    		sql.append("             r1.eud_item_pk1 = e1.pk1                AND "); 
    		sql.append("             r2.eud_item_pk1 = e2.pk1                AND ");
    		sql.append("             e1.can_replace_ind = 'Y'                AND ");
    		// important_ind 'Y' here versus 'N' in the delete query, so the delete and this update
    		// never touch the same item's recipients.
    		sql.append("             e1.important_ind = 'Y'                      AND ");
            sql.append("             ( (e2.parent_id = e1.source_id AND r2.type = 'S') OR ");
            sql.append("             ( (e2.parent_id  = e1.parent_id)      AND ");
            sql.append("               (e2.source_type = e1.source_type)     AND ");
            sql.append("               (e2.source_id  = e1.source_id) ) )  AND ");
            sql.append("             e2.pk1 <> e1.pk1                            "); 
            if ( _replacementPolicy == RecipientDeletionPolicy.REPLACE_RELATED)
            {
            sql.append("      AND  r2.user_pk1 = r1.user_pk1                   ");
            }
            sql.append(" ) ");
            
            return sql.toString();    		
    	}
    	
    	
		@Override
		protected Statement prepareStatement(Connection con)
				throws SQLException
		{
			String sql = getSql();
			PreparedStatement stmt = con.prepareStatement(sql);
			
			Bb5Util.setId(stmt, 1, _notificationItem.getId());
			
			return stmt;
		}
    }

    /**
     * Source-based update twin of DeleteOverrideRecipientsBySourceIdAndUserIds. It applies the
     * same placeholders and bind order to important items and sets status 'D'.
     */
    private static class UpdateOverrideRecipientsBySourceIdAndUserIds extends ModificationQuery
    {
    	private SourceId _sourceId;
    	private Set<Id> _senderIds;
    	private Set<Id> _actorIds;
    	private RecipientDeletionPolicy _replacementPolicy = RecipientDeletionPolicy.NONE;
    	
    	public UpdateOverrideRecipientsBySourceIdAndUserIds(SourceId sourceId, Set<Id> senderUserIds, Set<Id> receiverUserIds, RecipientDeletionPolicy replacementPolicy)
    	{
    		if( sourceId == null || senderUserIds == null ||senderUserIds.size() <= 0 || receiverUserIds == null ||receiverUserIds.size() <= 0) {
                throw new IllegalArgumentException("Invalid arguments passed to UpdateOverrideRecipientsBySourceIdAndUserIds of NotificationItemRecipientDAO.");
            }
    		_sourceId=sourceId;
    		_senderIds=senderUserIds;
    		_actorIds =  new HashSet<Id>();
    		_actorIds.addAll(senderUserIds);
    		_actorIds.addAll(receiverUserIds);
    		if ( replacementPolicy  != null)
    		{
    			_replacementPolicy = replacementPolicy;
    		}
    	}
    	
    	private String getSql()
    	{
    		StringBuffer sql = new StringBuffer();
    		/*
    		 * UPDATE eud_item_recipient  SET status='D'        
    		 * WHERE pk1 in (                          
    		 * SELECT r.pk1                            
    		 * FROM eud_item i, eud_item_recipient r   
			 * WHERE r.type = 'R'                      
			 * AND r.eud_item_pk1 = i.pk1            
			 * AND i.can_replace_ind = 'Y'           
			 * AND i.important_ind = 'Y'                 
			 * AND ( (i.source_id = ?               
			 * OR          ((i.parent_id = ?) 
			 * AND         (i.source_type = ?)     
			 * AND          (i.source_id = ?) 
			 * ))) 
    		 */
    		sql.append(" UPDATE eud_item_recipient  SET status='D'        ");
    		sql.append(" WHERE pk1 in (                          ");
    		sql.append(" SELECT r.pk1                            ");
    		sql.append(" FROM eud_item i, eud_item_recipient r   ");
    		sql.append(" WHERE r.type = 'R'                      ");
    		sql.append("   AND r.eud_item_pk1 = i.pk1            ");
    		sql.append("   AND i.can_replace_ind = 'Y'           ");
    		sql.append("   AND i.important_ind = 'Y'                 ");
            sql.append("   AND ( (i.source_id = ?               ");
            if ( _replacementPolicy == RecipientDeletionPolicy.REPLACE_RELATED)
            {
            	sql.append(" AND r.user_pk1 IN ( 0                ");
            	for (int i =0; i< _senderIds.size(); i++)
            	{
            		sql.append(",? ");
            	}
            	sql.append(")");
            }
            sql.append("  )                                      ");
            sql.append("  OR           ((i.parent_id = ?)       ");
            sql.append("  AND           (i.source_type = ?)      ");
            sql.append("  AND           (i.source_id = ?)       ");
            if ( _replacementPolicy == RecipientDeletionPolicy.REPLACE_RELATED)
            {
	           	sql.append("  AND      (r.user_pk1 IN ( 0          ");
				for (int i =0; i< _actorIds.size(); i++)
				{
					sql.append(",? ");
				}
				sql.append("))");
            }
            sql.append(" ) ) )                                   ");
    		
    		return sql.toString();
    	}

		@Override
		protected Statement prepareStatement(Connection con) throws SQLException
		{
			String sql = getSql();
			
			PreparedStatement stmt = con.prepareStatement(sql);
			
			stmt.setString(1, _sourceId.getParentIdString());
			int bindIndex = 2;
			// Bind order matches getSql exactly: the sender ids fill the first IN list and the
			// actor ids fill the second, both only under REPLACE_RELATED.
			if ( _replacementPolicy == RecipientDeletionPolicy.REPLACE_RELATED)
	        {
				for (Id senderId : _senderIds)
	        	{
					stmt.setInt(bindIndex++, ((PkId)senderId).getPk1());
	        	}  
	        }
			stmt.setString(bindIndex++, _sourceId.getParentIdString());
			stmt.setString(bindIndex++,_sourceId.getSourceType());
			stmt.setString(bindIndex++,_sourceId.getSourceIdString());
			if ( _replacementPolicy == RecipientDeletionPolicy.REPLACE_RELATED)
	        {
				for (Id actorId : _actorIds)
	        	{
					stmt.setInt(bindIndex++, ((PkId)actorId).getPk1());
	        	}  
	        }
			
			
			return stmt;
		}
    	
    }
   
    /**
     * Deletes one user's recipients for the items that share a given source id, source type, event
     * family and parent id.
     */
    private static class DeleteRecipientsBySourcePk1AndUserId extends ModificationQuery
    {
    	private SourceId _sourceId;
    	private Id _userId;
    	
    	public DeleteRecipientsBySourcePk1AndUserId(SourceId sourceId, Id userId)
    	{
    		_sourceId = sourceId;
    		_userId = userId;
    	}
    	
    	private String getSql()
    	{
    		StringBuffer sql = new StringBuffer();
    		/*
    		 * DELETE FROM eud_item_recipient 
    		 * WHERE pk1 IN (
    		 *    SELECT ir.pk1 FROM eud_item i, eud_item_recipient ir  
    		 *    WHERE i.pk1=ir.eud_item_pk1 and i.source_id = ? 
    		 *    AND i.source_type = ? 
    		 *    AND i.event_type = ? 
    		 *    AND i.parent_id = ? 
    		 *    AND ir.user_pk1 = ?)
    		 *    
    		 */
    		
    		sql.append(" DELETE FROM eud_item_recipient ");
    		sql.append(" WHERE pk1 IN ");
    		sql.append(" (SELECT ir.pk1 FROM eud_item i, eud_item_recipient ir  ");
    		sql.append("  WHERE i.pk1=ir.eud_item_pk1 and i.source_id = ? ");
    		sql.append("  AND i.source_type = ? ");
    		// The event types DUE and OVERDUE are matched together by literals, with no
    		// placeholder. Any other event type gets its own placeholder.
    		if ( ! _sourceId.getEventType().equals("DUE") && ! _sourceId.getEventType().equals("OVERDUE") )
    		{
    			sql.append("  AND i.event_type = ? ");
    		}
    		else
    		{
    			sql.append(" AND  (i.event_type = 'DUE'  OR i.event_type = 'OVERDUE') ");
    		}
    		// An empty parent id string turns into an IS NULL test with no placeholder, so
    		// prepareStatement must skip that bind as well.
    		if ( StringUtil.notEmpty(_sourceId.getParentIdString() ) )
			{
    			sql.append("  AND i.parent_id = ? ");
			}
    		else
    		{
    			sql.append("  AND i.parent_id IS NULL ");
    		}
    		
    		sql.append("  AND ir.user_pk1 = ?) ");
    		
    		return sql.toString();
    	}

		@Override
		protected Statement prepareStatement(Connection con) throws SQLException
		{
			String sql = getSql();
			
			PreparedStatement stmt = con.prepareStatement(sql);
			
			stmt.setString(1, _sourceId.getSourceIdString());
			stmt.setString(2, _sourceId.getSourceType());
			// Worked trace: for event DUE with an empty parent, the user lands at index 3. For
			// another event type with a parent set, the event goes to 3, the parent to 4 and the
			// user to 5.
			int index = 3;
			
			if ( ! _sourceId.getEventType().equals("DUE") && ! _sourceId.getEventType().equals("OVERDUE") )
    		{
				stmt.setString(index++, _sourceId.getEventType());
    		}
			
			if ( StringUtil.notEmpty(_sourceId.getParentIdString() ) )
			{
				stmt.setString(index++, _sourceId.getParentIdString());
			}
			
			// The user is always the last placeholder, at whatever index the optional binds left.
			Bb5Util.setId(stmt, index, _userId);
			
			return stmt;
		}
    	
    }
    
    /**
     * Clears the uuid of every recipient row currently tagged with the given uuid. The rows
     * themselves are kept.
     */
    public void updateRecipientUUIDAsNull (String uuid)
    		throws PersistenceException
    {
    	UpdateRecipientsByUUID query = new UpdateRecipientsByUUID(uuid);
        PersistenceServiceFactory.getInstance().getDbPersistenceManager().runDbQuery(query);
    }
    
    private static class UpdateRecipientsByUUID extends ModificationQuery
	{
		private String _uuid = null;

		public UpdateRecipientsByUUID(String uuid) {
			_uuid = uuid;
		}

		private String getSql() {
			StringBuffer sql = new StringBuffer();
			sql.append(" UPDATE eud_item_recipient ");
			sql.append(" SET uuid=null ");
			// Rows are selected by pk1 through a subquery on the same table and matched by
			// equality with the bound uuid.
			sql.append(" WHERE pk1 IN ( ");
			sql.append(" SELECT pk1 FROM eud_item_recipient WHERE uuid=? )");
			return sql.toString();
		}

		@Override
		protected Statement prepareStatement(Connection con) throws SQLException {
			final PreparedStatement stmt = con.prepareStatement(getSql());

			// uuid
			stmt.setString(1, _uuid);
			
			return stmt;
		}
	}
    
    
    /**
     * Loads the digest batch for one blitz run, identified by the uuid that the blitz inserts
     * stamped on the recipient rows.
     */
    public NotificationDigestBatch loadBlitzNotifications(String uuid)
    {
        NotificationDigestBatch batch = null;

        ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect(
                "nautilus/nautilus_db_specific/load.notifications.for.blitz.email");

        // No mapping is added to this query. Its handler builds the batch from the result set
        // alone.
        query.setValue("uuid",uuid);

        query.setResultHandler(new QueryResultBlitzHandler());

        try
        {
            query.run();
        }
        catch (NotificationException ne)
        {
            throw ne;
        }
        catch (Exception e)
        {
            throw new NotificationException(
                    "Error attempting to load notificications by status", e);
        }

        List<NotificationDigestBatch> results = query.getResults();

        if (results != null && !results.isEmpty()) {
            batch = results.get(0);
        }

        return batch;
    }

    private static class QueryResultBlitzHandler implements ResultHandler
    {
        public List<Object> processResults(SelectQuery query, ResultSet rst) throws SQLException,
                PersistenceException {
            // createBlitzDigestBatch receives only the result set, unlike the other handlers,
            // which also pass the query.
            NotificationDigestBatch notificationBatch = new NotificationBatchHelper().createBlitzDigestBatch(rst);

            List<Object> results = new ArrayList<Object>();
            results.add(notificationBatch);

            return results;
        }
    }

    /**
     * Same flow as loadReadyNotifications, but the handler builds a digest batch from a separate
     * external query definition.
     */
    public NotificationDigestBatch loadReadyNotificationsForDigestEmail() {
        NotificationDigestBatch batch = null;

        ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect(
                "nautilus/nautilus_db_specific/load.ready.notifications.for.digest.email");

        query.addMap(notificationMapping);

        query.setResultHandler(new QueryResultDigestHandler());

        try
        {
            query.run();
        }
        catch (NotificationException ne)
        {
            throw ne;
        }
        catch (Exception e)
        {
            throw new NotificationException(
                    "Error attempting to load notificications by status", e);
        }

        List<NotificationDigestBatch> results = query.getResults();

        if (results != null && !results.isEmpty()) {
            batch = results.get(0);
        }

        return batch;
    }
    
    private static class QueryResultDigestHandler implements ResultHandler
    {
        public List<Object> processResults(SelectQuery query, ResultSet rst) throws SQLException,
                PersistenceException
        {
            // The whole result set becomes one NotificationDigestBatch in a one-element list, and
            // the caller takes it with results.get(0).
            NotificationDigestBatch notificationBatch = new NotificationBatchHelper().createDigestBatch(query, rst);

            List<Object> results = new ArrayList<Object>();
            results.add(notificationBatch);


            return results;
        }
    }
    
    /**
     * Add all of the customization exclusions so that we don't insert users for notifications that are not
     * valid recipients.  If an alias is null then a bind placeholder is appended for the source type,
     * event type or context type, otherwise the aliases are used as table aliases of the columns to compare.
     * 
     * Callers still need to call prepareCustomizationExclusions to set the values being passed into the sql.
     * 
     * @param sql
     * @param itemAlias
     * @param courseAlias
     */
    private static void addCustomizationExclusions(StringBuffer sql, String itemAlias, String courseAlias)
    {
    	// Appends an AND clause that admits a candidate user only when delivery method 'D' or 'E'
    	// is enabled for that user in the course, or else by the course-level default row. With
    	// null aliases, each reference to source, event and context type becomes a placeholder.
    	String sourceType = itemAlias == null ? "?" : itemAlias + ".source_type";
    	String eventType = itemAlias == null ? "?" : itemAlias + ".event_type";
    	// With a course alias the context type is derived inline: service level 'F' gives 'C' and
    	// anything else gives 'O'. With no alias it becomes a placeholder that
    	// prepareCustomizationExclusions fills from the course.
    	String contextType = courseAlias == null ? "?" : "( case " + courseAlias + ".service_level when 'F' then 'C' else 'O' END ) ";
    	
    	// The per-user setting subquery references cu.users_pk1, so the outer query must alias
    	// course_users as cu. Its course placeholder is always present, even with aliases.
    	String userTemplate = new StringBuilder("(SELECT enabled_ind ")
	    	.append(" FROM   eud_method_setting ")
	    	.append(" WHERE  source_type = ").append(sourceType).append(" AND ")
	    	.append("        event_type  = ").append(eventType).append(" AND ")
	    	.append("        method_type = %method% AND ")
	    	.append("        (owner_pk1 = cu.users_pk1 AND crsmain_pk1 = ?)) " ).toString();
    	
    	// The course-level setting row has a null owner_pk1 and is matched by context type rather
    	// than by course.
    	String adminTemplate = new StringBuilder("(SELECT enabled_ind ")
    		.append(" FROM   eud_method_setting ")
    		.append(" WHERE  source_type = ").append(sourceType).append(" AND ")
	    	.append("        event_type  = ").append(eventType).append(" AND ")
	    	.append("        context_type = ").append(contextType).append(" AND ")
	    	.append("        method_type = %method% AND ")
	    	.append("        owner_pk1 IS NULL) ").toString();
    	
    	// For method 'D', the user's own setting wins, then the course-level one. With neither
    	// present the CASE yields 'Y', so users with no settings are admitted by this branch.
    	sql.append("AND (CASE ");
    	sql.append("WHEN " + StringUtils.replace(userTemplate, "%method%", "'D'") + " IS NOT NULL ");
    	sql.append("THEN " + StringUtils.replace(userTemplate, "%method%", "'D'"));
    	sql.append("WHEN " + StringUtils.replace(adminTemplate, "%method%", "'D'") + " IS NOT NULL ");
    	sql.append("THEN " + StringUtils.replace(adminTemplate, "%method%", "'D'"));
    	sql.append("ELSE 'Y' ");
    	sql.append("END = 'Y' OR ");
    	
    	// For method 'E' the same precedence applies but the default is 'N'. An explicitly enabled
    	// 'E' setting therefore admits a user even when 'D' is disabled.
    	sql.append("CASE ");
    	sql.append("WHEN " + StringUtils.replace(userTemplate, "%method%", "'E'") + " IS NOT NULL ");
    	sql.append("THEN " + StringUtils.replace(userTemplate, "%method%", "'E'"));
    	sql.append("WHEN " + StringUtils.replace(adminTemplate, "%method%", "'E'") + " IS NOT NULL ");
    	sql.append("THEN " + StringUtils.replace(adminTemplate, "%method%", "'E'"));
    	sql.append("ELSE 'N' ");
    	sql.append("END = 'Y') ");
    }

    private static int prepareCustomizationExclusions(PreparedStatement stmt, int bindIndex, NotificationItem item, Id courseId)
    	throws SQLException, PersistenceException
    {
    	// The course is loaded even in the null-item branch, although only the item branch reads
    	// its service level.
    	Course course = CourseManagerFactory.getInstance().getCourse(courseId);

    	// The nested loops bind the four template copies of the 'D' CASE and then those of the 'E'
    	// CASE. Each copy is user, user, admin, admin with three values each, for 24 binds in the
    	// order the placeholders appear.
    	if(item != null)
    	{
	    	/*
	    	 * This needs to match the order of the question marks in addCustomizationExclusions.
	    	 * this only happens when a single eud_item is being inserted and its not in a query.
	    	 */		    
		
		    for(int i=0; i < 2; i++)	// Do first for 'D' then for 'E'
		    {	    
			    // This is for user checks
			    for(int j=0; j < 2; j++)
			    {
				    stmt.setString(bindIndex++, item.getSourceType());
				    stmt.setString(bindIndex++, item.getEventType());
			    	Bb5Util.setId(stmt, bindIndex++, courseId);
			    }
			    
			    // This is for admin checks
			    for(int j=0; j < 2; j++)
			    {
				    stmt.setString(bindIndex++, item.getSourceType());
				    stmt.setString(bindIndex++, item.getEventType());
			    	// Community courses bind 'O' and all others bind 'C', the same result the
			    	// inline SQL form gives through the service_level column.
			    	stmt.setString(bindIndex++, course.getServiceLevelType() == Course.ServiceLevel.COMMUNITY ? "O" : "C");
			    }
		    }
    	}
    	else
    	{
    		// With aliased SQL only the user template's course placeholder remains. It appears
    		// twice in each of the two CASE expressions, so the course id is bound four times.
    		for(int j=0; j < 4; j++)
		    {	        		    
		    	Bb5Util.setId(stmt, bindIndex++, courseId);
		    }
    	}
	    
	    // Returns the next free index. The callers here ignore it, because the exclusions are
	    // always the last placeholders.
	    return bindIndex;
    }
}

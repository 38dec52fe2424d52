package blackboard.platform.nautilus.service.impl;

import blackboard.data.content.Content;
import blackboard.data.course.Course;
import blackboard.data.navigation.CourseToc;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.PkId;
import blackboard.persist.content.ContentDbLoader;
import blackboard.persist.content.impl.ContentDbMap;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.GenericUpdateQuery;
import blackboard.persist.impl.ModificationQuery;
import blackboard.persist.impl.ResultHandler;
import blackboard.persist.impl.RowHandler;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.SimpleDeleteQuery;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.persist.impl.external.ExternalSelectQuery;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.persist.navigation.CourseTocDbLoader;
import blackboard.platform.nautilus.BaseSourceId;
import blackboard.platform.nautilus.NotificationException;
import blackboard.platform.nautilus.SourceId;
import blackboard.platform.nautilus.internal.ExtendedNotificationItem;
import blackboard.platform.nautilus.internal.NotificationItem;
import blackboard.platform.nautilus.internal.NotificationItemGroup;
import blackboard.platform.nautilus.internal.NotificationItemRecipient;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.CriterionBuilder;
import blackboard.platform.security.impl.SimpleProcedureQuery;
import blackboard.util.StringUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;

/**
 * This class is a DAO layer for NotificationItem objects.
 */
public class NotificationItemDAO extends SimpleDAO<NotificationItem>
{

   /**
    * Minutes after which NotificationItem objects that were
    * created as part of data pending notifications are considered expired
    */
   public static final int DATE_PENDING_EXPIRATION_TIME = 15;

   private static final String EUD_ITEM_RECIPIENT_ALIAS = "r";  // alias for the join between EUD_ITEM and EUD_ITEM_RCPNT
   private static final String EUD_ITEM_GROUP_ALIAS     = "G";  // alias for the join between EUD_ITEM and EUD_GRP
   private static final String EUD_ITEM_ALIAS           = "n";  // alias for primary EUD_ITEM

   /**
    * Constructor
    */
   public NotificationItemDAO()
   {
      super(NotificationItem.class);

      // Sets the permission target used for this DAO's queries.
      getDAOSupport().setPermissionTarget("EudItem");
   }

   /**
    * This calls the stored procedure eud_stale_data_rm and passes the DUE and OVERDUE event type
    * labels by name.
    */
   public void performTemporalHousekeeping()
   {
      SimpleProcedureQuery q = new SimpleProcedureQuery("eud_stale_data_rm");
      q.addInputParameter(new DbStringMapping("", "v_overdue_event_type", DbMapping.Use.INPUT, DbMapping.Use.NONE, false), "OVERDUE");
      q.addInputParameter(new DbStringMapping("", "v_due_event_type", DbMapping.Use.INPUT, DbMapping.Use.NONE, false), "DUE");
      getDAOSupport().execute(q);
   }

   /**
    * Loads all of the NotificationItem records that have Recipient records with a
    * status of requested.
    *
    * @param status Status of the recipient
    * @return A list of EudItems associated with recipients of the students status
    *         If the NotificationItem has more than one recipient in the list, that
    *         item will be repeated.
    */
   @SuppressWarnings("unchecked")
   public List<NotificationItem> loadByRecipientStatus(NotificationItemRecipient.Status status)
   {
      SimpleJoinQuery q = new SimpleJoinQuery(getDAOSupport().getMap(), EUD_ITEM_ALIAS);

      q.setSingleObject(true);

      SimpleJoinQuery.Join j = q.addJoin(SimpleJoinQuery.JoinType.Inner, AnnotationMappingFactory.getMap(NotificationItemRecipient.class),
            EUD_ITEM_RECIPIENT_ALIAS, "eudItemId", "id", false);

      Criteria joinCriteria = j.getCriteria();
      CriterionBuilder m = joinCriteria.createBuilder(EUD_ITEM_RECIPIENT_ALIAS);
      joinCriteria.add(m.equal("status", status));

      return (List<NotificationItem>) getDAOSupport().loadList(q);
   }

   /**
    * Loads an EUD Item associated with a Recipient Id.  Note: Only the EUD Item
    * will be returned.
    *
    * @param recipientId
    * @return the NotificationItem associated with this recipient
    * @throws KeyNotFoundException
    */
   public NotificationItem loadByRecipientId(Id recipientId) throws KeyNotFoundException
   {
      // To get the EUD Item associated with the recipientId, a JOIN query must be
      // performed between the EUD_ITEM and EUD_ITEM_RCPNT tables...
      SimpleJoinQuery query = new SimpleJoinQuery(getDAOSupport().getMap(), EUD_ITEM_ALIAS);

      query.setSingleObject(true);

      // Join tells the class how the two tables relate based on the field named in the bean object
      SimpleJoinQuery.Join j = query.addJoin(SimpleJoinQuery.JoinType.Inner, AnnotationMappingFactory.getMap(NotificationItemRecipient.class),
            EUD_ITEM_RECIPIENT_ALIAS, "eudItemId", "id", false);

      Criteria joinCriteria = j.getCriteria();
      CriterionBuilder m = joinCriteria.createBuilder(EUD_ITEM_RECIPIENT_ALIAS);
      joinCriteria.add(m.equal("id", recipientId)); // the recipient record needs to be associated with this id

      return (NotificationItem) getDAOSupport().load(query);
   }

   /**
    * Loads an NotificationItem based on the Source Id.  This does not perform an exact match by eventType.
    * When loading by an DUE or OVERDUE eventType, the labels for each may be interchanged as
    * they represent the same event.
    *
    * @param sourceId
    * @return the EudItem associated with this source
    * @throws KeyNotFoundException
    */
   public NotificationItem loadBySourceId(SourceId sourceId) throws KeyNotFoundException
   {
      return loadBySourceId(sourceId, false);
   }

   /**
    * The inner join repeats an item once for each group row that links it to groupId.
    */
   @SuppressWarnings("unchecked")
   public List<NotificationItem> loadByGroupId(Id groupId)
   {
      SimpleJoinQuery query = new SimpleJoinQuery(getDAOSupport().getMap(), EUD_ITEM_ALIAS);

      SimpleJoinQuery.Join j = query.addJoin(SimpleJoinQuery.JoinType.Inner, AnnotationMappingFactory.getMap(NotificationItemGroup.class),
            EUD_ITEM_GROUP_ALIAS, "eudItemId", "id", false);

      Criteria joinCriteria = j.getCriteria();
      CriterionBuilder m = joinCriteria.createBuilder(EUD_ITEM_GROUP_ALIAS);
      joinCriteria.add(m.equal("groupId", groupId));

      query.setSingleObject(true);

      return (List<NotificationItem>) getDAOSupport().loadList(query);
   }

   /**
    * Loads an NotificationItem based on the Source Id.
    *
    * @param sourceId
    * @param exact if set to true, the exact event type will be used in the lookup.
    *                  Otherwise, DUE and OVERDUE eventTypes will be interchanged.
    * @return the NotificationItem associated with this source
    * @throws KeyNotFoundException
    */
   public NotificationItem loadBySourceId(SourceId sourceId, boolean exact) throws KeyNotFoundException
   {
      SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap(), EUD_ITEM_ALIAS);

      Criteria criteria = query.getCriteria();

      // A null or empty parent id string means a top-level item and must match a SQL NULL. An
      // equality test against NULL would match no rows.
      if (StringUtil.notEmpty(sourceId.getParentIdString()))
      {
         criteria.add(criteria.equal("parentId", sourceId.getParentIdString()));
      }
      else
      {
         criteria.add(criteria.isNull("parentId"));
      }

      criteria.add(criteria.equal("sourceId", sourceId.getSourceIdString()));
      criteria.add(criteria.equal("sourceType", sourceId.getSourceType()));

      // DUE and OVERDUE are treated as the same event unless an exact match is requested.
      if (!exact &&
            ((sourceId.getEventType().equals("DUE")) ||
                  (sourceId.getEventType().equals("OVERDUE"))))
      {
         criteria.add(criteria.or(criteria.equal("eventType", "DUE"),
                                  criteria.equal("eventType", "OVERDUE")));
      }
      else
      {
         criteria.add(criteria.equal("eventType", sourceId.getEventType()));
      }

      return (NotificationItem) getDAOSupport().load(query);
   }

   /**
    * Loads a list of NotificationItem objects associated with a course
    *
    * @param courseId
    * @return List of NotificationItem objects
    */
   @SuppressWarnings("unchecked")
   public List<NotificationItem> loadByCourse(Id courseId)
   {
      // "n" is the same alias as EUD_ITEM_ALIAS.
      SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap(), "n");

      query.addWhere("courseId", courseId);

      return (List<NotificationItem>) getDAOSupport().loadList(query);
   }

   /**
    * Remove a Notification by a source.
    *
    * @param source
    * @param removeAllEventTypes
    */
   public void removeBySource(SourceId source, boolean removeAllEventTypes)
   {
      SimpleDeleteQuery query = new SimpleDeleteQuery(getDAOSupport().getMap());

      query.addWhere("sourceId", source.getSourceIdString());
      query.addWhere("sourceType", source.getSourceType());

      // With removeAllEventTypes set, every event type for this source is deleted, not only the
      // one in source.
      if (!removeAllEventTypes)
      {
         query.addWhere("eventType", source.getEventType());
      }

      getDAOSupport().delete(query);
   }

   /**
    * Remove a Notification by a source pk1 and a source type.
    *
    * @param sourceId
    * @param sourceType
    */
   public void removeBySourcePk1AndSourceType(String sourceId, String sourceType)
   {
      SimpleDeleteQuery query = new SimpleDeleteQuery(getDAOSupport().getMap());

      query.addWhere("sourceId", sourceId);
      query.addWhere("sourceType", sourceType);

      getDAOSupport().delete(query);
   }

   /**
    * Remove a Notification by a source pk1 and a source type and owner id.
    *
    * @param sourceId
    * @param sourceType
    * @param ownerId
    */
   public void removeBySourcePk1AndSourceTypeAndOwnerId(String sourceId, String sourceType, Id ownerId)
   {
      SimpleDeleteQuery query = new SimpleDeleteQuery(getDAOSupport().getMap());

      query.addWhere("sourceId", sourceId);
      query.addWhere("sourceType", sourceType);
      query.addWhere("ownerUserId", ownerId);

      getDAOSupport().delete(query);
   }

   /**
    * Remove a Notification by its parent pk1 and its source pk1.
    *
    * @param parentId
    * @param sourceId
    */
   public void removeByParentPk1AndSourcePk1(String parentId, String sourceId)
   {
      SimpleDeleteQuery query = new SimpleDeleteQuery(getDAOSupport().getMap());

      query.addWhere("parentId", parentId);
      query.addWhere("sourceId", sourceId);

      getDAOSupport().delete(query);
   }

   /**
    * Remove a Notification by its parent and a source type.
    *
    * @param parentId
    * @param sourceType
    */
   public void removeByParentAndSourceType(String parentId, String sourceType)
   {
      SimpleDeleteQuery query = new SimpleDeleteQuery(getDAOSupport().getMap());

      // With an empty parentId there is no parent filter, so every item of this source type is
      // deleted.
      if (StringUtil.notEmpty(parentId))
      {
         query.addWhere("parentId", parentId);
      }
      query.addWhere("sourceType", sourceType);

      getDAOSupport().delete(query);
   }

   /**
    * Remove a Notification by multiple parent ids and a source type.
    * 
    * This is the same as executing removeByParentAndSourceType() for each parent id,
    * but this does it in ONE SQL DELETE statement.
    * 
    * @param parentIdSet
    * @param sourceType
    * @throws PersistenceException 
    */
   public void removeByParentIdSetAndSourceType(Set<Id> parentIdSet, String sourceType)
         throws PersistenceRuntimeException, PersistenceException
   {
      // An empty set or source type is a silent no-op here. This stops the query constructor from
      // throwing IllegalArgumentException.
      if (parentIdSet != null && parentIdSet.size() > 0 && StringUtil.notEmpty(sourceType))
      {
         DeleteByParentIdsAndSourceType query =
               new DeleteByParentIdsAndSourceType(parentIdSet, sourceType);
         
         PersistenceServiceFactory.getInstance().getDbPersistenceManager().runDbQuery(query);
      }
   }

   /**
    * Delete Notifications given a set of source Pk1's and a sourceType
    * 
    * @param sourcePk1Set
    * @param sourceType
    * @throws PersistenceRuntimeException
    * @throws PersistenceException
    */
   public void removeBySourcePk1SetAndSourceType(Set<Id> sourcePk1Set, String sourceType)
      throws PersistenceRuntimeException, PersistenceException
   {
      // Null, empty or blank input does nothing here, so the constructor's
      // IllegalArgumentException is never hit from this path.
      if (sourcePk1Set != null && sourcePk1Set.size() > 0 && StringUtil.notEmpty(sourceType))
      {
         DeleteBySourcePk1sAndSourceType query = new DeleteBySourcePk1sAndSourceType(sourcePk1Set, sourceType);
         
         PersistenceServiceFactory.getInstance().getDbPersistenceManager().runDbQuery(query);
      }
   }
   
   /**
    * Remove a Notification by its parent, a source type and an event type
    *
    * @param parentId
    * @param sourceType
    * @param eventType
    */
   public void removeByParentAndSourceTypeAndEventType(String parentId, String sourceType, String eventType)
   {
      SimpleDeleteQuery query = new SimpleDeleteQuery(getDAOSupport().getMap());

      // An empty parentId drops the parent filter, so the delete covers every parent with this
      // source type and event type.
      if (StringUtil.notEmpty(parentId))
      {
        query.addWhere("parentId", parentId);
      }
      query.addWhere("sourceType", sourceType);
      query.addWhere("eventType", eventType);
      getDAOSupport().delete(query);
   }

   /**
    * Get all Notification items by Data Pending Indicator
    *
    * @param isDataPending - either true or false
    * @return a List<NotificationItem>
    */
   @SuppressWarnings("unchecked")
   public List<NotificationItem> loadByDataPendingInd(boolean isDataPending)
         throws PersistenceRuntimeException
   {
      SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap(), EUD_ITEM_ALIAS);

      query.addWhere("data_pending_ind", isDataPending);

      return (List<NotificationItem>) getDAOSupport().loadList(query);
   }

   /**
    * Get a List of all notification items by id array which are marked as important
    *
    * @param notificationIds
    * @param important
    * @return
    * @throws PersistenceRuntimeException
    */
   @SuppressWarnings("unchecked")
   public List<NotificationItem> loadByIdListAndImportantInd(Id[] notificationIds, boolean important)
         throws PersistenceRuntimeException
   {
      SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap(), EUD_ITEM_ALIAS);


      Criteria criteria = query.getCriteria();
      CriterionBuilder builder = criteria.createBuilder(EUD_ITEM_ALIAS);

      criteria.add(builder.in("id", (Object[])notificationIds));
      criteria.add(builder.equal("important_ind", important));

      return (List<NotificationItem>)getDAOSupport().loadList(query);
   }

   /**
    * Update Data Pending Indicator by NotificationId
    *
    * @param eudItemId
    * @param isDataPending
    * @throws PersistenceRuntimeException
    */
   public void updateDataPendingIndByNotificationId(Id eudItemId, boolean isDataPending)
         throws PersistenceRuntimeException
   {
      GenericUpdateQuery query = new GenericUpdateQuery(getDAOSupport().getMap());

      query.set("data_pending_ind", isDataPending);
      Criteria crit = query.getCriteria();
      crit.add(crit.equal("id", eudItemId));

      getDAOSupport().execute(query);
   }

   /**
    * Update Title when content title is modified.
    *
    * @param title
    * @param contentId
    * @throws PersistenceRuntimeException
    */
   public void updateTitleByContentId(String title, Id contentId)
         throws PersistenceRuntimeException
   {
      // A blank title or an unset content id skips the update, so an empty title never overwrites
      // the stored ones.
      if(StringUtil.notEmpty(title) && contentId != null && contentId.getIsSet())
      {
         GenericUpdateQuery query = new GenericUpdateQuery(getDAOSupport().getMap());

         query.set("title", title);
         Criteria crit = query.getCriteria();
         crit.add(crit.equal("courseContentId", contentId));

         getDAOSupport().execute(query);
      }
   }

   /**
    * Update Course Content Id and Source Type when course content id/source info changes.
    *
    * @param oldCourseContentId
    * @param newCourseContentId
    * @param newSourceType
    * @param newEventUrl
    * @param newTitle
    * @throws PersistenceRuntimeException
    */
   public void updateCourseContentIdAndSourceType(Id oldCourseContentId, Id newCourseContentId, String newSourceType, String newEventUrl, String newTitle)
         throws PersistenceRuntimeException
   {
      // Without a set old id there are no rows to match, so nothing is done. The new content id
      // and event URL are always written, even when null.
      if(oldCourseContentId != null && oldCourseContentId.getIsSet())
      {
         GenericUpdateQuery query = new GenericUpdateQuery(getDAOSupport().getMap());

         query.set("courseContentId", newCourseContentId);
         query.set("eventUrl", newEventUrl);

         // Title and source type change only when given, so empty values keep what is stored.
         if(StringUtil.notEmpty(newTitle))
         {
            query.set("title", newTitle);
         }

         if(StringUtil.notEmpty(newSourceType))
         {
            query.set("sourceType", newSourceType);
         }

         Criteria crit = query.getCriteria();
         crit.add(crit.equal("courseContentId", oldCourseContentId));

         getDAOSupport().execute(query);
      }
   }

   /**
    * Loads a list of NotificationItem objects which have had their data pending state
    * flag set and its expiration time has passed
    *
    * @return List of NotificationItem objects
    */
   @SuppressWarnings("unchecked")
   public List<NotificationItem> loadItemsWithExpiredPendingData()
   {
      LoadItemsWithExpiredDataPendingQuery query = new LoadItemsWithExpiredDataPendingQuery();

      return (List<NotificationItem>) getDAOSupport().loadList(query);
   }

   /**
    * Selects NotificationItems that were created as part of data pending notifications,
    * but whose expiration time has already passed
    */
   private class LoadItemsWithExpiredDataPendingQuery extends SelectQuery
   {

      /**
       * Constructor
       */
      public LoadItemsWithExpiredDataPendingQuery()
      {
      }

      /* (non-Javadoc)
       * @see blackboard.persist.impl.SelectQuery#prepareStatement(java.sql.Connection)
       */
      @Override
      protected Statement prepareStatement(Connection con)
            throws SQLException
      {
         // The SQL has no placeholders, so no parameters are bound.
         PreparedStatement stmt = con.prepareStatement(getSql());

         return stmt;
      }

      /**
       * Custom SQL to create our query
       *
       * @return An SQL string
       */
      private String getSql()
      {
         StringBuffer sql = new StringBuffer();

         // Get the columns we want
         sql.append(" SELECT pk1, crsmain_pk1, parent_id, source_id, source_type       ");
         sql.append(" , event_type, owner_pk1                                          ");

         // From EUD_ITEM
         sql.append(" FROM   eud_item                                                  ");

         //
         // Check that the dtcreated value is not longer than a certain time ago
         //
         if (!getBbDatabase().isOracle())
         {
            // Both branches test for items at least DATE_PENDING_EXPIRATION_TIME (15) minutes old.
            // The literal 15 is separate from that constant, so a change to one must be made to
            // the other too.
            sql.append(" WHERE (DATEADD(n, 15, dtcreated) <= GETDATE())                ");
         }
         else
         {
            // Adding a number to an Oracle date adds days, so 15/1440 is 15 minutes (1440 minutes
            // per day).
            sql.append(" WHERE (dtcreated + 15/1440 <= SYSDATE)                        ");
         }

         //
         // Check that its flag is also set to 'Y'
         //
         sql.append(" AND (data_pending_ind = 'Y')                                     ");

         return sql.toString();
      }

      /* (non-Javadoc)
       * @see blackboard.persist.impl.SelectQuery#processRow(java.sql.ResultSet)
       */
      @Override
      protected void processRow(ResultSet rst)
            throws SQLException, PersistenceException
      {
         // Get the data...
         Id pk1 = Id.generateId(NotificationItem.DATA_TYPE, rst.getInt("pk1"));
         Id courseId = Id.generateId(Course.DATA_TYPE,rst.getInt("crsmain_pk1"));
         String parentId = rst.getString("parent_id");
         String sourceId = rst.getString("source_id");
         String sourceType = rst.getString("source_type");
         String eventType = rst.getString("event_type");
         Id ownerId = Id.generateId(User.DATA_TYPE, rst.getInt("owner_pk1"));

         // Add it to the result object
         NotificationItem item = new NotificationItem();

         item.setId(pk1);
         item.setCourseId(courseId);
         item.setParentId(parentId);
         item.setSourceId(sourceId);
         item.setSourceType(sourceType);
         item.setEventType(eventType);
         item.setOwnerUserId(ownerId);

         addResult(item);
      }
   }

   /**
    * Loads the 1st level source Ids map by course Id.
    *
    * @param courseId Course Id.
    * @return The map containing source ids.The map returned is SourceType<String> => ( SourceId1<String> => SourceId1Object<SourceId>,SourceId2<String> => SourceId2Object<SourceId>,....)
    */
   @SuppressWarnings("unchecked")
   public Map<String, Map<String, SourceId>> loadSourceIdsForFirstLevelNotificationsByCourseId(Id courseId)
   {
      // This stays null when the query returns nothing, so callers get null and not an empty map.
      Map<String, Map<String, SourceId>> sourceTypeToSourceIdMap = null;

      ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect("nautilus/nautilus/load.source.ids.of.first.level.notifications.by.courseid");
      query.setResultHandler(new SourceIdQueryResultHandler());
      query.setValue("courseId", courseId);

      try
      {
         query.run();
      }
      catch(Exception ex)
      {
         if(!(ex instanceof KeyNotFoundException))
         {
            throw new PersistenceRuntimeException(ex);
         }
      }

      List<Object> results = query.getResults();
      if(results != null && !results.isEmpty())
      {
         sourceTypeToSourceIdMap = (Map<String, Map<String, SourceId>>) results.get(0);
      }

      return sourceTypeToSourceIdMap;
   }

   /**
    * Builds a two-level map from source type to source id string to SourceId.
    */
   private static class SourceIdQueryResultHandler implements ResultHandler
   {
      public List<Object> processResults(SelectQuery query, ResultSet rst) throws SQLException, PersistenceException
      {
         List<Object> results = new ArrayList<Object>();
         Map<String, Map<String, SourceId>> sourceTypeToSourceIdMap = new HashMap<String, Map<String, SourceId>>();
         while( rst.next() )
         {
            String parentIdStr = rst.getString("parent_id");
            String sourceIdStr = rst.getString("source_id");
            String sourceType = rst.getString("source_type");
            String eventType = rst.getString("event_type");
            Id contentId = Id.generateId(Content.DATA_TYPE, rst.getInt("crs_contents_pk1"));

            SourceId sourceId = new SourceId(parentIdStr, sourceIdStr, sourceType, eventType);
            sourceId.setContentId(contentId);

            Map<String, SourceId> sourceIdStrToSourceId = sourceTypeToSourceIdMap.get(sourceType);
            if(sourceIdStrToSourceId == null)
            {
               sourceIdStrToSourceId = new HashMap<String, SourceId>();
               sourceTypeToSourceIdMap.put(sourceType, sourceIdStrToSourceId);
            }

            // A later row with the same source type and source id string replaces the earlier
            // SourceId.
            sourceIdStrToSourceId.put(sourceIdStr, sourceId);
         }
         // The whole result is one map wrapped as the single element of the list, which the caller
         // reads with get(0).
         results.add(sourceTypeToSourceIdMap);
         return results;
      }
   }

   static DbObjectMap recipientMapping = AnnotationMappingFactory.getMap(NotificationItemRecipient.class);
   static DbObjectMap contentMapping = ContentDbMap.BASE_MAP;

   static ArrayList<ExtendedNotificationItem> EMPTY_EXTENDED_NOTIFICATION_LIST = new ArrayList<ExtendedNotificationItem>();

   public List<ExtendedNotificationItem> loadAvailableNotifications(Id userId, Id courseId)
   {
      ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect("nautilus/nautilus_db_specific/load.available.notifications");

      query.addMap(getDAOSupport().getMap());
      query.addMap(recipientMapping);
      query.setRowHandler(new ExtendedNotificationRowHandler(userId));
      query.setValue("userId", userId);

      try
      {
         // If there is no course id, use id 0 so it matches our null criteria in SQL
         if (courseId == null)
         {
            courseId = Id.generateId(Course.DATA_TYPE, 0);
         }
         query.setValue("courseId", courseId);
         query.run();
         List<ExtendedNotificationItem> results = query.getResults();
         // An empty result returns the shared static list. Callers must not modify it, because
         // every caller gets the same instance.
         return CollectionUtils.isEmpty(results) ? EMPTY_EXTENDED_NOTIFICATION_LIST : results;
      }
      catch (Exception ex)
      {
         throw new NotificationException("Error attempting to load available notificications", ex);
      }
   }

   public List<ExtendedNotificationItem> loadAvailableNotificationsForGroup(Id userId, Id courseId, Id groupId)
   {
      ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect("nautilus/nautilus_db_specific/load.available.notifications.for.group");

      query.addMap(getDAOSupport().getMap());
      query.addMap(recipientMapping);
      query.setRowHandler(new ExtendedNotificationRowHandler(userId));
      query.setValue("userId", userId);
      query.setValue("courseId", courseId);
      query.setValue("groupId", groupId);

      try
      {
        query.run();
        List<ExtendedNotificationItem> results = query.getResults();
        return CollectionUtils.isEmpty(results) ? EMPTY_EXTENDED_NOTIFICATION_LIST : results;
      }
      catch (Exception ex)
      {
         throw new NotificationException("Error attempting to load available notificications", ex);
      }
   }


   /**
    * Builds ExtendedNotificationItem rows and drops those whose content path is not available to
    * the user.
    */
   private static class ExtendedNotificationRowHandler implements RowHandler
   {
      Id _userId = null;
      /**
       * This cache lives as long as the handler does, so it is shared across all rows of one query
       * run. The same parents are then loaded once per run.
       */
      HashMap<Id, Boolean> _existingAncestors = new HashMap<Id, Boolean>();
      public ExtendedNotificationRowHandler(Id userId)
      {
         _userId = userId;
      }

      public Object processRow(SelectQuery query, ResultSet rst) throws SQLException, PersistenceException
      {
         DbUnmarshaller um = ((ExternalSelectQuery)query).getUnmarshaller();

         NotificationItem item = (NotificationItem)um.unmarshall();

         // Recipient fields come from the same row through the recipient mapping, which is why
         // that mapping was added to the query.
         Id recipientId = (PkId) NotificationItemDAO.recipientMapping.getMapping("id").unmarshall(query.getContainer(), rst, null);
         Id groupId = (PkId) NotificationItemDAO.recipientMapping.getMapping("groupId").unmarshall(query.getContainer(), rst, null);

         NotificationItemRecipient.Type recipientType = (NotificationItemRecipient.Type) NotificationItemDAO.recipientMapping.getMapping("type").unmarshall(query.getContainer(), rst, null);


         int receiverCount = rst.getInt("receiver_count");

         // Traverse the path to see if the node is available or not
         if (areAncestorsAvailable(item, _userId, _existingAncestors))
         {
            ExtendedNotificationItem ext = new ExtendedNotificationItem(item, recipientId, recipientType, groupId, receiverCount);
            return ext;
         }
         else
         {
            return null;
         }
      }
   }


   /**
    * Perform full path checking to ensure that all of the items ancestors are available.
    *
    * @param item                 NotificationItem to check
    * @param userId               User ID who might or might not have access to the content
    * @param existingAncestors    Map of Ids that have already been traversed.  Used
    *                             as a cache.
    * @return
    * @throws KeyNotFoundException
    * @throws PersistenceException
    */
   public static boolean areAncestorsAvailable(NotificationItem item, Id userId, HashMap<Id, Boolean> existingAncestors)
         throws KeyNotFoundException, PersistenceException
   {
      // Items without both a content id and a parent content id are not content-tree items, so
      // they count as available.
      if (item.getCourseContentId() != null && item.getParentContentId() != null)
      {
         // The cache is keyed by the direct parent, so a sibling under an already-checked parent
         // reuses that result. The item itself is not checked.
         Boolean existingDetermination = existingAncestors.get(item.getParentContentId());

         if (existingDetermination != null)
         {
            return existingDetermination;
         }
         else
         {
            return getFullPathIsAvailable(item.getCourseContentId(), userId, existingAncestors);
         }
      }
      else
      {
         return true;
      }

   }

   /**
    * Traverses the entire path and determines the availability of the content item.
    *
    * @param contentId final content item
    * @param userId user trying to access the content
    * @param existingAncestors the cache of ancestors already looked up
    * @return true this item and its parents are available to the passed in user
    *         false this item, or one of it's parents is not available
    */
   private static boolean getFullPathIsAvailable(Id contentId, Id userId, HashMap<Id, Boolean> existingAncestors)
         throws PersistenceException, KeyNotFoundException
   {
      ContentDbLoader loaderContent = ContentDbLoader.Default.getInstance();

      // The path is ordered root first, with the item last, as the loop below relies on. An empty
      // path would make get(0) fail.
      List<Content> ancestors = loaderContent.loadPathAndStatus(contentId, userId, null);

      Id topAncestor = ancestors.get(0).getId();

      boolean isAvailable = true;

      try
      {
         // The root content must belong to an enabled course menu entry. If no menu entry exists,
         // the whole path counts as unavailable.
         CourseToc toc = CourseTocDbLoader.Default.getInstance().loadByContentId(topAncestor);


         if (!toc.getIsEnabled())
         {
            isAvailable = false;
         }
      }
      catch (KeyNotFoundException knfe)
      {
         isAvailable = false;
      }

      /**
       * Check availability of all ancestors.
       * The last element of the ancestor array is the item that was passed in.  As such, we want
       * its ancestors, and not itself, in this level of the code.
       */
      for (Content parentContent : ancestors.subList(0, ancestors.size() - 1))
      {
         // If the item itself or one of its ancestors is not available, the child should not be either
         if ((isAvailable) && parentContent.getContentStatus().getPassesRule())
         {
            // Item is available for usage at this point
         }
         else
         {
            isAvailable = false;
         }

         existingAncestors.put(parentContent.getId(), isAvailable);
      }

      return isAvailable;
   }

   /**
    *
    * This is a ModificationQuery impl. of deleting
    * NotificationItem of a given set of parent ids &
    * given source type
    *
    */
   private static class DeleteByParentIdsAndSourceType extends ModificationQuery {
      private Set<Id>    _parentIds;
      private String _sourceType;

      public DeleteByParentIdsAndSourceType(Set<Id> parentIds, String sourceType) {
         // The SQL built in getSql() needs at least one id and a source type. A call that would
         // match nothing fails here instead of running.
         if (parentIds == null || parentIds.size() <= 0 || StringUtil.isEmpty(sourceType))
         {
            throw new IllegalArgumentException("Invalid arguments passed to DeleteByParentIdsAndSourceType of NotificationItemDAO.");
         }

         _parentIds = parentIds;
         _sourceType = sourceType;
      }

      private String getSql()
      {
         StringBuffer sql = new StringBuffer();

         sql.append(" DELETE FROM eud_item ");
         // The IN-subquery form selects the pk1 values first and then deletes by them, so the
         // delete works from a fixed list of rows.
         sql.append(" WHERE pk1 IN ( ");
         sql.append(" SELECT pk1 FROM eud_item ");
         sql.append(" WHERE source_type=? ");
         // The list opens with a literal 0 so the SQL is valid even before any placeholder is
         // added; one ",?" per parent id follows. Two ids give "parent_id IN ( 0,? ,? ))".
         sql.append(" AND parent_id IN ( 0");
         for (int i = 0; i < _parentIds.size(); i++)
         {
            sql.append(",? ");
         }
         sql.append("))");

         return sql.toString();
      }

      @Override
      protected Statement prepareStatement(Connection con) throws SQLException
      {
         String sql = getSql();
         PreparedStatement stmt = con.prepareStatement(sql);

         stmt.setString(1, _sourceType);

         // Index 1 holds the source type, so parent ids bind from 2 onward in set iteration order.
         // The count must equal the number of placeholders built in getSql().
         int bindIndex = 2;
         for (Id parentId : _parentIds)
         {
            // Parent ids are stored as strings that include the data type, so each Id is bound in
            // that form and not as a raw key.
            stmt.setString(bindIndex++, BaseSourceId.getIdAndDataType(parentId));
         }

         return stmt;
      }
   }
   
   private static class DeleteBySourcePk1sAndSourceType extends ModificationQuery
   {
      private Set<Id>   _sourcePk1s;
      private String  _sourceType;
      
      public DeleteBySourcePk1sAndSourceType(Set<Id> sourcePk1s, String sourceType)
      {
         // An empty set would leave "IN ( )" after the trailing comma is removed, so such calls
         // are rejected before any SQL is built.
         if( sourcePk1s == null        ||
             sourcePk1s.size() <= 0    ||
             StringUtil.isEmpty(sourceType))
         {
            throw new IllegalArgumentException("Invalid arguments passed to DeleteBySourcePk1sAndSourceType of NotificationItemDAO.");
         }
         
         _sourcePk1s = sourcePk1s;
         _sourceType = sourceType;
      }
      
      private String getSql()
      {
         StringBuffer sql = new StringBuffer();
         
         sql.append(" DELETE FROM eud_item ");
         sql.append(" WHERE pk1 IN ( ");
         sql.append(" SELECT pk1 FROM eud_item ");
         sql.append(" WHERE source_type=? ");
         sql.append(" AND source_id IN ( ");
            
         for(int i = 0; i < _sourcePk1s.size(); i++)
         {
            sql.append("?,");
         }
         
         // This drops the trailing comma after the last "?". Three ids give "IN ( ?,?,?))". The
         // constructor rejects an empty set, so at least one "?" is always there to keep.
         sql.deleteCharAt(sql.length() - 1);
         sql.append("))");
         
         return sql.toString();
      }
      
      @Override
      protected Statement prepareStatement(Connection con) throws SQLException
      {
         String sql = getSql();
         PreparedStatement stmt = con.prepareStatement(sql);
         
         stmt.setString(1, _sourceType);
      
         // Placeholders are numbered from 1 and index 1 is the source type, so source ids start at
         // 2.
         int bindIndex = 2;
         for(Id sourceId : _sourcePk1s)
         {
            stmt.setString(bindIndex++, BaseSourceId.getIdAndDataType(sourceId));
         }
         
         return stmt;
      }
   }

   /**
    * Delete all the notifications items for a given course
    * @param courseId 
    */
   public void deleteByCourseId(Id courseId)
   {
     SimpleDeleteQuery query = new SimpleDeleteQuery(getDAOSupport().getMap());
     query.addWhere("courseId", courseId);
     getDAOSupport().delete(query);
   }
   
   /**
    * loads all notification items with given source type and event type
    * @param sourceType
    * @param eventType
    * @return
    */
   @SuppressWarnings("unchecked")
   public List<NotificationItem> loadBySourceAndEventType(String sourceType, String eventType)
   {
    SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap(), "n");
    query.addWhere("sourceType", sourceType);
    query.addWhere("eventType", eventType);
    return (List<NotificationItem>) getDAOSupport().loadList(query);
   }
   
   /**
    * Get an object that represents global notification system usage.
    * 
    * @return A NautilusStatistics object that contains notification system stats.
    * @throws PersistenceException
    */
   public NautilusStatistics getNautilusStatistics() throws PersistenceException
   {
      try {
         ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect("nautilus/nautilus_db_specific/load.notification_system_counts");

         query.setResultHandler(new ResultHandler() {

            public List<Object> processResults(SelectQuery selectQuery, ResultSet rst) throws SQLException, PersistenceException
            {
               ArrayList<Object> list = new ArrayList<Object>();
               // The counts query is expected to return exactly one row. The result of next() is
               // not checked.
               rst.next();
               NautilusStatistics statistics =
                     new NautilusStatistics(
                           rst.getLong("course_count"), 
                           rst.getLong("item_count"), 
                           rst.getLong("recipient_count"), 
                           rst.getLong("user_count"));

               list.add(statistics);
               
               return list;
            }});

         query.run();

         List<Object> results = query.getResults();

         return (NautilusStatistics) results.get(0);
      } catch (Throwable e) {
         throw rethrowUnchecked(e);
      }
   }
   
   /**
    * Get notification system usage grouped by course.
    * @return A list of NautilusCourseStatistics objects.
    * @throws PersistenceException
    */
   public List<NautilusCourseStatistics> getNautilusCourseStatistics() throws PersistenceException
   {
      try {
         ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect("nautilus/nautilus/load.notification_counts_by_course");
         
         query.setResultHandler(new ResultHandler(){

            public List<Object> processResults(SelectQuery selectQuery, ResultSet rst)
                   throws SQLException, PersistenceException
            {
               ArrayList<Object> list = new ArrayList<Object>();
               
               while(rst.next()) {
                  Id courseId = Bb5Util.unmarshallId(rst, "crsmain_pk1", Course.DATA_TYPE, selectQuery.getContainer());
                  // This does one course load per result row. Rows whose course loads as null are
                  // skipped.
                  Course course = CourseDbLoader.Default.getInstance().loadById(courseId);
                  if(course != null) {
                     String courseName = course.getTitle();
                     list.add(new NautilusCourseStatistics(courseId, courseName, rst.getLong("item_count"), rst.getLong("recipient_count")));
                  }
               }
               
               return list;
            }});
         
         query.run();
         
         return query.getResults();
      } catch (Throwable e) {
         throw rethrowUnchecked(e);
      }
   }
   
   /**
    * Get notification system usage grouped by event type.
    * @return A list of NautilusEventStatistics objects.
    * @throws PersistenceException
    */
   public List<NautilusEventStatistics> getNautilusEventStatistics() throws PersistenceException
   {
      try {
         ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect("nautilus/nautilus/load.notification_counts_by_event");
         
         query.setResultHandler(new ResultHandler(){

            public List<Object> processResults(SelectQuery selectQuery, ResultSet rst) throws SQLException, PersistenceException
            {
               ArrayList<Object> list = new ArrayList<Object>();
               
               while(rst.next()) {
                  list.add(new NautilusEventStatistics(rst.getString("source_type"), rst.getString("event_type"), rst.getLong("item_count"), rst.getLong("recipient_count")));
               }
               
               return list;
            }});
         
         query.run();
         
         return query.getResults();
      } catch (Throwable e) {
         throw rethrowUnchecked(e);
      }
   }
   
   /**
    * Gets notification system usage grouped by user.
    * @return A list of NautilusUserStatistics objects.
    * @throws PersistenceException
    */
   public List<NautilusUserStatistics> getNautilusUserStatistics() throws PersistenceException
   {
      try {
         ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect("nautilus/nautilus/load.notification_counts_by_user");
         
         query.setResultHandler(new ResultHandler(){
            public List<Object> processResults(SelectQuery selectQuery, ResultSet rst) throws SQLException, PersistenceException
            {
               ArrayList<Object> list = new ArrayList<Object>();
               
               while(rst.next()) {
                  list.add(
                        new NautilusUserStatistics(
                              Bb5Util.unmarshallId(rst, "pk1", User.DATA_TYPE, selectQuery.getContainer()), 
                              rst.getString("user_id"), 
                              rst.getLong("item_count")
                        ));
               }
                  
               return list;
            }
         });
         
         query.run();

         return query.getResults();
      } catch (Throwable e) {
         throw rethrowUnchecked(e);
      }
   }
   
   /**
    * Generic type erasure makes this cast unchecked, so checked exceptions escape without
    * wrapping. Callers write "throw rethrowUnchecked(e)" only to satisfy the compiler, and this
    * method never returns normally.
    */
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T    
   {     
      throw (T)thrown;    
   } 
   
   /**
    * This class represents the current usage statistics of the notification system.
    */
   public static class NautilusStatistics
   {
      private long _notificationCount;
      private long _recipientCount;
      private long _courseCount;
      private long _userCount;

      public NautilusStatistics(long courseCount, long notificationCount, long recipientCount, long userCount)
      {
         _courseCount = courseCount;
         _notificationCount = notificationCount;
         _recipientCount = recipientCount;
         _userCount = userCount;
      }

      public long getCourseCount() {
         return _courseCount;
      }
      
      public long getNotificationCount() {
         return _notificationCount;
      }

      public long getRecipientCount() {
         return _recipientCount;
      }
      
      public long getUserCount()
      {
         return _userCount;
      }

      public void setCourseCount(long courseCount)
      {
         _courseCount = courseCount;
      }
      
      public void setNotificationCount(long notificationCount)
      {
         _notificationCount = notificationCount;
      }

      public void setRecipientCount(long recipientCount)
      {
         _recipientCount = recipientCount;
      }

      public void setUserCount(long userCount)
      {
         _userCount = userCount;
      }
   }

   /**
    * This class represents the current usage statistics of the notification system, grouped by event.
    */
   public static class NautilusEventStatistics
   {
      private String _sourceType;
      private String _eventType;
      private long _notificationCount;
      private long _recipientCount;
      
      public NautilusEventStatistics(String sourceType, String eventType, long notificationCount, long recipientCount)
      {
         _sourceType = sourceType;
         _eventType = eventType;
         
         _notificationCount = notificationCount;
         _recipientCount = recipientCount;
      }

      public void setEventType(String eventType)
      {
         _eventType = eventType;
      }

      public void setNotificationCount(long notificationCount)
      {
         _notificationCount = notificationCount;
      }

      public void setRecipientCount(long recipientCount)
      {
         _recipientCount = recipientCount;
      }

      public void setSourceType(String sourceType)
      {
         _sourceType = sourceType;
      }

      public String getEventType()
      {
         return _eventType;
      }

      public long getNotificationCount()
      {
         return _notificationCount;
      }

      public long getRecipientCount()
      {
         return _recipientCount;
      }

      public String getSourceType()
      {
         return _sourceType;
      }
   }
   
   /**
    * This class represents the current usage statistics of the notification system, grouped by course.
    */
   public static class NautilusCourseStatistics
   {
      private String _courseName;
      private Id _courseId;
      private long _notificationCount;
      private long _recipientCount;
      
      public NautilusCourseStatistics(Id courseId, String courseName, long notificationCount, long recipientCount)
      {
         _courseId = courseId;
         _courseName = courseName;
         
         _notificationCount = notificationCount;
         _recipientCount = recipientCount;
      }

      public Id getCourseId() {
         return _courseId;
      }
      
      public String getCourseName()
      {
         return _courseName;
      }

      public long getNotificationCount()
      {
         return _notificationCount;
      }

      public long getRecipientCount()
      {
         return _recipientCount;
      }

      public void setCourseId(Id courseId)
      {
         _courseId = courseId;
      }
      
      public void setCourseName(String courseName)
      {
         _courseName = courseName;
      }


      public void setNotificationCount(long notificationCount)
      {
         _notificationCount = notificationCount;
      }

      public void setRecipientCount(long recipientCount)
      {
         _recipientCount = recipientCount;
      }
   }

   public static class NautilusUserStatistics
   {
      private String _userName;
      private Id _userId;
      private long _recipientCount;
      
      /**
       * The item count from the query is stored as the recipient count. There is no separate
       * notification count field.
       */
      public NautilusUserStatistics(Id userId, String userName, long notificationCount)
      {
         _recipientCount = notificationCount;
         _userId = userId;
         _userName = userName;
      }
      
      public long getRecipientCount()
      {
         return _recipientCount;
      }
      
      public String getUserName()
      {
         return _userName;
      }
      
      public Id getUserId() {
         return _userId;
      }
      
      public void setRecipientCount(long recipientCount)
      {
         _recipientCount = recipientCount;
      }

      public void setUserId(Id userId) {
         _userId = userId;
      }

      public void setUserName(String userName)
      {
         _userName = userName;
      }
   }
}

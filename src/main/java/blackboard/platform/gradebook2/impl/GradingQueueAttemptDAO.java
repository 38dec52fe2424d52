package blackboard.platform.gradebook2.impl;

import blackboard.data.course.CourseMembership;
import blackboard.data.course.Group;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.JdbcQueryHelper;
import blackboard.persist.impl.ResultHandler;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.platform.gradebook2.AttemptDetail;
import blackboard.platform.gradebook2.AttemptStatus;
import blackboard.platform.gradebook2.GradableItem;
import blackboard.platform.gradebook2.GradebookType;
import blackboard.platform.gradebook2.GradingQueueAttemptVO;
import blackboard.platform.gradebook2.GroupAttempt;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.CriterionBuilder;
import blackboard.util.StringUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * DAO for grading-queue attempts. List queries read rows by column name through
 * GradingQueueAttemptResultHandler, then drop duplicate group rows, count attempts per item and
 * localize category names.
 */
public class GradingQueueAttemptDAO extends SimpleDAO<GradingQueueAttemptVO> {

   public GradingQueueAttemptDAO() {
      super(GradingQueueAttemptVO.class, "GradingQueueAttemptVO");
   }

   public static GradingQueueAttemptDAO get() {
      return new GradingQueueAttemptDAO();
   }

   public DbObjectMap getMap() {
      return AnnotationMappingFactory.getMap(GradingQueueAttemptVO.class);
   }

   /**
    * Retrieves a GradingQueueAttemptVO by the attemptId.
    * 
    * @param attemptId
    * @return GradingQueueAttemptVO
    * @throws Exception
    */
   public GradingQueueAttemptVO getByAttemptId(Id attemptId) throws Exception {
      // Invalid ids are rejected before querying.
      if (!Id.isValid(attemptId)) {
         throw new IllegalArgumentException("attemptId=" + attemptId); //$NON-NLS-1$
      }

      SimpleSelectQuery q = new SimpleSelectQuery(getMap());
      Criteria c = q.getCriteria();
      CriterionBuilder cb = c.createBuilder();
      c.add(cb.equal("attemptId", attemptId));
      // Single-row load for one attempt id.
      return (GradingQueueAttemptVO) getDAOSupport().load(q);
   }

   /**
    * Loads GradingQueueAttemptVO by a group attemptId.
    * 
    * @param groupAttemptId
    * @return GradingQueueAttemptVO
    * @throws Exception
    */
   public GradingQueueAttemptVO getByGroupAttemptId(Id groupAttemptId) throws Exception {
      if (!Id.isValid(groupAttemptId)) {
         throw new IllegalArgumentException("groupAttemptId=" + groupAttemptId); //$NON-NLS-1$
      }

      SimpleSelectQuery q = new SimpleSelectQuery(getMap());
      Criteria c = q.getCriteria();
      CriterionBuilder cb = c.createBuilder();
      c.add(cb.equal("groupAttemptId", groupAttemptId));
      return (GradingQueueAttemptVO) getDAOSupport().load(q);
   }

   /**
    * Gets the attempts of a course membership for a Gradebook Tracking Item.
    * 
    * @param coursemembershipId
    * @param itemId
    *           the item whose attempts are returned; must be valid
    * @return List of GradingQueueAttemptVOs
    */
   public List<GradingQueueAttemptVO> getByCourseMemAndItemId(Id coursemembershipId, Id itemId) {

      // The membership must be set, and the item id is validated separately below.
      if (coursemembershipId == null || !coursemembershipId.isSet()) {
         throw new IllegalArgumentException("coursemembershipId=" + coursemembershipId); //$NON-NLS-1$
      }

      // Make sure the itemId is valid.
      if (!Id.isValid(itemId)) {
         throw new IllegalArgumentException("itemId=" + itemId); //$NON-NLS-1$
      }

      SimpleSelectQuery q = new SimpleSelectQuery(getMap());
      Criteria c = q.getCriteria();
      CriterionBuilder cb = c.createBuilder();
      c.add(cb.equal("courseUserId", coursemembershipId));
      if (itemId != null) {
         c.add(cb.equal("itemId", itemId));
      }

      // The custom handler replaces the default mapping, so each row is built from the named
      // columns.
      q.setResultHandler(new GradingQueueAttemptResultHandler());
      try {
         q.run();
      }
      catch (PersistenceException e) {
         throw new PersistenceRuntimeException(e);
      }

      List<GradingQueueAttemptVO> attempts = q.getResults();
      return getSortedAndCorrectAttemptList(attempts);
   }

   /**
    * Get all the attempts that have a common gradableItemId and a common
    * Groupid.
    * 
    * @param groupAttemptId
    * @return List of GradingQueueAttemptVOs of the group attempt's group and
    *         item.
    */
   public List<GradingQueueAttemptVO> getAllGroupsByGroupAttemptId(Id groupAttemptId) {

      if (!Id.isValid(groupAttemptId)) {
         throw new IllegalArgumentException("groupAttemptId=" + groupAttemptId); //$NON-NLS-1$
      }

      SimpleSelectQuery q = new SimpleSelectQuery(getMap());

      try {
         // The group attempt is loaded only to read its group and item. The query then matches
         // every attempt of that group on that item, not just this group attempt. Any failure,
         // including a missing group attempt, surfaces as PersistenceRuntimeException.
         GroupAttempt groupAttempt = GroupAttemptDAO.get().loadById(groupAttemptId);
         Criteria c = q.getCriteria();
         CriterionBuilder cb = c.createBuilder();
         c.add(cb.equal("groupId", groupAttempt.getGroupId()));
         c.add(cb.equal("itemId", groupAttempt.getGradableItemId()));

         q.setResultHandler(new GradingQueueAttemptResultHandler());

         q.run();
      }
      catch (PersistenceException pe) {
         throw new PersistenceRuntimeException(pe);
      }
      catch (Exception e) {
         throw new PersistenceRuntimeException(e);
      }

      List<GradingQueueAttemptVO> attempts = q.getResults();
      return getSortedAndCorrectAttemptList(attempts);
   }

   /**
    * Gets GradingQueueAttemptVOs by course id, item and status.
    * 
    * @param courseId
    * @param itemId
    * itemId to restrict the search to.
    * @param status
    * The status to use in the search.
    * @return List<GradingQueueAttemptVO>
    * List of matching attempts
    */
   public List<GradingQueueAttemptVO> getByCourseItemStatus(Id courseId, Id itemId, AttemptStatus status) {

      if (courseId == null || !courseId.isSet()) {
         throw new IllegalArgumentException("courseId=" + courseId); //$NON-NLS-1$
      }

      SimpleSelectQuery q = new SimpleSelectQuery(getMap());
      Criteria c = q.getCriteria();
      CriterionBuilder cb = c.createBuilder();
      c.add(cb.equal("courseId", courseId));

      // A null itemId or status means that field is not filtered.
      if (itemId != null) {
         c.add(cb.equal("itemId", itemId));
      }
      if (status != null) {

         // NEEDS_GRADING also matches attempts stored as
         // NEEDS_MORE_GRADING, so use an in query to
         // catch either case.
         if (status.equals(AttemptStatus.NEEDS_GRADING)) {
            c.add(cb.in("status",
                  new Object[] { AttemptStatus.NEEDS_GRADING.getDbValue(),
                        AttemptStatus.NEEDS_MORE_GRADING.getDbValue() }));
         }
         else {
            c.add(cb.equal("status", status.getDbValue()));
         }
      }

      q.setResultHandler(new GradingQueueAttemptResultHandler());
      try {
         q.run();
      }
      catch (PersistenceException e) {
         throw new PersistenceRuntimeException(e);
      }

      List<GradingQueueAttemptVO> attempts = q.getResults();
      return getSortedAndCorrectAttemptList(attempts);
   }

   /**
    * Returns an attempt list with group attempts not having groups removed if
    * there are true group attempts. Also sets the attempts per item and
    * localizes the category names.
    * 
    * @param attempts
    * @return List<GradingQueueAttemptVO>
    */
   private List<GradingQueueAttemptVO> getSortedAndCorrectAttemptList(List<GradingQueueAttemptVO> attempts) {

      // Ids of group attempts that have at least one row carrying a group.
      List<Id> actualGroupAttemptsFound = new ArrayList<Id>();

      // Bundle looked up once per call and reused for every category name.
      BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("gradebook_type");

      // This here is for group attempts...
      // if we find a group attempt with a group
      // then we want to remove the group attempts
      // that are not associated with a group.
      for (GradingQueueAttemptVO attempt : attempts) {
         if (attempt.getGroupAttemptId() != null && attempt.getGroupId() != null) {
            actualGroupAttemptsFound.add(attempt.getGroupAttemptId());
         }
      }
      if (actualGroupAttemptsFound.size() > 0) {
         List<GradingQueueAttemptVO> toRemove = new ArrayList<GradingQueueAttemptVO>();
         for (GradingQueueAttemptVO attempt : attempts) {
            // An ungrouped row is dropped only when a grouped row exists for the same group
            // attempt. Example: rows (ga 5, group 7), (ga 5, no group), (ga 6, no group) keep the
            // first and third.
            if (attempt.getGroupAttemptId() != null && attempt.getGroupId() == null
                  && actualGroupAttemptsFound.contains(attempt.getGroupAttemptId())) {
               toRemove.add(attempt);
            }
         }
         // Removal happens in a separate pass because removing inside the for-each above would
         // throw ConcurrentModificationException. The caller's list is changed in place.
         for (GradingQueueAttemptVO attempt : toRemove) {
            attempts.remove(attempt);
         }
      }

      // This is where we also set the amount of attempts per item.
      Map<Id, Integer> attemptsPerItemMap = new HashMap<Id, Integer>();
      for (GradingQueueAttemptVO attempt : attempts) {

         Integer oldQty = attemptsPerItemMap.get(attempt.getItemId());
         // A null item id is a valid HashMap key and is counted like any other.
         int newQty = null == oldQty ? 1 : oldQty + 1;
         attemptsPerItemMap.put(attempt.getItemId(), newQty);

         // Also one more processing step. This is to, if possible,
         // localize the category name.
         String categoryName = attempt.getCategoryName();
         if (StringUtil.notEmpty(categoryName)) {
            // The stored category name is used as the bundle key and replaced by the lookup
            // result. Empty or null names are left as they are.
            attempt.setCategoryName(bundle.getString(categoryName));
         }
      }
      // Loop through once more and set the amount of attempts
      // per item for each GradingQueueAttemptVO.
      for (GradingQueueAttemptVO attempt : attempts) {
         // Each attempt gets the number of remaining rows with its item id, itself included, so
         // the value is at least 1. Example: three rows for item A and one for item B give 3, 3,
         // 3, 1.
         attempt.setAttemptsPerItem(attemptsPerItemMap.get(attempt.getItemId()));
      }

      return attempts;
   }

   /**
    * Maps the grading queue result rows to GradingQueueAttemptVOs.
    */
   @SuppressWarnings("unchecked")
   class GradingQueueAttemptResultHandler implements ResultHandler {
      @Override
      public List<Object> processResults(SelectQuery query, ResultSet rst) throws SQLException, PersistenceException {
         // Column indexes are resolved once, before the loop. findColumn throws SQLException if
         // any of these columns is absent, so the query must return every one of them.
         int attemptIdIndex = rst.findColumn("attempt_pk1");
         int itemIdIndex = rst.findColumn("item_pk1");
         int groupAttemptIdIndex = rst.findColumn("group_attempt_pk1");
         int categoryIdIndex = rst.findColumn("category_pk1");
         int courseUserIdIndex = rst.findColumn("course_user_pk1");
         int groupIdIndex = rst.findColumn("group_pk1");
         int attemptStatusIndex = rst.findColumn("attempt_status");
         int attemptDateIndex = rst.findColumn("attempt_date");
         int itemDueDateIndex = rst.findColumn("item_due_date");
         int categoryNameIndex = rst.findColumn("category_name");
         int groupNameIndex = rst.findColumn("group_name");
         int itemNameIndex = rst.findColumn("item_name");
         int scoreProviderHandlerIndex = rst.findColumn("score_provider_handle");
         int extAtmptHandlerUrlIndex = rst.findColumn("ext_atmpt_handler_url");
         int firstNameIndex = rst.findColumn("firstname");
         int lastNameIndex = rst.findColumn("lastname");
         int middleNameIndex = rst.findColumn("middlename");
         int titleIndex = rst.findColumn("title");
         int otherNameIndex = rst.findColumn("othername");
         int suffixIndex = rst.findColumn("suffix");
         int attemptIndexIndex = rst.findColumn("attempt_index");
         int attemptQtyIndex = rst.findColumn("attempt_qty");

         List<Object> lst = new ArrayList<Object>();
         // The helper wraps the same result set and turns pk columns into Ids of the given data
         // type.
         JdbcQueryHelper rsHelper = new JdbcQueryHelper(rst);
         while (rst.next()) {
            GradingQueueAttemptVO vo = new GradingQueueAttemptVO();

            vo.setItemId(rsHelper.getId(itemIdIndex, GradableItem.DATA_TYPE));
            vo.setItemName(rsHelper.getString(itemNameIndex));
            vo.setItemDueDate(rsHelper.getCalendar(itemDueDateIndex));
            vo.setScoreProviderHandle(rsHelper.getString(scoreProviderHandlerIndex));
            vo.setExtAtmptHandlerUrl(rsHelper.getString(extAtmptHandlerUrlIndex));
            vo.setCategoryId(rsHelper.getId(categoryIdIndex, GradebookType.DATA_TYPE));
            vo.setCategoryName(rsHelper.getString(categoryNameIndex));
            vo.setCourseUserId(rsHelper.getId(courseUserIdIndex, CourseMembership.DATA_TYPE));
            vo.setLastName(rsHelper.getString(lastNameIndex));
            vo.setFirstName(rsHelper.getString(firstNameIndex));
            vo.setMiddleName(rsHelper.getString(middleNameIndex));
            vo.setTitle(rsHelper.getString(titleIndex));
            vo.setOtherName(rsHelper.getString(otherNameIndex));
            vo.setSuffix(rsHelper.getString(suffixIndex));
            vo.setAttemptId(rsHelper.getId(attemptIdIndex, AttemptDetail.DATA_TYPE));
            // The status is kept as the raw database string.
            vo.setStatus(rsHelper.getString(attemptStatusIndex));
            vo.setAttemptDate(rsHelper.getCalendar(attemptDateIndex));
            vo.setGroupAttemptId(rsHelper.getId(groupAttemptIdIndex, GroupAttempt.DATA_TYPE));
            vo.setGroupId(rsHelper.getId(groupIdIndex, Group.DATA_TYPE));
            vo.setGroupName(rsHelper.getString(groupNameIndex));
            vo.setAttemptIndex(rsHelper.getInt(attemptIndexIndex));
            vo.setAttemptQty(rsHelper.getInt(attemptQtyIndex));

            lst.add(vo);
         }
         return lst;
      }
   }

}

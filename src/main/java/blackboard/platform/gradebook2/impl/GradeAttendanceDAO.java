package blackboard.platform.gradebook2.impl;

import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.impl.JdbcQueryHelper;
import blackboard.persist.impl.external.ExternalModificationQuery;
import blackboard.persist.impl.external.ExternalQueryFactory;

import java.util.Collection;

/**
 * Stateless singleton that maintains the excluded and attendee state of an item's grades.
 */
public class GradeAttendanceDAO {
   private static final GradeAttendanceDAO INSTANCE = new GradeAttendanceDAO();

   //~ Methods -------------------------------------------------------------------------------------------------------

   public static final GradeAttendanceDAO get() {
      return INSTANCE;
   }

   /**
    * Removes the exclusion of the item's grades for the given group and then adds the group's members as attendees
    * of the item.
    * @param gradableItemId
    * @param groupId the group whose members are added as attendees.
    * @throws PersistenceException if one of the queries fails
    */
   public void addAllAsAttendee(final Id gradableItemId, final Id groupId) throws PersistenceException {
      // The group's exclusion is removed before its members are added as attendees.
      ExternalModificationQuery removeExclusionQuery = ExternalQueryFactory.getInstance().loadModify("gradebook2/gradebook/gradebook.removeExclusion");
      removeExclusionQuery.setValue("item_id", gradableItemId);
      removeExclusionQuery.setValue("group_id", groupId);
      removeExclusionQuery.run();

      ExternalModificationQuery query = ExternalQueryFactory.getInstance().loadModify("gradebook2/gradebook/gradebook.addAllAsAttendee");
      query.setValue("item_id", gradableItemId);
      query.setValue("group_id", groupId);
      query.run();
   }

   /**
    * Excludes empty grades of users outside the group, then adds the group's members as attendees.
    * @param gradableItemId the item whose attendance is synchronized.
    * @param groupId if valid, only empty grades outside this group are excluded, otherwise all empty grades are.
    * @throws PersistenceException if one of the queries fails
    */
   public void syncAttendanceWithGroup(final Id gradableItemId, final Id groupId) throws PersistenceException {
      excludeNullGradeNotFromGroup(gradableItemId, groupId);
      addAllAsAttendee(gradableItemId, groupId);
   }

   /**
    * Every null grade of the item is excluded, not only those outside the groups, and then each
    * group's members are added back. An empty groupIds leaves all null grades excluded.
    */
   public void syncAttendanceWithGroups(final Id gradableItemId, final Collection<Id> groupIds) throws PersistenceException {
      excludeNullGrades(gradableItemId);
      for(Id groupId : groupIds) {
         addAllAsAttendee(gradableItemId, groupId);
      }
   }

   private void excludeNullGradeNotFromGroup(final Id gradableItemId, final Id groupId) {
      ExternalModificationQuery query = ExternalQueryFactory.getInstance().loadModify("gradebook2/gradebook/gradebook.excludeNullGradeNotFromGroup");
      query.setValue("item_id", gradableItemId);
      // A null or invalid groupId runs the query across all users. excludeNullGrades relies on
      // this by passing null.
      if (Id.isValid(groupId)) {
         query.setValue("group_id", groupId);
         query.setVariable("singleGroup", true);
      } else {
         query.setVariable("singleGroup", false);
      }
      try {
         query.run();
      } catch (PersistenceException e) {
         // The checked exception is rethrown unchecked, so this method and excludeNullGrades
         // declare none.
         throw new PersistenceRuntimeException(e);
      }
   }

   public void excludeNullGrades(final Id gradableItemId) {
      excludeNullGradeNotFromGroup(gradableItemId, null);
   }

   public void clearAllExclusion(final Id gradableItemId) {
      // This resets the exclusion on every grade row of the item, whatever group it belongs to.
      JdbcQueryHelper query = new JdbcQueryHelper("update gradebook_grade set excluded_ind='N' where gradebook_main_pk1=?");
      query.setId(1, gradableItemId).executeUpdate();
   }
}

package blackboard.platform.nautilus.service.internal;

import blackboard.data.course.CourseMembership;
import blackboard.db.Transaction;
import blackboard.ls.ews.NotificationRuleDisplay;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.platform.nautilus.DiscoverableItem;
import blackboard.platform.nautilus.NotificationException;
import blackboard.platform.nautilus.SourceId;
import blackboard.platform.nautilus.internal.ExtendedNotificationItem;
import blackboard.platform.nautilus.internal.NautilusEventType;
import blackboard.platform.nautilus.internal.NautilusMethodSettingComposite;
import blackboard.platform.nautilus.internal.NotificationBatch;
import blackboard.platform.nautilus.internal.NotificationDigestBatch;
import blackboard.platform.nautilus.internal.NotificationGeneralSetting;
import blackboard.platform.nautilus.internal.NotificationItem;
import blackboard.platform.nautilus.internal.NotificationItemComposite;
import blackboard.platform.nautilus.internal.NotificationItemRecipient;
import blackboard.platform.nautilus.internal.NotificationMethodSetting;
import blackboard.platform.nautilus.service.NotificationActors;
import blackboard.platform.nautilus.service.NotificationStoreManager;
import blackboard.platform.nautilus.service.impl.NotificationSettingsHelper;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface InternalNotificationStoreManager extends NotificationStoreManager
{
  /**
   * Takes the same composite type that addPendingData and addRecipientsAndSenders take.
   */
  @Transaction
  public void addNotification(NotificationItemComposite notificationComposite);

  /**
   * Every id in the set gets the same status and type. Recipients that need a different status
   * need a separate call.
   */
  @Transaction
  public void addNotificationRecipients(Id notificationId, Set<Id> noticeRecipientIds,
      NotificationItemRecipient.Status status, NotificationItemRecipient.Type type);

  public void removeNotification(Id notificationId);

  public NotificationItem getNotification(Id notificationId);

  /**
   * The lookup uses both the source id and the pending flag. Passing the other flag value can miss
   * an item stored for the same source.
   */
  public NotificationItem getNotification(SourceId sourceId, boolean dataPendingInd);

  public List<NotificationItem> getAllNotifications();

  public List<ExtendedNotificationItem> getNotificationsForUser(Id userId, Id courseId,
      Id parentId);

  public List<ExtendedNotificationItem> getNotificationsForUserAndEvents(Id userId,
      Id courseId, Id parentId, List<NautilusEventType> events);

  /**
   * NautilusCache treats a null result as "no recipient" and then skips its user lookup.
   */
  public NotificationItemRecipient getNotificationRecipient(Id noticeRecipientId);

  public List<NotificationItemRecipient> getNotificationRecipients(Id notificationId);

  public List<NotificationItemRecipient> getNotificationRecipients(Id notificationId,
      NotificationItemRecipient.Type recipientType);

  /**
   * Same filter as the single-id overload, but it covers several notifications in one call.
   */
  public List<NotificationItemRecipient> getNotificationRecipients(Id[] notificationIds,
      NotificationItemRecipient.Type recipientType);

  /**
   * Takes both the recipient id and the user id.
   */
  public void changeNotificationStatus(Id recipientId, Id userId,
      NotificationItemRecipient.Status status);

  public NotificationBatch getNotificationBatch(NotificationItem item);

  public NotificationDigestBatch getNotificationDigestBatch();

  public NotificationDigestBatch getNotificationDigestBatchForBlitz(String blitzId);

  /**
   * NotificationRemoveStaleDataTask calls this once its configured removal time falls between its
   * last run and the current one.
   */
  @Transaction
  public void removeStaleNotificationRecipients();

  /**
   * NotificationRemoveStaleDataTask calls this on every run while notifications are enabled,
   * before its digest and stale-data checks.
   */
  @Transaction
  public void performDueNotificationHousekeeping();

  /**
   * The three updateStatus overloads differ only in parameter order and types. A call with two
   * null literals, such as updateStatus(null, null, status), is ambiguous between this form and
   * the (Set, Id, Status) form and needs a cast.
   */
  @Transaction
  /**
   * Update notification recipient status
   * Either recipientId, or userIds must be provided.  The former will uniquely identify a recipient,
   * while the latter will identify and entire set of recipients.
   * @param recipientId optional - the recipient id
   * @param userIds optional - list of ids owning each recipient
   * @param status required - the notification status
   * @throws PersistenceRuntimeException
   * @throws PersistenceException
   */
  public void updateStatus(Id recipientId, Set<Id> userIds, NotificationItemRecipient.Status status)
      throws PersistenceRuntimeException, PersistenceException;

  /**
   * Update notification recipient status
   * @param userIds optional - list of ids owning each recipient
   * @param notificationId required - the notification being updated
   * @param status required - the notification status
   * @throws PersistenceRuntimeException
   * @throws PersistenceException
   */
  @Transaction
  public void updateStatus(Set<Id> userIds, Id notificationId, NotificationItemRecipient.Status status)
      throws PersistenceRuntimeException, PersistenceException;

  @Transaction
  public void updateStatus(Id notificationId, NotificationItemRecipient.Status status)
      throws PersistenceRuntimeException;

  @Transaction
  public void updateStatusReminded(Id notificationId, NotificationItemRecipient.Status status)
      throws PersistenceRuntimeException;

  @Transaction
  /**
   * Update recipient and notification status.
   * This method will first update all recipients pertaining to the notification identified by notificationId to the
   * specified status.  Next the underlying notification will be updated with the dataPendingInd flag.
   *
   * @param notificationId required - the notification being updated
   * @param status required - the notification status
   * @param dataPendingInd required - whether the notification is still pending data
   */
  public void updateStatus(Id notificationId, NotificationItemRecipient.Status status,
      boolean dataPendingInd);

  @Transaction
  /**
   * This method resets the statuses of the recipients of a notification.  It then updates the underlying
   * notification with the specified pending data indicator.
   * @param notificationId the notification being processed
   * @param oldStatus the status used for the recipients of the notification
   * @param dataPendingInd indicates the status of pending data for the underlying notification
   */
  public void resetRecipientStatuses(Id notificationId, NotificationItemRecipient.Status oldStatus,
      boolean dataPendingInd);

  /**
   * The pending flag takes part in matching here, as it does in getNotification(SourceId,
   * boolean).
   */
  public void removeNotification(SourceId sourceId, boolean dataPendingInd);

  public void removeAllNotifications(String sourceType, String category);

  @Transaction
  public void hardDeleteRecipients(SourceId sourceId, Set<Id> userIds);

  @Transaction
  public void hardDeleteRecipientsByGroupAndMembership(Id groupId, Collection<Id> membershipIds);

  public void hardDeleteCourseRecipient(Id courseId, Id userId);

  public void addRecipientsForNewEnrollment(CourseMembership courseMembership);

  public void addRecipientsForNewGroupEnrollment(Id groupId, Collection<Id> membershipIds);

  public void updateRecipientsForModifiedEnrollment(CourseMembership courseMembership);

  public void updateNotification(NotificationItem notification);

  public List<NotificationItem> getNotificationByExpiredDataPendingInd();

  @Transaction
  public void updateCourseContentId(Id courseId, Id contentId, String sourceType,
      String category, String contentPk1);

  /**
   * The String form takes one parent id and declares no checked exception. The Set form below
   * takes many ids and declares PersistenceException.
   */
  @Transaction
  public void removeByParentAndSourceType(String parentId, String category);

  @Transaction
  public void removeByParentAndSourceType(Set<Id> parentId, String category)
      throws PersistenceException;

  @Transaction
  public void removeByParentPk1AndSourcePk1(String parentId, String category);

  @Transaction
  public void removeBySourceAndSourceType(Set<Id> sourceId, String category)
      throws PersistenceException;

  @Transaction
  public void removeBySourcePk1AndSourceTypeAndOwnerId(String contentId, String category, Id courseId);

  @Transaction
  public void removeByParentAndSourceTypeAndEventType(String parentId, String category,
      String eventType);

  @Transaction
  public void removeBySourcePk1AndSourceType(String contentId, String category);

  public void removeRecipient(Id noticeRecipientId);

  @Transaction
  public void updateTitleByContentId(String contentId, Id courseId);

  /**
   * Add both recipient and sender records
   *
   * @param notificationComposite
   * @throws PersistenceException
   */
  @Transaction
  public void addRecipientsAndSenders(NotificationItemComposite notificationComposite)
      throws PersistenceException;

  /**
   * Delete recipients as specified by the deletion policy
   *
   * @param notificationId The id of the notification
   * @param deletionPolicy The policy indicating which recipients to delete
   * @throws PersistenceRuntimeException
   * @throws PersistenceException
   */
  @Transaction
  public void deleteOverridenRecipients(
      Id notificationId,
      DiscoverableItem.RecipientDeletionPolicy deletionPolicy)
      throws PersistenceRuntimeException,
      PersistenceException;

  /**
   * Update the data pending bit for the given notification
   *
   * @param id The id of the notification to update
   * @param dataPending The flag indicating whether data is pending
   */
  @Transaction
  public void updateDataPendingInd(Id id, boolean dataPending);

  /**
   * Delete sender or recipients for the given notification
   *
   * @param notification      The notification to delete e
   * @param actors            The notification actors (recipients, or senders) to delete
   * @param actorType         The actor type (sender or recipient)
   */
  @Transaction
  public void hardDeleteActors(NotificationItem notification, NotificationActors actors,
      NotificationItemRecipient.Type actorType);

  /**
   * Deletes notification recipients and senders
   * @param sourceId The source id
   * @param courseIds Courses for which to remove recipients
   * @param userIds Users for which to remove recipients
   * @param deletionPolicy The recipient deletion policy
   * @throws PersistenceException
   */
  @Transaction
  public void deleteOverridenRecipients(
      SourceId sourceId,
      Set<Id> courseIds,
      Set<Id> userIds,
      DiscoverableItem.RecipientDeletionPolicy deletionPolicy)
      throws PersistenceException;

  @Transaction
  public void addPendingData(NotificationItemComposite notificationComposite);

  public Map<String, Map<String, SourceId>> loadSourceIdsForFirstLevelNotificationsByCourseId(Id deltaEnrollmentCourseId)
      throws PersistenceRuntimeException;

  /**
   * Remove recipients for the given notifications and user
   *
   * @param nautilusDateNotificationIds The first level notification ids
   * @param userId The user for whom to delete recipients
   */
  @Transaction
  public void removeRecipients(List<String> nautilusDateNotificationIds, Id userId)
      throws PersistenceRuntimeException,
      PersistenceException;

  @Transaction
  public void removeRecipientsBySourceIdAndUserId(SourceId contentColumnSourceId, Id userId);

  @Transaction
  public void deltaEnrollmentBlitz(Id courseId, String firstLevelNotificationId,
                                   NotificationItemRecipient.Status status) throws PersistenceException;

  /*
   * Returns all notification rules for a course
   */
  public List<NotificationRuleDisplay> getNotificationRuleDisplayForEnrolledCourse(Id courseId,
                                                                             Id userId);

  /*
   * Returns the notification rules for every course the user is enrolled in mapped by course id.
   */
  public Map<Id, List<NotificationRuleDisplay>> getNotificationRuleDisplayForEnrolledCourses(Id userId);

  /**
   * Returns maps nested three levels deep under String keys. The cache parameter is typed as
   * HashMap, not Map, so callers must pass that class or a subclass of it.
   */
  public Map<String, Map<String, Map<String, NotificationMethodSetting>>> getMethodsSettings(
      NotificationMethodSetting.ContextType contextType, NotificationMethodSetting.SettingLevel settingLevel,
      Id courseId, Id itemOwnerId, Set<CourseMembership.Role> roles,
      HashMap<NotificationSettingsHelper.SettingCacheKey, NotificationSettingsHelper.SettingHolder> cache);

  /**
   * NotificationRemoveStaleDataTask reads the admin digest time with a null userId and a null
   * contextType, so at ADMIN level both may be null.
   */
  public NotificationGeneralSetting getGeneralSetting(NotificationGeneralSetting.AdminAttribute attribute,
                                                      NotificationGeneralSetting.GeneralSettingLevel settingLevel,
                                                      Id userId,
                                                      NotificationMethodSetting.ContextType contextType);

  public Map<String, NotificationGeneralSetting> getGeneralSettings(
      NotificationGeneralSetting.GeneralSettingLevel settingLevel,
      Id itemOwnerId,
      NotificationMethodSetting.ContextType contextType);

  /**
   * Declares NotificationException. Because that exception is unchecked (NautilusCache throws it
   * without a throws clause), callers are not forced to catch it.
   */
  public boolean isAdminMethodDisabled(SourceId sourceId, Id userId) throws NotificationException;

  @Transaction
  public void saveMethodSettings(List<NotificationMethodSetting> settings,
                                 NotificationMethodSetting.ContextType contextType,
                                 NotificationMethodSetting.SettingLevel settingLevel,
                                 Id courseId, Id userId);

  @Transaction
  public void saveGeneralSettings(List<NotificationGeneralSetting> settings,
                                  NotificationGeneralSetting.GeneralSettingLevel settingLevel,
                                  Id courseId,
                                  NotificationMethodSetting.ContextType contextType);

  public boolean hasEntitlementForEwsNotification(Id userId, Id courseId);

  /**
   * Takes course and user both as Strings and as Ids. The result pairs the enabled flag with the
   * email setting value.
   */
  public NotificationMethodEnabledInfo isNotificationMethodEnabledForCourseUser(final String courseId,
                                                                                final String userId,
                                                                                final NotificationMethodSetting.ContextType methodType,
                                                                                final String eventType,
                                                                                final Id courseIdentifier,
                                                                                final Id userIdentifier);

  public boolean isNotificationMethodEnabledForCourseUser(String sourceType, String eventType,
      NotificationMethodSetting.ContextType contextType, NotificationMethodSetting.MethodType methodType,
      Id userId, Id courseId, NotificationGeneralSetting.EmailSettingValue emailType);

  @Transaction
  public void resetMethodSettings(NotificationMethodSetting.SettingLevel settingLevel,
                                  NotificationMethodSetting.ContextType contextType,
                                  Id courseId, Id userId);

  @Transaction
  public void resetGeneralSettings(NotificationGeneralSetting.GeneralSettingLevel settingLevel,
                                   Id courseId,
                                   NotificationMethodSetting.ContextType contextType);

  @Transaction
  public void clearUUID(String uuid) throws PersistenceException;

  public NautilusMethodSettingComposite getMethodSettingCompositeForEnrolledCourses(Id userId, Id blackboardId);

  /**
   * When this is false, NotificationRemoveStaleDataTask skips all of its work and only advances
   * its last check time.
   */
  public boolean isNotificationsEnabled();

  /**
   * Get the collection of courses for which a user has adjusted the NotificationRules from the defailt values.
   *
   * @param userId The user ID.
   * @return A Set<Id> of course IDs.
   */
  public Set<Id> getCourseIdsWithCustomMethodSettings(Id userId);

  @Transaction
  /**
   * Remove recipients for the given notification id's and user
   *
   * @param notificationIds The notification id's
   * @param userId The recipient
   * @throws PersistenceRuntimeException
   * @throws PersistenceException
   */
  public void hardDeleteRecipientsByNotificationIdsAndUserId(List<String> notificationIds, Id userId)
      throws PersistenceRuntimeException,
      PersistenceException;

  /**
   * Inner class for NotificationMethodEnabled method.  Holds the results of the method.
   */
  public static class NotificationMethodEnabledInfo
  {
    /**
     * The fields are public and not final, so a receiver can change a returned result. The
     * constructor accepts a null emailSettingValue.
     */
    public boolean enabled;
    public NotificationGeneralSetting.EmailSettingValue emailSettingValue;

    public NotificationMethodEnabledInfo(boolean enabled,
                                          NotificationGeneralSetting.EmailSettingValue emailSettingValue) {
      this.enabled = enabled;
      this.emailSettingValue = emailSettingValue;
    }
  }
}

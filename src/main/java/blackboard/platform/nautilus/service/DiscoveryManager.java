/*
 * Declares the operations for adding, reading, updating and removing discoverable notifications
 * (scheduled and available items) and their recipients. Items are keyed either by a SourceId or by
 * parent, source and type values given as strings or Ids. Recipients are passed as two
 * NotificationActors values plus a DiscoverableItem.RecipientDeletionPolicy.
 * DiscoveryManagerFactory supplies the implementation by wrapping DiscoveryManagerImpl through
 * TransactionInterfaceFactory.
 */
package blackboard.platform.nautilus.service;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.platform.nautilus.AvailableItem;
import blackboard.platform.nautilus.BaseSourceId;
import blackboard.platform.nautilus.DiscoverableItem;
import blackboard.platform.nautilus.SchedulableItem;
import blackboard.platform.nautilus.SimpleNotificationItem;
import blackboard.platform.nautilus.SourceId;

import java.util.Set;

public interface DiscoveryManager
{

    /**
     * Scheduled and available items are added with the same recipient arguments: two
     * NotificationActors values and a deletion policy.
     */
    public void addScheduledNotification(SchedulableItem scheduler, NotificationActors groupUserUsers, 
                                        NotificationActors groups, DiscoverableItem.RecipientDeletionPolicy deletionPolicy);
    
    public void addAvailableNotification(AvailableItem available, NotificationActors groupUserUsers, 
                                        NotificationActors groups, DiscoverableItem.RecipientDeletionPolicy deletionPolicy);
    
    public void removeItem(SourceId sourceItem);
    
    /**
     * Takes a flag telling whether the item's course was removed, which the one-argument overload
     * above does not take.
     */
    public void removeItem(SourceId sourceItem, boolean courseRemoved);
    
    public void updateRecipients(SourceId sourceItem, NotificationActors groupUserUsers, 
                                        NotificationActors groups, DiscoverableItem.RecipientDeletionPolicy deletionPolicy);
    
    /**
     * Keys by parent and source type as plain strings rather than by a SourceId.
     */
    public void removeAllNotifications(String parentId, String sourceType);

    /**
     * The general lookup returns a DiscoverableItem; the two below return the scheduled or
     * available forms.
     */
    public DiscoverableItem getNotification(SourceId sourceId);

    public SchedulableItem getScheduledNotification(SourceId sourceId);
    
    public AvailableItem getAvailableNotification(SourceId sourceId);
    
    /**
     * This and the available-item update are the only methods here that declare a checked
     * exception, KeyNotFoundException, so callers must catch or rethrow it; the update-only and
     * notify flags have no defaults.
     */
    public void updateScheduledNotification(SchedulableItem scheduler, NotificationActors groupUserUsers, 
                                        NotificationActors groups, DiscoverableItem.RecipientDeletionPolicy deletionPolicy, 
                                        boolean isUpdateOnly, boolean isNotify) throws KeyNotFoundException;

    public void updateAvailableNotification(AvailableItem available, NotificationActors groupUserUsers, 
                                        NotificationActors groups, DiscoverableItem.RecipientDeletionPolicy deletionPolicy, 
                                        boolean isUpdateOnly, boolean isNotify) throws KeyNotFoundException;

    public void hardDeleteRecipients(SourceId sourceId, Set<Id> recipientList);

    /**
     * Takes the source id as a string while the course and content ids are Ids.
     */
    public void updateCourseContentId(Id courseId, Id contentId, String sourceType, 
                                      String sourceId, String itemTitle);
    
    /**
     * Returns a boolean result and takes both the new and the previous item.
     */
    public boolean updateNotificationBySourceTool(SimpleNotificationItem item, 
                                                  SimpleNotificationItem oldItem);
    
    public void addOrResetRecipientStatus(DiscoverableItem item, 
                                                    NotificationActors groupUserUsers,
                                                    NotificationActors userGroups, 
                                                    DiscoverableItem.RecipientDeletionPolicy newPolicy);

    /**
     * Overloaded with the Set<Id> form further down; a call with a bare null literal as first
     * argument does not compile, since neither overload is more specific.
     */
    public void removeByParentAndSourceType(Id outcomeDefinitionId, String sourceType);
    
    public void removeByParentPk1AndSourcePk1(Id parentId, Id sourceId);

    public void removeBySourcePk1AndSourceTypeAndOwnerId(Id pk1Id, 
                                                                  String sourceType, 
                                                                  Id userId);

    public void removeByParentAndSourceType(Set<Id> gradebookItemsIds,
                                                      String sourceType);
    
    public void removeBySourceAndSourceType(Set<Id> gradebookItemsIds,
                                                      String sourceType);

    /**
     * The event type narrows removal beyond parent and source type; all three keys are strings
     * here, unlike the Id-keyed removals above.
     */
    public void removeByParentAndSourceTypeAndEventType(String parentId,
                                                                 String sourceType,
                                                                 String eventType);
    
    public void removeBySourcePk1AndSourceType(Id id, String sourceType);
    
    public String getSourceTypeByOutcomeDefinitionCategory(String categoryId);
    
    /**
     * Maps a SimpleNotificationItem to a BaseSourceId.
     */
    public BaseSourceId getBaseSourceId(SimpleNotificationItem um);
    
    /**
     * Takes a course role as a string, unlike the CourseMembership.Role values that
     * NotificationActors holds.
     */
    public void resendNewNotification(SimpleNotificationItem theItem, 
                                      NotificationActors groupUserUsers,
                                      NotificationActors userGroups,
                                      String newCourseRole);

    public void addOrAppendActors(SchedulableItem scheduler, 
                                    NotificationActors groupUserUsers, 
                                    NotificationActors userGroups, 
                                    DiscoverableItem.RecipientDeletionPolicy scheduledDelete);

    /**
     * User and group Ids are passed as separate sets rather than as NotificationActors.
     */
    public void deleteOverridenRecipients(SourceId sourceId, Set<Id> userIds, 
                                            Set<Id> groupIds, DiscoverableItem.RecipientDeletionPolicy policy);
    
    public void removeRecipientsBySourceIdAndUserId(SourceId courseSourceId, Id _userId);

}

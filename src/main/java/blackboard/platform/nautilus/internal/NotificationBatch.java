package blackboard.platform.nautilus.internal;

import blackboard.persist.Id;
import blackboard.platform.nautilus.DistributionInfo;

import java.util.Map;
import java.util.Set;

/**
 * Represent a batch of notifications to be sent to users.  A batch is represented as
 * several Maps.  A mapping between a notification id to a set of users who will receive the message.
 * A mapping between the notification id to a set of notification methods to be sent in the message.
 * A mapping between notification id to a set of excluded user ids that will NOT receive the notification.
 */
public class NotificationBatch
{
    private Map<Id, Map<String, DistributionInfo>> _notificationIdToMethodsMap;

    private Map<Id, Set<Id>> _notificationIdToUserIdMap;
    
    private Map<Id, Set<Id>> _excludedUserIdsMap;

    /**
     * Constructor
     * @param notificationIdToMethodsMap
     * @param notificationIdToUserIdMap
     * @param excludedUserIdsMap
     */
    public NotificationBatch(Map<Id, Map<String, DistributionInfo>> notificationIdToMethodsMap,
                             Map<Id, Set<Id>> notificationIdToUserIdMap,
                             Map<Id, Set<Id>> excludedUserIdsMap)
    {
        // At least one of the recipient or excluded maps must be non-null and non-empty; the
        // methods map is never checked and may be null. A batch with only exclusions is accepted,
        // so getRecipientUsers() may return null.
        if ((notificationIdToUserIdMap != null && notificationIdToUserIdMap.size() > 0)
                || (excludedUserIdsMap != null && excludedUserIdsMap.size() > 0))
        {
            // The maps are stored as passed, not copied, so later changes by the caller show
            // through the getters.
            _notificationIdToMethodsMap = notificationIdToMethodsMap;
            _notificationIdToUserIdMap = notificationIdToUserIdMap;
            _excludedUserIdsMap = excludedUserIdsMap;
        }
        else
        {
            // Thrown when both the recipient and excluded maps are null or empty.
            throw new IllegalArgumentException("Invalid argument(s) passed to NotificationBatch");
        }
    }

    /**
     * Get the methods for the notifications.
     * @return A Map containing the distribution methods. The key of the outer Map is the notification Id.
     * The inner Map key is the name of the distribution method and the value is
     * an object specific to the delivery method.
     */
    public Map<Id, Map<String, DistributionInfo>> getNotificationMethodsMap()
    {
        return _notificationIdToMethodsMap;
    }

    /**
     * Get the users who will receive the notifications.
     * @return The list of users.  The key is the notification id and the value is a collection of user ids.
     */
    public Map<Id, Set<Id>> getRecipientUsers()
    {
        return _notificationIdToUserIdMap;
    }
    
    /**
     * Notification id to the user ids that must not receive it; may be null when only recipients
     * were given.
     */
    public Map<Id, Set<Id>> getExcludedUsers()
    {
    	return _excludedUserIdsMap;
    }
}

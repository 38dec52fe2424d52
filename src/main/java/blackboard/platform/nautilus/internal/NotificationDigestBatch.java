package blackboard.platform.nautilus.internal;

import blackboard.persist.Id;
import blackboard.platform.nautilus.DigestInfo;

import java.util.Map;
import java.util.Set;

/**
 * Represents a digest batch of notifications to be sent to a user in one email.
 * A mapping between notification id and the digest information for the user.
 */
public class NotificationDigestBatch
{
    private Map<Id, DigestInfo> _notificationUserIdDigestInfo;

    private Map<Id, Set<Id>> _userIdNotificationIds;
    /**
     * Constructor
     * @param notificationUserIdDigestInfo Digest information for user
     * @param userIdNotificationIds Notification ids that will be part of the digest to send to user.
     */
    public NotificationDigestBatch(Map<Id, DigestInfo> notificationUserIdDigestInfo, Map<Id, Set<Id>> userIdNotificationIds)
    {
    	// Both maps must be non-null and non-empty, otherwise the constructor throws.
    	if((notificationUserIdDigestInfo != null &&
    			notificationUserIdDigestInfo.size() > 0) &&
    			(userIdNotificationIds != null &&
        	    userIdNotificationIds.size() > 0))
    	{
    		_notificationUserIdDigestInfo = notificationUserIdDigestInfo;
    		_userIdNotificationIds = userIdNotificationIds;
    	}
    	else
    	{
    		throw new IllegalArgumentException("Invalid argument(s) passed to NotificationDigestbatch");
    	}
    }
    
    /**
     * Leaves the user-to-notification-ids map null, so getUserIdNotificationIds() returns null for
     * batches built here.
     */
    public NotificationDigestBatch(Map<Id, DigestInfo> notificationUserIdDigestInfo)
    {
    	// The digest map must be non-null and non-empty, otherwise the constructor throws.
    	if(notificationUserIdDigestInfo != null &&
    			notificationUserIdDigestInfo.size() > 0)
    	{
    		_notificationUserIdDigestInfo = notificationUserIdDigestInfo;
    	}
    	else
    	{
    		throw new IllegalArgumentException("Invalid argument(s) passed to NotificationDigestbatch");
    	}
    }
    
    public Map<Id, DigestInfo> getNotificationUserIdDigestInfo()
    {
    	return _notificationUserIdDigestInfo;
    }
    
    /**
     * Null when the single-argument constructor was used.
     */
    public Map<Id, Set<Id>> getUserIdNotificationIds()
    {
    	return _userIdNotificationIds;
    }
}

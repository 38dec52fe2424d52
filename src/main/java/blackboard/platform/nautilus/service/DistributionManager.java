/*
 * Declares posting of ready notifications for one NotificationItem, posting of the digest email,
 * and posting of a blitz email by type.
 */
package blackboard.platform.nautilus.service;

import blackboard.platform.nautilus.internal.NotificationItem;

public interface DistributionManager
{
    public void postReadyNotifications(NotificationItem ni);

    public void postDigestEmail();
    
    public void postBlitzEmail(String emailType);
}

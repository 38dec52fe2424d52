/*
 * Sends notifications through the registered distributors and records each recipient's delivery
 * outcome in the notification store. postReadyNotifications loads a batch for an item and hands
 * each notification's recipients to every distribution method configured for it, then marks
 * recipients NOTIFIED or FAILED; excluded users are marked NOTIFIED without anything being sent.
 * postDigestEmail sends one email per user through the email distributor and updates that user's
 * notification records, while postBlitzEmail groups recipients by course and sends one email per
 * course without updating any status. A failure in one distributor or one status update is logged
 * and does not stop the loop.
 */
package blackboard.platform.nautilus.service.impl;

import blackboard.persist.Id;
import blackboard.platform.nautilus.DigestInfo;
import blackboard.platform.nautilus.DistributionInfo;
import blackboard.platform.nautilus.Distributor;
import blackboard.platform.nautilus.internal.NotificationBatch;
import blackboard.platform.nautilus.internal.NotificationDigestBatch;
import blackboard.platform.nautilus.internal.NotificationItem;
import blackboard.platform.nautilus.internal.NotificationItemRecipient;
import blackboard.platform.nautilus.service.DistributionManager;
import blackboard.platform.nautilus.service.internal.InternalNotificationStoreManager;
import blackboard.platform.nautilus.service.internal.InternalNotificationStoreManagerFactory;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;

public class DistributionManagerImpl extends BaseManager implements DistributionManager {
    /**
     * Obtained once when the class loads and shared by every instance and every method here.
     */
    private static InternalNotificationStoreManager _notificationStoreManager = InternalNotificationStoreManagerFactory.getInstance();
    /**
     * Passed to DistributorFactory.getDistributor, so it must be among the registered distributor
     * module ids; otherwise a DistributionException is thrown and then caught and logged by the
     * callers.
     */
    private static final String EMAIL_DISTRIBUTOR_KEY = "emailDistributor";
    /**
     * Used in place of a null result from a distributor, so the addAll that follows adds nothing.
     */
    private static Set<Id> EMPTY_USER_SET = Collections.emptySet();

    @Override
    public void postReadyNotifications(NotificationItem item) {
        NautilusToolbox.logInfo("Class: DistributionManagerImpl, Method: postReadyNotifications.  Posting ready notifications");
        // Get data from notification store
        NotificationBatch notificationBatch = _notificationStoreManager.getNotificationBatch(item);

        // With no batch there is nothing to send and no status is written.
        if (notificationBatch != null) {

            Map<Id, Set<Id>> userIdsMap = notificationBatch.getRecipientUsers();
            Map<Id, Set<Id>> excludedUserIdsMap = notificationBatch.getExcludedUsers();

            Map<Id, Map<String, DistributionInfo>> methodsMap = notificationBatch.getNotificationMethodsMap();

            for (Id notificationId : userIdsMap.keySet()) {
                Set<Id> userIdsSet = userIdsMap.get(notificationId);

                // Notifications with a null or empty recipient set are skipped, with no send and
                // no status change.
                if (CollectionUtils.isNotEmpty(userIdsSet)) {
                        Map <String, DistributionInfo> keyToMethodsMap = methodsMap.get(notificationId);
                        // A notification with no entry in the methods map is skipped entirely, so
                        // its recipients keep whatever status they already had.
                        if (keyToMethodsMap != null) {

                        /*
                         * This will be the set of users to whom the notification was sent successfully by at least one distributor.
                         * It is kept apart from userIdsSet so that the status of all the other users in userIdsSet
                         * that didn't get the notification can be updated.
                         */
                            HashSet<Id> successfulUsersForNotification = new HashSet<Id>();

                        for (String distributionKey : keyToMethodsMap.keySet()) {
                            DistributionInfo info = keyToMethodsMap.get(distributionKey);

                            try {
                                // The same userIdsSet goes to every method of this notification.
                                // An unknown key throws here and is caught below, so the remaining
                                // methods are still tried.
                                Distributor distributor = DistributorFactory.getDistributor(distributionKey);
                                Collection<Id> successfulUsersForMethod = distributor.postNotification(info, userIdsSet);
                                    // A null result is counted as no user reached by this method.
                                    successfulUsersForMethod = successfulUsersForMethod == null ? DistributionManagerImpl.EMPTY_USER_SET : successfulUsersForMethod;

                                    // Success is a union across methods. For example, if email
                                    // reaches {u1}, sms reaches {u2} and the recipients are
                                    // {u1,u2,u3}, the successful set becomes {u1,u2}.
                                    successfulUsersForNotification.addAll(successfulUsersForMethod);
                            } catch (Exception e) {
                                    // A thrown exception adds nobody to the successful set, so
                                    // users reached only by this method end up FAILED.
                                    NautilusToolbox.logError("Notification with id=" + info.getNotificationId() +
                                            ", method type=" + distributionKey + ", FAILED to send to the users: " + userIdsSet, e);
                            }
                        }

                            // Runs once per notification, after every method has been tried, so a
                            // user's status reflects all methods together.
                            updateStatusForNotification(notificationId, userIdsSet, successfulUsersForNotification);
                        }
                    }
                }

            /*
             * We have to mark the excluded users as notified even though we don't send out a notification to the user..
             * We will bypass the Distributor interface and directly update the Notification Item Recipient status to NOTIFIED for these users
             */
            for (Id notificationId : excludedUserIdsMap.keySet()) {
                // Excluded users never reach a distributor; their records go straight to NOTIFIED.
                Set<Id> excludedUserIds = excludedUserIdsMap.get(notificationId);
                updateNotifiedRecipientStatus(notificationId, excludedUserIds, NotificationItemRecipient.Status.NOTIFIED);
            }
        }
    }

    /**
     * Marks every intended user NOTIFIED, then removes the successful users from the set and
     * overwrites the rest with FAILED. With {u1,u2,u3} intended and {u1,u2} successful, all three
     * are written NOTIFIED and then {u3} is written FAILED. The order matters: reversed, the
     * failed users would end up NOTIFIED. The caller's set, taken from the batch, is modified.
     */
    private void updateStatusForNotification (Id notificationId, Set<Id> intendedUsersSet, Set<Id> successfulUsers) {
        updateNotifiedRecipientStatus(notificationId, intendedUsersSet, NotificationItemRecipient.Status.NOTIFIED);
        intendedUsersSet.removeAll(successfulUsers);
        updateNotifiedRecipientStatus(notificationId, intendedUsersSet, NotificationItemRecipient.Status.FAILED);

        // The set now holds only users that no method reached, so the warning appears only when at
        // least one was missed.
        if (intendedUsersSet.size() > 0) {
            logWarning("Failed to send, for all notification methods, the notification, with id: " + notificationId +
                    ", to the recipients with user ids: " + intendedUsersSet);
        }
    }

    private void updateNotifiedRecipientStatus(Id notificationId, Set<Id> recipientUserIdsSet, NotificationItemRecipient.Status status) {
        // A null or empty set, or a null or unset notification id, skips the store call silently.
        // Store exceptions are logged and not rethrown.
        if (recipientUserIdsSet != null && recipientUserIdsSet.size() > 0 && notificationId != null&& notificationId.getIsSet()) {
            try {
                _notificationStoreManager.updateStatus(notificationId, recipientUserIdsSet, status);
            } catch (Exception e) {
                logError("Failed in calling update recipient status query with status: " + status + ", and user ids: " + recipientUserIdsSet, e);
            }
        }
    }

    @Override
    public void postDigestEmail() {
        NautilusToolbox.logInfo("Class: DistributionManagerImpl, Method: postDigestEmail.  Posting postDigestEmail");
        NotificationDigestBatch notificationDigestBatch = _notificationStoreManager.getNotificationDigestBatch();
        if (notificationDigestBatch != null) {
            // Keyed by user id; each entry holds that user's whole digest. The map below lists the
            // notification ids the digest covers for that user.
            Map<Id, DigestInfo> notificationUserIdDigestInfo = notificationDigestBatch.getNotificationUserIdDigestInfo();
            Map<Id, Set<Id>> userIdToNotificationIds = notificationDigestBatch.getUserIdNotificationIds();

            for(Id userId:notificationUserIdDigestInfo.keySet()) {

                DigestInfo digestInfo = notificationUserIdDigestInfo.get(userId);
                // Subject, message and the to-address all come from the user's digest info.
                DistributionInfo info = new DistributionInfo(digestInfo.getSubject(), digestInfo.getMessage(), null, digestInfo.getTo(), null);

                // Collect the recipients
                Set<Id> userIdsSet = new HashSet<Id>();
                // A one-element recipient set, so each user gets a separate send and a separate
                // outcome.
                userIdsSet.add(userId);
                HashSet<Id> successfulUsersForNotification = new HashSet<Id>();

                try {
                    Distributor distributor = DistributorFactory.getDistributor(EMAIL_DISTRIBUTOR_KEY);
                    Collection<Id> successfulUsersForMethod = distributor.postNotification(info, userIdsSet);
                    successfulUsersForMethod = successfulUsersForMethod == null ? DistributionManagerImpl.EMPTY_USER_SET : successfulUsersForMethod;
                    successfulUsersForNotification.addAll(successfulUsersForMethod);
                }catch (Exception e){
                    NautilusToolbox.logError(" FAILED to send digest email message to the user: " + userId, e);
                }

                /*
                 * Update the status of the NotificationItemRecipient records for the specific user.
                 */
                Set<Id> notificationIds = userIdToNotificationIds.get(userId);
                // With a single recipient, an empty successful set means this user was not
                // reached. The outcome is applied to every notification id in the user's digest at
                // once.
                if (successfulUsersForNotification.size() == 0) {
                    // Calls the overload that takes many notification ids for one user, which
                    // differs from the per-notification overload used above.
                    updateNotifiedRecipientStatus(notificationIds, userId, NotificationItemRecipient.Status.FAILED);
                } else {
                    updateNotifiedRecipientStatus(notificationIds, userId, NotificationItemRecipient.Status.NOTIFIED);
                }
            }
        }
    }

    /*
     * The uuid identifies the blitz task. The recipients and the mass notification for the task are
     * grouped by course and sent to the email distributor.
     */
    @Override
    public void postBlitzEmail(String uuid) {
        NautilusToolbox.logInfo("Class: DistributionManagerImpl, Method: postBlitzEmail. Posting postBlitzEmail");
        // Get data from notification store
        NotificationDigestBatch notificationDigestBatch = _notificationStoreManager.getNotificationDigestBatchForBlitz(uuid);
        
        // A null batch means nothing is sent.
        if(notificationDigestBatch != null) {
            Map<Id, DigestInfo> notificationUserIdDigestInfo = notificationDigestBatch.getNotificationUserIdDigestInfo();
            
            HashMap<Id,DistributionPacket> distributionsByCourse = new HashMap<Id,DistributionPacket>();
            
            // Get a unique list of distributions and course ids
            for(Id userId:notificationUserIdDigestInfo.keySet()) {
                
                DigestInfo digestInfo = notificationUserIdDigestInfo.get(userId);
                // The first user met for a course fixes that course's subject, message and
                // to-address; later users of the same course only add their ids. With u1 and u2
                // both in course C, u1's digest info is used for both.
                DistributionPacket distribution = distributionsByCourse.get(digestInfo.getCourseId());
                if(distribution == null) {
                    DistributionInfo info = new DistributionInfo(digestInfo.getSubject(), digestInfo.getMessage(), null, digestInfo.getTo(), null);
                    distribution = new DistributionPacket(info, new HashSet<Id>());
                    distributionsByCourse.put(digestInfo.getCourseId(), distribution);
                }
                // The packet's user set is the one created just above, so the ids pile up in the
                // map entry.
                distribution.userIds.add(userId);
            }
            
            // One send per course. The returned successful users are ignored and no recipient
            // status is written for blitz emails.
            for(DistributionPacket distribution:distributionsByCourse.values()) {
                try {
                    Distributor distributor = DistributorFactory.getDistributor(EMAIL_DISTRIBUTOR_KEY);
                    distributor.postNotification(distribution.distributionInfo, distribution.userIds);
                }catch (Exception e){
                    // A failed course is logged with the task uuid only, and the loop moves on to
                    // the next course.
                    NautilusToolbox.logError(" FAILED to send mass notificaiton email for blitz task: " + uuid, e);
                }
            }
        }
    }
    
    /**
     * Whether the distributor whose characteristics have the key methodType is there and can
     * deliver to the user.
     */
    public static boolean isDistAvailable(String methodType, Id userId) {
        // Matches on the characteristics key, not the module id, and a null answer from
        // isEnabledForUser means available. Building the distributor list can throw
        // DistributionException if no distributors are registered or a listed id has no
        // Distributor extension.
        Distributor distributor = DistributorFactory.getDistributorByCharacteristicsKey(methodType);
        return distributor != null && distributor.isEnabledForUser(userId) == null;
    }

    /**
     * Mutable holder pairing one course's message with the users who get it, filled while
     * postBlitzEmail groups its users.
     */
    private static class DistributionPacket{
        public HashSet<Id> userIds;
        public DistributionInfo distributionInfo;
        public DistributionPacket(DistributionInfo distributionInfo, HashSet<Id> userIds)
        {
            this.userIds = userIds;
            this.distributionInfo = distributionInfo;
        }
    }
    
    /**
     * Update the status of the NotificationItemRecipient records
     * for the specific user with the collection of notification IDs passed in.
     */
    private void updateNotifiedRecipientStatus(Set<Id> notificationIds, Id userId, NotificationItemRecipient.Status status) {

        // A null or empty id set, or a null or unset user id, skips the update silently; store
        // exceptions are logged, not rethrown.
        if (notificationIds != null && notificationIds.size() > 0 && userId != null&& userId.getIsSet()) {
            try {
                _notificationStoreManager.updateStatus(notificationIds, userId, status);
            } catch (Exception e) {
                logError("Failed in calling update recipient status query with status: " + status + ", and notification ids: " + notificationIds, e);
            }
        }
    }
}

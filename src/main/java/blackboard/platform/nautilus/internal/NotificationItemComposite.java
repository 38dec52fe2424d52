/*
 * Holds one notification item with its sender and receiver actor sets and the options that go with
 * them: a recipient deletion policy, an actor operation, flags for adding actors and overriding
 * settings, a UUID and a recipient status. getSourceId, getSourceType and getNotificationItemId
 * all read through the item, so it must stay non-null. The actor operation is exposed only through
 * three boolean checks, and a null operation is never stored.
 */
package blackboard.platform.nautilus.internal;

import blackboard.persist.Id;
import blackboard.platform.nautilus.DiscoverableItem;
import blackboard.platform.nautilus.SourceId;
import blackboard.platform.nautilus.service.NotificationActors;
import blackboard.platform.nautilus.service.impl.NautilusToolbox;

/**
 * Composite of a notification item and recipient list
 */
public class NotificationItemComposite {
    /**
     * Actor operation being performed on this item
     */
    public enum ActorOperation {
        ADD_NEW,
        REPLACE,
        APPEND,
        ENROLLMENT_BLITZ
    }

    private NotificationItem _notificationItem;
    /**
     * Package-private, so other classes in this package can read and write the actor sets directly
     * instead of going through the setters.
     */
    NotificationActors _senders;
    NotificationActors _receivers;
    private DiscoverableItem.RecipientDeletionPolicy _recipientDeletionPolicy = DiscoverableItem.RecipientDeletionPolicy.REPLACE_RELATED;
    /**
     * Starts as ADD_NEW and never becomes null, because setActorOperation ignores null; this lets
     * the getIs methods call equals on it without a null check.
     */
    private ActorOperation _actorOperation = ActorOperation.ADD_NEW;

    private String _uuid;
    private NotificationItemRecipient.Status _status;

    private boolean _addActors = true;
    private boolean _overrideSettings = false;

    /**
     * Only the item is checked with assertNotNull; the actor sets and policy are stored as given,
     * and because this is the sole constructor the REPLACE_RELATED default is always replaced by
     * the argument, even a null one.
     */
    public NotificationItemComposite(NotificationItem item, NotificationActors senders, NotificationActors receivers,
            DiscoverableItem.RecipientDeletionPolicy recipientDeletionPolicy) {
        NautilusToolbox.assertNotNull(item, "item");
        _notificationItem = item;
        _senders = senders;
        _receivers = receivers;
        _recipientDeletionPolicy = recipientDeletionPolicy;
    }

    public NotificationItem getNotificationItem() {
        return _notificationItem;
    }

    /**
     * Unlike the constructor, this does not check for null; a null item would make the getters
     * that read it throw NullPointerException.
     */
    public void setNotificationItem(NotificationItem notificationItem) {
        _notificationItem = notificationItem;
    }

    /**
     * Builds a new SourceId on each call from the item's parent id, source id, source type and
     * event type, in that order.
     */
    public SourceId getSourceId() {
        SourceId sourceId = new SourceId(_notificationItem.getParentId(), _notificationItem.getSourceId(),
                _notificationItem.getSourceType(), _notificationItem.getEventType());
        return sourceId;
    }

    public String getSourceType() {
        return _notificationItem.getSourceType();
    }

    public Id getNotificationItemId() {
        return _notificationItem.getId();
    }

    public DiscoverableItem.RecipientDeletionPolicy getRecipientDeletionPolicy() {
        return _recipientDeletionPolicy;
    }

    public void setRecipientDeletionPolicy(DiscoverableItem.RecipientDeletionPolicy deletionPolicy) {
        _recipientDeletionPolicy = deletionPolicy;
    }

    public NotificationActors getSenders() {
        return _senders;
    }

    public void setSenders(NotificationActors senders) {
        _senders = senders;
    }

    public NotificationActors getReceivers() {
        return _receivers;
    }

    public void setReceivers(NotificationActors receivers) {
        _receivers = receivers;
    }

    /**
     * ENROLLMENT_BLITZ has no check of its own; when it is set, all three of these methods return
     * false.
     */
    public boolean getIsAppend() {
        return _actorOperation.equals(ActorOperation.APPEND);
    }

    public boolean getIsReplace() {
        return _actorOperation.equals(ActorOperation.REPLACE);
    }

    public boolean getIsAddNew() {
        return _actorOperation.equals(ActorOperation.ADD_NEW);
    }

    /**
     * Set actor operation
     * If the actor operation passed in is null, the current operation is kept.
     *
     * @param operation the actor operation to set
     */
    public void setActorOperation(ActorOperation operation) {
        if (operation != null) {
            _actorOperation = operation;
        }
    }

    public boolean getAddActors() {
        return _addActors;
    }

    public void setAddActors(boolean actors) {
        _addActors = actors;
    }

    public boolean getOverrideSettings() {
        return _overrideSettings;
    }

    public void setOverrideSettings(boolean settings) {
        _overrideSettings = settings;
    }

    public String getUUID() {
        return _uuid;
    }

    public void setUUID(String uuid) {
        _uuid = uuid;
    }

    public NotificationItemRecipient.Status getStatus() {
        return _status;
    }

    public void setStatus(NotificationItemRecipient.Status status) {
        _status = status;
    }

}

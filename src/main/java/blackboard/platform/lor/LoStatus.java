package blackboard.platform.lor;

import java.util.Calendar;

/**
 * Information on the availability of a piece of content in a Learning Object Repository
 */
public interface LoStatus
{
    /**
     * Unknown counts as neither published nor subscribed, so such an item can be deleted and shows
     * no icon.
     */
    enum ShareType
    {
        Publication,
        Subscription,
        Unknown
    }

    /**
     * Only Failed and Processing produce a secondary label; Succeeded shows nothing unless the
     * item was edited later.
     */
    enum Lifecycle
    {
        Failed,
        Processing,
        Succeeded
    }

    /**
     * Whether the item is published, subscribed, or unknown.
     * 
     * @return type of share
     */
    ShareType getShareType();

    /**
     * Indicates the current state of a publishing operation
     * 
     * @return current state
     */
    Lifecycle getLifecycle();

    /**
     * Date on which the operation represented by the status was persisted.
     * 
     * @return date
     */
    Calendar getDate();

    /**
     * Date on which the entity corresponding to the status was last edited
     * 
     * @return date
     */
    Calendar getEntityModificationDate();

    /**
     * The external id of the item being represented by the status.
     * 
     * @return external id
     */
    String getGuid();
}

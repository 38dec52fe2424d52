package blackboard.platform.integration.extension;

import blackboard.platform.integration.IntegrationException;
import blackboard.platform.integration.exchange.AnnouncementXO;
import blackboard.platform.integration.provider.AnnouncementProvider;

/**
 * Defines the components of an announcement provider.
 */
public abstract class AbstractAnnouncementProvider extends AbstractIntegrationProvider
                                                   implements AnnouncementProvider
{
    /**
     * Used to copy a Blackboard alert to the LMS.
     *
     * @param announcementXO The Blackboard alert to be copied to the LMS.
     * @throws IntegrationException If the method is not supported.
     */
    public void createAnnouncement(AnnouncementXO announcementXO) {
        // Unsupported by default; a subclass that handles announcements must override this, or
        // every call fails with an IntegrationException.
        throw new IntegrationException("Method not implemented");
    }

    /**
     * Deletes an alert that was previously copied to the LMS.
     *
     * @param announcementXO The alert to be deleted from the LMS.
     * @throws IntegrationException If the method is not supported.
     */
    public void deleteAnnouncement(AnnouncementXO announcementXO) {
        // Unsupported by default, so deleting a copied alert fails until a subclass overrides it.
        throw new IntegrationException("Method not implemented");
    }
}

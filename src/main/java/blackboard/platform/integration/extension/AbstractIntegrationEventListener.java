package blackboard.platform.integration.extension;

import blackboard.persist.Id;
import blackboard.platform.integration.service.IntegrationEventListener;

/**
 * This is a helper class which makes implementation easier for the link classes.
 */
public abstract class AbstractIntegrationEventListener implements IntegrationEventListener
{
    /**
     * Reacts to a user being deintegrationed by the Proxy. 
     *
     * @param idUser User deintegrationed.
     */
    public void userDeintegrated(Id idUser)
    { 
        // default effect for resulting cache clearing is that the user is technically integrated again, 
        // but in the LMS, so the cache is repopulated. doesn't break anything.
    }

    /**
     * Reacts to an integration deleted event.
     *
     * @param idIntegration The UUID representing the integration instance being deleted.
     */
    public void integrationDeleted(Id idIntegration)
    {
        // default implementation is nothing because for the most part, a deleted integration doesn't affect the cache
        // since there won't be any items associated with it except maybe in the integration acl object, and that 
        // object isn't cached.
    }
}

package blackboard.platform.lor;

import blackboard.persist.Id;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Interface to an object providing access to a Learning Object Repository.
 */
public interface LoProvider
{
    /**
     * An external id for the provider as a whole.  Is used to map components to each other for publishing and
     * subscribing.
     * 
     * @return the external id
     */
    public String getExternalId();
    
    /**
     * URL for a discovery service based on a particular course and parent id
     * 
     * @param courseId owning course
     * @param parentEntityId parent of the item being created
     * @return URL
     */
    public String getDiscoveryUrl( Id courseId, String parentEntityId );
    
    /**
     * Label shown for the discovery link.
     */
    public String getDiscoveryLabel();

    /**
     * URL for a publishing service based on a particular course, entity, and parent.
     * 
     * @param request context
     * @param courseId owner
     * @param entityId entity
     * @param parentEntityId parent entity
     * @return URL
     */
    public String getPublishUrl( HttpServletRequest request, Id courseId, Id entityId, Id parentEntityId );
    
    /**
     * Retrieves the sharing status of the given entities.
     * 
     * @param courseId course in which entities exist
     * @param entityIds items to look up
     * @return map containing id-status-mappings
     */
    public Map<Id, LoStatus> getEntityStatus( Id courseId, Id... entityIds );
    
    /**
     * Short status text shown for published items.
     */
    public String getPublishedItemDescription();
    
    /**
     * Short status text shown for subscribed items.
     */
    public String getSubscribedItemDescription();
    
}

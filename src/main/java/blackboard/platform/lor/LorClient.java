package blackboard.platform.lor;

import blackboard.persist.Id;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;

/**
 * The installed LOR integration; LorClientFactory always returns one, a NullLorClient when none is
 * installed.
 */
public interface LorClient
{

    /**
     * Permissions checked by the views: PublicationCreate for a first publish, PublicationModify
     * to republish, PublicationDelete to unpublish, SubscriptionCreate for discovery and
     * SubscriptionDelete to unsubscribe.
     */
    public enum Operation
    {
        PublicationCreate,
        PublicationDelete,
        PublicationModify,
        PublicationSearch,
        SubscriptionCreate,
        SubscriptionDelete
    }

    /**
     * Indicates whether integration with Learning Object Repositories installed.
     * 
     * @return whether integration with Learning Object Repositories installed.
     */
    public boolean isInstalled();

    /**
     * Indicates whether or not integration with Learning Object Repositories is currently available in the system.
     * 
     * @return whether or not integration with Learning Object Repositories is currently available
     */
    public boolean isEnabled();
    /**
     * Enables or disables the publishing API.
     * 
     * @param enabled should API be enabled or not
     */
    public void setEnabled( boolean enabled );

    /**
     * Retrieves the currently available providers in a category
     * 
     * @param category the category to be searched
     * @return set of the available providers
     */
    public Collection<LoProvider> getProviders( LoProviderCategory category );

    /**
     * Request a provider matching a particular category
     * 
     * @param category provider category
     * @param subtypeId sub-typeId within the category
     * @return an instance that matches a category and sub-type, or null if none exist
     */
    public LoProvider getProvider( LoProviderCategory category, String subtypeId );

    /**
     * Request a provider matching a particular provider id
     * 
     * @param providerId provider's id
     * @return an instance that matches the id 
     */
    public LoProvider getProvider( String providerId );

    /**
     * Whether an operation should be allowed.
     * 
     * @param operation operation to check
     * @return true if the operation is allowed, false otherwise
     */
    public boolean isOperationAllowed( Operation operation );
    
    /**
     * Retrieves the course for an externalId that should be a guid. Mainly used for finding the course that
     * published a particular entity.
     * 
     * @param guid external id
     * @return courseId, or null if it cannot be found
     */
    public Id getCourseIdByGuid( String guid );
    
    /**
     * @return the componentHandle
     */
    public String getComponentHandle();
    
    /**
     * Checks if the server component for this passed in type has any publications
     * 
     * @param courseId course to check
     * @param loProvider category of items
     */
   public boolean courseHasPublications( Id courseId, LoProviderCategory loProvider );

    /**
	* Add any extra header text to have the lor publishing JS available in page requests.
	*
	* @param request the current request
	*
	*/
    public void addPageHeaders( HttpServletRequest request );
}

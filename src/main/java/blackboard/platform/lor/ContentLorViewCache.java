package blackboard.platform.lor;

import blackboard.data.content.Content;
import blackboard.persist.Id;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;

/**
 * {@link ContentLorView} caching class.
 * <p/>
 * This class will perform a
 * lookup and loading of LOR properties on {@link Content} items. This class can cache the Lor Properties for a single
 * item ({@link ContentLorViewCache#getInstance(javax.servlet.http.HttpServletRequest, Object)})
 * or for a collection of items {@link ContentLorViewCache#cacheLorViews(javax.servlet.http.HttpServletRequest, java.util.Collection)}
 * . _It is recommended that the caching method is used when possible_.
 * <p/>
 * The {@link EntityLorViewCache} that this cache extends will be responsible for storing these cached items in
 * attribute storage of the HttpServletRequest. The source of the Lor information is stored in
 * {@link blackboard.platform.lor.EntityLorViewCache#cacheLorViews(javax.servlet.http.HttpServletRequest, java.util.Collection)}
 */

public class ContentLorViewCache
    extends EntityLorViewCache<ContentLorView, Content>
{
    /**
     * Cache keys are prefixed with the ContentLorView class name.
     */
    protected ContentLorViewCache()
    {
        super( ContentLorView.class );
    }

    /**
     * Finds the LoProvider
     * @param lorClient lorClient
     * @param contentItems Collection of {@link Content} to retrieve LO properties as a collection.
     * @return The LoProvider for the passed LorClient and Content Collection.
     */
    protected LoProvider getProvider( LorClient lorClient, Collection<Content> contentItems )
    {
        // Takes the first Content provider; the items themselves don't affect the choice. With
        // none, this returns null and the views get no status.
        Collection<LoProvider> contentProviders = lorClient.getProviders( LoProviderCategory.Content );
        return contentProviders.isEmpty() ? null : contentProviders.iterator().next();
    }

    protected Id getIdFromEntity( Content content )
    {
        return content.getId();
    }

    protected Id getCourseIdFromEntity( Content content )
    {
        return content.getCourseId();
    }

    /**
     * Single-item path; the view looks up its own provider and status.
     */
    protected ContentLorView buildLorView( HttpServletRequest request, Content content )
    {
        return new ContentLorView( request, content );
    }

    /**
     * Batch path; the provider and status are shared from cacheLorViews, and the status may be
     * null.
     */
    protected ContentLorView buildLorView( HttpServletRequest request, LorClient lorClient, LoProvider provider,
                                           LoStatus loStatus, Content content )
    {
        return new ContentLorView( request, content, lorClient, provider, loStatus );
    }
}

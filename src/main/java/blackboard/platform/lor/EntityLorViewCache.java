package blackboard.platform.lor;

import blackboard.persist.Id;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * LorView caching class.
 * 
 * This class will perform a cached lookup and loading of LOR properties on entities. This class can cache the Lor
 * Properties for a single item ({@link blackboard.platform.lor.EntityLorViewCache#getInstance(javax.servlet.http.HttpServletRequest,
 * Object)}) or for a
 * collection of items {@link blackboard.platform.lor.EntityLorViewCache#cacheLorViews(javax.servlet.http.HttpServletRequest, java.util.Collection)}
 * . _It is recommended that the caching method is used when possible_.
 * 
 * The EntityLorViewCache is responsible for storing these cached items in attribute storage of the HttpServletRequest.
 * The source of the Lor information is stored in
 * {@link blackboard.platform.lor.EntityLorViewCache#cacheLorViews(javax.servlet.http.HttpServletRequest, java.util.Collection)}
 * Subclasses of these cache classes are responsible for providing access to the implementation specific LoProvider.
 * 
 * @param <T>
 *            type of the LorView being provided by a subclass
 * @param <U>
 *            type of the entity being provided by a subclass
 */
public abstract class EntityLorViewCache<T, U>
{
    /**
     * Class name plus '.', so different view types never share request attribute keys.
     */
    private final String _cacheKeyBase;

    protected EntityLorViewCache( Class<T> cacheType )
    {
        _cacheKeyBase = cacheType.getName() + '.';
    }

    /**
     * Recover a LorView from the servletRequest cache or build a new one.
     * 
     * @param request
     *            the servlet request to search or update
     * @param entity
     *            the entity representing the LorView to be recovered or built
     * @return LorView recovered or built from the entity
     */
    public T getInstance( HttpServletRequest request, U entity )
    {
        // A null view from the cache triggers a build; views are never null after construction.
        T lorView = getCachedView( request, entity );
        if( null == lorView )
        {
            lorView = buildLorView( request, entity );
            setCachedView( request, entity, lorView );
        }
        return lorView;
    }

    @SuppressWarnings( "unchecked" )
    private T getCachedView( HttpServletRequest request, U entity )
    {
        // With no request there is no caching; every call builds a fresh view.
        if( null == request )
        {
            return null;
        }
        T result = (T) request.getAttribute( getCacheKey( entity ) );
        return result;
    }

    private void setCachedView( HttpServletRequest request, U entity, T lorView )
    {
        if( null == request )
        {
            return;
        }
        request.setAttribute( getCacheKey( entity ), lorView );
    }

    private String getCacheKey( U entity )
    {
        // e.g. "blackboard.platform.lor.ContentLorView." followed by the entity's external id.
        return _cacheKeyBase + getIdFromEntity( entity ).toExternalString();
    }

    /**
     * Retrieves the collected LO properties for a Collection of entities and stores them so they can be retrieved as
     * LorViews.
     * 
     * @param request
     *            a supplied {@link javax.servlet.http.HttpServletRequest}
     * @param entities
     *            the Collection of entities to retrieve LO properties for.
     */
    public void cacheLorViews( HttpServletRequest request, Collection<U> entities )
    {
        // Null or empty input, or no request, is a no-op; a null request could not hold the
        // results anyway.
        if( ( null == entities ) || entities.isEmpty() || ( null == request ) )
        {
            return;
        }

        LorClient lorClient = LorClientFactory.getInstance();
        // One provider serves the whole batch.
        LoProvider provider = getProvider( lorClient, entities );

        List<Id> entityIds = new ArrayList<Id>();
        for( U entity : entities )
        {
            entityIds.add( getIdFromEntity( entity ) );
        }
        // Only the first entity's course is used, so every entity must belong to the same course.
        Id courseId = getCourseIdFromEntity( entities.iterator().next() );

        Map<Id, LoStatus> loStatuses;
        if( null == provider )
        {
            // With no provider every entity gets a null status; views are still built so later
            // lookups hit the cache.
            loStatuses = Collections.emptyMap();
        }
        else
        {
            // One provider call for the whole batch instead of one per entity.
            loStatuses = provider.getEntityStatus( courseId, entityIds.toArray( new Id[ entityIds.size() ] ) );
        }

        for( U entity : entities )
        {
            // Views already cached in this request are kept. If an id repeats, the first view
            // built wins.
            if( null != getCachedView( request, entity ) )
            {
                // Already there, assume it was calculated correctly.
                continue;
            }
            Id entityId = getIdFromEntity( entity );
            // Entities missing from the provider's map get a null status.
            LoStatus loStatus = loStatuses.get( entityId );

            T lorView;
            lorView = buildLorView( request, lorClient, provider, loStatus, entity );

            setCachedView( request, entity, lorView );
        }
    }

    /**
     * May return null when no provider is available.
     */
    protected abstract LoProvider getProvider( LorClient lorClient, Collection<U> entities );

    protected abstract Id getIdFromEntity( U entity );

    protected abstract Id getCourseIdFromEntity( U entity );

    protected abstract T buildLorView( HttpServletRequest request, U entity );

    protected abstract T buildLorView( HttpServletRequest request, LorClient lorClient, LoProvider provider,
                                       LoStatus loStatus, U entity );
}

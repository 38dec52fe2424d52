package blackboard.platform.lor;

import blackboard.data.course.Course;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CourseDbLoader;
import blackboard.platform.branding.common.Branding;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.intl.LocaleManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.ContextCachingLoader;
import blackboard.util.StringUtil;
import blackboard.util.TextFormat;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * View of the status of an entity with regard to publishing and subscription to learning object repositories.
 */
public abstract class EntityLorView
    implements Comparable<EntityLorView>
{
    protected final HttpServletRequest _request;
    private final Id _courseId;
    private final Id _entityId;
    private final Id _parentEntityId;
    private final LorClient _lorClient;
    private final LoProvider _provider;

    protected final LoStatus _loStatus;

    /**
     * Publishing course.  Stored for efficiency in the case of multiple calls to {@link #loadPublishingCourseTitle}.
     */
    protected final String _publishingCourseTitle;

    /**
     * Creates an EntityLorView and loads LOR properties.
     * 
     * @param request owning the objects being viewed
     * @param category category of LO provider
     * @param categorySubtypeId subtype of the category
     * @param courseId id of the owning course
     * @param entityId id of entity
     * @param parentEntityId id of parent
     */
    protected EntityLorView( HttpServletRequest request, LoProviderCategory category, String categorySubtypeId,
                             Id courseId, Id entityId, Id parentEntityId )
    {
        // Single-item constructor: resolves the client and provider, then fetches this entity's
        // status.
        _request = request;
        _courseId = courseId;
        _entityId = entityId;
        _parentEntityId = parentEntityId;

        // With no category there is no client and no provider, so the status is null and every
        // getCan* check is false.
        if( null == category )
        {
            _lorClient = null;
            _provider = null;
        }
        else
        {
            _lorClient = LorClientFactory.getInstance();
            _provider = _lorClient.getProvider( category, categorySubtypeId );
        }

        // Order matters: loadLoStatus reads _provider, _courseId and _entityId, and the title load
        // reads _loStatus and _lorClient.
        _loStatus = loadLoStatus();
        _publishingCourseTitle = loadPublishingCourseTitle();
    }

    /**
     * Batch constructor; the status comes from a shared lookup and may be null.
     */
    protected EntityLorView( HttpServletRequest request, Id courseId, Id entityId, Id parentEntityId,
                             LorClient lorClient, LoProvider provider, LoStatus loStatus )
    {
        _request = request;
        _courseId = courseId;
        _entityId = entityId;
        _parentEntityId = parentEntityId;

        _lorClient = lorClient;
        _provider = provider;

        _loStatus = loStatus;

        // Still loads the publishing course one item at a time, but only for subscriptions.
        _publishingCourseTitle = loadPublishingCourseTitle();
    }

    /**
     * Loads information on status of the entity with respect to Learning Object repositories
     * 
     * @return the status
     */
    protected LoStatus loadLoStatus()
    {
        if( null == _provider )
        {
            return null;
        }

        // The provider returns a map by id; a missing entry means no status.
        Map<Id, LoStatus> entityStatus = _provider.getEntityStatus( _courseId, _entityId );
        return entityStatus.get( _entityId );
    }

    /**
     * Loads title of the course, if any, that published the item.
     * 
     * @return course title, empty if not applicable
     */
    protected String loadPublishingCourseTitle()
    {
        // Only subscriptions have a publishing course. This guard also means _loStatus is non-null
        // in getPublishingCourse.
        if( !isSubscription() )
        {
            return "";
        }

        Course course = getPublishingCourse();
        if( null == course )
        {
            return "";
        }

        // The course title goes through the branding for this host and the current user.
        Id userId = ContextManagerFactory.getInstance().getContext().getUserId();
        Branding branding = ContextCachingLoader.loadBrandingByHostAndUserId( _request.getServerName(), userId );
        return branding.getCourseTitle( course );
    }

    /**
     * Gets the course that published the item, if any.
     * 
     * @return course
     */
    private Course getPublishingCourse()
    {
        // An unknown guid gives null, and the title becomes empty.
        Id courseId = _lorClient.getCourseIdByGuid( _loStatus.getGuid() );
        if( null == courseId )
        {
            return null;
        }

        Course course;
        try
        {
            // A missing course gives an empty title; other persistence failures are logged and
            // also give an empty title.
            course = CourseDbLoader.Default.getInstance().loadById( courseId );
        }
        catch( KeyNotFoundException e )
        {
            return null;
        }
        catch( PersistenceException e )
        {
            LogServiceFactory.getInstance().logError( "Unexpected failure", e );
            return null;
        }
        return course;
    }

    /**
     * The provider that handles items like these.
     * 
     * @return provider
     */
    public LoProvider getProvider()
    {
        return _provider;
    }

    /**
     * Whether current user can publish this item currently.
     * 
     * @return whether the current user can publish this item currently
     */
    public boolean getCanPublish()
    {
        if( ( null == _lorClient ) || ( null == _provider ) )
        {
            return false;
        }

        // Subscribed copies can't be published from here.
        if( isSubscription() )
        {
            return false;
        }

        if( !isEntityPublishable() )
        {
            return false;
        }

        // Republishing needs PublicationModify permission; a first publish needs
        // PublicationCreate.
        LorClient.Operation operation = isPublished()
                                            ? LorClient.Operation.PublicationModify
                                            : LorClient.Operation.PublicationCreate;
        return _lorClient.isOperationAllowed( operation );
    }
    
    /**
     * Whether current user can unpublish this item currently.
     * 
     * @return whether the current user can unpublish this item currently
     */
    public boolean getCanUnpublish()
    {
        if( ( null == _lorClient ) || ( null == _provider ) )
        {
            return false;
        }

        // Only published items can be unpublished.
        if( !isPublished() )
        {
            return false;
        }

        if( ! _lorClient.isOperationAllowed( LorClient.Operation.PublicationDelete ) )
        {
            return false;
        }
        
        return true;
    }

    /**
     * whether current user can unsubscribe from this item.
     * 
     * @return whether current user can unsubscribe from this item
     */
    public boolean getCanUnsubscribe()
    {
        if( ( null == _lorClient ) || ( null == _provider ) )
        {
            return false;
        }

        if( !isSubscription() )
        {
            return false;
        }

        if( !_lorClient.isOperationAllowed( LorClient.Operation.SubscriptionDelete ) )
        {
            return false;
        }

        return true;
    }
    
    /**
     * Whether this item may be deleted. Items that are published or subscribed to should not be deleted.
     * 
     * @return whether delete is allowed
     */
    public boolean getCanDelete()
    {
        // No status, or ShareType.Unknown, allows deletion; published or subscribed items block
        // it.
        if ( null == _loStatus )
        {
            return true;
        }
        if ( LoStatus.ShareType.Publication == _loStatus.getShareType() )
        {
            return false;
        }
        else if ( LoStatus.ShareType.Subscription == _loStatus.getShareType() )
        {
            return false;
        }
        return true;
    }

	/**
	 * URL that, when activated, will interact with LOR client-side code to publish the item.
	 *
	 * @return a URL
	 */
	public String getPublishUrl()
	{
		return buildJsPublishUrl( "publishItem",  _parentEntityId );
	}

	/**
	 * URL that, when activated, will interact with LOR client-side code to unpublish the item.
	 *
	 * @return a URL
	 */
	public String getUnpublishUrl()
	{
		return buildJsPublishUrl( "unpublishItem",  _parentEntityId );
	}

	/**
	 * URL that, when activated, will interact with LOR client-side code to unsubscribe from the item
	 *
	 * @return a URL
	 */
	public String getUnsubscribeUrl()
	{
		return buildJsPublishUrl( "unsubscribeItem",  _parentEntityId );
	}

   /**
    * Wraps the Edit Published content warning into an href URL, for use in any
    * place where you don't want the Publish content editor to fire right after
    * the modal gets displayed.
    * @param url target to redirect to
    * @return the JavaScript URL
    */
   public String getWrappedEditPubContentWarningUrl( String url )
	{
      // The url is inserted as-is between single quotes.
      return "javascript:lor.showEditPubContentWarningRedirURL('" + url + "')";
   }

   /**
    * Wraps the Edit Published content warning into a JavaScript function that
    * passes down the JS string declared in {@code callback}.
    * 
    * @param callback JavaScript to run after the warning
    * @return the JavaScript URL
    */
   public String getWrappedEditPubContentWarnJScript( String callback )
	{
      // The callback becomes the body of the function, and a semicolon is added after it.
      return "javascript:lor.showEditPubContentWarning( function() { " + callback + "; } )";
   }

   /**
    * Build a string representing a JavaScript function call that does a publish,
    * unpublish, or unsubscribe handshake.
    * @param function the name of the JS function
    * @param parentEntityId parent of the subject entity
    * @return function call with arguments
    */
   private String buildJsPublishUrl( String function, Id parentEntityId )
	{
		// Empty when no provider. Otherwise e.g. javascript:lor.publishItem('<course>',
		// '<provider>', '<parent>', '<entity>'); a null parent gives ''.
		if( null == _provider )
		{
			return "";
		}

      StringBuilder args = new StringBuilder();

      args.append( "javascript:lor." ).append( function ).append( '(' );

      args.append( "'" ).append( _courseId.toExternalString() ).append( "', " );
      args.append( "'" ).append( _provider.getExternalId() ).append( "', " );
      args.append( "'" );
      if( null != parentEntityId )
      {
          args.append( parentEntityId.toExternalString() );
      }
      args.append( "', " );
      args.append( "'" ).append( _entityId.toExternalString() ).append( "'" );

      args.append( ")" );

      return args.toString();
   }

    /**
     * Whether the entity has been published.
     * 
     * @return true if it has been published, false otherwise
     */
    public boolean isPublished()
    {
        if( null == _loStatus )
        {
            return false;
        }
        return ( LoStatus.ShareType.Publication == _loStatus.getShareType() );
    }

    /**
     * Formatted information on the last publishing operation on this entity, if any.
     * 
     * @return formatted publish date, empty if it has not been published.
     */
    private String getFormattedStatusDate()
    {
        if( null == _loStatus )
        {
            return "";
        }
        // getPublishDate relies on the status being non-null, which the guard above ensures.
        return formatDate( getPublishDate().getTime() );
    }

    /**
     * The date the entity was last published, regardless of success or failure.
     * 
     * @return the date
     */
    private Calendar getPublishDate()
    {
        // Needs a non-null _loStatus; the callers here check isPublished or null first.
        return _loStatus.getDate();
    }

    /**
     * Whether the entity is subscribed.
     * 
     * @return true if subscribed, false otherwise
     */
    public boolean isSubscription()
    {
        if( null == _loStatus )
        {
            return false;
        }
        return ( LoStatus.ShareType.Subscription == _loStatus.getShareType() );
    }

    private String formatDate( Date date )
    {
        BbLocale locale = LocaleManagerFactory.getInstance().getLocale();
        return locale.formatDateTime( date, BbLocale.Date.LONG, BbLocale.Time.SHORT );
    }

    /**
     * Formatted date on which the item was last edited.
     * 
     * @return date
     */
    public String getEditedDate()
    {
        return formatDate( getEntityModificationDate() );
    }

    /**
     * Whether the item has been edited since the last time it was published.
     * 
     * @return value
     */
    public boolean isNeedsRepublish()
    {
        // Strictly later only: edited 10:05 and published 10:00 gives true; equal times give
        // false. Needs a status and a modification date.
        return getEntityModificationDate().after( getPublishDate().getTime() );
    }

    /**
     * Image HTML, complete with overlay icons, if applicable
     * 
     * @return HTML 
     */
    public String getIcon()
    {
        String icon = getIconUrl();
        if( StringUtil.isEmpty( icon ) )
        {
            return "";
        }
        // The label is HTML-escaped; the icon path is fixed text from getIconUrl.
        String iconLabel = TextFormat.escape( getPrimaryStatusLabel() );
        
        StringBuilder result = new StringBuilder( "<img" );
        result.append( " title=\"" ).append( iconLabel ).append( '"' );
        result.append( " alt=\"" ).append( iconLabel ).append( '"' );   
        result.append( " src=\"" ).append( icon ).append( '"' );
        result.append( "/>\n" );

        return result.toString();
    }

    public String getIconOverlayUrl()
    {
        return getIconUrl();
    }

    public String getIconOverlayAlt()
    {
        return getPrimaryStatusLabel();
    }

    /**
     * URL of an icon indicating the status of the item (published, subscribed)
     * 
     * @return URL, empty if there is no status
     */
    private String getIconUrl()
    {
        String icon = null;

        // A status has a single share type, so at most one of these branches applies.
        if( isPublished() )
        {
            icon = "sharing_ti.png";
        }
        else if( isSubscription() )
        {
            icon = "subscribed_ti.png";
        }
        else
        {
            return "";
        }

        return "/images/cs/icons/" + icon;
    }

    /**
     * A short label, if any, indicating the status.
     * 
     * @return short label
     */
    public String getShortStatus()
    {
        if( isPublished() )
        {
            return getPublicationTitle();
        }
        if( isSubscription() )
        {
            return getSubscriptionTitle();
        }
        return "";
    }

    /**
     * Descriptive label of the status.
     * 
     * @return descriptive label
     */
    public String getPrimaryStatusLabel()
    {
        if( isPublished() )
        {
            return getBundle().getString( "lor.published.on", getFormattedStatusDate() );
        }
        if( isSubscription() )
        {
            return getBundle().getString( "lor.shared.from", _publishingCourseTitle );
        }
        return "";
    }

    /**
     * More information, if any, on the status of the item's publishing operations.
     * 
     * @return more information, empty if not applicable, null if the LOR client is disabled
     */
    public String getSecondaryStatusLabel()
    {
        // Null means LOR is disabled, which differs from empty, meaning nothing to report.
        if( ( null == _lorClient ) || !_lorClient.isEnabled() )
        {
            return null;
        }

        if( isPublished() )
        {
            // Precedence: a failure outranks needs-republish, which outranks processing. A
            // succeeded, up-to-date item gets "".
            if( _loStatus.getLifecycle() == LoStatus.Lifecycle.Failed )
            {
                return getBundle().getString( "lor.publish.failed" );
            }
            if( isNeedsRepublish() )
            {
                return getBundle().getString( "lor.needs.republishing" );
            }
            if( _loStatus.getLifecycle() == LoStatus.Lifecycle.Processing )
            {
                // The message is followed by a link that reloads the page to pick up the finished
                // state.
                String msg = "%s <a href=\"javascript:location.reload()\">%s</a>";
                return String.format( msg, getBundle().getString( "lor.publish.in.progress" ),
                                      getBundle().getString( "lor.publish.in.progress.refresh" ) );
            }
        }
        return "";
    }

    protected BbResourceBundle getBundle()
    {
        return BundleManagerFactory.getInstance().getBundle( "lor" );
    }

    /**
     * Published items come first, ordered by publish date, oldest first. Subscriptions follow, by
     * publishing-course title. All others compare equal.
     */
    public int compareTo( EntityLorView o )
    {
        if( isPublished() )
        {
            if( o.isPublished() )
            {
                return getPublishDate().compareTo( o.getPublishDate() );
            }
            return -1;
        }
        if( o.isPublished() )
        {
            return 1;
        }
        if( isSubscription() )
        {
            if( o.isSubscription() )
            {
                // Titles are never null; non-subscriptions get "" from loadPublishingCourseTitle.
                return _publishingCourseTitle.compareTo( o._publishingCourseTitle );
            }
            return -1;
        }
        if( o.isSubscription() )
        {
            return 1;
        }
        return 0;
    }

    /**
     * Needs a provider; callers reach this only through a published status.
     */
    protected String getPublicationTitle()
    {
        return _provider.getPublishedItemDescription();
    }

    protected String getSubscriptionTitle()
    {
        return _provider.getSubscribedItemDescription();
    }

    protected abstract Date getEntityModificationDate();

    protected abstract boolean isEntityPublishable();
}

/*
 * Gives the LOR view of one Content item. Instances come from a request-scoped cache. They are
 * built either singly, with a provider lookup and status load, or in bulk from statuses fetched
 * together. The edit date compared against the publish date is the latest of the status or item
 * modified date, the metadata date and the alignment date. It is computed once and then kept.
 * Cartridge items are never publishable.
 */
package blackboard.platform.lor;

import blackboard.data.content.Content;
import blackboard.data.content.metadata.Metadata;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.metadata.MetadataDbLoader;
import blackboard.platform.alignments.AlignmentHelper;
import blackboard.platform.alignments.AlignmentHelperFactory;
import blackboard.platform.log.LogServiceFactory;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * View of a piece of {@link Content} in the context of the learning object repositories.  Drives the LOR-related
 * portions of the UI.
 */
public class ContentLorView
    extends EntityLorView
{
    /**
     * A single static cache serves every request, but it stores views as request attributes keyed
     * by class name plus content id.
     */
    private static final ContentLorViewCache CACHE = new ContentLorViewCache();

    public static ContentLorView getInstance( HttpServletRequest request, Content content )
    {
        return CACHE.getInstance( request, content );
    }

    /**
     * Collects the status for many pieces of Content in a single request to the provider.
     * 
     * @param request context
     * @param contentItems content tree, must all have the same parent id and course id.
     */
    public static void cacheLorViews( HttpServletRequest request, List<Content> contentItems )
    {
        // Calling this before rendering a list lets later getInstance calls on the same request
        // reuse each view without a per-item provider query.
        CACHE.cacheLorViews( request, contentItems );
    }

    private final Content _content;
    /**
     * Null until getEntityModificationDate finds a date. While it stays null, each later call
     * recomputes it.
     */
    private Date _modificationDate;

    /**
     * Creates a ContentLorView and loads LOR properties.
     * 
     * @param request content owning context
     * @param content content to view
     */
    protected ContentLorView( HttpServletRequest request, Content content )
    {
        super( request, LoProviderCategory.Content, content.getContentHandler(), content.getCourseId(),
               content.getId(), content.getParentId() );
        _content = content;
    }

    /**
     * Used by the bulk cache path: the provider and status are passed in, so no per-item lookup
     * runs. loStatus is null when the provider reported nothing for this id.
     */
    protected ContentLorView( HttpServletRequest request, Content content, LorClient lorClient, LoProvider provider,
                              LoStatus loStatus )
    {
        super( request, content.getCourseId(), content.getId(), content.getParentId(), lorClient, provider, loStatus );
        _content = content;
    }

    @Override
    protected Date getEntityModificationDate()
    {
        if( null == _modificationDate )
        {
            // The status's record of the entity edit date takes precedence. The Content's own
            // modified date is used only when there is no status or the status has no date.
            Calendar contentModifyDate = ( null == _loStatus ) ? null : _loStatus.getEntityModificationDate();
            if( null == contentModifyDate )
            {
                contentModifyDate = _content.getModifiedDate();
            }
            setModificationDateIfNewer( contentModifyDate );
            // Metadata and alignment lookups are guarded separately, so a failure in one is logged
            // without stopping the other or losing the date already found.
            try
            {
                setModificationDateIfNewer( getMetadataDate() );
            }
            catch( Exception e )
            {
                LogServiceFactory.getInstance().logError( "Unexpected failure", e );
            }
            try
            {
                setModificationDateIfNewer( getAlignmentDate() );
            }
            catch( Exception e )
            {
                LogServiceFactory.getInstance().logError( "Unexpected failure", e );
            }
        }
        return _modificationDate;
    }

    /**
     * Keeps the later date, for example a current 10:00 with a replacement of 09:00 stays 10:00. A
     * null replacement is ignored.
     */
    private void setModificationDateIfNewer( Calendar replacementCal )
    {
        if( null == replacementCal )
        {
            return;
        }
        Date replacementDate = replacementCal.getTime();
        if( ( null == _modificationDate ) || replacementDate.after( _modificationDate ) )
        {
            _modificationDate = replacementDate;
        }
    }

    private Calendar getMetadataDate()
        throws PersistenceException
    {
        Metadata metadata;
        try
        {
            // A missing metadata row counts as having no date. Other persistence errors propagate
            // to the caller's catch block.
            metadata = MetadataDbLoader.Default.getInstance().loadByContentId( _content.getId() );
        }
        catch( KeyNotFoundException e )
        {
            metadata = null;
        }
        if( null == metadata )
        {
            return null;
        }
        return metadata.getModifiedDate();
    }

    private Calendar getAlignmentDate()
    {
        AlignmentHelper alignHelper = AlignmentHelperFactory.getInstance();
        // The helper may return null, which setModificationDateIfNewer then ignores.
        return alignHelper.getModificationDate( _content.getId() );
    }

    /**
     * When this returns false, getCanPublish in the base view returns false.
     */
    @Override
    protected boolean isEntityPublishable()
    {
        // Don't publish cartridge-based Content
        return  ! _content.getIsFromCartridge();
    }
}

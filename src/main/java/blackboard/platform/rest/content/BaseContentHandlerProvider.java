/*
 * Supplies default behaviour for the content handler provider contract. It claims no handler id,
 * offers no detail type, details or URL, and stores the Content record directly. Create and update
 * both save the Content through the course content manager. Delete removes the record by id
 * through the content persister. loadOrInitContent looks content up by string id when one is given
 * and otherwise returns a new, unsaved Content. Persistence and validation failures are wrapped in
 * ContentHandlerException, and its type tells the two apart.
 */
package blackboard.platform.rest.content;

import blackboard.data.ValidationException;
import blackboard.data.content.Content;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.ContentDbPersister;
import blackboard.platform.coursecontent.CourseContentManagerFactory;
import blackboard.util.StringUtil;

/**
 * Convenience base class for {@link ContentHandlerProvider}
 * which implements default behavior for CRUD operations
 * on the persisted {@link Content} object.
 *
 */
public abstract class BaseContentHandlerProvider implements ContentHandlerProvider
{
    @Override
    public boolean supportsContentHandler(String contentHandler)
    {
        // Returning false means ContentDetailTypeIdResolver never picks a subclass that keeps this
        // default, whatever the handler id.
        return false;
    }

    @Override
    public Class<? extends ContentDetail> getContentDetailsType(String contentHandler)
    {
        // Null means no detail type. typeFromId skips a provider that returns null and goes on to
        // the next one.
        return null;
    }

    @Override
    public Class<?> getContentHandlerTOPubV1Type(String contentHandler)
    {
        // Null makes the public API resolver fall back to its default handler type.
        return null;
    }

    @Override
    public ContentDetail getContentDetails(Id contentId) throws ContentHandlerException
    {
        return null;
    }

    @Override
    public String getContentDetailsURL(Id contentId)
    {
        return null;
    }

    @Override
    public void createContent(Content content, ContentDetail contentDetails) throws ContentHandlerException
    {
        // The detail object is not read here. Only the Content as passed in is saved.
        persistContent(content);
    }

    @Override
    public void updateContent(Content content, ContentDetail contentDetails) throws ContentHandlerException
    {
        // Update takes the same save path as create, so failures map to the same exception types.
        persistContent(content);
    }

    @Override
    public void deleteContent(Id contentId) throws ContentHandlerException
    {
        try
        {
            // Deletion goes straight to the persister by id instead of through the course content
            // manager. Only PersistenceException is translated.
            ContentDbPersister.Default.getInstance().deleteById(contentId);
        }
        catch (PersistenceException pe)
        {
            throw new ContentHandlerException("Could not delete content", pe, ContentHandlerException.ExceptionType.PersistenceError);
        }
    }

    @Override
    public Content loadOrInitContent(String contentId) throws ContentHandlerException
    {
        Content content = null;
        // A null or empty id gives a new Content without any lookup. A non-empty id must resolve,
        // or loadContentObject throws.
        if (StringUtil.notEmpty(contentId))
        {
            content = loadContentObject(contentId);
        }
        else
        {
            content = new Content();
        }

        return content;
    }

    @Override
    public Content loadContentObject(String contentId) throws ContentHandlerException
    {
        try
        {
            // The raw string becomes a typed Id for Content.DATA_TYPE. Any exception from building
            // the id or from the lookup is reported as PersistenceError.
            return CourseContentManagerFactory.getInstance().getContent(Id.generateId(Content.DATA_TYPE, contentId));
        }
        catch(Exception e)
        {
            String msg = String.format("Could not load Content for content id %s", contentId);
            throw new ContentHandlerException(msg, e, ContentHandlerException.ExceptionType.PersistenceError);
        }
    }

    protected void persistContent(Content content) throws ContentHandlerException
    {
        try
        {
            CourseContentManagerFactory.getInstance().saveContent(content);
        }
        catch (PersistenceException pe)
        {
            // PersistenceException maps to PersistenceError and ValidationException maps to
            // ValidationError. Any other exception is not caught here.
            throw new ContentHandlerException("Could not persist content", pe, ContentHandlerException.ExceptionType.PersistenceError);
        }
        catch (ValidationException ve)
        {
            throw new ContentHandlerException("Could not persist content", ve, ContentHandlerException.ExceptionType.ValidationError);
        }
    }
}

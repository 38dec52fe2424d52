package blackboard.platform.rest.content;

import blackboard.data.content.Content;
import blackboard.persist.Id;
import blackboard.platform.extension.util.ExtensionIFactory;

/**
 * Abstracts details of creating and updating the persisted Content object
 * details for multiple content types.
 *
 */
public interface ContentHandlerProvider
{
    /** The module providing the extension point */
    public static final String EXTENSION_POINT_MODULE = "blackboard.platform";
    /** The {@link ContentHandlerProvider} extension point id */
    public static final String EXTENSION_POINT = EXTENSION_POINT_MODULE + ".contentHandlerProvider";

    /** Factory for retrieving compatible impl objects */
    public static final ExtensionIFactory<ContentHandlerProvider> Factory =
        ExtensionIFactory.getFactory(ContentHandlerProvider.class, EXTENSION_POINT, true);

    /**
     * Tests whether the requested content handler is supported, using either
     * the core or a custom content handler implementation.
     *
     * @param contentHandler the name or ID associated with the content handler
     *
     * @return true if content handling is supported
     */
    public boolean supportsContentHandler(String contentHandler);

    /**
     * Gets the content detail type supported by a given content handler.
     *
     * @param contentHandler the name or ID associated with the content handler
     *
     * @return implementation type or null, if detail not needed
     */
    public Class<? extends ContentDetail> getContentDetailsType(String contentHandler);

    /**
     * Retrieve the content details corresponding to the provided Content object.
     *
     * @param contentId the persisted content ID
     *
     * @return a new {@link ContentDetail} object
     *
     * @throws ContentHandlerException on failure to lookup the details
     */
    public ContentDetail getContentDetails(Id contentId) throws ContentHandlerException;

    /**
     * Retrieve the Content Details URL corresponding to the provided Content object.
     *
     * @param contentId the persisted content ID
     *
     * @return the content details URL, or null, if unsupported
     */
    public String getContentDetailsURL(Id contentId);

    /**
     * Gets the public API transfer object type of a given content handler.
     *
     * @param contentHandler the name or ID associated with the content handler
     *
     * @return implementation type or null, if the handler has no type of its own
     */
    public Class<?> getContentHandlerTOPubV1Type(String contentHandler);

    /**
     * Creates the content given content and detail objects.
     * <p>
     * Routine must set/fill <code>id, title, visible, available_ind</code> and
     * <code>handler</code> values in the object. It may validate or populate
     * other properties as appropriate for the object type.
     *
     * @param content the content object to be persisted
     * @param contentDetails the type specific details<br/>
     * (may be null if detail not needed)
     * @throws ContentHandlerException if content cannot be created
     */
    public void createContent(Content content, ContentDetail contentDetails) throws ContentHandlerException;

    /**
     * Update the content given the detail object. Routine must
     * set/fill <code>id, title, visible, available_ind</code> and <code>handler</code>
     * values in the object.
     *
     * @param content the content object to be persisted
     * @param contentDetails the type specific details<br/>
     * (may be null if detail not needed)
     * @throws ContentHandlerException if content cannot be updated
     */
    public void updateContent(Content content, ContentDetail contentDetails) throws ContentHandlerException;

    /**
     * Delete the content corresponding to the id.
     *
     * @param contentId the persisted content ID to delete
     */
    public void deleteContent(Id contentId) throws ContentHandlerException;

    /**
     * Load the associated content or created a new content and return always.
     *
     * @param contentId the content ID to load
     * @return the built-in content object if found, otherwise new object
     */
    public Content loadOrInitContent(String contentId) throws ContentHandlerException;

    /**
     * Attempts to load the content object from persistent store.
     *
     * @param contentId the content ID to load
     * @return built-in Content object
     */
    public Content loadContentObject(String contentId) throws ContentHandlerException;
}

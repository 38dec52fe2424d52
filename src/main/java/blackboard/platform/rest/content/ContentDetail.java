package blackboard.platform.rest.content;

import blackboard.data.content.Content;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonTypeInfo;
import org.codehaus.jackson.map.annotate.JsonTypeIdResolver;

/**
 * Contains the type-specific Content object properties.
 * <p>
 * Interface supports generic implicit conversion when REST object mapped (to and from JSON).
 *
 */
@JsonTypeInfo(include=JsonTypeInfo.As.WRAPPER_OBJECT, use=JsonTypeInfo.Id.CUSTOM)
@JsonTypeIdResolver(ContentDetailTypeIdResolver.class)
public interface ContentDetail
{
    /**
     * Get the content handler against which the content details can be processed.
     *
     * @return the content handler
     */
    @JsonIgnore
    public String getContentHandler();

    /**
     * Validates the content details and prepares the content object for persistence.
     *
     * @param content the {@link Content} object to which the detail fields should be
     * applied
     * @throws ContentHandlerException for validation and type checking errors
     */
    public void validateAndPrepareContent(Content content) throws ContentHandlerException;
}

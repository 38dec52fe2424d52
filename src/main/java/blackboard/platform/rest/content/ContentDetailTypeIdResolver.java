package blackboard.platform.rest.content;

import java.util.List;

import org.codehaus.jackson.annotate.JsonTypeInfo;
import org.codehaus.jackson.map.jsontype.TypeIdResolver;
import org.codehaus.jackson.map.type.TypeFactory;
import org.codehaus.jackson.type.JavaType;

/**
 * Convenience service for resolving the content handler name to
 * the corresponding {@link ContentDetail} impl classes. This method
 * is used during JSON POJO (de)serialization to assist in converting
 * from the specified type id to the appropriate {@link ContentDetail} sub-class.
 *
 */
public class ContentDetailTypeIdResolver implements TypeIdResolver
{
    /**
     * Set by init. typeFromId specializes from it, so init must run before any lookup.
     */
    private JavaType _baseType;

    @Override
    public void init(JavaType baseType)
    {
        _baseType = baseType;
    }

    @Override
    public String idFromValue(Object value)
    {
        // value must be non-null, because getClass is called before any check.
        return idFromValueAndType(value, value.getClass());
    }

    @Override
    public String idFromValueAndType(Object value, Class<?> suggestedType)
    {
        // The type id is the handler name the detail reports. typeFromId matches that same string
        // against the providers.
        if (value instanceof ContentDetail)
        {
            ContentDetail detail = (ContentDetail)value;
            return detail.getContentHandler();
        }
        else
        {
            String msg = String.format("Cannot deduce id for type %s", suggestedType);
            throw new IllegalStateException(msg);
        }
    }

    @Override
    public JavaType typeFromId(String id)
    {
        // The first provider in factory order that supports the id and returns a non-null type
        // wins. Order matters if two providers claim the same handler.
        List<ContentHandlerProvider> providers = ContentHandlerProvider.Factory.getInstances();
        for (ContentHandlerProvider provider : providers)
        {
            if (provider.supportsContentHandler(id))
            {
                Class<?> type = provider.getContentDetailsType(id);
                if (null != type)
                {
                    return TypeFactory.defaultInstance().constructSpecializedType(_baseType, type);
                }
            }
        }

        // Unknown type
        String msg = String.format("No suitable type found for content handler %s ", id);
        // An unknown handler name fails deserialization rather than falling back to the base type.
        throw new IllegalStateException(msg);
    }

    @Override
    public JsonTypeInfo.Id getMechanism()
    {
        return JsonTypeInfo.Id.CUSTOM;
    }
}

package blackboard.platform.rest.util;

import java.io.IOException;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.DatabindContext;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.jsontype.impl.TypeIdResolverBase;
import com.fasterxml.jackson.databind.type.TypeFactory;

/**
 * Base of the custom Jackson type id resolvers: a subclass says which id a value is written
 * with, and which class an id is read as; the subclasses of T are then chosen by that id.
 *
 * @param <T> the base type of the polymorphic values
 */
public abstract class AbstractTypeIdResolver<T> extends TypeIdResolverBase
{
  private final Class<T> _baseClass;

  protected AbstractTypeIdResolver(Class<T> baseClass)
  {
    super(TypeFactory.defaultInstance().constructType(baseClass), TypeFactory.defaultInstance());
    _baseClass = baseClass;
  }

  /**
   * @return the id the value is written with
   */
  public abstract String idForType(T value);

  /**
   * @return the class a value with the id is read as, or null when the id is unknown
   */
  public abstract Class<?> typeForId(String id);

  @Override
  public String idFromValue(Object value)
  {
    return idForType(_baseClass.cast(value));
  }

  @Override
  public String idFromValueAndType(Object value, Class<?> suggestedType)
  {
    return value == null ? null : idFromValue(value);
  }

  @Override
  public JsonTypeInfo.Id getMechanism()
  {
    return JsonTypeInfo.Id.CUSTOM;
  }

  @Override
  public JavaType typeFromId(DatabindContext context, String id) throws IOException
  {
    return typeFromId(id);
  }

  /**
   * @return the type to read a value with the id as, or null when the id is unknown
   */
  protected JavaType typeFromId(String id)
  {
    Class<?> type = typeForId(id);
    if (type == null)
    {
      return null;
    }
    return TypeFactory.defaultInstance().constructSpecializedType(_baseType, type);
  }
}

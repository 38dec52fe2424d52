package blackboard.platform.serialization;

import com.esotericsoftware.kryo.Serializer;

import java.util.Map;

/**
 * An extension of the point "blackboard.platform.kryoSerializerFactory": gives the Kryo
 * serializers to use for some classes.
 */
public interface KryoSerializerFactory
{
  public Map<Class<?>, Serializer<?>> getSerializers();
}

package blackboard.persist.impl.mapping;

/**
 * Gives the value a Java enum constant is stored as: the entry of its enum's EnumValueMapping at
 * the constant's ordinal, or the ordinal itself when the enum has no such annotation.
 */
public class EnumValueMappingHelper
{
  public static String getMapping(Enum<?> value)
  {
    // Constants with bodies are subclasses of the enum class
    Class<?> enumClass = value.getDeclaringClass();
    EnumValueMapping valueMapping = enumClass.getAnnotation(EnumValueMapping.class);
    if (valueMapping == null)
    {
      return Integer.toString(value.ordinal());
    }
    return valueMapping.values()[value.ordinal()];
  }
}

package blackboard.persist.impl.mapping;

/**
 * An object map which uses reflection to set values on the resulting object
 * 
 */
public class ReflectionObjectMap extends SimpleDbObjectMap
{
  /**
   * One shared handler for all instances; it must hold no per-map state.
   */
  private static final ValueHandler DEFAULT_VALUE_HANDLER =
                                                              new ReflectionValueHandler();

  public ReflectionObjectMap(Class<?> objectClass, String table)
  {
    // An empty alias means no table alias, matching the no-alias behaviour of SimpleDbObjectMap.
    this(objectClass, table, "");
  }

  public ReflectionObjectMap(Class<?> objectClass, String table, String alias)
  {
    super(objectClass, table, alias, DEFAULT_VALUE_HANDLER);
  }

}

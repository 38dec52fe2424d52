package blackboard.persist.impl.mapping;

/**
 * Object map for BbObject classes: values are read from and written to the object's attributes,
 * keyed by mapping name.
 */
public class DbBbObjectMap extends SimpleDbObjectMap
{
  /**
   * One shared, stateless handler is used for every DbBbObjectMap.
   */
  private static final ValueHandler DEFAULT_VALUE_HANDLER = new BbObjectValueHandler();

  public DbBbObjectMap(Class<?> objectClass, String tableName)
  {
    super(objectClass, tableName, DEFAULT_VALUE_HANDLER);
  }
}

package blackboard.persist.impl.mapping;

/**
 * Default implementation of an {@link SimpleDbObjectMap} that accesses fields
 * directly through a {@link FieldValueHandler}.
 */
public class FieldObjectMap extends SimpleDbObjectMap
{

  /**
   * One shared, stateless handler is used for every FieldObjectMap.
   */
  private static final ValueHandler DEFAULT_VALUE_HANDLER = new FieldValueHandler();
  
  
  public FieldObjectMap(Class<?> objectClass, String table)
  {
    // An empty alias is passed when none is given.
    this(objectClass, table, "");
  }

  public FieldObjectMap(Class<?> objectClass, String table, String alias)
  {
    super(objectClass, table, alias, DEFAULT_VALUE_HANDLER);
  }

  
}

package blackboard.persist.impl.mapping;

/**
 * Instances of classes implementing this interface can create instances of
 * <code>DbObjectMap</code> for a persistent object.
 *
 * @see DbObjectMap
 * @see DbObjectMapWrapper
 */
public interface DbObjectMapFactory
{
  /**
   * Initialize and return a newly created DbObjectMap.
   *
   * @return a newly constructed and initialized DbObjectMap
   */
  public DbObjectMap createDbObjectMap();

}

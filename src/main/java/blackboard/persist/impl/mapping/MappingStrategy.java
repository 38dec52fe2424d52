package blackboard.persist.impl.mapping;

/**
 * Turns an existing object map into a derived map of type T, such as a filtered map.
 */
public interface MappingStrategy<T extends DbObjectMap>
{
  /**
   * Create a new mapping of type T that is based on the underlying object
   * map passed in.
   * 
   * @param map the map to start with
   * @return the newly created mapping
   */
  public T buildMapping(DbObjectMap map);
}

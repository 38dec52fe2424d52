package blackboard.persist.impl.mapping;

/**
 * A utility class to build/convert mappings to another type of mapping.
 */
public class MappingBuilder
{

  // never intended to instantiate this utility class: instead, use buildMapping()
  private MappingBuilder()
  {
  }

  /**
   * Builds a mapping given a DbObjectMap using a mapping strategy.
   *
   * @param <T>
   * @param map
   * @param strategy
   * @return the newly built mapping
   */
  public static final <T extends DbObjectMap> T buildMapping(DbObjectMap map, MappingStrategy<T> strategy)
  {
    // Returns whatever the strategy builds; this method adds no checks of its own.
    return strategy.buildMapping(map);
  }

}

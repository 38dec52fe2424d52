/*
 * Strategy that wraps any given map in a FilteredDbObjectMap using the fixed field names, with
 * primary keys left included.
 */
package blackboard.persist.impl.mapping;

public class FilteredMappingStrategy implements MappingStrategy<FilteredDbObjectMap>
{
  private String[] _selectFields;

  public FilteredMappingStrategy(String... selectFields)
  {
    _selectFields = selectFields;
  }

  @Override
  public FilteredDbObjectMap buildMapping(DbObjectMap map)
  {
    return new FilteredDbObjectMap(map, _selectFields);
  }

}

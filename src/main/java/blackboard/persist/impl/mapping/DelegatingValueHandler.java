/*
 * A ValueHandler that forwards every read and write to the map fixed at construction. The map
 * argument of each call is ignored, so the stored map is always the one used.
 */
package blackboard.persist.impl.mapping;

import blackboard.persist.PersistenceException;

/**
 * A {@link ValueHandler} that just delegates operations to a {@link DbObjectMap}.
 */
public class DelegatingValueHandler implements ValueHandler
{

  /**
   * Never null-checked; a null here fails on the first get or set call.
   */
  private DbObjectMap _map;
  
  public DelegatingValueHandler(DbObjectMap map)
  {
    _map = map;
  }
  
  @Override
  public Object getTargetValue(Object obj, DbObjectMap map, String strMappingName) throws PersistenceException
  {
    return _map.getTargetValue(obj, strMappingName);
  }

  @Override
  public void setTargetValue(Object obj, DbObjectMap map, String strMappingName, Object value) throws PersistenceException
  {
    _map.setTargetValue(obj, strMappingName, value);
  }
  
}

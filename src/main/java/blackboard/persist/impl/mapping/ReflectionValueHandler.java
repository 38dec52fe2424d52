package blackboard.persist.impl.mapping;

import blackboard.persist.PersistenceException;
import blackboard.util.ReflectionUtil;

/**
 * Handler which delegates to the ReflectionUtil methods for getting and setting values
 * 
 */
public class ReflectionValueHandler implements ValueHandler
{

  /**
   * Delegates to ReflectionUtil.setPropertyValue
   */
  @Override
  public void setTargetValue(Object target, DbObjectMap map, String mappingName, Object value)
      throws PersistenceException
  {
    // The mapping name is used directly as the property name on the target, so mappings must be
    // named after bean properties.
    ReflectionUtil.setPropertyValue(mappingName, target, value);
  }

  /**
   * Delegates to ReflectionUtil.getPropertyValue
   */
  @Override
  public Object getTargetValue(Object target, DbObjectMap map, String mappingName)
      throws PersistenceException
  {
    // The map argument is unused; the value is read by property name only.
    return ReflectionUtil.getPropertyValue(mappingName, target);
  }

}

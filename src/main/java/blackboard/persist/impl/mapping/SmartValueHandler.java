/*
 * Picks a value handler per target object: the BbObject handler for IBbObject instances and the
 * reflection handler for anything else.
 */
package blackboard.persist.impl.mapping;

import blackboard.data.IBbObject;
import blackboard.persist.PersistenceException;

/**
 * Value handler that uses the BbObject handler for IBbObject targets and reflection for all others.
 * 
 */
public class SmartValueHandler implements ValueHandler
{
  private static final ValueHandler BBOBJECT_HANDLER = new BbObjectValueHandler();
  private static final ValueHandler REFLECTION_HANDLER = new ReflectionValueHandler();
  
  protected ValueHandler getValueHandler(Object target)
  {
    // A null target fails the instanceof test and goes to the reflection handler.
    return target instanceof IBbObject ? BBOBJECT_HANDLER : REFLECTION_HANDLER;
  }

  @Override
  public Object getTargetValue(Object target, DbObjectMap map, String mappingName) throws PersistenceException
  {
    // The handler is chosen on each call, so one instance serves mixed target types.
    return getValueHandler(target).getTargetValue(target, map, mappingName);
  }

  @Override
  public void setTargetValue(Object target, DbObjectMap map, String mappingName, Object obj) throws PersistenceException
  {
    getValueHandler(target).setTargetValue(target, map, mappingName, obj);
  }

}

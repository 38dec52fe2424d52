package blackboard.persist.impl.mapping;

import blackboard.data.IBbObject;
import blackboard.persist.PersistenceException;

/**
 * Handler which reads and writes the values of an IBbObject through its attributes, the mapping
 * name being the attribute name.
 */
public class BbObjectValueHandler implements ValueHandler
{
  @Override
  public Object getTargetValue(Object target, DbObjectMap map, String mappingName) throws PersistenceException
  {
    return ((IBbObject)target).getBbAttributes().getObject(mappingName);
  }

  @Override
  public void setTargetValue(Object target, DbObjectMap map, String mappingName, Object value)
      throws PersistenceException
  {
    ((IBbObject)target).getBbAttributes().setObject(mappingName, value);
  }
}

/*
 * Reads and writes entity values by mapping name through a set of property attribute definitions,
 * handing each value to the definition with that name. The id mapping goes straight to the entity
 * property by reflection.
 */
package blackboard.persist.metadata.impl;

import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.ValueHandler;
import blackboard.persist.metadata.PropertyAttributeDefinition;
import blackboard.util.ReflectionUtil;

import java.util.Set;

public class AttributeDefinitionValueHandler
  implements
    ValueHandler
{
  private Set<PropertyAttributeDefinition> _definitions;
  
  
  
  public AttributeDefinitionValueHandler(Set<PropertyAttributeDefinition> definitions)
  {
    _definitions = definitions;
  }



  /**
   * Linear scan that returns the first definition whose name matches, or null when none does.
   */
  private PropertyAttributeDefinition getDefinition(String name){
    for (PropertyAttributeDefinition def : _definitions){
      if (def.getName().equals(name)){
        return def;
      }
    }
    return null;
  }
  
  public Object getTargetValue(Object target,
                               DbObjectMap map,
                               String mappingName)
      throws PersistenceException
  {
    if (mappingName.equals("id")){
      return ReflectionUtil.getPropertyValue(mappingName, target);
    }
    PropertyAttributeDefinition def = getDefinition(mappingName);
    // Names with no matching definition read as null.
    if (def==null){ return null; }
    return def.getValue(target);
  }

  public void setTargetValue(Object target,
                             DbObjectMap map,
                             String mappingName,
                             Object value)
      throws PersistenceException
  {
    // After setting id, the lookup below still runs and just returns unless a definition is named
    // id.
    if (mappingName.equals("id")){
      ReflectionUtil.setPropertyValue(mappingName, target, value);
    }
    PropertyAttributeDefinition def = getDefinition(mappingName);
    // Names with no matching definition are ignored on write.
    if (def==null){ return; }
    setTargetValue(target, value, def);
  }

  public final static void setTargetValue(Object target, Object value, PropertyAttributeDefinition def){
    def.setValue(target, value);
  }
  
}

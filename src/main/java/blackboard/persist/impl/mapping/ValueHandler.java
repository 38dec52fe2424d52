package blackboard.persist.impl.mapping;

import blackboard.persist.PersistenceException;

/**
 * Interface which is used to access values which are associated with mappings
 * 
 */
public interface ValueHandler
{
  /**
   * The map is passed so handlers can look up mapping details; implementations may ignore it.
   */
  public Object getTargetValue(Object target, DbObjectMap map, String mappingName)
    throws PersistenceException;
  
  public void setTargetValue(Object target, DbObjectMap map, String mappingName, Object value)
    throws PersistenceException;
}

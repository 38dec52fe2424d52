package blackboard.persist;

import blackboard.base.AppVersion;

/** 
 * An object for handling Persistence layer container operations
 * such as generating and validating ids.
 */
public interface Container
{  
    
  /**
   *  Returns the application version directly from the
   * container.
   * @return AppVersion
   */
  public AppVersion getAppVersion();
  
  /**
   * The overloads build an Id of the given type from a string key, from an integer pair, or from a
   * single integer.
   */
  public Id generateId(DataType type, String key)
  throws PersistenceException;
  
  public Id generateId(DataType type, int first, int second)
  throws PersistenceException;
  
  public Id generateId(DataType type, int key)
  throws PersistenceException;
  
  public boolean isValidId(Id id);

}

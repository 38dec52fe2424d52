package blackboard.persist.user.observer;

import blackboard.persist.user.observer.impl.ObserverAssociationManagerImpl;

/**
 * Factory
 * @see blackboard.persist.user.observer.ObserverAssociationManager
 */
public class ObserverAssociationManagerFactory
{

  
  /**
   * Factory method for ObserverAssociationManager.
   * 
   * @return - a new instance of ObserverAssociationManager
   */
  public static ObserverAssociationManager getInstance()
  {    
    // Every call returns a fresh instance; nothing is cached or shared between callers.
    return (new ObserverAssociationManagerImpl());
  }

}

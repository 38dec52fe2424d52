package blackboard.persist.user.observer;

/**
 * Factory for the observer manager; the same manager as ObserverAssociationManagerFactory gives.
 * @see blackboard.persist.user.observer.ObserverAssociationManager
 */
public class ObserverManagerFactory
{
  /**
   * Factory method for the observer manager.
   * 
   * @return - a new instance of ObserverAssociationManager
   */
  public static ObserverAssociationManager getInstance()
  {
    return ObserverAssociationManagerFactory.getInstance();
  }
}

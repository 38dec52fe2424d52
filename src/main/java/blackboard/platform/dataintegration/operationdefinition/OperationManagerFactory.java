package blackboard.platform.dataintegration.operationdefinition;

import blackboard.platform.dataintegration.operationdefinition.impl.OperationManagerImpl;

/**
 * A factory for creating OperationManager objects.
 */
public class OperationManagerFactory 
{
  /** The _instance. */
  private static final OperationManager _instance;
  
  /**
   * The instance is created once at class initialization, and getInstance always returns that same
   * object.
   */
  static
  {
    _instance = new OperationManagerImpl();
  }
  
  /**
   * Gets the single instance of OperationManagerFactory.
   * 
   * @return single instance of OperationManagerFactory
   */
  public static OperationManager getInstance()
  {
    return _instance;
  }
}

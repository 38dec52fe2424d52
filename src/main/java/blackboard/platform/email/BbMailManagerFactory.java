/*
 * Holds one shared BbMailManager, created on the first getInstance call unless setManager has
 * already supplied one.
 */
package blackboard.platform.email;

public class BbMailManagerFactory 
{
  private static BbMailManager _instance;
  
  public static final BbMailManager getInstance()
  {
    if(null == _instance)
    {
      _instance = new BbMailManager();
    }
    return _instance;
  }
  
  public static void setManager( BbMailManager mailManager ) {
    _instance = mailManager;
  }
}

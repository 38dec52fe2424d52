package blackboard.platform.workctx;

/**
 * Interface to be implemented by points of integration with WorkContextInfo
 */
public interface WorkContextInfoHelper
{

  /**
   * Extension point id under which implementations of this helper are registered.
   */
  static final String EXTENSION_POINT = "blackboard.platform.workContextInfoHelper";
  
  /**
   * Get the home page URL for the work context owner's home page
   * @param workContextInfo work context info
   * @return the URL for the work context owner's home page
   */
  public String getOwnerContextHomePage(WorkContextInfo workContextInfo);

}

package blackboard.platform.integration.provider;

/**
 * Interface for providers that have a Content System
 */
public interface ContentSystemProvider extends IntegrationProvider
{

  /**
   * Update content system to mark if it is down or up. 
   * 
   * @param inMaintenanceMode boolean
   */  
  public void updateContentSystemAvailability(boolean inMaintenanceMode);
}

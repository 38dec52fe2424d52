package blackboard.platform.dataintegration.setting;

import blackboard.platform.dataintegration.DataIntegration;

/**
 * Interface for providing data integration setting handlers.
 * Implement this to plug any setting manipulations that are needed
 * for data integrations.
 */
public interface DataIntegrationSettingHandler
{
  /**
   * PlugIn extension point.
   */
  public static final String EXTENSION_POINT = "blackboard.platform.dataIntegrationSettingHandler";

  /**
   * Determines whether this handler can handle a specific type of data integration.
   * @param integrationTypeHandle the type handle
   * @return true if the handler can handle this type.
   */
  public boolean handlesType(String integrationTypeHandle);
  
  /**
   * This is the point where the PlugIn can import the imported settings into the new data integration.
   * You are free to change whatever you want on the newDataIntegration,
   * do NOT save it; it is saved after all handlers have run.
   *
   * @param importedDataIntegration the imported data integration
   * @param newDataIntegration the newly created data integration to import settings
   */
  public void handleSettingsImport(DataIntegration importedDataIntegration, DataIntegration newDataIntegration);

  /**
   * Resets custom settings. This is the reset operation, invoked when a data integration
   * is reset to the default settings.
   * You are free to change whatever you want on the dataIntegration,
   * do NOT save it; it is saved after all handlers have run.
   * @param dataIntegration the integration to reset
   */
  public void handleSettingsReset(DataIntegration dataIntegration);

}

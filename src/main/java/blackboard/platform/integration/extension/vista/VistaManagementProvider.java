/*
 * Creates, during start-up, the Vista context and integration connection pools for one
 * integration. It loads the integration record by the inherited _integrationId, parses its auth
 * settings once, and registers both pools under the institution glcid.
 */
package blackboard.platform.integration.extension.vista;

import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.integration.LmsIntegration;
import blackboard.platform.integration.extension.IntegrationProviderImpl;
import blackboard.platform.integration.provider.ManagementProvider;
import blackboard.platform.integration.service.LmsIntegrationDbLoader;
import blackboard.platform.log.LogServiceFactory;

import com.webct.platform.sdk.integration.common.AuthProperties;
import com.webct.platform.sdk.integration.common.GlobalContextPoolManager;
import com.webct.platform.sdk.integration.common.GlobalIntegrationPoolManager;

public class VistaManagementProvider extends IntegrationProviderImpl implements ManagementProvider
{

  public VistaManagementProvider()
  {
    super();
  }

  public void startUp()
  {
    // A missing integration is logged at debug level and other lookup failures as errors; startUp
    // returns normally, leaving the pools uncreated. VistaNavigationProvider.getContextPoolManager
    // creates them later if they are still missing.
    try
    {
      LmsIntegration integration = LmsIntegrationDbLoader.Default.getInstance().getIntegrationById(_integrationId);
      // The same AuthProperties object goes to both pool managers, so both pools authenticate with
      // identical settings.
      AuthProperties authProperties = new AuthProperties(integration.getAuthSettings());

      // Both pools are keyed by the institution glcid.
      // VistaNavigationProvider.getContextPoolManager looks its pool up by the integration GUID,
      // so if the two values differ it finds nothing and creates its own pool.
      GlobalContextPoolManager.getInstance().createContextPoolManager(integration.getInstitutionGlcid(), authProperties);
      GlobalIntegrationPoolManager.getInstance().createIntegrationPoolManager(integration.getInstitutionGlcid(), authProperties);
    } catch (KeyNotFoundException e)
    {
      LogServiceFactory.getInstance().logDebug("Error processing startUp request: ", e);
    } catch (PersistenceException e)
    {
      LogServiceFactory.getInstance().logError("Error processing startUp request: ", e);
    }
  }
}

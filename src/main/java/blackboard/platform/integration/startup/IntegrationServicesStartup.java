package blackboard.platform.integration.startup;

import blackboard.persist.PersistenceException;
import blackboard.platform.BbServiceManager;
import blackboard.platform.impl.services.task.BbTimerTask;
import blackboard.platform.impl.services.task.TaskDescriptor;
import blackboard.platform.integration.LmsIntegration;
import blackboard.platform.integration.service.LmsIntegrationDbLoader;
import blackboard.platform.integration.provider.ManagementProvider;
import blackboard.platform.integration.service.LmsProviderFactory;
import blackboard.platform.log.LogService;

import java.util.List;

/**
 * Starts up the management providers of all LMS integrations.
 */
public class IntegrationServicesStartup extends BbTimerTask
{
  protected LogService _logger = BbServiceManager.getLogService();


  /**
   * @see blackboard.platform.impl.services.task.BbTimerTask#init(blackboard.platform.impl.services.task.TaskDescriptor)
   */
  public void init(TaskDescriptor td)
  { // Do nothing
  }

  /**
   * @see blackboard.platform.impl.services.task.BbTimerTask#run()
   */
  public void run()
  {
    List<LmsIntegration> listOfIntegrations = null;
    try
    {
      listOfIntegrations = LmsIntegrationDbLoader.Default.getInstance().getAllIntegrations();
    }
    catch (PersistenceException pe)
    {
      // A load failure is logged as an error, and then no provider is started.
      _logger.logError("Error on integration startup execution: ", pe);
      return;
    }

    // Start each provider synchronously.
    for (LmsIntegration integration : listOfIntegrations)
    {
      // Providers start one after another on this thread. An exception from one startUp() ends the
      // loop, so the integrations after it are not started.
      ManagementProvider provider = LmsProviderFactory.getManagementProvider(integration.getId());
      if (provider != null)
        provider.startUp();

    }
  }
}

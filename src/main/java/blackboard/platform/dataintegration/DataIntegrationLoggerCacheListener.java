/*
 * Responds to the dataIntegrationLogger global cache token by loading every data integration and
 * setting its logger's verbosity from the integration's configured log level.
 */
package blackboard.platform.dataintegration;

import blackboard.persist.GlobalCacheListener;
import blackboard.persist.PersistenceException;
import blackboard.platform.log.Log;
import blackboard.platform.log.LogService;

import java.util.List;

public class DataIntegrationLoggerCacheListener implements GlobalCacheListener
{
  public static final String TOKEN = "dataIntegrationLogger";

  @Override
  public String getName()
  {
    return this.getClass().getName();
  }

  @Override
  public String[] getTokens()
  {
    String tokens[] = { TOKEN };
    return tokens;
  }

  @Override
  public void refresh(String token) throws PersistenceException
  {
    // The token argument is not checked, so any refresh call updates all integrations.
    DataIntegrationManager mgr = DataIntegrationManagerFactory.getInstance();
    List<DataIntegration> integrations = mgr.loadAllDataIntegrations();

    for (DataIntegration integration : integrations)
    {
      Log logger = DataIntegrationLogFactory.getInstanceByDataIntegration(integration);

      // The LogLevel constant's name is passed as is, so each such name has to be a string that
      // Verbosity.fromExternalString accepts.
      logger.setVerbosityLevel(LogService.Verbosity.fromExternalString(integration
          .getLogLevel().name()));
    }
  }
}

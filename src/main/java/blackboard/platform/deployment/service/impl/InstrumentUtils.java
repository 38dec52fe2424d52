/*
 * Static helpers that connect a Deployment to its instrument. They find the instrument through the
 * InstrumentManager registered for the deployment's instrument type, read child instruments and
 * deployment options off it, and ask the DeploymentManager whether any deployments exist for a
 * collection key in a work context. No instance state is kept, and the private constructor blocks
 * instantiation.
 */
package blackboard.platform.deployment.service.impl;

import blackboard.persist.Id;
import blackboard.platform.deployment.DeployableInstrument;
import blackboard.platform.deployment.Deployment;
import blackboard.platform.deployment.service.DeploymentManager;
import blackboard.platform.deployment.service.DeploymentManagerFactory;
import blackboard.platform.deployment.service.InstrumentManager;
import blackboard.platform.deployment.service.InstrumentManagerFactory;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;

import java.util.ArrayList;
import java.util.List;

public class InstrumentUtils
{
  /**
   * Returned when an instrument reports null children; the same list instance goes to every such
   * caller.
   */
  public static final List<DeployableInstrument> EMPTY_INSTRUMENT_LIST = new ArrayList();

  /**
   * Returns null in two cases, and logs each one: no manager exists for the instrument type (a
   * warning), or the manager finds nothing for the deployment's collection key (an error). Callers
   * must handle null.
   */
  public static DeployableInstrument getInstrumentforDeployment(Deployment deployment) {
    InstrumentManager manager = InstrumentManagerFactory.getInstance(deployment.getInstrumentType());
    DeployableInstrument instrument = null;
    if (manager == null) {
      LogServiceFactory.getInstance().log("Invalid instrument extension type: " + deployment.getInstrumentType(), LogService.Verbosity.WARNING);
    }
    else
    {
      instrument = (DeployableInstrument)manager.loadByInstrumentKey(deployment.getDeploymentCollectionKey(), null);
      if (instrument == null) {
        LogServiceFactory.getInstance().log("Could not find the instrument with key: " + deployment.getDeploymentCollectionKey(), LogService.Verbosity.ERROR);
      }
    }

    return instrument;
  }

  /**
   * Never returns null, so callers can iterate the result directly.
   */
  public static List<DeployableInstrument> getChildInstrumentsForDeployment(DeployableInstrument parentInstrument) {
    List instruments = parentInstrument.getChildInstruments();
    return instruments == null ? EMPTY_INSTRUMENT_LIST : instruments;
  }

  public static boolean hasDeploymentOption(DeployableInstrument instrument, DeployableInstrument.DeploymentOptions option)
  {
    DeployableInstrument.DeploymentOptions[] options = instrument.getDeploymentOptions();
    return checkDeploymentOption(options, option);
  }

  /**
   * A null options array counts as not having the option. Otherwise the method scans the array in
   * order using equals; for example, options {A, B} with option B returns true at the second
   * element.
   */
  public static boolean checkDeploymentOption(DeployableInstrument.DeploymentOptions[] options, DeployableInstrument.DeploymentOptions option)
  {
    if (options == null) return false;

    for (DeployableInstrument.DeploymentOptions currentOption : options) {
      if (currentOption.equals(option)) return true;
    }

    return false;
  }

  /**
   * Runs a search with a fresh DeploymentDefSearch over the collection key and work context id; a
   * null result and an empty result both give false.
   */
  public static boolean instrumentHasDeployments(Id wcId, String collectionKey) {
    DeploymentManager mgr = DeploymentManagerFactory.getInstance();
    DeploymentDefSearch search = DeploymentDefSearch.getNewInstance();
    List deployments = mgr.loadBySearch(collectionKey, wcId, search, null);
    return deployments == null ? false : deployments.size() > 0;
  }

  private InstrumentUtils()
  {
  }
}

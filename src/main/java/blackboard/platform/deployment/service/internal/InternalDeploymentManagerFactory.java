package blackboard.platform.deployment.service.internal;

import blackboard.platform.deployment.service.impl.DeploymentManagerImpl;

/**
 * Deployment manager factory.
 */
public class InternalDeploymentManagerFactory
{

  /**
   * Gets instance of DeploymentManager.
   *
   * @return DeploymentManager
   */
  public static InternalDeploymentManager getInstance()
  {
    // A new manager is returned on every call, so callers should not rely on shared instance
    // state.
    return new DeploymentManagerImpl();
  }
}

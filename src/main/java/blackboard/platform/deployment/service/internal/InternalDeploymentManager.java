package blackboard.platform.deployment.service.internal;

import blackboard.persist.Id;
import blackboard.platform.deployment.Deployment;
import blackboard.platform.deployment.service.DeploymentManager;
import blackboard.platform.deployment.service.DeploymentUrlManager;

import java.sql.Connection;
import java.util.List;

/**
 * Deployment manager interface. This interface prvides methods to run deployments.
 */
public interface InternalDeploymentManager extends DeploymentManager
{

  /**
   * Creates deployment.
   *
   * @param deployment deployment object
   */
  void createDeployment(Deployment deployment, Connection connection);

  /**
   * Updates deployment.
   *
   * @param deployment deployment object
   */
  void updateDeployment(Deployment deployment, Connection connection);

  /**
   * Removes deployment.
   *
   * @param deploymentId deployment id
   */
  void removeDeployment(Id deploymentId, Connection connection);

  /**
   * Starts deployment.
   *
   * @param deploymentId deployment id
   * @param deploymentUrlManager deployment url manager object
   * @return deployment report containing the summary of deployment
   */
  DeploymentReport startDeployment(Id deploymentId, DeploymentUrlManager deploymentUrlManager, Connection connection);

  /**
   * Stops deployment. Implementation uses this method when user wants to stop the deployment or cancel it.
   *
   * @param deploymentId deployment id
   */
  void stopDeployment(Id deploymentId, Connection connection);

  /**
   * Create new deployment object by copying this object.
   *
   * @param deploymentId deployment id
   * @return deployment object created by copying the attributes of the object provided.
   */
  Deployment copyDeployment(Id deploymentId, Connection connection);

  /**
   * Get child deployment for this deployment. Return null if this deployment is child deploymentor no child deployment exists
   *
   * @param deploymentId deployment Id
   * @return List<Deployment> list of child or null if no child objects exists.
   */
  List<Deployment> getChildDeployments(Id deploymentId, Connection connection);

}

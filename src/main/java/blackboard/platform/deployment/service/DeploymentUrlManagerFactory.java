/*
 * Each getInstance call builds and returns a new DefaultDeploymentUrlManager, and no instance is
 * cached here.
 */
package blackboard.platform.deployment.service;

import blackboard.platform.deployment.service.internal.DefaultDeploymentUrlManager;

public class DeploymentUrlManagerFactory {

    public static DeploymentUrlManager getInstance() {
        return new DefaultDeploymentUrlManager();
    }
}

package blackboard.platform.deployment.service;

import blackboard.platform.deployment.service.impl.DeploymentManagerImpl;

public class DeploymentManagerFactory {


    /**
     * Get the default DeploymentManager
     *
     * @return A new DeploymentManagerImpl
     */
    public static DeploymentManager getInstance() {
        // A new instance is built on every call, so callers never share one manager object.
        DeploymentManager dm = new DeploymentManagerImpl();
        return dm;
    }

}

package blackboard.platform.reporting;

import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.platform.validation.constraints.NotEmpty;
import blackboard.platform.validation.constraints.NotNull;

/**
 * The definition of a bundle file archive association.
 */
public class DeploymentBundleAssociation
 extends BundleAssociation
{
    /**
     * Data type object for this bean.
     */
    public static final DataType DATA_TYPE = new DataType(DeploymentBundleAssociation.class);

    /**
     * Get this association's Deployment ID
     *
     * @return Deployment Id
     */
    @NotNull(message="bundleassoc.deployment.id.required")
    @NotEmpty(message="bundleassoc.deployment.id.required")
    public Id getDeploymentId()
    {
        return _deploymentId;
    }

    /**
     * Set this association's Deployment ID
     *
     * @param deploymentId Deployment Id
     */
    public void setDeploymentId(Id deploymentId)
    {
        // Clears the association ids before storing the new one, so only the deployment id is set.
        clearAssociationIds();
        _deploymentId = deploymentId;
    }

    @Override
    public Id getAssociatedElementId()
    {
      // A deployment association is identified by its deployment id.
      return getDeploymentId();
    }

}

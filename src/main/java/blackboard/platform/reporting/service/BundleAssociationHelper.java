package blackboard.platform.reporting.service;

import blackboard.persist.Id;
import blackboard.platform.deployment.Deployment;
import blackboard.platform.deployment.service.DeploymentManagerFactory;
import blackboard.platform.reporting.BundleAssociation;
import blackboard.platform.reporting.DeploymentBundleAssociation;

public class BundleAssociationHelper {

  /**
   * Every supported association subclass must be mapped here; any other subclass makes the helper
   * constructor throw.
   */
  private enum Type {
    Deployment;
    
    protected static Type getInstance(BundleAssociation bundleAssoc) {
      if (bundleAssoc instanceof DeploymentBundleAssociation) {
        return Deployment;
      }
      else throw new RuntimeException("Unrecognized bundle association provided.");
    }
  }
  
  private BundleAssociation _bundleAssoc = null;
  private Type              _type        = null;
  
  private BundleAssociationHelper(BundleAssociation bundleAssoc) {
    _bundleAssoc = bundleAssoc;
    // The type is resolved eagerly, so an unsupported association fails at construction rather
    // than on first use.
    _type        = Type.getInstance(bundleAssoc);
  }
  
  public static BundleAssociationHelper getInstance(BundleAssociation bundleAssoc) {
    return new BundleAssociationHelper(bundleAssoc);
  }
  
  /**
   * Certain association types (i.e. Deployment) have an internal work context associated with them.
   * 
   * If one is available, an Id will be returned, otherwise use the work context id set on the
   * bundle association.
   * 
   * @return
   */
  public Id getWorkCtxIdForAssociatedElement() {
    // The default branch returns null, which callers should read as "use the work context id set
    // on the association".
    switch (_type) {
      case Deployment:
        // The null second argument is passed straight to the deployment manager; the deployment
        // must exist, or dereferencing its context id fails.
        Deployment deployment = DeploymentManagerFactory.getInstance().getDeployment(_bundleAssoc.getAssociatedElementId(), null);
        return deployment.getContextId();
        
      default:
        return null;
    }
  }
}

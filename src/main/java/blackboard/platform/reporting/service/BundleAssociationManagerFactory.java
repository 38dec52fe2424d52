/*
 * Passes a new BundleAssociationManagerImpl to TransactionInterfaceFactory on each call and
 * returns the result typed as BundleAssociationManager.
 */
package blackboard.platform.reporting.service;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.platform.reporting.service.impl.BundleAssociationManagerImpl;

public class BundleAssociationManagerFactory {

  public static BundleAssociationManager getInstance() {
    return TransactionInterfaceFactory.getInstance(BundleAssociationManager.class, new BundleAssociationManagerImpl());
  }

}

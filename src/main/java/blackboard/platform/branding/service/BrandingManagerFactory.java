/*
 * Returns a BrandingManager by passing the interface type and a new BrandingManagerImpl to
 * TransactionInterfaceFactory.
 */
package blackboard.platform.branding.service;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.platform.branding.impl.BrandingManagerImpl;

public class BrandingManagerFactory
{
  public static BrandingManager getInstance()
  {
    // Each call constructs a fresh BrandingManagerImpl before handing it over.
    return TransactionInterfaceFactory.getInstance(BrandingManager.class,
                                                   new BrandingManagerImpl());
  }
}

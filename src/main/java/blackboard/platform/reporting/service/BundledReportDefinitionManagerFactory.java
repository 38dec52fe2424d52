/*
 * On each call, wraps a new BundledReportDefinitionManagerImpl through TransactionInterfaceFactory
 * and returns it as the BundledReportDefinitionManager interface.
 */
package blackboard.platform.reporting.service;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.platform.reporting.service.impl.BundledReportDefinitionManagerImpl;

public class BundledReportDefinitionManagerFactory {

  public static BundledReportDefinitionManager getInstance() {
    return TransactionInterfaceFactory.getInstance(BundledReportDefinitionManager.class, 
                                                   new BundledReportDefinitionManagerImpl());
  }
}

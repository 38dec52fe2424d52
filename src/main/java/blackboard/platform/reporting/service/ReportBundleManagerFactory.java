/*
 * Returns a new ReportBundleManagerImpl on each call, without transaction wrapping or caching.
 */
package blackboard.platform.reporting.service;

import blackboard.platform.reporting.service.impl.ReportBundleManagerImpl;

public class ReportBundleManagerFactory {

  public static ReportBundleManager getInstance() {
    return new ReportBundleManagerImpl();
  }

}

/*
 * Returns a new ReportBundleExecutorImpl on each call, without transaction wrapping or caching.
 */
package blackboard.platform.reporting.service;

import blackboard.platform.reporting.service.impl.ReportBundleExecutorImpl;

public class ReportBundleExecutorFactory {

  public static ReportBundleExecutor getInstance() {
    return new ReportBundleExecutorImpl();
  }

}

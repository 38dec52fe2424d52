package blackboard.platform.reporting.service;

import blackboard.persist.Id;
import blackboard.platform.reporting.ReportBrandDefault;
import blackboard.platform.reporting.service.impl.ReportBrandDefaultManagerImpl;

/**
 * Manages a Report Brand default selection for a specific work context.
 */
public interface ReportBrandDefaultManager {
  /**
   * Get a ReportBrandDefault for a work context.
   * 
   * @param workContextId
   * @return
   */
  ReportBrandDefault retrieveReportBrandDefaultFor(Id workContextId);
  
  /**
   * Save a ReportBrandDefault.
   * 
   * @param reportBrandDefault
   */
  void saveBrandDefault(ReportBrandDefault reportBrandDefault);
  
  final class Factory {
    
    /**
     * A single shared implementation is created when the class loads, and every caller receives
     * the same object.
     */
    private static final ReportBrandDefaultManager aReportBrandDefaultManager = new ReportBrandDefaultManagerImpl();
    
    public static ReportBrandDefaultManager getInstance() {
      return aReportBrandDefaultManager;
    }

  }
}

package blackboard.platform.reporting.service;

import blackboard.persist.Id;
import blackboard.platform.reporting.ReportBrand;
import blackboard.platform.reporting.service.impl.ReportBrandManagerImpl;

import java.util.List;

/**
 * Manages Report Brands.  Provides the capability of accesing and updating
 * Report Brand records for a WorkContext.
 */
public interface ReportBrandManager {
    
  /**
   * Determine the uniqueness of the report brand name.
   * 
   * @param reportBrandName
   * @return
   */
  boolean isReportBrandNameUnique(String reportBrandName);

  /**
   * Get a report brand by its id.
   * 
   * @param reportBrandId
   * @return
   */
  ReportBrand retrieveReportBrandFor(Id reportBrandId);
  
  /**
   * Retrieve all ReportBrand records.
   * 
   * @return
   */
  List<ReportBrand> retrieveAllReportBrands();
  
  /**
   * Retrieve all ReportBrand records available to the system work context.
   * 
   * @return
   */
  List<ReportBrand> retrieveReportBrandsForSystem();
  
  /**
   * Retrieve all the ReportBrand records for a WorkContext and those available
   * to the system work context.
   * 
   * @param workContextId
   * @return
   */
  List<ReportBrand> retrieveReportBrandsFor(Id workContextId);
  
  /**
   * Saves a report brand.
   * 
   * @param reportBrand
   */
  void save(ReportBrand reportBrand);
  
  /**
   * Remove a report brand.
   * 
   * @param reportBrandId
   */
  void remove(Id reportBrandId);
  
  public static final class Factory { 
   
    /**
     * A single shared instance serves all callers, so the implementation has to tolerate
     * concurrent use.
     */
    private final static ReportBrandManager aReportBrandManager = new ReportBrandManagerImpl(); 
    
    public static ReportBrandManager getInstance() {
      return aReportBrandManager;
    }
  }
}

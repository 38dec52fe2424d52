package blackboard.platform.reporting.util;

import blackboard.persist.Id;
import blackboard.platform.config.ConfigurationService;
import blackboard.platform.config.ConfigurationServiceFactory;

import java.io.File;

/**
 * Provides the file locations used by reporting.
 *
 *
 */
public final class ReportingPaths
  {
  private ReportingPaths()
    {}

  /**
   * The file location for all report files.
   * @return File.
   */
  public static final File getReportingRoot()
    {
    // Every reporting path hangs off the shared content directory. Each call re-reads the
    // configuration, and nothing is cached here.
    ConfigurationService config = ConfigurationServiceFactory.getInstance();

    return new File(config.getSharedContentDir(), "reporting");
    }

  /**
   * Gets the location of report definition files.
   * @return the location of report definition files.
   */
  public static final File getReportDefRoot()
    {
    // Report definitions live under <shared content>/reporting/reportdefs.
    return new File(getReportingRoot(), "reportdefs");
    }

  /**
   * Gets the location of generated reports.
   * @return the location of generated reports.
   */
  public static final File getStoredReportRoot()
    {
    // Generated reports live under <shared content>/reporting/reports.
    return new File(getReportingRoot(), "reports");
    }


  /**
   * Gets the location of report brands.
   * @return the location of report brands.
   */
  public static final File getReportBrandsRoot()
    {
    return new File(getReportingRoot(), "brands");
    }

  /**
   * Gets the directory for a particular brand.
   * @param brandId the brand id to get.
   * @return the directory for a particular brand.
   */
  public static final File getReportBrandPath(Id brandId)
    {
    // There is one directory per brand, named by the Id's external string under brands. brandId
    // must not be null.
    return new File(getReportBrandsRoot(), brandId.toExternalString());
    }
  }

package blackboard.platform.reporting;

/**
 * Interface for a report type. This describes a specific class of report.
 * 
 */
public interface ReportType
{
  /**
   * Shared type instance; equality between report types is by name alone, so any type named
   * "system" matches it.
   */
  public static final ReportType SYSTEM = new SimpleReportType("system", "system_report_archive");

  public String getName();

  public String getReportArchiveHandle();

  public boolean isOutcomesReport();

  /**
   * Implementations must keep equals and hashCode consistent, since types are compared and may be
   * used as keys.
   */
  public boolean equals(Object obj);

  public int hashCode();
}

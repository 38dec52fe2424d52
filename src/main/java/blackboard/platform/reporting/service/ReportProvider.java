package blackboard.platform.reporting.service;

import blackboard.platform.reporting.ParameterInfo;
import blackboard.platform.reporting.ParameterizedReport;
import blackboard.platform.reporting.Report;
import blackboard.platform.reporting.ReportDefinition;
import blackboard.platform.reporting.ReportingException;

import java.io.File;
import java.util.List;

/**
 * Implementers of this interface will execute the report according to the needs
 * of each vendor.
 * 
 */
public interface ReportProvider
{
  /**
   * Maps each provider output format to the stored Report format; a null mapping marks a format
   * that cannot be saved as a file.
   */
  public static enum Format
  {
    PDF(Report.Format.PDF),
    HTML(Report.Format.HTML),
    /**
     * DHTML has no Report.Format counterpart, so isStaticFormat returns false for it and
     * getReportFormat returns null; callers must handle that null.
     */
    DHTML(null), RTF(Report.Format.RTF),
    Excel(Report.Format.Excel),
    Word(Report.Format.Word);

    Format(Report.Format rFormat)
    {
      _rFormat = rFormat;
    }

    public Report.Format getReportFormat()
    {
      return _rFormat;
    }
    /**
     * True for every constant except DHTML, the only one built with null.
     */
    public boolean isStaticFormat()
    {return (_rFormat != null);}
    /**
     * Package-private and not final, so code in this package can reassign it; the null initialiser
     * is always overwritten by the constructor.
     */
    Report.Format _rFormat = null;
  };
  /**
   * Retrieves parameter list from report file.
   * @param def Definition of report.
   * @return List of ParameterInfo objects.
   * @throws ReportingException If the report file cannot be accessed.
   */
  public List<ParameterInfo> getParameters(final ReportDefinition def)
    throws ReportingException;

  /**
   * Retrieves supported format list from the provider.
   * @param def Definition of the report.
   * @return Format list of supported formats
   * @throws ReportingException If the report file cannot be accessed.
   * 
   */
  public Format[] getSupportedFormats(final ReportDefinition def)
    throws ReportingException;


  /**
   * Generates a report.
   * @param report Report of interest.
   * @param parentDir The parent directory where the .rpt file exists.
   * @return List of generated reports.
   * @throws ReportingException If the report file cannot be executed.
   */
  public List<File> execute(final ParameterizedReport report, final File parentDir)
    throws ReportingException;

  /**
   * Generates a report that is viewable via an iframe.
   * @param report Report of interest.
   * @return String  The URL for iframe source.
   * @throws ReportingException If the report file cannot be executed.
   */
  public String executeDynamic(final ParameterizedReport report)
    throws ReportingException;

}

/*
 * Answers "reportExec" lookups from execution details fixed at construction: file name, view URL,
 * format, brand id, run date and duration. Keys are matched without regard to case, and an
 * unrecognised key throws IllegalArgumentException rather than returning null.
 */
package blackboard.platform.reporting.util;

import blackboard.platform.reporting.Report;
import blackboard.util.resolver.ResolverComponent;

import java.util.Calendar;

public class ReportExecutionResolver implements ResolverComponent
  {
  private final String _fileName;
  private final String _viewUrl;
  private final Report.Format _format;
  private final String _brandId;
  private final Calendar _executionDate;
  private final Long _executionDuration;

  public ReportExecutionResolver(String filename, String viewUrl,
      Report.Format format, String brandId, Calendar date, Long executionDuration)
    {
    _fileName = filename;
    _viewUrl = viewUrl;
    _format = format;
    _brandId = brandId;
    _executionDate = date;
    _executionDuration = executionDuration;
    }

  /* (non-Javadoc)
   * @see blackboard.util.resolver.ResolverComponent#getKeys()
   */
  @Override
  public String[] getKeys()
    {
    // A new array is built on each call, so changes to a returned array do not affect later calls.
    return new String[] { "reportExec" };
    }

  /* (non-Javadoc)
   * @see blackboard.util.resolver.ResolverComponent#resolve(java.lang.String, java.lang.String[])
   */
  @Override
  public String resolve(String key, String[] substitution)
    {
    if("fileName".equalsIgnoreCase(key))
      return _fileName;

    if("viewUrl".equalsIgnoreCase(key))
      return _viewUrl;

    // Null format, date and duration resolve to an empty string, whereas a null file name, view
    // URL or brand id is returned as null.
    if("format".equalsIgnoreCase(key))
      return (_format == null)? "" : _format.name();

    if("brandId".equalsIgnoreCase(key))
      return _brandId;

    // The date is given as epoch milliseconds, so a run one second after the epoch yields "1000".
    if("date".equalsIgnoreCase(key))
      return (_executionDate == null)? "" : String.valueOf(_executionDate.getTimeInMillis());

    if("duration".equalsIgnoreCase(key))
      return (_executionDuration == null)? "" : String.valueOf(_executionDuration);

    throw new IllegalArgumentException(key);
    }

    }

package blackboard.platform.reporting.util;

import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.reporting.Report;
import blackboard.util.resolver.ResolverComponent;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * A ResolverComponent for the Report bean.  Calling this resolver with "report"
 * will resolve the current report.  Each packaging key should be the name of a
 * corresponding property of the Report object.
 *
 */
public class ReportResolver implements ResolverComponent
  {
  /**
   * Only the "report" key is served. Properties are reached through bean getter naming.
   */
  private static final String KEYS[] = { "report" };

  private final Report _report;

  public ReportResolver(Report rpt)
    {
    _report = rpt;
    }

  /* (non-Javadoc)
   * @see blackboard.util.resolver.ResolverComponent#getKeys()
   */
  @Override
  public String[] getKeys()
    {
    return KEYS;
    }

  /* (non-Javadoc)
   * @see blackboard.util.resolver.ResolverComponent#resolve(java.lang.String, java.lang.String[])
   */
  @Override
  public String resolve(String arg, String[] unused)
    {
    // "id" is matched case-insensitively and returned as the Id's external string rather than
    // through String.valueOf.
    if("id".equalsIgnoreCase(arg))
      {
      return _report.getId().toExternalString();
      }

    // All other calls should simply return properties off the report
    try
      {
      // Any other argument is a property path on the Report. It maps to its getter by bean naming,
      // and the value is turned into text with String.valueOf.
      Object o = PropertyUtils.getProperty(_report, arg);

      return (o == null)? null : String.valueOf(o);
      }
    catch(Exception e)
      {
    // Nothing is rethrown, so a bad property name and a null value both resolve to null. The cause
    // appears only in the debug log.
    LogServiceFactory.getInstance().logDebug(e.getMessage(), e);
      return null;
      }
    }
  }

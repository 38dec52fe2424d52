package blackboard.platform.reporting.util;

import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.reporting.ReportSet;
import blackboard.util.resolver.ResolverComponent;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * A ResolverComponent for the ReportSet bean.  Calling this resolver with
 * "reportSet" will resolve the current report set.
 *
 */
public class ReportSetResolver implements ResolverComponent
  {
  private final ReportSet _set;
  private static final String KEYS[] = { "reportSet" };

  public ReportSetResolver(ReportSet set)
    {
    _set = set;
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
      // "id" is matched case-insensitively and returned in external string form, not through bean
      // property lookup.
      if("id".equalsIgnoreCase(arg))
      {
      return _set.getId().toExternalString();
      }

      // All other calls should simply return properties off the report set
      try
      {
      // Other names are read as bean property paths on the report set. A null value stays null
      // rather than becoming "null".
      Object o = PropertyUtils.getProperty(_set, arg);

      return (o == null)? null : String.valueOf(o);
      }
      catch(Exception e)
      {
      // A failed lookup is logged at debug level only and resolves to null, indistinguishable from
      // a null property.
      LogServiceFactory.getInstance().logDebug(e.getMessage(), e);
      return null;
      }
    }
  }

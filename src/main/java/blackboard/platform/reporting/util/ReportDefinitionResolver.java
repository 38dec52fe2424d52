/*
 * Exposes one ReportDefinition to the resolver framework under the single key "reportDefinition",
 * turning a property name into text. "id" resolves to the definition's id in external string form;
 * any other name is read from the definition through PropertyUtils and converted with
 * String.valueOf, with a null value returned as null.
 */
package blackboard.platform.reporting.util;

import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.reporting.ReportDefinition;
import blackboard.util.resolver.ResolverComponent;

import org.apache.commons.beanutils.PropertyUtils;

public class ReportDefinitionResolver implements ResolverComponent
  {
  private static final String KEYS[] = { "reportDefinition" };

  private final ReportDefinition _def;

  public ReportDefinitionResolver(ReportDefinition def)
    {
    _def = def;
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
    if("id".equalsIgnoreCase(arg))
      {
      return _def.getId().toExternalString();
      }

    // All other calls should simply return properties off the definition
    try
      {
      Object o = PropertyUtils.getProperty(_def, arg);

      return (o == null)? null : String.valueOf(o);
      }
    catch(Exception e)
      {
    // Any lookup failure, such as an unknown property name, is logged at debug level and resolves
    // to null instead of propagating.
    LogServiceFactory.getInstance().logDebug(e.getMessage(), e);
      return null;
      }
    }

  }

/*
 * Exposes one ReportPublication under the key "report_pub": "id" gives the external id string, and
 * any other name is read as a property through PropertyUtils, giving null when the value is null
 * or the lookup fails.
 */
package blackboard.platform.reporting.util;

import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.reporting.ReportPublication;
import blackboard.util.resolver.ResolverComponent;

import org.apache.commons.beanutils.PropertyUtils;

public class ReportPublicationResolver implements ResolverComponent {
  private static final String KEYS[] = { "report_pub" };

  private final ReportPublication _publication;

  public ReportPublicationResolver(final ReportPublication rpt) {
    _publication = rpt;
  }

  @Override
  public String[] getKeys() {
    return KEYS;
  }

  @Override
  public String resolve(final String property, String unused[]) {
    if ("id".equalsIgnoreCase(property)) {
      return _publication.getId().toExternalString();
    } else {
      try {
        final Object value = PropertyUtils.getProperty(_publication, property);
        return (value == null) ? null : String.valueOf(value);
      } catch (final Exception ignored) {
        // Lookup errors are logged at debug level and not rethrown.
        LogServiceFactory.getInstance().logDebug(ignored.getMessage(), ignored);
        return null;
      }
    }
  }
}

package blackboard.platform.reporting.util;

import blackboard.platform.reporting.ReportType;
import blackboard.platform.reporting.ReportingContext;
import blackboard.util.resolver.ResolverComponent;

/**
 * A resolver which can be used to resolve report definition entitlement
 * strings.
 *
 */
public class ReportDefEntitlementResolver implements ResolverComponent
  {
  /**
   * Only the "reportDefEntitlement" key is served.
   */
  private static final String KEYS[] = { "reportDefEntitlement" };

  public ReportDefEntitlementResolver()
    {
    }


  @Override
  public String[] getKeys()
    {
    return KEYS;
    }

  /**
   *  Resolves the given argument based on the axis. The only axis currently
   *  supported is "context", though arguments are ignored.
   */
  @Override
  public String resolve(String argument, String[] args)
    {
    // The argument is matched case-insensitively. Any other argument resolves to null, and args is
    // never read.
    if("context".equalsIgnoreCase(argument))
      {
      ReportingContext ctx = ReportingContext.getInstance();
      ReportType type = ctx.getReportType();

      // With no report type on the current reporting context, the entitlement falls back to
      // "system.admin".
      return (type == null)? "system.admin" : type.getName();
      }
    return null;
    } 
  }

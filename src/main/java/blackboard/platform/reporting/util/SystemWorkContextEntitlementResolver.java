package blackboard.platform.reporting.util;

import blackboard.persist.Id;
import blackboard.platform.workctx.WorkContextInfo;
import blackboard.platform.workctx.util.WorkContextEntitlementResolver;

/**
 * Resolves context of the entitlement based on the context id
 *
 */
public class SystemWorkContextEntitlementResolver extends WorkContextEntitlementResolver
  {
  /**
   * Constructor for the class.
   *
   * @param id context id
   */
  public SystemWorkContextEntitlementResolver(Id id)
    {
    super(id);
    }

  public SystemWorkContextEntitlementResolver(Id id, boolean workContextAware)
    {
    super (id, workContextAware);
    }

  /**
   * Only a missing work context yields "system". When a work context is present, this override
   * returns null.
   */
  @Override
  protected String getEntitlementContext(WorkContextInfo ctx)
    {
    String entitlementContext = null;
    if (ctx == null)
      {
      // no work context, fall back to the system entitlement context
      entitlementContext = "system";
      }
    return entitlementContext;
    }
}

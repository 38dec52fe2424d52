package blackboard.util;

import blackboard.persist.Id;
import blackboard.platform.branding.common.Branding;
import blackboard.platform.branding.service.BrandingManager;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManager;
import blackboard.platform.context.ContextManagerFactory;

/**
 * Loads objects that a request may ask for many times once per request, keeping them in the
 * current context.
 */
public class ContextCachingLoader
{
  private static final String BRANDING_KEY_PREFIX = ContextCachingLoader.class.getName() + ".branding:";

  /**
   * Returns the branding for the host and user, loaded once per context (every time if no context
   * is set).
   */
  public static Branding loadBrandingByHostAndUserId(String hostName, Id userId)
  {
    ContextManager ctxMgr = ContextManagerFactory.getInstance();
    if (!ctxMgr.isContextSet())
      return BrandingManager.Factory.getInstance().getBrandingByHostNameAndUser(hostName, userId);

    Context ctx = ctxMgr.getContext();
    String key = BRANDING_KEY_PREFIX + hostName + ":" + userId.toExternalString();
    Branding branding = (Branding) ctx.getAttribute(key);
    if (branding == null)
    {
      branding = BrandingManager.Factory.getInstance().getBrandingByHostNameAndUser(hostName, userId);
      ctx.setAttribute(key, branding);
    }
    return branding;
  }
}

package blackboard.platform.multitenancy;

import blackboard.base.IFactory;
import blackboard.base.SingletonFactory;
import blackboard.platform.context.ContextManager;
import blackboard.platform.context.ContextManagerFactory;

/**
 * Converts the username a person logs in with to the username the system stores. This
 * installation serves a single tenant, so the stored username is the one given; a login may also
 * mark its context so that no conversion is tried for the rest of it.
 */
public class MultiTenancyUsernameHelper
{
  public static final IFactory<MultiTenancyUsernameHelper> Factory = SingletonFactory.getFactory(MultiTenancyUsernameHelper.class);

  private static final String SKIP_CONVERSION_ATTRIBUTE = "multitenancy.skipUsernameConversion";

  /**
   * @return the stored form of the given username
   */
  public String getInternalUsername(String username)
  {
    return username;
  }

  /**
   * Marks (or clears the mark on) the current context, so that usernames are taken as given.
   */
  public void markSkipUsernameConversionOnContext(boolean skip)
  {
    ContextManager ctxMgr = ContextManagerFactory.getInstance();
    if (ctxMgr.isContextSet())
    {
      if (skip)
      {
        ctxMgr.getContext().setAttribute(SKIP_CONVERSION_ATTRIBUTE, Boolean.TRUE);
      }
      else
      {
        ctxMgr.getContext().removeAttribute(SKIP_CONVERSION_ATTRIBUTE);
      }
    }
  }
}

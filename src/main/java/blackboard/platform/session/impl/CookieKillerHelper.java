package blackboard.platform.session.impl;

import blackboard.base.IFactory;
import blackboard.base.SingletonFactory;
import blackboard.platform.extension.service.ExtensionRegistryFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.session.CookieKiller;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Has every cookie killer registered at {@link CookieKiller#EXTENSION_POINT} remove its cookies.
 */
public class CookieKillerHelper
{
  public static final IFactory<CookieKillerHelper> Factory = SingletonFactory.getFactory(CookieKillerHelper.class);

  /**
   * A failing killer is logged and does not keep the others from removing their cookies.
   */
  public void killCookies(HttpServletRequest request, HttpServletResponse response)
  {
    Collection<CookieKiller> killers = ExtensionRegistryFactory.getInstance().getExtensions(CookieKiller.EXTENSION_POINT);
    for (CookieKiller killer : killers)
    {
      try
      {
        killer.killCookies(request, response);
      }
      catch (RuntimeException e)
      {
        LogServiceFactory.getInstance().logError("Cookie killer failed: " + killer.getClass().getName(), e);
      }
    }
  }
}

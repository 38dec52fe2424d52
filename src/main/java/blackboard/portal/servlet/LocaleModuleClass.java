/*
 * Shows the locale module only to the user named "guest" (ignoring case), and only when more than
 * one locale is both available and user-enabled, so the guest has a real choice.
 */
package blackboard.portal.servlet;

import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManager;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.LocaleManagerFactory;

import java.util.Iterator;
import java.util.List;

public class LocaleModuleClass extends JspModuleClass
{
  public boolean shouldDisplay()
  {
    ContextManager cm = ContextManagerFactory.getInstance();
    Context bbCtx = cm.getContext();
    List list = LocaleManagerFactory.getInstance().getAll();
    Iterator iterObj = list.iterator();
    BbLocale locale = null;

    // Example: with three locales of which two are available and user-enabled, hasOptions is 2 and
    // the module shows. With only one such locale, it stays hidden.
    if (bbCtx.getUser().getUserName().equalsIgnoreCase("guest")) {
      int hasOptions = 0;
      while (iterObj.hasNext())
      {
        locale = (BbLocale)iterObj.next();
        if (locale.getIsAvailable())
        {
          if (locale.getIsUserEnabled())
          {
            ++hasOptions;
          }
        }
      }
      if (hasOptions <= 1)
      {
        return false;
      }
    }
    else {
      return false;
    }

    return true;
  }
}

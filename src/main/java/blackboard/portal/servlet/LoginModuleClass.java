/*
 * Shows the login module only while the current context's user name equals "guest", ignoring case,
 * so signed-in users don't see it.
 */
package blackboard.portal.servlet;

import blackboard.platform.context.ContextManager;
import blackboard.platform.context.ContextManagerFactory;

public class LoginModuleClass extends JspModuleClass
{
  public boolean shouldDisplay()
  {
    ContextManager cm = ContextManagerFactory.getInstance();
    return cm.getContext().getUser().getUserName().equalsIgnoreCase("guest");
  }
}

package blackboard.platform.authentication.impl;

import blackboard.base.IFactory;
import blackboard.base.SingletonFactory;
import blackboard.platform.context.ContextManager;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.context.impl.ContextImpl;

import javax.servlet.http.HttpServletRequest;

/**
 * This is a class that exists primarily to refresh the context after the authentication of a user.
 */
public class ContextRefresher
{
  public static final IFactory<ContextRefresher> Factory = SingletonFactory.getFactory(ContextRefresher.class);

  /**
   * Refreshes the active context if it has an associated HttpServletRequest.
   */
  public void refreshContext()
  {
    ContextManager ctxMgr = ContextManagerFactory.getInstance();
    // The cast requires the active context to be a ContextImpl. Any other implementation throws
    // ClassCastException here.
    ContextImpl ctx = (ContextImpl)ctxMgr.getContext();

    HttpServletRequest request = ctx.getRequest();

    // A context without a request is left as it is.
    if(request != null) {
      ctxMgr.refreshContext(request);
    }
  }
}

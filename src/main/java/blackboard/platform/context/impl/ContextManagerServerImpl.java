package blackboard.platform.context.impl;

import blackboard.persist.Id;
import blackboard.platform.BbServiceManager;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextHandler;
import blackboard.platform.context.ContextManager;
import blackboard.platform.context.UnsetContextException;
import blackboard.platform.extension.service.ExtensionRegistry;
import blackboard.platform.extension.service.ExtensionRegistryFactory;
import blackboard.platform.vxi.data.VirtualHost;
import blackboard.platform.vxi.data.VirtualInstallation;
import blackboard.platform.vxi.service.VirtualInstallationManager;
import blackboard.platform.vxi.service.VirtualInstallationManagerFactory;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;

/**
 * The context manager of the server: each thread holds a stack of contexts. setContext pushes a
 * context, releaseContext drops the most recent one and purgeContext drops them all. A thread
 * that asks for its context with none set gets one for the default virtual installation.
 */
public class ContextManagerServerImpl implements ContextManager
{
  private final ThreadLocal<LinkedList<ContextImpl>> _contexts = new ThreadLocal<LinkedList<ContextImpl>>()
  {
    @Override
    protected LinkedList<ContextImpl> initialValue()
    {
      return new LinkedList<ContextImpl>();
    }
  };

  private Collection<ContextHandler> _contextHandlers = null;

  public Class<?> getServiceInterface()
  {
    return ContextManager.class;
  }

  public void serviceStartup()
  {
  }

  public void serviceShutdown()
  {
  }

  /**
   * The handlers registered at the context handler extension point. Until the extension registry
   * runs (contexts are set while the services start), contexts get no handlers.
   */
  private Collection<ContextHandler> getContextHandlers()
  {
    if (_contextHandlers == null)
    {
      if (!BbServiceManager.isServiceInitialized(ExtensionRegistry.class.getName()))
      {
        return Collections.emptyList();
      }
      _contextHandlers = ExtensionRegistryFactory.getInstance().getExtensions(ContextHandler.EXTENSION_POINT);
    }
    return _contextHandlers;
  }

  private Context push(ContextImpl ctx)
  {
    _contexts.get().addFirst(ctx);
    return ctx;
  }

  public boolean isContextSet()
  {
    return !_contexts.get().isEmpty();
  }

  public Context getContext() throws UnsetContextException
  {
    LinkedList<ContextImpl> stack = _contexts.get();
    if (stack.isEmpty())
    {
      // A thread no one set a context on (timer, log writer, worker) gets the default
      // installation's; while the installations are not yet known there is none.
      if (!BbServiceManager.isServiceInitialized(VirtualInstallationManager.class.getName()))
      {
        throw new UnsetContextException("No context is set for this thread");
      }
      return setContext(VirtualInstallationManagerFactory.getInstance().getDefaultVirtualInstallation());
    }
    return stack.getFirst();
  }

  /**
   * A context already read from this very request is set again rather than read a second time,
   * so its attributes are kept.
   */
  public Context setContext(HttpServletRequest request)
  {
    LinkedList<ContextImpl> stack = _contexts.get();
    if (!stack.isEmpty() && stack.getFirst().hasResolvedKeysFromRequest(request))
    {
      return push(stack.getFirst());
    }
    ContextImpl ctx = new ContextImpl(request, getContextHandlers());
    ctx.resolveKeys();
    return push(ctx);
  }

  public Context setContext(VirtualHost virtualHost)
  {
    return push(new ContextImpl(virtualHost, getContextHandlers()));
  }

  public Context setContext(VirtualInstallation virtualInstallation)
  {
    return push(new ContextImpl(virtualInstallation, getContextHandlers()));
  }

  /**
   * Sets a context for the given host name alone, for use where the virtual installations can't
   * be looked up.
   */
  public Context setContext(String hostName)
  {
    return push(new ContextImpl(hostName, getContextHandlers()));
  }

  public Context setContext(Id virtualHostId, Id courseId, Id userId, Id groupId, Id contentId)
  {
    return push(new ContextImpl(virtualHostId, courseId, userId, groupId, contentId, getContextHandlers()));
  }

  /**
   * Reads the request again into a new context that takes the place of the current one, so
   * nothing of the old user (entitlements, memberships) stays cached; with no context set, the
   * request's context is set.
   */
  public void refreshContext(HttpServletRequest request)
  {
    ContextImpl fresh = new ContextImpl(request, getContextHandlers());
    fresh.resolveKeys();
    LinkedList<ContextImpl> stack = _contexts.get();
    if (!stack.isEmpty())
    {
      stack.removeFirst();
    }
    push(fresh);
  }

  public void releaseContext()
  {
    LinkedList<ContextImpl> stack = _contexts.get();
    if (!stack.isEmpty())
    {
      stack.removeFirst();
    }
  }

  public void purgeContext()
  {
    _contexts.remove();
  }
}

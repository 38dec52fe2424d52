package blackboard.platform.extension.impl;

import blackboard.platform.extension.Extension;
import blackboard.platform.extension.ExtensionPoint;
import blackboard.platform.extension.source.ExtensionSourceInfo;
import blackboard.platform.plugin.PlugInUtilEx;
import blackboard.util.ThreadUtil;

import com.google.common.base.Preconditions;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * A factory class for the creation of dynamic proxies for extensions. Singleton extensions share a cached
 * {@link InvocationHandler} per unique identifier.
 */
public class ExtensionProxyFactory
{
  /**
   * Cached dispatch handlers for singleton extensions, keyed by unique identifier
   *
   */
  private static Map<String, ExtensionInvocationHandler> SINGLETON_HANDLER_CACHE = new ConcurrentHashMap<>();

  /**
   * Lock for every singleton cache
   */
  private static final Map<String, ReadWriteLock> SINGLETON_LOCKS = new HashMap<>();

  /**
   * Retrieve the lock for this extension's id
   * @param uid id to retrieve
   * @return the corresponding lock, or null if none
   */
  private static ReadWriteLock getLock(String uid)
  {
    // Returns null for an id that never went through createLock. Callers use the result only for
    // singletons, and createLock always runs before a singleton's handler is cached.
    return SINGLETON_LOCKS.get(uid);
  }


  /**
   * Atomically create a new lock for the given id if none already exists
   * @param uid id to register
   */
  private static ReadWriteLock createLock(String uid)
  {
    // The check and the insert happen under the map's monitor. Two first callers for the same id
    // therefore share one lock instead of each making their own.
    synchronized(SINGLETON_LOCKS)
    {
      ReadWriteLock lock = SINGLETON_LOCKS.get(uid);
      if(lock == null)
      {
        lock = new ReentrantReadWriteLock();
        SINGLETON_LOCKS.put(uid, lock);
      }
      return lock;
    }
  }


  /**
   * Get an instance of this extension with the given target.
   *
   * @param target target of extension
   * @param ext extension to wrap
   * @return extension instance
   * @throws IllegalArgumentException if the given extension can not be instantiated.
   */
  public static <T> T  getInstance(final Object target, final Extension ext) throws IllegalArgumentException
  {
    final ExtensionPoint extensionPoint = ext.getExtensionPoint();
    final Class<?> pointType            = extensionPoint.getExtensionType();
    final ClassLoader pointClassLoader  = pointType.getClassLoader();

    try
    {
      // The body runs with the point type's loader as context class loader. Any exception thrown
      // inside is wrapped in IllegalArgumentException below.
      return ThreadUtil.callWithContextClassLoader(new Callable<T>()
        {
          public T call() throws Exception
          {
            ExtensionInvocationHandler handler = null;
            // lock on this implementation's ID if singleton
            if(ext.isSingleton())
            {
              // The lock is made before the handler is cached. So for any cached handler,
              // invalidateSingleton and invoke find a lock.
              ReadWriteLock lock = createLock(ext.getUniqueIdentifier());
              try
              { 
                lock.writeLock().lock();
                // if the cache exists, update it, otherwise create it
                handler = SINGLETON_HANDLER_CACHE.get(ext.getUniqueIdentifier());
                // The first call for an id creates the shared handler. Later calls repoint it at
                // the new extension and target, so proxies handed out earlier dispatch to them
                // too.
                if (handler == null)
                {
                  handler = new ExtensionInvocationHandler(target, ext);
                  SINGLETON_HANDLER_CACHE.put(ext.getUniqueIdentifier(), handler);
                }
                else
                {
                  // Both fields change under the write lock. An invoke on an older proxy therefore
                  // never sees the new extension paired with the old target.
                  handler.setExtension(ext);
                  handler.setTarget(target);
                }
              }
              finally
              {
                lock.writeLock().unlock();
              }
            }
            else
            {
              handler = new ExtensionInvocationHandler(target, ext);
            }
            // Every call returns a new proxy. For a singleton id, all of those proxies share one
            // handler.
            return (T) Proxy.newProxyInstance(pointClassLoader, new Class<?>[] { pointType }, handler);
          }
        }, pointClassLoader);
    }
    catch(Exception e)
    {
      throw new IllegalArgumentException(e);
    }
  }

  /**
   * Invalidate the cache for the given extension
   * @param extension extension with the given id
   * @throws IllegalArgumentException if the extension is not a singleton
   */
  public static void invalidateSingleton(Extension extension)
  {
    Preconditions.checkArgument(extension.isSingleton(), "Extension must be a singleton");
    String uid = extension.getUniqueIdentifier();
    // An id with no cached handler is a no-op.
    ExtensionInvocationHandler handler = SINGLETON_HANDLER_CACHE.get(uid);
    if(handler != null)
    {
      ReadWriteLock lock = getLock(uid);
      lock.writeLock().lock();
      try
      {
        // Every existing proxy for this id now fails in invoke with IllegalStateException. The
        // next getInstance for the id refills this same handler.
        handler.setExtension(null);
        handler.setTarget(null);
      }
      finally
      {
        lock.writeLock().unlock();
      }
    }
  }

  /**
   * Shared extension invocation handler implementation
   *
   */
  private static final class ExtensionInvocationHandler implements InvocationHandler
  {
    /**
     * The wrapped extension
     */
    private Extension _extension;

    /**
     * object to run methods against
     */
    private Object _target;
    
    /**
     * ClassLoader of the target object
     */
    private ClassLoader _targetClassLoader;

    /**
     * Constructor 
     * @param target object to run methods against
     * @param extension data source
     */
    public ExtensionInvocationHandler(Object target, Extension extension)
    {
      setExtension(extension);
      setTarget(target);
    }

    /**
     * Set the wrapped extension
     * @param ext extension
     */
    private void setExtension(Extension ext)
    {
      _extension = ext;
    }

    /**
     * Set the object instance to call methods against
     * @param target target instance
     */
    private void setTarget(Object target)
    {
      _target = target;
      _targetClassLoader = null == target ? null : _target.getClass().getClassLoader();
    }

    /**
     * {@inheritDoc}
     */
    public Object invoke(Object proxy, final Method method, final Object[] args) throws Throwable
    {
      final Extension extension = _extension;
      Preconditions.checkState(extension != null, "The extension is invalid. Please get a new instance of the extension from the extension framework.");
      // acquire lock for this extension
      ReadWriteLock lock = getLock(extension.getUniqueIdentifier());
      if(extension.isSingleton())
      {
        // Many calls may hold the read lock at once. Each waits while getInstance or
        // invalidateSingleton swaps the extension and target.
        lock.readLock().lock();
      }
      try
      {
        Preconditions.checkState(_extension != null, "The extension is invalid. Please get a new instance of the extension from the extension framework.");
        // ensure we're loading in the plug-in CL context for legacy models, etc
        ExtensionSourceInfo sourceInfo = _extension.getSourceInfo();
        return PlugInUtilEx.callWithCurrentPlugInAndContextClassLoader(new Callable<Object>()
          {
            public Object call() throws Exception
            {
              // Runs with the extension's vendor id and handle as the current plug-in, and with
              // the target's own class loader as context loader.
              return method.invoke(_target, args);
            }
          }, sourceInfo.getVendorId(), sourceInfo.getHandle(), _targetClassLoader);
      }
      catch(InvocationTargetException err)
      {
        // Callers see the exception the target method threw, not the reflection wrapper.
        throw err.getTargetException();
      }
      finally
      {
        if(extension.isSingleton())
        {
          lock.readLock().unlock();
        }
      }
    }
  }
}

package blackboard.platform.extension.impl;

import blackboard.platform.extension.ExtensionInstantiationException;
import blackboard.platform.extension.ExtensionPluginInfo;
import blackboard.platform.extension.ExtensionPoint;
import blackboard.platform.extension.Module;
import blackboard.platform.extension.source.ExtensionSource;
import blackboard.platform.extension.source.ExtensionSourceInfo;

import com.google.common.base.Throwables;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.util.concurrent.UncheckedExecutionException;

import java.util.Properties;
import java.util.concurrent.ExecutionException;

/**
 * ExtensionDefinition decorator that adds in singleton behavior.
 *
 */
public class SingletonExtensionImpl implements ExtensionDefinition
{
  private static final String SINGLETON_KEY = "singleton.key";
  private final LoadingCache<String, Object> _singletonCache;
  private final ExtensionDefinition _delegate;
  private volatile boolean _invalid;

  public SingletonExtensionImpl(final ExtensionDefinition delegate)
  {
    _delegate = delegate;
    // Every lookup uses one fixed key, so the cache holds at most one instance. The delegate is
    // asked for a new instance only when the cache is empty.
    _singletonCache = CacheBuilder.newBuilder().build(new CacheLoader<String, Object>()
    {
      @Override
      public Object load(String key)
      {
        return _delegate.newInstance();
      }
    });
  }

  /* ***************************************
   * Forward all the normal stuff to the delegate
   * ***************************************/
  @Override
  public ExtensionPoint getExtensionPoint()
  {
    return _delegate.getExtensionPoint();
  }

  @Override
  public String getExtensionPointIdentifier()
  {
    return _delegate.getExtensionPointIdentifier();
  }

  @Override
  public Module getModule()
  {
    return _delegate.getModule();
  }

  @Override
  public String getModuleIdentifier()
  {
    return _delegate.getModuleIdentifier();
  }

  @Override
  public String getUniqueIdentifier()
  {
    return _delegate.getUniqueIdentifier();
  }

  @Override
  public Properties getProperties()
  {
    return _delegate.getProperties();
  }

  /**
   * Return the instance singleton.
   *
   * If the singleton cache fails to get back a valid object, then fail the call. Basically non-recoverable
   *
   * @throws ExtensionInstantiationException if this singleton is somehow invalid
   * @return the instance value
   */
  @Override
  public Object newInstance() throws ExtensionInstantiationException
  {
    // Once invalidated, every later call fails here; a fill that races with invalidation is dropped below.
    if(_invalid)
    {
      String msg = "This extension is invalid. Please ensure that your code is not holding extension references longer than necessary.";
      throw new ExtensionInstantiationException(msg);
    }

    try
    {
      // Concurrent first calls wait on one load, so the delegate's newInstance runs once per fill.
      Object instance = _singletonCache.get(SINGLETON_KEY);
      if(_invalid)
      {
        _singletonCache.invalidateAll();
        return newInstance();
      }
      return instance;
    }
    catch(ExecutionException | UncheckedExecutionException e)
    {
      // rethrow an instantiation failure of the delegate as is; anything else is unexpected
      Throwable cause = e.getCause();
      // Any other cause, including a plain runtime exception from the delegate, becomes an
      // IllegalStateException.
      Throwables.propagateIfInstanceOf(cause, ExtensionInstantiationException.class);
      throw new IllegalStateException("ExtensionInstantiationException not cause of load failure. Exception was " + cause, e);
    }
  }

  @Override
  public boolean isFromPlugin()
  {
    return _delegate.isFromPlugin();
  }

  @Override
  public ExtensionPluginInfo getPluginInfo()
  {
    return _delegate.getPluginInfo();
  }

  @Override
  public ExtensionSourceInfo getSourceInfo()
  {
    return _delegate.getSourceInfo();
  }

  @Override
  public boolean isSingleton()
  {
    return true;
  }

  @Override
  public ExtensionSource getSource()
  {
    return _delegate.getSource();
  }

  @Override
  public ExtensionImplTemplate getTemplate()
  {
    return _delegate.getTemplate();
  }

  /**
   * Invalidate this extension definition. Dispose the singleton instance and fail further calls.
   */
  public void invalidate()
  {
    // Nothing resets this flag, so invalidation is one-way. The flag is set before the cached
    // instance is dropped.
    _invalid = true;
    _singletonCache.invalidateAll();
  }
}

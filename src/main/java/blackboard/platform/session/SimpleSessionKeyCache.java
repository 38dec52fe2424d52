package blackboard.platform.session;

import blackboard.platform.context.ContextManager;
import blackboard.platform.context.ContextManagerFactory;

import com.google.common.base.Optional;

/**
 * Values cached with the session of the current context, under a name of the cache and a key.
 * They are kept as session objects, so they go with the session; without a session nothing is
 * cached.
 */
public class SimpleSessionKeyCache<T>
{
  private final String _name;

  /**
   * @param name the name of the cache, which keeps its keys apart from other caches'
   */
  public SimpleSessionKeyCache(String name)
  {
    _name = name;
  }

  @SuppressWarnings("unchecked")
  public Optional<T> get(String key)
  {
    BbSession session = getSession();
    return (session == null) ? Optional.<T>absent() : Optional.fromNullable((T) session.getGlobalObject(getObjectKey(key)));
  }

  public void put(String key, T value)
  {
    BbSession session = getSession();
    if (session != null)
    {
      session.setGlobalObject(getObjectKey(key), value);
    }
  }

  public void remove(String key)
  {
    BbSession session = getSession();
    if (session != null)
    {
      session.removeGlobalObject(getObjectKey(key));
    }
  }

  private String getObjectKey(String key)
  {
    return _name + "." + key;
  }

  private BbSession getSession()
  {
    ContextManager ctxMgr = ContextManagerFactory.getInstance();
    return ctxMgr.isContextSet() ? ctxMgr.getContext().getSession() : null;
  }
}

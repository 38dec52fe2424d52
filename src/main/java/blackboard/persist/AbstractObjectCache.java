package blackboard.persist;

import blackboard.data.Identifiable;
import blackboard.persist.cache.CacheEhService;

import java.util.ArrayList;
import java.util.List;

/**
 * A cache of objects of one kind in a named cache of the cache service. Each object is held under
 * every key that getKeys gives for it, its Id at least, so that it can be found by any of them;
 * lists of objects are held under keys of their own.
 */
public abstract class AbstractObjectCache<T extends Identifiable>
{
  private static final String ID_KEY_PREFIX = "id:";

  /**
   * The name of the cache that holds the objects.
   */
  protected abstract String getCacheName();

  /**
   * The cache service, with the named cache created on first use.
   */
  protected CacheEh getCache()
  {
    CacheEh cache = CacheEhService.getCache();
    if (!cache.exists(getCacheName()))
    {
      cache.addCache(getCacheName());
    }
    return cache;
  }

  /**
   * The keys the object is held under; subclasses add theirs to these.
   */
  protected List<String> getKeys(T t)
  {
    List<String> keys = new ArrayList<String>();
    if (t != null && t.getId() != null)
    {
      keys.add(ID_KEY_PREFIX + t.getId().toExternalString());
    }
    return keys;
  }

  public T getById(Id id)
  {
    return getByKey(id.toExternalString(), ID_KEY_PREFIX);
  }

  @SuppressWarnings("unchecked")
  protected T getByKey(String key, String prefix)
  {
    return (T) getCache().get(getCacheName(), prefix + key);
  }

  public void put(T t)
  {
    CacheEh cache = getCache();
    for (String key : getKeys(t))
    {
      cache.put(getCacheName(), key, t);
    }
  }

  /**
   * Removes the object under all its keys.
   */
  public void flush(T t)
  {
    CacheEh cache = getCache();
    for (String key : getKeys(t))
    {
      cache.flush(getCacheName(), key);
    }
  }

  public void flushById(Id id)
  {
    flushByKey(id.toExternalString(), ID_KEY_PREFIX);
  }

  /**
   * Removes the object held under the key, under all its keys.
   */
  protected void flushByKey(String key, String prefix)
  {
    T t = getByKey(key, prefix);
    if (t != null)
    {
      flush(t);
    }
    else
    {
      getCache().flush(getCacheName(), prefix + key);
    }
  }

  /**
   * Empties the cache.
   */
  public void flushAll()
  {
    try
    {
      getCache().flushAll(getCacheName());
    }
    catch (Exception e)
    {
      throw new PersistenceRuntimeException(e);
    }
  }

  @SuppressWarnings("unchecked")
  protected List<T> getList(String key)
  {
    return (List<T>) getCache().get(getCacheName(), key);
  }

  protected void putList(String key, List<T> list)
  {
    getCache().put(getCacheName(), key, list);
  }

  protected void flushList(String key)
  {
    getCache().flush(getCacheName(), key);
  }
}

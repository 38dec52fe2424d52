package blackboard.persist.dao.impl;

import blackboard.data.Identifiable;
import blackboard.persist.AbstractObjectCache;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceRuntimeException;

/**
 * A DAO that keeps the objects it loads by Id in a cache: loads look in the cache first, and
 * persisting or deleting an object removes it from the cache.
 */
public class SimpleCachedDAO<T extends Identifiable>
    extends SimpleDAO<T>
{
  protected final AbstractObjectCache<T> _cache;

  public SimpleCachedDAO(Class<T> cls, AbstractObjectCache<T> cache)
  {
    super(cls);
    _cache = cache;
  }

  @Override
  public T loadById(Id id)
    throws PersistenceRuntimeException, KeyNotFoundException
  {
    T t = _cache.getById(id);
    if (t == null)
    {
      t = super.loadById(id);
      _cache.put(t);
    }
    return t;
  }

  @Override
  public void persist(T t)
    throws PersistenceRuntimeException
  {
    _cache.flush(t);
    super.persist(t);
  }

  @Override
  public void deleteById(Id id)
    throws PersistenceRuntimeException
  {
    _cache.flushById(id);
    super.deleteById(id);
  }
}

package blackboard.platform.session.impl;

import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.PkId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Values stored with sessions, by session key and name, held in the memory of this server. It is
 * not persistent: the session manager keeps the database as the store behind it.
 */
public class BbSessionAttributeCache<T>
{
  private final String _name;
  private final ConcurrentHashMap<Long, Map<String, T>> _values = new ConcurrentHashMap<Long, Map<String, T>>();

  /**
   * @param name the name of the cache
   */
  public BbSessionAttributeCache(String name)
  {
    _name = name;
  }

  public String getName()
  {
    return _name;
  }

  /**
   * @return false: the values live in memory only
   */
  public boolean isPersistent()
  {
    return false;
  }

  public T get(long sessionKey, String name)
  {
    Map<String, T> values = _values.get(sessionKey);
    return (values == null) ? null : values.get(name);
  }

  /**
   * @return a copy of all values cached for the session
   */
  public Map<String, T> getAll(long sessionKey)
  {
    Map<String, T> values = _values.get(sessionKey);
    return (values == null) ? new HashMap<String, T>() : new HashMap<String, T>(values);
  }

  public void put(long sessionKey, String name, T value)
  {
    Map<String, T> values = _values.get(sessionKey);
    if (values == null)
    {
      values = new ConcurrentHashMap<String, T>();
      Map<String, T> existing = _values.putIfAbsent(sessionKey, values);
      if (existing != null)
      {
        values = existing;
      }
    }
    values.put(name, value);
  }

  public void flush(long sessionKey, String name)
  {
    Map<String, T> values = _values.get(sessionKey);
    if (values != null)
    {
      values.remove(name);
    }
  }

  public void flushAll(long sessionKey)
  {
    _values.remove(sessionKey);
  }

  /**
   * @return the ids of the sessions that hold the value under the name
   */
  public List<Id> getSessionIdsByAttribute(String name, T value)
  {
    List<Id> ids = new ArrayList<Id>();
    for (Map.Entry<Long, Map<String, T>> entry : _values.entrySet())
    {
      T held = entry.getValue().get(name);
      if (held != null && held.equals(value))
      {
        try
        {
          ids.add(PkId.generateId(BbSessionImpl.DATA_TYPE, entry.getKey().longValue()));
        }
        catch (PersistenceException e)
        {
          throw new PersistenceRuntimeException(e);
        }
      }
    }
    return ids;
  }
}

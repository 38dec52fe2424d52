/*
 * Pairs a cache key with a value; getValue hands back a clone of a BbObject value and a BbList
 * wrapping a List value, while isValid always answers true.
 */
package blackboard.persist;

import blackboard.base.BbList;
import blackboard.data.BbObject;

import java.util.List;

public class CacheEntry {
    Object _key;
    Object _value;

    public CacheEntry(Object key, Object value)
    {
        _key = key;
        _value = value;
    }

    public boolean isValid()
    {
        return true;
    }

  public Object getValue()
  {
    Object obj = _value;
    if (obj instanceof BbObject) {
      BbObject bbObj = (BbObject)obj;
      obj = bbObj.clone();
    }
    if(obj instanceof List)
    {
      obj = new BbList<Object>((List)obj);
    }
    return obj;
  }

    public Object getKey()
    {
        return _key;
    }
}

/*
 * Builds a cache key from a loader name, a method name and an ordered list of parameters added one
 * by one with addParameter. getHashKey turns the key into the string loaderName:hashCode, which
 * the cache wrapper in this package uses as its element key, so the loader name is always the
 * key's prefix and a search by loader name can find it.
 */
package blackboard.persist;

import java.util.ArrayList;
import java.util.List;

/**
 * Key for EhCache wrapper cache, built from the loader name, the method name
 * and the method parameters. The hash key has the form loaderName:hashCode.
 */
public class CacheKey
{
    String _loaderName;
    String _methodName;
    List<Object> _parameters;

    public CacheKey(String loaderName,
                    String methodName)
    {
        _loaderName = loaderName;
        _methodName = methodName;
        _parameters = new ArrayList<Object>();
    }


    public void addParameter(Object obj)
    {
        _parameters.add(obj);
    }

    public String getLoaderName()
    {
        return _loaderName;
    }

    public String getMethodName()
    {
        return _methodName;
    }


    public int hashCode()
    {
        // Sums the hash codes of both names and each non-null parameter, so parameter order does
        // not change the result: Integer parameters 1 and 2 add 3 in either order. The int sum may
        // wrap past its maximum.
        int val = 0;
        if (_loaderName != null)
        {
            val += _loaderName.hashCode();
        }
        if (_methodName != null)
        {
            val += _methodName.hashCode();
        }
        // Sum the parameter hash codes, skipping null parameters
        for (int i = 0; i < _parameters.size(); i++)
        {
            Object obj = _parameters.get(i);
            if (obj != null)
            {
                val += obj.hashCode();
            }
        }

        return val;
    }

    public String getHashKey()
    {
        // A null loader name gives the text null before the colon.
        return _loaderName + ":" + hashCode();
    }

    public boolean equals(Object obj)
    {
        if (obj instanceof CacheKey)
        {
            CacheKey ck = (CacheKey)obj;

            // Returns false whenever this key's loader name or method name is null, even against a
            // key with the same null names.
            if (_loaderName != null && _loaderName.equals(ck._loaderName))
            {
                if (_methodName != null && _methodName.equals(ck._methodName))
                {
                    if (_parameters.size() == ck._parameters.size())
                    {
                        for (int i = 0; i < _parameters.size(); i++)
                        {
                            Object obj1 = _parameters.get(i);
                            Object obj2 = ck._parameters.get(i);
                            // A position where either parameter is null counts as a match, so a
                            // key with parameter null equals one with parameter "a" when the names
                            // match.
                            if (obj1 != null && obj2 != null &&
                                !obj1.equals(obj2))
                            {
                                return false;
                            }
                        }
                        return true;
                    }
                    else
                    {
                        return false;
                    }
                }
                else
                {
                    return false;
                }
            }
            else
            {
                return false;
            }
        }
        else
        {
            return false;
        }
    }

}

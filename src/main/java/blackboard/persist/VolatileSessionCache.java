package blackboard.persist;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections.map.ReferenceMap;

/** The VolatileSessionCache is a way for Session objects to be retrieved by some other
 * key other than their Id.  This class should be able to be used without knowledge
 * of the actual volatility of the user session.
 * Examples of this might be a download session.
 *
 */
public class VolatileSessionCache {

	private static VolatileSessionCache _volatileCache = null;
	// hard keys, soft values
	protected Map<String, Object> _wMap = new ReferenceMap(ReferenceMap.HARD, ReferenceMap.SOFT);
	private static String ID_KEY_PREFIX = "volatile:key:";

	/**
	 * Constructor
	 */
	private VolatileSessionCache() {

	}
	
	/**
	 * get the VolatileSessionCache instance.
	 * 
	 * @return the single VolatileSessionCache instance
	 */
	public synchronized static VolatileSessionCache getInstance() {
		if (_volatileCache == null) {
			_volatileCache = new VolatileSessionCache();
		}

		return _volatileCache;
	}

	/** Retrieve an object from the volatile cache, if it is still in there.
	 * @param key
	 * @return the cached object, or null if it is not in the cache
	 */
	public Object getObjectByKey(String key){
		// The read is synchronized on the map, like the writes below.
		synchronized(_wMap){
			return _wMap.get(ID_KEY_PREFIX+key);
		}
	}

	/** Add an object to the Volatile Cache.
	 * @param obj
	 * @param key
	 */
	public  void putObjectInCache(Object obj,String key){
		// Every key gets the same prefix, so all keys share one namespace.
		synchronized(_wMap){
			_wMap.put(ID_KEY_PREFIX + key,obj);
		}
	}

	/** This method will flush everything from the cache.
	 */
	public void flushAll(){
		synchronized(_wMap){
			_wMap.clear();
		}
	}
	/** This method will flush the object from the cache.
	 * @param key
	 */
	public void flushByKey(String key){
		// Matches by substring: key "12" also removes "volatile:key:123". An empty key removes
		// everything.
		synchronized(_wMap){
		Set<String> keySet = _wMap.keySet();
		// Matches are collected first and removed later, so the key set is never changed while
		// being iterated.
		Set<String> mySet = new HashSet<String>();
		Iterator<String> it = keySet.iterator();
		//all the keys that match the key passed in must be flushed.
		while(it.hasNext()){
			String keyObj = it.next();
			if(keyObj.indexOf(key) > -1){
				mySet.add(keyObj);
			}
		}

		//now remove them all
		Iterator<String> it2 = mySet.iterator();
		while(it2.hasNext()){
			String keyObj = it2.next();
			synchronized(_wMap){
				_wMap.remove(keyObj);
			}

		}
		}

	}

	/**
	 * This will return the value in the request by the param name.
	 * Adding it here so that the code is consistent everywhere.
	 * @param request
	 * @param param
	 */
	public static String getKey(HttpServletRequest request ,String param){
		return request.getParameter(param);
	}

}

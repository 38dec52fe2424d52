/*
 * Keeps modules keyed by namespace and, for each extension point unique id, a map of extensions
 * keyed by their unique ids. addModule copies every extension of a module into its point's map,
 * which getExtensions exposes. The module map, the outer map and each per-point map are guarded by
 * separate locks.
 */
package blackboard.platform.extension.impl;

import blackboard.platform.extension.Extension;
import blackboard.platform.extension.Module;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Implementation of the ExtensionManager interface, using in memory objects
 * for storage/retrieval.
 */
public class ExtensionManagerImpl extends AbstractExtensionManager {
	
	private final Map<String, Module> _modules;
	private final Map<String, Map<String, Extension>> _extensionCache;
	
	public ExtensionManagerImpl()
	{
		_modules = new HashMap<String, Module>();
		_extensionCache = new HashMap<String, Map<String, Extension>>();
	}

	public Module getModule(String namespace)
	{
		synchronized (_modules)
		{
			return _modules.get(namespace);
		}
	}

	public Collection<Extension> getExtensions(String extensionPoint)
	{
		// The view is live, so later additions or removals show through, and an unknown point
		// yields an empty collection.
		return Collections.unmodifiableCollection(getExtensionCache(extensionPoint).values());
	}
	
	/**
	 * Creates and stores an empty map on first request, so a lookup or removal for a point with no
	 * extensions leaves an entry behind.
	 */
	private synchronized Map<String, Extension> getExtensionCache(String extensionPoint)
	{
		Map<String, Extension> cache = _extensionCache.get(extensionPoint);
		
		if (cache == null)
		{
			cache = new ConcurrentHashMap<String, Extension>();
			_extensionCache.put(extensionPoint, cache);
		}
		
		return cache;
	}
	
	public void addModule(ModuleDefinition m)
	{
		synchronized (_modules)
		{
			// Extensions are read from the module only here, so ones put into its map later are
			// not cached; replacing a namespace's module leaves its earlier extensions cached.
			_modules.put(m.getNamespace(), m);
		}
		
		//build cache list
		for (ExtensionDefinition ex : m.getExtensions().values())
		{
			addExtension(ex);
		}
	}
	
	private void addExtension(ExtensionDefinition ex)
	{
	    Map<String, Extension> extCache = getExtensionCache(ex.getExtensionPointIdentifier());
	    synchronized (extCache)
	    {
	    	// The check and put run under the map's lock, so the first definition for a unique id
	    	// is kept and later duplicates are ignored.
	    	if(extCache.containsKey(ex.getUniqueIdentifier()))
	    	{
	    		return;
	    	}
	    	extCache.put(ex.getUniqueIdentifier(), ex);
	    }
	}
	
	/**
	 * Remove an extension from the extension cache.
	 * 
	 * @param ex The extension to remove. This can be null, in which case no action is taken.
	 */
	public void removeExtension(ExtensionDefinition ex)
	{
	    if (null == ex)
	    {
            return;
        }
	    
        Map<String, Extension> extCache = getExtensionCache(ex.getExtensionPointIdentifier());
        synchronized (extCache)
        {
            extCache.remove(ex.getUniqueIdentifier());
        }
	}
}

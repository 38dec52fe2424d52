/*
 * Builds an EhCache Configuration for one named cache from config/cache-settings.properties under
 * the Blackboard directory. Each of six settings is looked up under the cache's own key, then
 * under the matching bbconfig.cache.default key, then given a built-in value. The constructor
 * loads at once and keeps the result, so getCacheProperties is ready after construction;
 * loadProperties can be called again to reread the file. Disk storage is switched off in every
 * configuration built.
 */
package blackboard.persist;

import blackboard.base.InitializationException;
import blackboard.platform.config.ConfigurationService;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.log.Log;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.FileUtil;

import java.io.File;
import java.util.Properties;

import net.sf.ehcache.config.CacheConfiguration;
import net.sf.ehcache.config.Configuration;
import net.sf.ehcache.store.MemoryStoreEvictionPolicy;

/** 
 * Loads the cache configuration for a named cache from config/cache-settings.properties,
 * falling back to the default settings and then to built-in values.
 */
public class CacheProperties 
{
  
  public CacheProperties(String name)
  {
    cacheName = name;
    // The result is also stored through setCacheProperties, so getCacheProperties returns null
    // here only when the file could not be read.
    loadProperties();
  }
  
  /**
   * Field initializers run before the constructor body, so this empty default never overwrites the
   * name the constructor sets.
   */
  private String cacheName = "";
  
  /**
   * The configuration loaded for the cache.
   */
  private Configuration cacheProperties = null;
  
  /**
   * Method for getting the property object for the cache.
   */
  public Configuration getCacheProperties()
  {
    return cacheProperties;
  }
  
  /**
   * Method for setting the value of the the properties for the cache.
   */
  public void setCacheProperties(Configuration props)
  {
    cacheProperties = props;
  }
  
  /**
   * Method for getting this object's name.
   */
  public String getCacheName()
  {
    return cacheName;
  }
  
  /**
   * Method for setting this object's name.
   */
  public void setCacheName(String cName)
  {
    cacheName = cName;
  }
  
  /** 
   * Loads all the cache properties and returns a Configuration object,
   * or null if the settings file cannot be read.
   */
  public Configuration loadProperties()
  { 
    ConfigurationService cs = ConfigurationServiceFactory.getInstance();
    
    File cacheSettings = new File(cs.getBlackboardDir(),"config/cache-settings.properties");
    Properties props = null;
    try
    {
      props = FileUtil.loadPropertiesFromFile(cacheSettings);
    }
    catch (InitializationException e)
    {
      Log log = LogServiceFactory.getInstance().getDefaultLog();
      log.logError("Unable to read cache settings from " + cacheSettings);
      // Leaves the stored configuration as it was, which is still null when this happens during
      // construction.
      return null;
    }

    String defaultMemElementsProperty = "bbconfig.cache.default.elements";
    String defaultTimeToLiveProperty = "bbconfig.cache.default.timetolive";
    String defaultTimeToIdleProperty = "bbconfig.cache.default.timetoidle";
    String defaultEvictionPolicyProperty = "bbconfig.cache.default.evictionpolicy";
    String defaultEvictionIntervalProperty = "bbconfig.cache.default.expiryinterval";
    String defaultEternalCacheProperty = "bbconfig.cache.default.eternal";
    
    Configuration config = new Configuration();
    CacheConfiguration cc = new CacheConfiguration();
    
    // Lookup order example: for coreCache with only bbconfig.cache.default.elements=500 in the
    // file, the limit is 500; with neither key present it is 2000. A value that is not an integer
    // makes Integer.parseInt throw, and nothing here catches it.
    Object memElementsObj =  props.get("bbconfig.cache." + cacheName + ".elements");
    if(memElementsObj != null)
    {
      cc.setMaxElementsInMemory(Integer.parseInt((String)memElementsObj));
    }
    else
    {
      memElementsObj = (props.get(defaultMemElementsProperty));
      if(memElementsObj != null)
      {
        cc.setMaxElementsInMemory(Integer.parseInt((String)memElementsObj));
      }
      else
      {
        cc.setMaxElementsInMemory(2000);
      }
    }
    
    Object timeToLiveObj = (props.get("bbconfig.cache." + cacheName + ".timetolive"));
    if(timeToLiveObj != null)
    {
      cc.setTimeToLiveSeconds(Integer.parseInt((String)timeToLiveObj));
    }
    else
    {
      timeToLiveObj = (props.get(defaultTimeToLiveProperty));
      if(timeToLiveObj != null)
      {
        cc.setTimeToLiveSeconds(Integer.parseInt((String)timeToLiveObj));
      }
      else
      {
        // Built-in time to live: 172800 seconds, which is 48 hours.
        cc.setTimeToLiveSeconds(172800);
      }
    }
    
    Object timeToIdleObj = (props.get("bbconfig.cache." + cacheName + ".timetoidle"));
    if(timeToIdleObj != null)
    {
      cc.setTimeToIdleSeconds(Integer.parseInt((String)timeToIdleObj));
    }
    else
    {
    	timeToIdleObj = (props.get(defaultTimeToIdleProperty));
    	if(timeToIdleObj != null)
      {
    	  cc.setTimeToIdleSeconds(Integer.parseInt((String)timeToIdleObj));
      }
    	else
      {
    		// Built-in time to idle: 150000 seconds, about 41.7 hours.
    		cc.setTimeToIdleSeconds(150000);
    	}
    }
    
    Object memStoreEvictionPolicyObj = (props.get("bbconfig.cache." + cacheName + ".evictionpolicy"));
    String memStoreString = "";
    if(memStoreEvictionPolicyObj != null)
    {
      memStoreString = (String)memStoreEvictionPolicyObj;
      // A policy name that getEvictionPolicyFromString does not recognize is passed on as null.
      cc.setMemoryStoreEvictionPolicyFromObject(getEvictionPolicyFromString(memStoreString));
    }
    else
    {
      memStoreEvictionPolicyObj = (props.get(defaultEvictionPolicyProperty));
      if(memStoreEvictionPolicyObj != null)
      {
        memStoreString = (String)memStoreEvictionPolicyObj;
        cc.setMemoryStoreEvictionPolicyFromObject(getEvictionPolicyFromString(memStoreString));
      }
      else
      {
        cc.setMemoryStoreEvictionPolicyFromObject(MemoryStoreEvictionPolicy.LRU);
      }
    }
    
    Object evictionIntervalObj = (props.get("bbconfig.cache." + cacheName + ".expiryinterval"));
    if(evictionIntervalObj != null)
    {
      cc.setDiskExpiryThreadIntervalSeconds(Integer.parseInt((String)evictionIntervalObj));
    }
    else
    {
      evictionIntervalObj = (props.get(defaultEvictionIntervalProperty));
      if(evictionIntervalObj != null)
      {
        cc.setDiskExpiryThreadIntervalSeconds(Integer.parseInt((String)evictionIntervalObj));
      }
      else
      {
        // Built-in interval of 120 seconds.
        cc.setDiskExpiryThreadIntervalSeconds(120);
      }
    }
    
    Object eternalObj = (props.get("bbconfig.cache." + cacheName + ".eternal"));
    if(eternalObj != null)
    {
      // Boolean.parseBoolean gives true only for the text true in any case; any other value gives
      // false.
      cc.setEternal(Boolean.parseBoolean((String)eternalObj));
    }
    else
    {
      eternalObj = (props.get(defaultEternalCacheProperty));
      if(eternalObj != null)
      {
        cc.setEternal(Boolean.parseBoolean((String)eternalObj));
      }
      else
      {
        cc.setEternal(false);
      }
    }
    
    // Set after every lookup, so cached values stay in memory whatever the file says.
    cc.setDiskPersistent(false);
    cc.setOverflowToDisk(false); 
    cc.setMaxElementsOnDisk(0);
    
    
    // Stored as the default cache configuration, which is where CacheEh.addCache reads the
    // settings to build the named cache.
    config.setDefaultCacheConfiguration(cc);
    setCacheProperties(config);
    return config;
  }

  private MemoryStoreEvictionPolicy getEvictionPolicyFromString(String policy)
  {
      // Matching ignores case, so Lfu selects LFU, but the text is not trimmed, so " lru" with a
      // leading space gives null.
      if(policy.equalsIgnoreCase("lru"))
      {
        return MemoryStoreEvictionPolicy.LRU;
      }
      else if(policy.equalsIgnoreCase("fifo"))
      {
        return MemoryStoreEvictionPolicy.FIFO;
      }
      else if(policy.equalsIgnoreCase("lfu"))
      {
        return MemoryStoreEvictionPolicy.LFU;
      }
      
      return null;
  }

}

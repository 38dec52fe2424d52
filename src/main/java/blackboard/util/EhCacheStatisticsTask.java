package blackboard.util;

import blackboard.platform.log.Log;
import blackboard.platform.log.LogServiceFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Element;
import net.sf.ehcache.Statistics;

/**
 * make statistics for EhCache to monitor the performance of EhCache usage
 */
public class EhCacheStatisticsTask extends TimerTask
{    
    private static Log _log = null;
    private static boolean _statisticFlag = false;
    
    static {
        // Statistics are enabled only when a log named "cache-statistics" is configured; run()
        // does nothing otherwise.
        _log = LogServiceFactory.getInstance().getConfiguredLog("cache-statistics");
        
        if( _log == null ) {
            _statisticFlag = false;
        }else {
            _statisticFlag = true;
        }
    }
    
    CacheManager _cacheManager=null;
    
    /**
     * Static and never reset, so isExist reports true once any instance has been built in this
     * class loader.
     */
    private static boolean flag = false;

    /**
     * check  EhCacheStatistics Task is exist 
     * @return true exist,false not exist
     */
    public static boolean isExist(){
        if(flag==false) return false;
        else return true;
    }
    
    /**
     * constructor
     * @param cacheManager
     */
    public EhCacheStatisticsTask(CacheManager cacheManager) {
        _cacheManager     = cacheManager;
        flag = true;
    }
    
    /**
     * implement of TimerTask
     */
    public void run()
    {
    	
        if(!_statisticFlag )
        	return;
        
        // Parameters
        Cache cache;
        Statistics statistics = null;
        long   sizeInBytesAll  = 0;
        long   objectSize  = 0;
        long   hits        = 0;
        long   misses      = 0;  
        
        //total of all cache variable
        long   totalObjectSize=0;
        long   totalMemorySizeAll = 0;
        
        // The map is passed to every cache's size calculation, so one run shares it across caches.
        Map<String, Boolean> sizes = new HashMap<String, Boolean>(5120000);
        
        String[] cacheNames = _cacheManager.getCacheNames();
        int      cacheSize = cacheNames.length;
         
        if( cacheSize == 0 ) {
            _log.logInfo("******** No current Caches *********");            
            return;
        }

        // get current time
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        Calendar cal1 = Calendar.getInstance();
        String startTime=sdf.format(cal1.getTime());
        
        // Start, per-cache and end lines are all logged at info level to the statistics log.
        _log.logInfo("******** Started["+ startTime+"] CacheCount["+cacheSize+"] *********");
        
        for( int i=0; i < cacheSize; i++ )
        {
            cache = _cacheManager.getCache(cacheNames[i]);       
            
            statistics       = cache.getStatistics();
            // The byte size is measured by walking the cached values; the object count still comes
            // from Ehcache statistics.
            sizeInBytesAll   = getAllMemorySizeInBytes(cache,sizes);  // the objectSize from Ehcache API does not represent the real value
            objectSize   = statistics.getObjectCount();
            hits         = statistics.getCacheHits();
            misses       = statistics.getCacheMisses();
            
            // compute object total number.
            totalObjectSize += objectSize;
            //compute total cache size
            totalMemorySizeAll += sizeInBytesAll;
           
            
            //print current cache object size and cache details
            _log.logInfo("Ehcache " + cache.getName() + "'s config: " + "[MaxElements]:" + cache.getCacheConfiguration().getMaxElementsInMemory() 
            		+" [TimeToIdle]:" +cache.getCacheConfiguration().getTimeToIdleSeconds()
            		+" [TimeToLive]:" +cache.getCacheConfiguration().getTimeToLiveSeconds()
            		+" [Eternal]:" +cache.getCacheConfiguration().isEternal());
            
            _log.logInfo("Ehcache " + cache.getName() + "'s statistics:"
                    + "[MemorySizeInBytes]=" + sizeInBytesAll
                    + " [objectCount]=" + objectSize
                    + " [hits]=" + hits + " [misses]=" + misses);
            
            cache = null;
        }

        sizes = null;
        
        // print cache object size and object count
        // get ending time
        Calendar cal2 = Calendar.getInstance();
        String endTime=sdf.format(cal2.getTime());
        
        //cal2.getTimeInMillis()- cal1.getTimeInMillis() , get execution time for statistics EhCache task 
        double duration = (cal2.getTimeInMillis()-cal1.getTimeInMillis())/1000.0;
         _log.logInfo("******** Ended at ["+ endTime+ 
        		 "], [StartTime["+ startTime+"],CacheCount["+cacheSize+"],TotalOBjectCount["+totalObjectSize+"]," +
        		 "TotalMemorySize["+totalMemorySizeAll+"], Duration["+duration+"s] *********"); 
 
         //do gc after executing statistics task
        System.gc();
    }
    
    
    /**
     * Get all cache objects memory size
     * 
     * 
     * @param cache
     * @param sizes
     * @return total memory size of the cached values in bytes
     */
    public long getAllMemorySizeInBytes(Cache cache, Map<String, Boolean> sizes)
    {
        // Keys come from the expiry-checking listing, but a value can still expire before the get
        // below returns it.
        List<?> keys = cache.getKeysWithExpiryCheck();
                
        long sizeInBytes = 0;
      
        List<Object> elements = new ArrayList<Object>(keys.size());
          if(keys.size() == 0) 
              return 0;
          
        for(Object key : keys) 
        {
              Element e = cache.getQuiet(key);
              // Skips an element that expired or was removed after its key was listed.
              if (e != null)
                  elements.add(e.getObjectValue());
        }
        // The values are sized as one list, so objects they share can be counted once through the
        // shared map.
        sizeInBytes = ObjectMemory.sizeof(elements, sizes);
        return sizeInBytes;
    }

}

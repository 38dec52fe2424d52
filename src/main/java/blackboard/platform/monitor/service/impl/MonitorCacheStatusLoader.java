/*
 * Reads cache monitoring rows from the mon_cache table through connections borrowed from
 * MonitorConnectionUtil. loadCacheNames lists the distinct cache names. loadByCacheName returns
 * the rows for one name within a time window as CacheStatData objects, oldest first. Both methods
 * close the statement and release the connection in finally. On any exception they print the stack
 * trace and return the rows gathered so far, possibly none. A single shared instance is created on
 * the first getInstance call.
 */
package blackboard.platform.monitor.service.impl;

import blackboard.db.DbUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MonitorCacheStatusLoader implements MonitorLoader {
  /**
   * Filled by the first getInstance call and returned unchanged on every later call.
   */
  private static MonitorCacheStatusLoader _loader = null;
  
  public static MonitorCacheStatusLoader getInstance()
  {
    if(_loader == null)
      _loader = new MonitorCacheStatusLoader();
      
    return _loader;
  }
  
  private static final String SELECT_CACHENAMES = 
    "SELECT DISTINCT cache_name FROM mon_cache";
  
  /**
   * Both time bounds are inclusive, and rows come back in ascending ts order.
   */
  private static final String SELECT_BY_CACHENAME = 
    "SELECT * FROM mon_cache WHERE cache_name = ? and ts >= ? and ts <= ? ORDER BY ts ASC";

  
  public List<String> loadCacheNames()
  {
    Connection conn = null;
    PreparedStatement stmt = null;
    
    // Created before the try so the caller always gets a list, which is empty if the connection or
    // the query fails.
    List<String> dataList = new ArrayList<String>();
    
    try {
      conn = MonitorConnectionUtil.getConnection();
      stmt = conn.prepareStatement(SELECT_CACHENAMES);
      ResultSet rs = stmt.executeQuery();
      
      while(rs.next()) {
        dataList.add(rs.getString("cache_name"));
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      DbUtil.close(stmt);
      // Runs even after an exception, handing back the connection obtained above.
      MonitorConnectionUtil.releaseConnection(conn);  
    }
    
    return dataList;
  }
  
  public List<CacheStatData> loadByCacheName(String name, Date start,
                                             Date end)
  {
    Connection conn = null;
    PreparedStatement stmt = null;
    
    List<CacheStatData> dataList = new ArrayList<CacheStatData>();
    
    try {
      conn = MonitorConnectionUtil.getConnection();
      stmt = conn.prepareStatement(SELECT_BY_CACHENAME);
      stmt.setString(1, name);
      // A null start or end throws inside the try, so the call prints the error and returns an
      // empty list.
      stmt.setTimestamp(2, new Timestamp(start.getTime()));
      stmt.setTimestamp(3, new Timestamp(end.getTime()));
      ResultSet rs = stmt.executeQuery();
      
      while(rs.next()) {
        // One object per row. elem_in_mem maps to numElements, event_count to numEvents, hit_count
        // to numHit and miss_count to numMiss. JDBC getInt reads SQL NULL as 0.
        CacheStatData csd = new CacheStatData();
        csd.setTimestamp(rs.getTimestamp("ts"));
        csd.setCacheName(rs.getString("cache_name"));
        csd.setDiskHit(rs.getInt("disk_hit"));
        csd.setNumElements(rs.getInt("elem_in_mem"));
        csd.setNumEvents(rs.getInt("event_count"));
        csd.setNumHit(rs.getInt("hit_count"));
        csd.setNumMiss(rs.getInt("miss_count"));
        dataList.add(csd);
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      DbUtil.close(stmt);
      MonitorConnectionUtil.releaseConnection(conn);  
    }
    
    return dataList;
  }
  
  /**
   * Plain holder for one mon_cache row; the loader fills it through its setters, and it validates
   * nothing.
   */
  public static class CacheStatData
  {
    private Timestamp _ts;
    private String _cacheName;
    private int _diskHit;
    private int _numElements;
    private int _numEvents;
    private int _numHit;
    private int _numMiss;
    
    public CacheStatData()
    {
    }
    
    public String getCacheName()
    {
      return _cacheName;
    }
    public void setCacheName(String name)
    {
      _cacheName = name;
    }
    public int getDiskHit()
    {
      return _diskHit;
    }
    public void setDiskHit(int hit)
    {
      _diskHit = hit;
    }
    public int getNumElements()
    {
      return _numElements;
    }
    public void setNumElements(int elements)
    {
      _numElements = elements;
    }
    public int getNumEvents()
    {
      return _numEvents;
    }
    public void setNumEvents(int events)
    {
      _numEvents = events;
    }
    public int getNumHit()
    {
      return _numHit;
    }
    public void setNumHit(int hit)
    {
      _numHit = hit;
    }
    public int getNumMiss()
    {
      return _numMiss;
    }
    public void setNumMiss(int miss)
    {
      _numMiss = miss;
    }
    public void setTimestamp(Timestamp ts)
    {
      _ts = ts;
    }
    public Timestamp getTimestamp()
    {
      return _ts;
    }
  }
}

package blackboard.platform.log.event;

import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.util.JMXUtil;
import blackboard.util.NamedThreadFactory;
import blackboard.util.StringUtil;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Sets;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * AccessLogEventListener Class captures the AccessLogEvents and counts the 
 * requests and their total server response time. The listener also updates the 
 * Map where the count and time beans are maintained 
 * for JMX (Java Management Extensions) invocation.
 * 
 * 1. Request count and response time are kept per minute, 
 *    maintaining only the last 10 minutes of data.
 * 2. From the per-minute data the average response 
 *    time is calculated and returned via JMX. 
 * 
 * Optional property bbconfig.cloud.metric.request.exclude.resources contains 
 * resources that have to be excluded.
 * 
 * 
 */
public class AccessLogEventListener implements LogEventListener
{
  public static final String EXTENSION_ID = "blackboard.platform.accessLogEventListener";
  /**
   * Running count and summed response millis for the current minute. The scheduled task copies
   * them into a bucket and subtracts the copied amounts from both.
   */
  private AtomicInteger _counter  = new AtomicInteger(0);
  private AtomicLong _timer = new AtomicLong(0);
  // BucketNo holds the data per minute. Data divided into 10 buckets so that records 10 minutes of data.
  private int _bucketNo = 0;
  private ScheduledExecutorService _scheduledThreadPool;
  private Map<Integer, RequestResponseBean> _requestBeanMap;
  private Set<String> _filterResources;
  
  /**
   * Constructor for AccessLogEventListener.
   * Registering JMX bean for the class
   * reading the property and setting the values for resources to be excluded.
   * Initializing Count and Time Map
   * Starting 1- minute Timer to store the count and time per minute in the Count and Time Map 
   */
  public AccessLogEventListener() {
    JMXUtil.registerLearnJmxBean("RequestResponseTime", new RequestResponseTime(),
        RequestResponseTimeMBean.class);
    // The property is optional; when unset the filter set stays empty and nothing is skipped.
    // Entries must include the dot, e.g. ".pdf,.zip", and are split on commas without trimming.
    Optional<String> excludeResource = Optional.ofNullable(ConfigurationServiceFactory.getInstance()
        .getBbProperty("bbconfig.cloud.metric.request.exclude.resources"));
    Optional<String[]> excludeResources = excludeResource.map(res -> res.split(","));
    _filterResources = Sets.newHashSet(excludeResources.orElse(new String[0]));
    setRequestBeanMap(new ConcurrentHashMap<>());
    
   // Start thread for getting data for every minute
    RequestBeanMapUpdate requestBeanMapUpdate = new RequestBeanMapUpdate();
    // A single daemon thread, so the timer never keeps the JVM alive. The first run fires at once
    // (delay 0), so bucket 0 gets whatever was counted since construction.
    _scheduledThreadPool = Executors.newScheduledThreadPool(1, new NamedDaemonThreadFactory("AccessLogJMX"));
    _scheduledThreadPool.scheduleAtFixedRate(requestBeanMapUpdate, 0, 60, TimeUnit.SECONDS);
  }
  
  /**
   * Captures Access Log events from the pipeline and updates the counter and timer of the requests.
   */

  @Override
  public boolean onLogEvent(LogEvent event)
  {
    // Always returns false, whether or not the event is counted.
    if (!(event instanceof AccessLogEvent)) 
      return false;
    AccessLogEvent accessLogEvent = (AccessLogEvent) event;
    if (isDownloadRequest(accessLogEvent)) {
      return false;
    }
    _counter.incrementAndGet();
    _timer.addAndGet(accessLogEvent.getResponseMillis());
    return false;
  }

  @VisibleForTesting
  void setRequestBeanMap(Map<Integer, RequestResponseBean> requestBeanMap) {
    _requestBeanMap = requestBeanMap;
  }
  
  @VisibleForTesting
  synchronized void setBucketNo(int bucketNo) {
    _bucketNo = bucketNo;
  }

  @VisibleForTesting
  int getCounter() {
    return _counter.get();
  }

  /**
   * Skips all the requests for file extensions, which actually downloads the content
   * instead of rendering the page.
   * @param accessLogEvent AccessLogEvent
   * @return boolean True if Request is for files in the list.
   */
  
  @VisibleForTesting
  boolean isDownloadRequest(AccessLogEvent accessLogEvent)
  {
    String path = accessLogEvent.getPath();
    // The extension is everything from the last dot, and matching is case-sensitive: "/x/file.PDF"
    // gives ".PDF", and "/a.b/c" gives ".b/c".
    if(!StringUtil.isEmpty(path) && path.lastIndexOf(".") != -1) {
      String extension = path.substring(path.lastIndexOf("."));
      if(_filterResources.contains(extension)) return true;
      return false;
    }
    return false;
  }
  
  /**
   * Maintains a list of 10 minute data for calculating average response time of the server.
   * Runs for every minute and updates the Requests Response Bean map with count and response time.
   */
  class RequestBeanMapUpdate implements Runnable {

    @Override
    public void run() {
      // Stores this minute's totals in the current bucket, then advances. After 10 runs bucket 0
      // is overwritten, so the map never holds more than 10 entries.
      RequestResponseBean bean = new RequestResponseBean();
      int count = _counter.get();
      long time = _timer.get();
      bean.setCountAndTime(count, time);
      _requestBeanMap.put(_bucketNo, bean);
      _counter.addAndGet(-count);
      _timer.addAndGet(-time);
      setBucketNo((_bucketNo + 1) % 10);
    }
  }
  
  /**
   * RequestResponseTime class implements RequestResponseTimeMBean.
   * Calculates and returns the average response time of all the requests.
   *
   */
  class RequestResponseTime implements RequestResponseTimeMBean {

    /**
     * Calculates and returns the average response time for all the requests for last 10 minutes data.
     */
    @Override
    public long getAverageResponseTime()
    {
      // Example: buckets (100 requests, 5000 ms) and (300, 7000 ms) give 12000 / 400 = 30 ms.
      // Integer division truncates, and with no requests at all the result is 0.
      int count = 0;
      long time = 0;
      for (RequestResponseBean value : _requestBeanMap.values())
      {
        if (value.getRequestCount() == 0)
          continue;
        count += value.getRequestCount();
        time += value.getResponseTime();
      }
      return (count == 0) ? 0 : time/count;
    }
  }
  
  /**
   * Class to maintain Request Count and Time
   *
   */
  @VisibleForTesting
  class RequestResponseBean {
    
    private int _requestCount;
    private long _responseTime;
    
    int getRequestCount() {
      return _requestCount;
    }

    long getResponseTime() {
      return _responseTime;
    }

    public void setCountAndTime(int requestCount, long responseTime) {
      _requestCount = requestCount;
      _responseTime = responseTime;
    }
  }
  
  /**
   * Makes pool threads daemons so the per-minute timer never blocks JVM shutdown.
   */
  class NamedDaemonThreadFactory extends NamedThreadFactory{

    public NamedDaemonThreadFactory(String poolName)
    {
      super(poolName);
    }
    
    /*
     * Overriding Factory method to set AccessLogJmx as Daemon Thread.
     */
    @Override
    public Thread newThread(Runnable r)
    {
      Thread thread = super.newThread(r);
      thread.setDaemon(true);
      return thread;
    }
  }
}

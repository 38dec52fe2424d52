package blackboard.platform.monitor.log.impl;

import blackboard.platform.monitor.cache.CacheMonitor;
import blackboard.platform.monitor.cache.CacheMonitorService;
import blackboard.platform.monitor.cache.CacheMonitorServiceFactory;
import blackboard.platform.monitor.db.ConnectionMonitor;
import blackboard.platform.monitor.db.ConnectionMonitorService;
import blackboard.platform.monitor.db.ConnectionMonitorServiceFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.servlet.ServletException;

import org.apache.catalina.connector.Request;
import org.apache.catalina.connector.Response;
import org.apache.catalina.mbeans.MBeanUtils;
import org.apache.catalina.valves.AccessLogValve;

/**
 * Access log valve that logs additional performance metrics to the access log.
 *
 * These metrics are 1) cacheStats, 2) threadPoolStats and 3) db connection status.
 *
 * This class queries the monitoring services to get performance metrics and logs them.
 */
public class PerfMonitoringAccessLogValve extends CopiedAccessLogValve
{

  private static final String REQUEST_ATTR_SIMPLE_FORMAT = "simpleFormat";
  private static final String MBEAN_ATTR_NAME = "name";
  private static final String MBEAN_ATTR_TYPE = "type";
  private static final String MBEAN_THREADPOOL = "ThreadPool";
  private static final String MBEAN_ATTR_THREADPOOL_THREADPRIORITY = "threadPriority";
  private static final String MBEAN_ATTR_THREADPOOL_SEQUENCE = "sequence";
  private static final String MBEAN_ATTR_THREADPOOL_CURRENTTHREADSBUSY = "currentThreadsBusy";
  private static final String MBEAN_ATTR_THREADPOOL_CURRENTTHREADCOUNT = "currentThreadCount";
  private static final String LABEL_MBEAN_ATTR_THREADPOOL_THREADPRIORITY = "priority=";
  private static final String LABEL_MBEAN_ATTR_THREADPOOL_SEQUENCE = ";sequence=";
  private static final String LABEL_MBEAN_ATTR_THREADPOOL_CURRENTTHREADSBUSY = ";busy=";
  private static final String LABEL_MBEAN_ATTR_THREADPOOL_CURRENTTHREADCOUNT = ";count=";
  private static final String LABEL_CONNECTION_MONITOR_ATTR_DBNAME = "dbName=";
  private static final String LABEL_CONNECTION_MONITOR_ATTR_CONN_IN_USE = ";connInUse=";
  private static final String LABEL_CACHE_MONITOR_ATTR_CACHENAME = "name=";
  private static final String LABEL_CACHE_MONITOR_ATTR_NUMOFELEMENTS = ";numOfElementsInMem=";
  private static final String LABEL_CACHE_MONITOR_ATTR_SIZE = ";size=";
  private static final String LABEL_CACHE_MONITOR_ATTR_DISKHITS = ";hits=";
  private static final String LABEL_CACHE_MONITOR_ATTR_MISSES = ";misses=";



  private CacheMonitorService _cacheMonitorService;
  private ConnectionMonitorService _connectionMonitorService;

  private MBeanServer _mbeanServer;
  private ObjectName _threadPoolObjectName;

  private boolean _evalUri;

  /** Used as a timestamp holder for the x (verbose) mode. */
  private AtomicLong _verboseTimestamp = new AtomicLong(System.currentTimeMillis());

  private String _connectorName;
  private HashSet<String> _resourceExcludeList;
  private HashSet<String> _remoteIpExcludeList;
  private HashSet<String> _simpleFormatList;

  private String _perfFormatOptInRequestParam;
  private long _perfVerboseInterval;

  /**
   * Override invoke method to evaluate any perf configs that are set.
   */
  public void invoke(Request request, Response response) throws IOException,
      ServletException {
    // Check to see if we should exclude certain resources.
    String resourceExt = parseResourceExt(request);
    // Excluded requests skip timing and logging entirely and only pass down the pipeline.
    if (excludeRemoteIp(request) || excludeResource(resourceExt)) {
      getNext().invoke(request, response);
      return;
    }

    // If we are enabled, do some timing.
    if (started && getEnabled()) {

      long startTime = System.currentTimeMillis();

      getNext().invoke(request, response);

      long endTime = System.currentTimeMillis();
      // Wall-clock milliseconds spent in the rest of the pipeline.
      long time = endTime - startTime;

      boolean simple = false;
      // Evaluate simpleFormat rules.
      simple = evaluatePerfVerboseInterval(endTime);
      if (!simple) {
        simple = evaluatePerfOptInRequestParam(request);
      }
      if (!simple) {
        simple = evaluateSimpleFormatList(resourceExt);
      }
      // The perf elements read this attribute at log time and write nothing when it is TRUE, so it
      // must be set before log().
      request.setAttribute(REQUEST_ATTR_SIMPLE_FORMAT, simple);

      // Log the request.
      log(request, response, time);
    }
    // Else we can't perform timing, so don't bother.
    else {
      getNext().invoke(request, response);
    }
  }

  private String parseResourceExt(Request request) {
    if (_evalUri) {
      String uri = request.getRequestURI();
      // The extension starts at the first '.' in the last path segment and includes the dot.
      // "/app/page.jsp" gives ".jsp" and "/v1.2/app.js" gives ".js", so list entries must
      // include the leading dot.
      int extIndex = uri.indexOf('.', uri.lastIndexOf('/') + 1);
      if (extIndex != -1) {
        return uri.substring(extIndex, uri.length());
      }
    }
    // Null when the URI has no '.' or when no configured list needs the extension (_evalUri
    // false).
    return null;
  }

  private boolean evaluatePerfVerboseInterval(long now) {
    // Check if we are in verbose interval mode. 0 means don't use.
    if (_perfVerboseInterval != 0l) {
      // Check if we are in simple format mode, if so just return.
      if (now - _verboseTimestamp.get() < _perfVerboseInterval) {
        return true;
      }
      // The interval has passed, so reset the timestamp and log this request verbosely.
      _verboseTimestamp.set(now);
    }
    return false;
  }

  private boolean evaluateSimpleFormatList(String resourceExt) {
    return resourceExt != null && _simpleFormatList != null && _simpleFormatList
        .contains(resourceExt);
  }

  private boolean evaluatePerfOptInRequestParam(Request request) {
    if (_perfFormatOptInRequestParam != null) {
      // Only requests carrying the parameter get the full perf output, whatever its value, even
      // empty. All others are simple.
      return request.getParameter(_perfFormatOptInRequestParam) == null;
    }
    return false;
  }

  private boolean excludeResource(String resourceExt) {
    // Split never yields null entries, so a null extension never matches and requests without an
    // extension are not excluded.
    return _resourceExcludeList != null && _resourceExcludeList.contains(resourceExt);
  }

  private boolean excludeRemoteIp(Request request) {
    String remoteIp = request.getRemoteAddr();
    // This is an exact string match on the remote address. Entries are not trimmed, so "a, b"
    // stores " b", which never matches.
    return _remoteIpExcludeList != null && _remoteIpExcludeList.contains(remoteIp);
  }

  // The configuration pattern can be fairly complex so we need to parse it.
  // Parsing is done here so that we can easily insert new pattern characters we care about.
  //
  // NOTE: Not very efficient but is good for startup.
  protected AccessLogValve.AccessLogElement[] createLogElements() {
    // Splits the pattern into literal StringElements and one element per '%' code. '%{name}t' goes
    // to createAccessLogElement(name, t), and any other '%c' goes to
    // customCreateAccessLogElement(c).
    List<AccessLogValve.AccessLogElement> list = new ArrayList<AccessLogValve.AccessLogElement>();
    // Variables we need to hold on to.
    boolean replace = false;
    StringBuffer buf = new StringBuffer();

    // Iterate through the pattern.
    for (int i = 0; i < pattern.length(); i++) {
      // Make note of the character at the index.
      char ch = pattern.charAt(i);
      // If we are currently modifying the pattern we need to
      // check for some more stuff.
      if (replace) {
        // Check if the character right after the % is a '{'.
        // If it is, this is a '%{name}x' element that createAccessLogElement handles.
        if ('{' == ch)
        {
          StringBuffer name = new StringBuffer();
          // We know we have '%{', start iterating from that point, but stop if
          // we hit end of string.
          int j = i + 1;
          for (; j < pattern.length() && '}' != pattern.charAt(j); j++)
          {
            name.append(pattern.charAt(j));
          }

          // Read the type char after the closing '}'.
          // We only proceed if we have another char to read.
          if (j + 1 < pattern.length())
          {
            j++;
            char type = pattern.charAt(j);
            list.add(createAccessLogElement(name.toString(), type));
            // Skip past the type char; the loop increment moves on to the next one.
            i = j; 
          }
          // Else the pattern ended early, so treat the '{' as a simple pattern char.
          else
          {
            list.add(customCreateAccessLogElement(ch));
          }
        }
        // Else we are just handling simple percent stuff.
        else
        {
          // A second '%' also lands here, so "%%" passes '%' itself to
          // customCreateAccessLogElement. A '%' at the very end of the pattern produces no
          // element.
          list.add(customCreateAccessLogElement(ch));
        }
        // We are done replacing so update replace to false.
        replace = false;
      }
      // Else if the char is %, then we need to update
      else if (ch == '%')
      {
        replace = true;
        // The literal buffer is flushed even when empty, so a pattern starting with '%' begins
        // with an empty StringElement.
        list.add(new StringElement(buf.toString()));
        buf = new StringBuffer();
      }
      // Else nothing special, just append it to our buffer.
      else
      {
        buf.append(ch);
      }
    }

    // If we have anything left, add it as a rule.
    if (buf.length() > 0)
    {
      list.add(new StringElement(buf.toString()));
    }

    return (list.toArray(new AccessLogValve.AccessLogElement[0]));
  }

  // Modifies the default CopiedAccessLogValve characters that we should modify
  // to print the performance info.
  @Override
  protected AccessLogValve.AccessLogElement customCreateAccessLogElement(char inputPattern) {
    AccessLogValve.AccessLogElement element;
    switch (inputPattern) {
      // %O = Database Connection Pool Stat.
      case 'O':
        element = new DatabaseConnectionPoolElement();
        break;
      // %P = Connection Thread Pool Stat.
      case 'P':
        element = new ConnectionThreadPoolElement();
        break;
      // %Q = Cache Stat.
      case 'Q':
        element = new CacheStatsElement();
        break;
      // Default case, let the super class handle the char.
      default:
        element = super.customCreateAccessLogElement(inputPattern);
    }
    return element;
  }

  @Override
  public void setPattern(String pattern) {
    super.setPattern(pattern);
    // If the pattern within the configuration file has our elements, then use our services to do logging.
    if (pattern.indexOf("%P") != -1) {
      _mbeanServer = MBeanUtils.createServer();
    }
    if (pattern.indexOf("%O") != -1) {
      _connectionMonitorService = ConnectionMonitorServiceFactory.getInstance();
    }
    if (pattern.indexOf("%Q") != -1) {
      _cacheMonitorService = CacheMonitorServiceFactory.getInstance();
    }
  }

  public void setResourceExcludeList(String resourceExcludeList) {
    if (resourceExcludeList == null || resourceExcludeList.trim().length() == 0) {
      return;
    }
    // Entries are not trimmed and must match exactly. A value made only of commas splits to an
    // empty array, hence the length check.
    String[] excludedResources = resourceExcludeList.split(",");
    if (excludedResources.length == 0) {
      return;
    }
    _resourceExcludeList = new HashSet<String>(excludedResources.length);
    for (String excludedResource : excludedResources) {
      _resourceExcludeList.add(excludedResource);
    }
    // Turns on URI extension parsing in invoke, which otherwise always sees a null extension.
    _evalUri = true;
  }

  public void setRemoteIpExcludeList(String remoteIpExcludeList) {
    if (remoteIpExcludeList == null || remoteIpExcludeList.trim().length() == 0) {
      return;
    }
    String[] excludedIps = remoteIpExcludeList.split(",");
    if (excludedIps.length == 0) {
      return;
    }
    _remoteIpExcludeList = new HashSet<String>(excludedIps.length);
    for (String excludedIp: excludedIps) {
      _remoteIpExcludeList.add(excludedIp);
    }
  }

  public void setSimpleFormatList(String simpleFormatList) {
    if (simpleFormatList == null || simpleFormatList.trim().length() == 0) {
      return;
    }
    String[] simples = simpleFormatList.split(",");
    if (simples.length == 0) {
      return;
    }
    _simpleFormatList = new HashSet<String>(simples.length);
    for (String s : simples) {
      _simpleFormatList.add(s);
    }
    _evalUri = true;
  }

  public void setPerfVerboseInterval(String perfVerboseInterval) {
    try {
      if (perfVerboseInterval != null && perfVerboseInterval.trim().length() != 0) {
        // The interval is in milliseconds, and 0, the default, disables it. An unparseable value
        // leaves the previous value in place.
        _perfVerboseInterval = Long.parseLong(perfVerboseInterval);
      }
    }
    catch (NumberFormatException e) {
      System.err.println("PerfMonitoringAccessLogValve: Could not parse minRequestInterval configuration value.");
    }
  }

  public void setConnectorName(String connectorName) {
    if (connectorName != null && !connectorName.trim().isEmpty()) {
      // Blank names are ignored and the field stays null. Hashtable rejects null values, so the
      // thread pool element then fails on every write.
      _connectorName = connectorName;
    }
  }

  public void setPerfFormatOptInRequestParam(String perfFormatOptInRequestParam) {
    if (perfFormatOptInRequestParam != null && !perfFormatOptInRequestParam.trim().isEmpty()) {
      _perfFormatOptInRequestParam = perfFormatOptInRequestParam;
    }
  }

  ///////////////////////////////////////////////////////////////////////////
  // Element Impl
  ///////////////////////////////////////////////////////////////////////////

  protected class CacheStatsElement implements AccessLogValve.AccessLogElement {
    public void addElement(StringBuffer buf, Date date, Request request, Response response, long time) {
      // Simple-format requests get nothing at this position, not even empty brackets.
      if (request.getAttribute(REQUEST_ATTR_SIMPLE_FORMAT) != null && request.getAttribute(REQUEST_ATTR_SIMPLE_FORMAT).equals(Boolean.TRUE)) {
        return;
      }
      // Use service to get list of caches and write stats for each.
      try {
        List<String> cacheNames = _cacheMonitorService.getCacheNames();
        // If a monitor call throws mid-loop, the partial text already written stays in the line
        // with no closing ']'.
        buf.append('[');
        for (String cacheName : cacheNames) {
          CacheMonitor monitor = _cacheMonitorService.getMonitor(cacheName);
          buf.append('"');
          buf.append(LABEL_CACHE_MONITOR_ATTR_CACHENAME).append(monitor.getCacheName());
          buf.append(LABEL_CACHE_MONITOR_ATTR_NUMOFELEMENTS).append(monitor.getNumElementsInMemory());
          buf.append(LABEL_CACHE_MONITOR_ATTR_SIZE).append(monitor.getSize());
          buf.append(LABEL_CACHE_MONITOR_ATTR_DISKHITS).append(monitor.getNumHits());
          buf.append(LABEL_CACHE_MONITOR_ATTR_MISSES).append(monitor.getNumMisses());
          buf.append('"').append(", ");
        }
        // Strip the trailing ", " if any entries were written.
        if (!cacheNames.isEmpty()) {
          // Removes the two chars of the last ", ", giving e.g. ["name=a;...", "name=b;..."]. An
          // empty cache list gives [].
          buf.deleteCharAt(buf.length() - 1);
          buf.deleteCharAt(buf.length() - 1);
        }
        buf.append(']');
      }
      catch (Exception e) {
        String msg = "PerfMonitoringAccessLogValve: Problem encountered while accessing cache monitoring service.";
        msg = msg + e;
        System.err.println(msg);
        e.printStackTrace(System.err);
      }
    }
  }

  protected class DatabaseConnectionPoolElement implements AccessLogValve.AccessLogElement {
    public void addElement(StringBuffer buf, Date date, Request request, Response response, long time) {
      if (request.getAttribute(REQUEST_ATTR_SIMPLE_FORMAT) != null && request.getAttribute(REQUEST_ATTR_SIMPLE_FORMAT).equals(Boolean.TRUE)) {
        return;
      }
      // Use service to get list of database connection pools and write stats for each.
      try {
        List<String> databaseNames = _connectionMonitorService.getDatabaseNames();
        buf.append('[');
        for (String databaseName : databaseNames) {
          ConnectionMonitor monitor = _connectionMonitorService.getMonitor(databaseName);
          buf.append('"');
          buf.append(LABEL_CONNECTION_MONITOR_ATTR_DBNAME).append(databaseName);
          buf.append(LABEL_CONNECTION_MONITOR_ATTR_CONN_IN_USE).append(monitor.getConnectionUsage());
          buf.append('"').append(", ");
        }
        // Strip the trailing ", " if any entries were written.
        if (!databaseNames.isEmpty()) {
          // Same trimming as the cache stats; no databases gives [].
          buf.deleteCharAt(buf.length() - 1);
          buf.deleteCharAt(buf.length() - 1);
        }
        buf.append(']');
      }
      catch (Exception e) {
        String msg = "PerfMonitoringAccessLogValve: Problem encountered while accessing db connection monitoring service.";
        msg = msg + e;
        System.err.println(msg);
        e.printStackTrace(System.err);
      }
    }
  }

  protected class ConnectionThreadPoolElement implements AccessLogValve.AccessLogElement {
    public void addElement(StringBuffer buf, Date date, Request request, Response response, long time) {
      if (request.getAttribute(REQUEST_ATTR_SIMPLE_FORMAT) != null && request.getAttribute(REQUEST_ATTR_SIMPLE_FORMAT).equals(Boolean.TRUE)) {
        return;
      }
      try {
        // Get the object name of the thread pool. We need the domain and connector to accurately identify which thread pool.
        if (_threadPoolObjectName == null) {
          Hashtable<String, String> threadPoolMBeanID = new Hashtable<String, String>();
          threadPoolMBeanID.put(MBEAN_ATTR_NAME, _connectorName);
          threadPoolMBeanID.put(MBEAN_ATTR_TYPE, MBEAN_THREADPOOL);
          _threadPoolObjectName = ObjectName.getInstance(domain, threadPoolMBeanID);
        }

        // Print the thread pool stats in a human readable way.
        buf.append('"');
        // Each attribute is a separate MBean read, so the four values need not come from the same
        // instant.
        buf.append(LABEL_MBEAN_ATTR_THREADPOOL_THREADPRIORITY).append(_mbeanServer.getAttribute(_threadPoolObjectName, MBEAN_ATTR_THREADPOOL_THREADPRIORITY));
        buf.append(LABEL_MBEAN_ATTR_THREADPOOL_SEQUENCE).append(_mbeanServer.getAttribute(_threadPoolObjectName, MBEAN_ATTR_THREADPOOL_SEQUENCE));
        buf.append(LABEL_MBEAN_ATTR_THREADPOOL_CURRENTTHREADSBUSY).append(_mbeanServer.getAttribute(_threadPoolObjectName, MBEAN_ATTR_THREADPOOL_CURRENTTHREADSBUSY));
        buf.append(LABEL_MBEAN_ATTR_THREADPOOL_CURRENTTHREADCOUNT).append(_mbeanServer.getAttribute(_threadPoolObjectName, MBEAN_ATTR_THREADPOOL_CURRENTTHREADCOUNT));
        buf.append('"');
      }
      catch (Exception e) {
        System.err.println("PerfMonitoringAccessLogValve: Problem encountered while accessing ThreadPool MBean." + e);
        e.printStackTrace(System.err);
      }
    }
  }
}

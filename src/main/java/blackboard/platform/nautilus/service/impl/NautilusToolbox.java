/*
 * Shared helpers for the notification code: argument assertions, lazily loaded configuration
 * properties, a per-prefix JSON rendering of those properties, the current user's avatar, frame
 * URLs, date comparison, and pass-through logging to the "nautilus" log. The log and the
 * properties are static and shared by all callers. Both are initialized on demand under
 * class-level locking. An instance acts as an ILogger that routes logMsg and logErr to the same
 * static log.
 */
package blackboard.platform.nautilus.service.impl;

import blackboard.base.InitializationException;
import blackboard.data.user.User;
import blackboard.persist.user.impl.ObserverUtil;
import blackboard.persist.user.observer.ObserverManagerFactory;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.log.Log;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.nautilus.service.internal.InternalNotificationStoreManagerFactory;
import blackboard.platform.user.MyPlacesUtil;
import blackboard.util.FileUtil;
import blackboard.util.ILogger;
import blackboard.util.UrlUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Properties;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.time.DateUtils;

/**
 * This is a toolbox Class that contains all the utilities that are generally useful to all 
 * the classes within Nautilus.
 */
public class NautilusToolbox implements ILogger
{
  //------------------ Log Service Methods --------------------
  
  private static Log _log = LogServiceFactory.getInstance().getConfiguredLog("nautilus"); 
  
  /**
   * If no log is configured under "nautilus", the default log is used instead, so later log calls
   * have a log to write to.
   */
  static
  {
    if (_log == null)
    {
      initializeLog();
    }
  }
  
  /**
   * Rechecks under the class lock so that only the first caller assigns the default log.
   */
  private synchronized static void initializeLog()
  {
    if (null == _log)
    {
      _log = LogServiceFactory.getInstance().getDefaultLog();
    }
  }
  
  /**
   * Throws IllegalArgumentException when condition is false. For example, paramName "userId" with
   * description "Parameter cannot be null" gives "Invalid argument: userId. Parameter cannot be
   * null", and a null description leaves just "Invalid argument: userId".
   */
  public static void assertParam(boolean condition, String paramName, String description)
  {
    if (!condition)
    {
      String msg = "Invalid argument: " + paramName
          + ((description != null) ? ". " + description : "");
      throw new IllegalArgumentException(msg);
    }
  }
  
  /**
   * The unsynchronized null check is the fast path; the volatile field and the recheck inside the
   * synchronized initializer stop concurrent first calls from loading twice.
   */
  public static Properties getNautilusProperties() throws InitializationException
  {
    if (_distributorProperties == null)
    {
      initializeDistributorProperties();
    }
    return _distributorProperties;
  }
  
  private synchronized static void initializeDistributorProperties() throws InitializationException
  {
    if (null != _distributorProperties)
    {
      return;
    }
    // The file in the Blackboard directory's config/internal folder is used when it exists. The
    // classpath resource at the same relative path is used only otherwise, and if both are missing
    // an InitializationException is thrown.
    String propertiesRelativePath = "/config/internal/";
    String propertiesFileName = "nautilus-config.properties";
    File distributorPropertiesFile = new File(ConfigurationServiceFactory.getInstance().getBlackboardDir()
        + propertiesRelativePath, propertiesFileName);
    InputStream propertiesStream;
    if (distributorPropertiesFile.exists())
    {
      try
      {
        propertiesStream = new FileInputStream(distributorPropertiesFile);
      }
      catch (FileNotFoundException e)
      {
        throw new InitializationException(e.toString(), e);
      }
    }
    else
    {
      propertiesStream = NautilusToolbox.class.getResourceAsStream(propertiesRelativePath + propertiesFileName);
      if (null == propertiesStream)
      {
        throw new InitializationException("Could not load from nautilus-config.properties classpath");
      }
    }
    Properties loadedProperties = FileUtil.loadPropertiesFromStream(propertiesStream);
    // Now add custom properties for the container
    File customPropertiesFile = new File(ConfigurationServiceFactory.getInstance().getBlackboardDir()
        + propertiesRelativePath, "nautilus-custom-config.properties");
    // Entries from nautilus-custom-config.properties in the same folder are added to the loaded
    // set before it is published.
    FileUtil.addPropertiesFromFile(loadedProperties, customPropertiesFile, false);
    // Assigned only after both sources are merged, so readers of the volatile field see either
    // null or the complete set.
    _distributorProperties = loadedProperties;
  }
  
  public static void assertNotNull(Object param, String paramName)
  {
    assertParam(param != null, paramName, "Parameter cannot be null");
  }

  public static void assertNotEmpty(Collection<? extends Object> collection, String paramName)
  {
    assertParam(CollectionUtils.isNotEmpty(collection), paramName, "Collection must not be empty.");
  }
  

  /**
   * Static helper to get the avatar of the currently logged in user. If not logged in, the method will
   * return null
   * 
   * @return
   */
  public static String getAvatarImage()
  {
    try
    {
      // A null context user makes user.getId() throw, and the catch below turns that into a null
      // result.
      User user = ContextManagerFactory.getInstance().getContext().getUser();
      // While observing in a course, the observee's avatar is returned instead of the observer's.
      if (ObserverUtil.isObserveringInCourseContext())
      {
        user = ObserverManagerFactory.getInstance().getCurrentObservee(user);
      }
      if (!MyPlacesUtil.displayAvatar(user.getId()))
      {
        return null;
      }
      return MyPlacesUtil.getAvatarImage(user.getId());
    } catch (Exception e)
    {
      logError("Could not retrieve avatar image", e);
    }
    return null;
  }

  public static boolean isNotificationEnabled()
  {
    return InternalNotificationStoreManagerFactory.getInstance().isNotificationsEnabled();
  }

  public static String frameUrl(String url)
  {
    // The target URL is encoded as a single query value, and disable_promiscuous_decodes=true is
    // appended after it.
    return "/webapps/portal/frameset.jsp?url=" + UrlUtil.encodeUrl(url) + "&" + "disable_promiscuous_decodes" + "=true";
  }
  
  /**
   * Two nulls count as equal and exactly one null as unequal. Otherwise both dates are truncated
   * to whole seconds, so 10:00:05.120 and 10:00:05.980 compare equal. Calendar.equals still also
   * compares calendar settings such as the time zone.
   */
  public static boolean compareDates(Calendar date1, Calendar date2)
  {
    if ((date1 == null && date2 != null) || (date1 != null && date2 == null))
    {
      return false;
    } else if (date1 == null && date2 == null)
    {
      return true;
    }

    return ObjectUtils.equals(DateUtils.truncate(date1, Calendar.SECOND), DateUtils.truncate(date2, Calendar.SECOND));
  }
  
  /**
   * Volatile so the double-checked lazy load in getNautilusProperties publishes a fully built set.
   */
  private static volatile Properties _distributorProperties;
  
  /**
   * Caches the rendered JSON per prefix. Entries are only ever added, so a rendering lasts as long
   * as the class, and all access synchronizes on the map itself.
   */
  private static final HashMap<String, String> _hasherizedProperties = new HashMap<String, String>();

  /**
   * This little bit of weirdness will take the nautilus config file and convert it to a hashed string
   * that can be used on the view side of things in a pleasant json form.
   * 
   * @param prefix prefix of the keys in the nautilus properties file
   * @return hashed string of supported properties
   */
  public static String enhasherizeProperties(String prefix, boolean valuesAsList)
  {
    String supportedEvents;
    // The lock covers only this lookup and the later put, so two threads that both miss the cache
    // may each build the string; the last put wins.
    synchronized (_hasherizedProperties)
    {
      supportedEvents = _hasherizedProperties.get(prefix);
    }
    if (supportedEvents == null)
    {
      try
      {
        StringBuilder buf = new StringBuilder();
        
        Properties props = getNautilusProperties();
        buf.append("{");
        for (Object keyObj : props.keySet())
        {
          String key = (String)keyObj;
          String value = props.getProperty(key);
          if (key.startsWith(prefix)) 
          {
            // Drops the prefix and the one separator character after it, and turns the remaining
            // dots into "::". With prefix "p", key "p.a.b" yields "a::b".
            String source = key.substring(prefix.length() + 1).replaceAll("\\.", "::");
            
            buf.append("\"").append(source).append("\": ");
            if(valuesAsList) {
              //open the sub-json
              buf.append("[");
              String[] eventList = value.split(",");
              for(String event : eventList) {
                buf.append("\"").append(event).append("\",");
              }
              
              // Replaces the comma after the last list item with "],", so value "x,y" renders as
              // ["x","y"],.
              buf.replace(buf.length()-1, buf.length(), "],");
            }
            else {
              buf.append("\"").append(value).append("\",");
            }
          }
        }
        // A length of 1 means only "{" was written, so the result is "{}"; otherwise the trailing
        // comma of the last entry becomes the closing brace.
        if(buf.length() > 1) {
          buf.replace(buf.length()-1, buf.length(), "}");
        } 
        else {
          buf.append("}");
        }
        
        supportedEvents = buf.toString();           
        
        synchronized (_hasherizedProperties)
        {
          _hasherizedProperties.put(prefix, supportedEvents);
        }
      }
      catch (InitializationException e)
      {
        // A configuration load failure is rethrown unchecked, so callers get a RuntimeException
        // instead of a checked exception.
        throw new RuntimeException("Could not initialize supported events for view [" + prefix + "]. Please check your nautilus-config.properties file.");
      }
    }
    return supportedEvents;
  }
 

  /**
   * Determine if the source equals any of the supplied string arguments
   * (after discounting null values)
   * 
   * @param source Source string
   * @param others Strings to be compared with the source
   * @return True if source string equals any of the other strings
   */
  public static boolean equalsAny(String source, String ... others)
  {
    for(String other : others)
    {
      // A null entry in others never matches, because String.equals returns false for null.
      if(source.equals(other))
        return true;
    }
    return false;
  }

  // -------------------- Pass thru log methods --------------------

  public static void logInfo(String message)
  {
    log(message, null, LogService.Verbosity.INFORMATION);
  }
  
  public static void logError(String message, Throwable e)
  {
    log(message, e, LogService.Verbosity.ERROR);
  }
  
  public static void logWarning(String message, Throwable e)
  {
    log(message, e, LogService.Verbosity.WARNING);
  }
  
  public static void logDebug(String message)
  {
    log(message, null, LogService.Verbosity.DEBUG);
  }

  /**
   * All pass-through helpers funnel here with their verbosity; logInfo and logDebug pass no
   * throwable.
   */
  public static void log(String message,Throwable error, LogService.Verbosity verbosity)
  {
    _log.log(message, error, verbosity);
  }
  
  public static Log getLog()
  {
    return _log;
  }

  // -------------------- ILogger overrides and delegates --------------------

  @Override
  public void logMsg(String message)
  {
    logInfo(message);
  }

  /**
   * Both ILogger methods delegate to the static helpers, so an instance writes to the same
   * nautilus log as the static calls.
   */
  @Override
  public void logErr(String message, Exception e)
  {
    logError(message, e);
  }

}

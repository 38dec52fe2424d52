package blackboard.util;

import blackboard.data.registry.SystemRegistryUtil;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.registry.SystemRegistryEntryDbLoader;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.log.LogServiceFactory;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.ProxyHost;

/**
 * Generic utility methods.
 *
 * <p>This class contains a grab-bag of utility methods that are specific to
 * Blackboard projects.  None of the methods in this class (so far) have much
 * anything to do with one another.
 */
public class GeneralUtil
{
  /**
   * The installation ID is stored in the system registry under this key.
   */
  private static final String SYSTEM_INSTALLATION_ID_KEY =
      "blackboard.util.GeneralUtil.SYSTEM_INSTALLATION_ID";

  private static final String SYSTEM_INSTANCE_NAME_KEY = "register_name";

  private static final String SYSTEM_ADMIN_EMAIL_KEY = "sysadmin_email_designate";

  private static final String INSTITUTION_KEY = "local_institution_name";
  private static ProxyServerBean _proxy = null;

  /**
   * Returns a system generated ID.
   *
   * <p>The ID returned by this method is used to uniquely identify a particular
   * installation. When the method is invoked the first time, it creates
   * a random ID, stores it in the registry table in the database and
   * returns the ID. Subsequent invocations of the method will return
   * the same ID.
   *
   * @return the system installation ID
   */
  public static synchronized String getSystemInstallationId()
  {
    // The ID read from the database
    String systemId = SystemRegistryUtil.getRawString(
        SYSTEM_INSTALLATION_ID_KEY, null);

    // Generate a new system ID if we couldn't find it in the database
    if(systemId == null)
    {
      // Because the method is synchronized, concurrent first calls in one JVM cannot each create
      // and store a different UUID.
      systemId = UuidFactory.createUuid();
      SystemRegistryUtil.setString(SYSTEM_INSTALLATION_ID_KEY,
                                          systemId);
    }

    // Return the system ID
    return systemId;
  }
  
  /**
   * Returns the system instance name.
   *
   * <p>The name set by the user at the time of installation.
   *
   * @return the system instance name
   */
  public static String getSystemInstanceName()
  {
    // Return the system instance name
    return SystemRegistryUtil.getPersistentString(SYSTEM_INSTANCE_NAME_KEY, "");
  }

  /**
   * Returns the system admin email.
   *
   * <p>The email of the system admin set by the user during installation.
   *
   * @return the system admin email
   */
  public static String getSystemAdminEmail()
  {
    // Return the system admin email
    return SystemRegistryUtil.getPersistentString(SYSTEM_ADMIN_EMAIL_KEY, "");
  }

  /**
   * Returns the institution name.
   *
   * <p>Returns the local institution name stored in the system registry.
   *
   * @return the institution name
   */
  public static String getLocalInstitutionName()
     throws KeyNotFoundException, PersistenceException
  {
    // Return the local institution name
    return SystemRegistryEntryDbLoader.Default.getInstance().loadByKey( INSTITUTION_KEY).getValue();
  }

  /**
   * @return yyyyMMddHHmmss
   */
  public static String logFileTimeStamp()
  {
    // A new formatter is built on each call because SimpleDateFormat is not thread-safe.
    SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
    String newFileTimeStamp = formatter.format(new Date());
    return newFileTimeStamp;
  }

  /**
   * The proxy configuration is read only on the first call. Later calls reuse the same bean for
   * the lifetime of this class.
   */
  private static ProxyServerBean getProxyServerBean()
  {
    if (null == _proxy)
    {
      _proxy = new ProxyServerBean();
    }
    return _proxy;
  }
  
  /**
   * These are JVM-wide system properties, so they affect later connections anywhere in the
   * process. When no proxy is configured they are left untouched, and they are never cleared.
   */
  public static void setProxyServer()
  {
    ProxyServerBean proxy = getProxyServerBean();
    if(proxy.enabled)
    {
      System.getProperties().put("proxySet", "true" );
      System.getProperties().put("proxyHost", proxy.server);
      System.getProperties().put("proxyPort", String.valueOf(proxy.port));
    }
  }
  
  /**
   * BB-Internal method used to configure the httpclient to use a proxy server <B>if</B> the proxy server is configured in the bb-config file.
   * 
   * @param client
   */
  public static void setProxyServer(HttpClient client)
  {
    ProxyServerBean proxy = getProxyServerBean();
    if(proxy.enabled)
    {
      // The port is -1 when the configured value has no port or the port is not a number.
      ProxyHost host = new ProxyHost(proxy.server, proxy.port);
      client.getHostConfiguration().setProxyHost(host);
    }
  }

  private static final class ProxyServerBean
  {
    private boolean enabled = false;
    private String server = null;
    private int port = -1;

    private ProxyServerBean()
    {
      server = ConfigurationServiceFactory.getInstance().getBbProperty("bbconfig.webserver.outboundproxy.url");
      enabled = StringUtil.notEmpty(server);
      if(enabled)
      {
        server = server.trim();
        // An http or https scheme is stripped: i + 3 skips the colon and both slashes. Any other
        // prefix before a colon is kept.
        int i = server.indexOf(":");
        if(i != -1)
        {
          String protocol = server.substring(0, i);
          if(protocol.equalsIgnoreCase("http") || protocol.equalsIgnoreCase("https"))
          {
            server = server.substring(i + 3);
          }
        }
        String strPort = "";
        // The last colon separates the host from the port, so "proxyhost:8080" gives the server
        // "proxyhost" and the port 8080. Without a colon, strPort stays empty, parseInt fails, and
        // the port remains -1.
        i = server.lastIndexOf(":");
        if(i != -1)
        {
          strPort = server.substring(i + 1);
          server = server.substring(0, i);
        }
        try
        {
          port = Integer.parseInt(strPort);
        }
        catch(NumberFormatException nfe)
        {
          LogServiceFactory.getInstance().logWarning("Invalid port number specified for proxy server: " + server);
        }
      }
    }
  }
}

package blackboard.util;

import blackboard.data.user.User;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.log.Log;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.proxytool.ProxyToolManagerFactory;
import blackboard.platform.proxytool.dao.ProxyTool;
import blackboard.platform.telephony.ConnectSynchronizationData;
import blackboard.platform.telephony.SmsInitializeSendException;
import blackboard.platform.telephony.SmsRuntimeException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Settings and lookups of the telephony (Connect) integration. The settings are read from
 * config/connect.properties of the installation.
 */
public class ConnectUtils
{
  private static final String CONNECT_PROPERTIES_FILE = "config/connect.properties";
  private static final String PROXY_TOOL_APPLICATION = "connect.proxytool.application";
  private static final String MAPPING_KEY_MAX_LENGTH = "connect.mapping.key.max.length";

  public static Log getLog()
  {
    return LogServiceFactory.getInstance();
  }

  public static Properties getConnectProperties()
  {
    File file = new File(ConfigurationServiceFactory.getInstance().getBlackboardDir(), CONNECT_PROPERTIES_FILE);
    Properties props = new Properties();
    InputStream in = null;
    try
    {
      in = new FileInputStream(file);
      props.load(in);
      return props;
    }
    catch (IOException e)
    {
      throw new SmsRuntimeException("Could not read " + file, e);
    }
    finally
    {
      IOUtil.silentClose(in);
    }
  }

  /**
   * The proxy tool registered for the telephony provider, with its web service client.
   * @throws SmsInitializeSendException when no such tool is configured or registered
   */
  public static WsClientProxyTool getWsClientProxyTool() throws SmsInitializeSendException
  {
    String application = getConnectProperties().getProperty(PROXY_TOOL_APPLICATION);
    if (StringUtil.isEmpty(application))
    {
      throw new SmsInitializeSendException(PROXY_TOOL_APPLICATION + " is not set");
    }
    ProxyTool proxyTool = ProxyToolManagerFactory.getInstance().loadToolByApplication(application);
    if (proxyTool == null)
    {
      throw new SmsInitializeSendException("No proxy tool is registered for " + application);
    }
    return new WsClientProxyTool(proxyTool);
  }

  /**
   * Splits the mapping key into the part the provider keeps (the configured maximum length) and the
   * part it cuts off. Without a key given, the user's value of the configured mapping key field is
   * used.
   */
  public static String[] getTruncatedConnectMappingKeyArray(String mappingKey, User user, ConnectSynchronizationData synchData)
  {
    String key = mappingKey;
    if (key == null)
    {
      try
      {
        key = BeanUtils.getProperty(user, StringUtils.uncapitalize(synchData.getMappingKeyField()));
      }
      catch (Exception e)
      {
        throw new SmsRuntimeException("Could not read the mapping key field " + synchData.getMappingKeyField(), e);
      }
    }
    if (key == null)
    {
      key = "";
    }
    int maxLength = Integer.parseInt(getConnectProperties().getProperty(MAPPING_KEY_MAX_LENGTH).trim());
    if (key.length() <= maxLength)
    {
      return new String[] { key, "" };
    }
    return new String[] { key.substring(0, maxLength), key.substring(maxLength) };
  }

  public static class WsClientProxyTool
  {
    private final ProxyTool _proxyTool;

    public WsClientProxyTool(ProxyTool proxyTool)
    {
      _proxyTool = proxyTool;
    }

    public ProxyTool getProxyTool()
    {
      return _proxyTool;
    }
  }
}

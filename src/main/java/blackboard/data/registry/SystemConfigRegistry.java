package blackboard.data.registry;

import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.LocaleManagerFactory;
import blackboard.util.IOUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

/**
 * Holds the configuration properties of a host and gives access to single entries.
 */

public class SystemConfigRegistry extends BbObject
{
  public static final DataType DATA_TYPE = new DataType(SystemConfigRegistry.class);
  private static final long serialVersionUID = 2538465256291613391L;
  /**
   * Parsed form of BB_CONFIG_PROPS, built on the first successful getConfigEntry call and reused
   * afterwards. A later setBbConfigProps does not reset it.
   */
  private Properties        _configRegistry;

  /** Set of keys that take a date value.  Update this if new keys need formatting. */
  private static Set<String> _dateProps;
  static {
    // Values under these keys are millisecond timestamps; getConfigEntry returns them formatted
    // for the current locale.
    _dateProps = new HashSet<String>();
    _dateProps.add("bbconfig.modified.date");
    _dateProps.add("bbconfig.restart.date");
    _dateProps = Collections.unmodifiableSet(_dateProps);
  }

  public SystemConfigRegistry()
  {
    _bbAttributes.setString(SystemConfigRegistryDef.HOSTNAME, null);
    _bbAttributes.setString(SystemConfigRegistryDef.BB_CONFIG_PROPS, null);
  }

  /*
   * Bb Config Props
   */

  /**
   * setBbConfigProps.
   * 
   * @param configProps String.
   */
  public void setBbConfigProps(String configProps)
  {
    _bbAttributes.setString(SystemConfigRegistryDef.BB_CONFIG_PROPS, configProps);
  }

  /**
   * getBbConfigProps.
   * 
   * @return configProps String.
   */
  public String getBbConfigProps()
  {
    return _bbAttributes.getSafeString(SystemConfigRegistryDef.BB_CONFIG_PROPS);
  }

  /*
   * HostName
   */

  /**
   * setHostName.
   * 
   * @param hostName String.
   */
  public void setHostName(String hostName)
  {
    _bbAttributes.setString(SystemConfigRegistryDef.HOSTNAME, hostName);
  }

  /**
   * getHostName.
   * 
   * @return hostName String.
   */
  public String getHostName()
  {
    return _bbAttributes.getSafeString(SystemConfigRegistryDef.HOSTNAME);
  }

  /**
   * getConfigEntry.
   * 
   * @param key String.
   * @return String
   */
  public String getConfigEntry(String key)
  {
    if (_configRegistry == null)
    {
      String configProps = getBbConfigProps();
      // Returns "" without caching, so a later call tries parsing again.
      if (configProps == null || key == null)
        return "";
      
      ByteArrayInputStream inStream = null;
      try
      {
        byte[] byteArray = configProps.getBytes(StandardCharsets.UTF_8);
        inStream = new ByteArrayInputStream(byteArray);
        
        Properties props = new Properties();
        // The bytes are decoded with the same charset they were encoded in.
        props.load(new InputStreamReader(inStream, StandardCharsets.UTF_8));
        _configRegistry = props;
      }
      catch (IOException ioe)
      {
        // A parse failure also leaves the cache unset.
        return "";
      }
      finally
      {
        IOUtil.silentClose(inStream);
      }
    }

    // Keys are trimmed before lookup and before the date check; a missing key gives null.
    String value = _configRegistry.getProperty(key.trim());
    
    if (_dateProps.contains(key.trim()))
    {
      value = getFormattedDateValue(value);
    }
    
    return value;
  }
  
  /**
   * Returns a locale specific date string for the passed in long timestamp value.
   * @param value String. Long timestamp value.
   * @return String. Formatted date string, or the passed in value if it cannot be formatted.
   */
  private String getFormattedDateValue(String value)
  {
    try
    {
      BbLocale locale = LocaleManagerFactory.getInstance().getLocale();
      // "1000" means one second after the epoch. Null or non-numeric text throws and is returned
      // unchanged.
      long dateValue = Long.parseLong(value);
      Date date = new Date(dateValue);
      return locale.formatDateTime(date, BbLocale.Date.SHORT, BbLocale.Time.LONG);
    }
    catch (Exception e)
    {
      return value;
    }

  }
  
  /** 
   * {@inheritDoc}
   */
  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

}

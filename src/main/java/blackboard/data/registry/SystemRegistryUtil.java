package blackboard.data.registry;

import blackboard.base.NestedRuntimeException;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.registry.SystemRegistryEntryDbLoader;
import blackboard.persist.registry.SystemRegistryEntryDbPersister;

import java.sql.Connection;

/**
 * Static helpers for institution-wide registry values. A missing key gives the caller's default;
 * other failures surface as NestedRuntimeException.
 */
public class SystemRegistryUtil
{

  public static final String KEY_TRACKING_IND = "tracking_ind";
  public static final String KEY_INSTITUTION_REPORT_STATS = "institution_report_stats";

  public static enum SystemInfoRegistryKey
  {
    release_number, temp_release_number, bbcms_build_version, library_version
  }
  
  public static enum TextboxSettingsRegistryKey
  {
    tools_texteditor_ie, 
      tools_texteditor_opt_in, 
      tools_texteditor_spellcheck, 
      tools_texteditor_webeq, 
      tools_texteditor_mathml, 
      tools_texteditor_validatehtml
  }
  
  public static enum RegistryValueBoolean
  {
    /**
     * Y and N are enum names, so toString yields "Y" or "N". getBoolean accepts both, alongside
     * "true".
     */
    Y(true), N(false);
    
    private final boolean _value;
    
    private RegistryValueBoolean(boolean value)
    {
      _value = value;
    }
    
    public boolean getBoolean()
    {
      return _value;
    }
    
    public static String getRegistryValueBoolStr(boolean value)
    {
      return (value ? Y.toString() : N.toString());
    }
  }
  
  /**
   * Gets a boolean good for the whole institution.
   * 
   * @param keyname the registry key name
   * @param defaultboolvalue the default value to return
   * @return true or false
   */
  public static boolean getBoolean(String keyname, boolean defaultboolvalue)
  {
    return getBoolean(keyname, defaultboolvalue, null);
  }

  private static boolean getBoolean(String keyname, boolean defaultboolvalue, Connection con)
  {
    // Reads the persisted text, skipping localization, so the stored value is compared as is.
    String result = getString(keyname, null, con, false, true);
    if (null == result)
    {
      return defaultboolvalue;
    }
    // "true" or "y" in any case gives true; any other stored text, including "N" and "false",
    // gives false.
    return ("true".equalsIgnoreCase(result) || "y".equalsIgnoreCase(result));
  }

  /**
   * Sets a boolean good for the whole institution.
   * 
   * @param keyname the registry key name
   * @param boolvalue the boolean value to set
   */
  public static void setBoolean(String keyname, boolean boolvalue)
  {
    setBoolean(keyname, boolvalue, null);
  }

  private static void setBoolean(String keyname, boolean boolvalue, Connection con)
  {
    // Writes "true"/"false", not the Y/N of RegistryValueBoolean.
    updateRegistryKey(keyname, Boolean.valueOf(boolvalue).toString(), con);
  }

  /**
   * Gets a string good for the whole institution.
   * 
   * @param keyname the registry key name
   * @param defaultvalue the default value to return
   * @return a string, or the default value if key not found
   */
  public static String getString(String keyname, String defaultvalue)
  {
    return getString(keyname, defaultvalue, null);
  }
  
  /**
   * Gets the raw registry value for this entry.
   * 
   * @param keyname the registry key name
   * @param defaultvalue the default value to return if item not found
   * @return the raw value from database (should be in en_US), or the default value if key not found
   */
  public static String getRawString(String keyname, String defaultvalue)
  {
    return getString(keyname, defaultvalue, null, true, false);
  }
  
  /**
   * Gets the persistent registry value for this entry.
   * 
   * @param keyname the registry key name
   * @param defaultvalue the default value to return if item not found
   * @return the persistent value from database, or the default value if key not found
   */
  public static String getPersistentString(String keyname, String defaultvalue)
  {
    return getString(keyname, defaultvalue, null, false, true);
  }

  private static String getString(String keyname, String defaultvalue, Connection con)
  {
    // The public getString returns the localized value.
    return getString(keyname, defaultvalue, con, false, false);
  }
  
  /**
   * Gets a string good for the whole institution.
   * 
   * @param keyname the registry key name
   * @param defaultvalue the default value to return
   * @param con a db connection. Can be null.
   * @param getRawValue whether to return the raw (en_US) value instead of a value in the data
   *        source locale
   * @param getPersistentValue whether to return the value as persisted to the database; takes
   *        precedence over getRawValue
   * @return a string, or the default value if key not found
   */
  private static String getString(String keyname, String defaultvalue, Connection con,
      boolean getRawValue, boolean getPersistentValue)
  {

    try
    {
      SystemRegistryEntry sre = getEntryByKey(keyname, con);
      if (sre == null)
      {
        return defaultvalue;
      }

      // The persistent flag wins over the raw flag when both are set.
      if (getPersistentValue)
        return sre.getPersistentValue();
      
      if (getRawValue)
        return sre.getRawValue();
      else
        return sre.getValue();
    }
    catch (Exception e)
    {
      // Only a missing key maps to the default; other load errors propagate wrapped.
      throw new NestedRuntimeException(e);
    }
  }

  /**
   * Sets a string good for the whole institution.
   * 
   * @param keyname the registry key name
   * @param strvalue the string value to set
   */
  public static void setString(String keyname, String strvalue)
  {
    setString(keyname, strvalue, null);
  }

  /**
   * Sets a string good for the whole institution.
   * 
   * @param keyname the registry key name
   * @param strvalue the string value to set
   * @param con a db connection. Can be null.
   */
  public static void setString(String keyname, String strvalue, Connection con)
  {
    updateRegistryKey(keyname, strvalue, con);
  }

  /**
   * Values longer than this are kept in the entry's long value rather than its value.
   */
  private static final int MAX_VALUE_LENGTH = 255;

  /**
   * Gets a string of any length: the entry's long value if it has one, else its raw value.
   * 
   * @param keyname the registry key name
   * @param defaultvalue the default value to return
   * @return a string, or the default value if key not found
   */
  public static String getVarLengthString(String keyname, String defaultvalue)
  {
    try
    {
      SystemRegistryEntry sre = getEntryByKey(keyname, null);
      if (sre == null)
      {
        return defaultvalue;
      }
      return sre.getLongValue() != null ? sre.getLongValue() : sre.getRawValue();
    }
    catch (Exception e)
    {
      throw new NestedRuntimeException(e);
    }
  }

  /**
   * Sets a string of any length; one longer than the value column takes is kept as the long
   * value.
   * 
   * @param keyname the registry key name
   * @param strvalue the string value to set
   */
  public static void setVarLengthString(String keyname, String strvalue)
  {
    if (strvalue == null || strvalue.length() <= MAX_VALUE_LENGTH)
    {
      setString(keyname, strvalue);
      return;
    }
    try
    {
      SystemRegistryEntry sre = getEntryByKey(keyname, null);
      if (sre == null)
      {
        sre = new SystemRegistryEntry(keyname, null);
      }
      sre.setLongValue(strvalue);
      SystemRegistryEntryDbPersister.Default.getInstance().persist(sre);
    }
    catch (Exception e)
    {
      throw new NestedRuntimeException(e);
    }
  }

  /**
   * updateRegistryKey loads the registry entry object associated with the specified keyname and
   * either updates the value, or creates a new one with that key and the target value
   * 
   * @param con db connection
   * @param keyname key name of the system registry object
   * @param targetvalue the value to set for the registry entry object
   */
  private static void updateRegistryKey(String keyname, String targetvalue, Connection con)
  {
    boolean inserting = false;
    try
    {
      SystemRegistryEntry sre = getEntryByKey(keyname, con);
      if (sre == null)
      {
        // creating new one
        inserting = true;
        // A null targetvalue still creates an entry here.
        sre = new SystemRegistryEntry(keyname, targetvalue);
      }
      else
      {
        // want to update the value
        sre.setValue(targetvalue);
      }

      SystemRegistryEntryDbPersister.Default.getInstance().persist(sre, con);
    }
    catch (Exception e)
    {
      // A failed insert may mean the row already exists in the db although getEntryByKey did not
      // return it. Reload it with loadByKeyFromDb and update it instead.
      if (inserting)
      {
        // the insert failed; update the entry instead if it exists in the db
        try
        {
          SystemRegistryEntry sre = getEntryByKeyFromDb(keyname, con); // get it directly from the db
          if (sre != null)
          {
            sre.setValue(targetvalue);
            SystemRegistryEntryDbPersister.Default.getInstance().persist(sre, con);
            return; // success
          }
        }
        catch (Exception e2)
        {
          // unsuccessfully updated
        }
      }

      // If the fallback also fails, its exception is dropped and the first failure is thrown. A
      // failed update is not retried.
      throw new NestedRuntimeException(e);
    }
  }

  /**
   * Get the specified registry entry.
   * 
   * @param keyname registry key
   * @param con a db connection. Can be null.
   * @return registry entry object, or null if not found
   * @throws PersistenceException if we have an issue
   */
  private static SystemRegistryEntry getEntryByKey(String keyname, Connection con)
      throws PersistenceException
  {
    try
    {
      SystemRegistryEntryDbLoader loader = (SystemRegistryEntryDbLoader) SystemRegistryEntryDbLoader.Default
          .getInstance();
      // con may be null; it is passed to the loader as given.
      return loader.loadByKey(keyname, con);
    }
    catch (KeyNotFoundException knfe)
    {
      // Only KeyNotFoundException becomes null; any other PersistenceException reaches the caller.
      return null;
    }
  }

  /**
   * Get the specified registry entry directly from the db.
   * 
   * @param keyname registry key
   * @param con a db connection. Can be null.
   * @return registry entry object, or null if not found
   * @throws PersistenceException if we have an issue
   */
  private static SystemRegistryEntry getEntryByKeyFromDb(String keyname, Connection con)
      throws PersistenceException
  {
    try
    {
      SystemRegistryEntryDbLoader loader = (SystemRegistryEntryDbLoader) SystemRegistryEntryDbLoader.Default
          .getInstance();
      return loader.loadByKeyFromDb(keyname, con);
    }
    catch (KeyNotFoundException knfe)
    {
      return null;
    }
  }  
}

package blackboard.data.registry;

import blackboard.data.BbObject;
import blackboard.platform.intl.LocalizationUtil;

/**
 * key - entry key, value - entry value
 */

public abstract class RegistryEntry extends BbObject
{
  private static final long serialVersionUID = -3638156340508550813L;

  /**
   * Bundle in which getValue and getRawValue look up the persisted value as a message key.
   */
  public static final String RESOURCE_BUNDLE = "registry_entry";

  public static final String ALIGNMENT = "alignment";
  public static final String ALTTEXT = "alttext";
  public static final String AUTO_START = "autostart";
  public static final String BORDER = "border";
  public static final String CONTROLS = "controls";
  public static final String ENTRY_POINT = "entry_point";
  public static final String HEIGHT = "height";
  public static final String HYPERLINK = "hyperlink";
  public static final String LAUNCH_IN_NEW_WINDOW = "launchinnewwindow";
  public static final String LINK_NAME = "link_name";
  public static final String LOOP = "loop";
  public static final String PATH_TO_CONTENT = "pathtocontent";
  public static final String PLACEMENT = "placement";
  public static final String WIDTH = "width";
  public static final String FILENAME_ENCODING = "filename-encoding";

  /**
   * Constructs with defaults.
   */
  public RegistryEntry()
  {
    // Key and value start null.
    this(null, null);
  }

  /**
   * Constructs with parameters.
   * 
   * @param strKey
   * @param strValue
   */
  public RegistryEntry(String strKey, String strValue)
  {
    _bbAttributes.setString(RegistryEntryDef.KEY, strKey);
    _bbAttributes.setString(RegistryEntryDef.VALUE, strValue);
  }

  /**
   * getKey.
   * 
   * @return String
   */
  public String getKey()
  {
    return _bbAttributes.getSafeString(RegistryEntryDef.KEY);
  }

  /**
   * setKey.
   * 
   * @param strKey String
   */
  public void setKey(String strKey)
  {
    _bbAttributes.setString(RegistryEntryDef.KEY, strKey);
  }

  /**
   * Gets the localized value of the entry.
   * 
   * @return value the value of the registry entry. If the value is not specified in the
   *         registry_entry.properties, then returns the raw persisted entry value.
   */
  public String getValue()
  {
    // The persisted value is used as a bundle key in the current locale. For example, a stored "x"
    // with bundle entry x=Y returns "Y", while getPersistentValue returns "x".
    return LocalizationUtil.getBundleString(RESOURCE_BUNDLE, getPersistentValue());
  }

  /**
   * Gets the raw value of the entry.
   * 
   * @return value the value of the registry entry in en_US locale. This method should rarely be
   *         used except in cases where the name of the entry is referenced after the data has been
   *         persisted. If the value is not specified in the registry_entry.properties, then returns
   *         the raw persisted entry value.
   */
  public String getRawValue()
  {
    // Same lookup forced to en_US, for code that compares against names fixed when the data was
    // persisted.
    return LocalizationUtil.getBundleString(RESOURCE_BUNDLE, getPersistentValue(),
        "en_US");
  }

  /**
   * Gets the persistent value of the entry.
   * 
   * @return value the value of the registry entry to persist to the database.
   */
  public String getPersistentValue()
  {
    // No bundle lookup; this is the text to write back to the database.
    return _bbAttributes.getSafeString(RegistryEntryDef.VALUE);
  }

  /**
   * setValue.
   * 
   * @param strValue String
   */
  public void setValue(String strValue)
  {
    _bbAttributes.setString(RegistryEntryDef.VALUE, strValue);
  }
}

package blackboard.util;

import java.util.Enumeration;
import java.util.Properties;

/**
 * This is a subclass of Properties that provides some additional typed access
 * to the properties, and adds in support for a wildcard syntax in
 * <code>listMatches</code>, allowing many properties to be retrieved by
 * passing in only one template.
 *
 * <br><br>
 * The <code>getProperty</code> method has been overridden to return
 * null when no property value is found, and to trim the property values.
 * The <code>getIntProperty</code> and <code>getBooleanProperty</code>
 * methods with a default value return it when the property is not found.
 *
 * <br><br>
 * This does not override the <code>propertyNames</code> method.
 *
 * <br><br>
 * A template has one of the forms <code>*.suffix</code>, <code>prefix.*</code>
 * or <code>prefix.*.suffix</code>. Given these properties:
 * <br>
 * <code>
 * vendor1.driver=oracle.jdbc.OracleDriver <br>
 * vendor2.driver=oracle.jdbc.SqlServerDriver <br>
 * vendor1.somekey=true <br>
 * </code>
 *
 * <br>
 * Then:<br>
 * <pre>
 * <code>
 * props.listMatches("*.driver", true) contains vendor1 and vendor2 <br>
 * props.listMatches("vendor1.*", true).getProperty("somekey") is "true" <br>
 * props.listMatches("vendor1.*", false).getProperty("vendor1.somekey") is "true" <br>
 * </code>
 * </pre>
 *
 */
public class PropertiesReader extends Properties
{
  /**
   * Default constructor
   */
  public PropertiesReader()
  {
    super();
  }

  /**
   * A constructor that takes in a pre-existing Properties object and copies
   * its values into a new PropertiesReader
   * @param values
   */
  @SuppressWarnings("unchecked")
  public PropertiesReader(Properties values)
  {
    // Only String keys are expected; a non-String key throws ClassCastException. Values come
    // through getProperty, so defaults of the source are included for listed keys only.
    Enumeration<Object> keys = values.keys();
    String nextKey;
    while(keys.hasMoreElements())
    {
      nextKey = (String)keys.nextElement();
      super.setProperty(nextKey, values.getProperty(nextKey));
    }
  }
  
  /**
   * Obtain a property value, trimmed of any whitespace
   *
   * @param key the key name
   * @return null if the property key is not found
   */
  @Override
  public String getProperty(String key)
  {
    String ret = super.getProperty(key);
    // Both getProperty overloads trim, so a value of only spaces comes back as "", not null.
    return (ret == null) ? null : ret.trim();
  }

  /**
   * Overrides the super class method getProperty, returning the default value
   * passed in if the property is not found
   *
   * @param key the key name
   * @param defaultValue the default value
   * @return the default value passed in if the property does not exist
   */
  @Override
  public String getProperty(String key, String defaultValue)
  {
    String ret = getProperty(key);
    return (ret == null) ? defaultValue : ret;
  }

  /**
   * A new method that does not exist in the base class, converts the property
   * value to an int.
   *
   * @param key the property name for the int parameter
   * @throws NumberFormatException if the property value is not a valid number
   */
  public int getIntProperty(String key)
  {
    String val = getProperty(key);
    // A missing key passes null to parseInt, which throws NumberFormatException.
    return Integer.parseInt(val);
  }

  /**
   * A new method that does not exist in the base class, converts the property
   * value to an int. Returns a default value if the property is not found.
   *
   * @param key the property name for the int parameter
   * @param defaultValue the value to return when the property is missing
   * @throws NumberFormatException if the property value is not a valid number
   */
  public int getIntProperty(String key, int defaultValue)
  {
    String ret = getProperty(key);
    return (ret == null) ? defaultValue : Integer.parseInt(ret);
  }

  public boolean getBooleanProperty(String key)
  {
    String ret = getProperty(key);
    // Boolean.valueOf is true only for "true" ignoring case; missing or any other text gives
    // false.
    return Boolean.valueOf(ret);
  }

  public boolean getBooleanProperty(String key, boolean defaultValue)
  {
    String ret = getProperty(key);
    // A present but unparsable value gives false, not the default.
    return (ret == null) ? defaultValue : Boolean.valueOf(ret);
  }

  /**
   * Returns a new PropertiesReader with all properties whose names match the
   * given template.
   *
   * @param propNameTemplate the template containing a single '*' wildcard
   * @param stripTemplateFromNames if true, the keys of the result are only the
   *        part matched by the wildcard; otherwise the full property names
   */
  @SuppressWarnings("unchecked")
  public PropertiesReader listMatches(String propNameTemplate, 
      boolean stripTemplateFromNames)
  {
    PropertiesReader p = new PropertiesReader();
    Enumeration<Object> keys = super.keys();
    String next;
    String newKey;
    while (keys.hasMoreElements())
    {
      next = (String)keys.nextElement();
      newKey = stripTemplate(propNameTemplate, next);
      if(newKey != null)
      {
        // Stored values are the raw untrimmed ones; trimming happens again on read.
        p.setProperty((stripTemplateFromNames ? newKey : next),
            super.getProperty(next));
      }
    }
    return p;
  }

  // Returns the part of propName matched by the wildcard, or null if it doesn't match
  private final static String stripTemplate(String propNameTemplate, String propName)
  {
    String prefix;
    String suffix;
    // "*." is checked before ".*", so a template like "*.x.*" is treated as suffix-only with
    // suffix ".x.*".
    if (propNameTemplate.startsWith("*."))
    {
      prefix = "";
      suffix = propNameTemplate.substring(1);
    }
    else
    if (propNameTemplate.endsWith(".*"))
    {
      prefix = propNameTemplate.substring(0, propNameTemplate.length() - 1);
      suffix = "";
    }
    else
    {
      // A template matching none of the three forms gives loc -1, so prefix is "" and suffix the
      // template from its second character on, a silent mismatch.
      int loc = propNameTemplate.indexOf(".*.");
      // Example: "a.*.b" gives prefix "a." and suffix ".b", so "a.x.b" yields "x".
      prefix = propNameTemplate.substring(0, loc + 1);
      suffix = propNameTemplate.substring(loc + 2);
    }
    // Prefix and suffix may overlap in short names: "a.b" against "a.*.b" passes both tests, so
    // the length is checked as well.
    if (propName.length() >= prefix.length() + suffix.length()
        && propName.startsWith(prefix) && propName.endsWith(suffix))
    {
      return propName.substring(prefix.length(),
          propName.length() - suffix.length());
    }
    else
    {
      return null;
    }
  }
}

/*
 * Plain holder of one report parameter's declaration. It keeps the name, prompt, description and
 * type, whether several values may be chosen and whether a value is required, and default, minimum
 * and maximum values kept as strings. Type ties each parameter type to a Java class. A new
 * ParameterInfo starts as a single-valued, optional String parameter.
 */
package blackboard.platform.reporting;

/**
 * Describes a parameter of a report as the report engine declares it: its name, type, prompt and
 * the values it accepts.
 *
 */
public class ParameterInfo
{
  /**
   * Data type of a parameter value.
   */
  public static enum Type
  {
    /**
     * Inside this enum the constant names shadow java.lang.String, Integer and Boolean, so the
     * classes are written fully qualified.
     */
    String(java.lang.String.class),
    /**
     * Number maps to Double. Whole-number parameters use the Integer constant instead.
     */
    Number(java.lang.Double.class),
    Integer(java.lang.Integer.class),
    /**
     * Date and DateTime both map to java.util.Date, so getJavaClass alone can't tell them apart.
     */
    Date(java.util.Date.class),
    DateTime(java.util.Date.class),
    Time(java.sql.Time.class),
    Boolean(java.lang.Boolean.class),
    /**
     * Currency uses BigDecimal for exact decimal amounts.
     */
    Currency(java.math.BigDecimal.class);

    private final Class<?> _javaClass;

    private Type(Class<?> javaClass)
    {
      _javaClass = javaClass;
    }

    /**
     * @return The Java type values of this parameter type are converted to.
     */
    public Class<?> getJavaClass()
    {
      return _javaClass;
    }
  }

  private String _name;
  private String _promptText;
  private String _description;
  private Type _type = Type.String;
  private boolean _multiSelect = false;
  private boolean _required = false;
  /**
   * Default and bounds stay strings whatever the type. Nothing here parses them or checks them
   * against the type or against each other.
   */
  private String _defaultValue;
  private String _minValue;
  private String _maxValue;

  public String getName()
  {
    return _name;
  }

  public void setName(String name)
  {
    _name = name;
  }

  public String getPromptText()
  {
    return _promptText;
  }

  public void setPromptText(String promptText)
  {
    _promptText = promptText;
  }

  public String getDescription()
  {
    return _description;
  }

  public void setDescription(String description)
  {
    _description = description;
  }

  public Type getType()
  {
    return _type;
  }

  /**
   * Null is stored as given, and getType then returns null instead of String.
   */
  public void setType(Type type)
  {
    _type = type;
  }

  public boolean isMultiSelect()
  {
    return _multiSelect;
  }

  public void setMultiSelect(boolean multiSelect)
  {
    _multiSelect = multiSelect;
  }

  public boolean isRequired()
  {
    return _required;
  }

  public void setRequired(boolean required)
  {
    _required = required;
  }

  public String getDefaultValue()
  {
    return _defaultValue;
  }

  public void setDefaultValue(String defaultValue)
  {
    _defaultValue = defaultValue;
  }

  public String getMinValue()
  {
    return _minValue;
  }

  public void setMinValue(String minValue)
  {
    _minValue = minValue;
  }

  public String getMaxValue()
  {
    return _maxValue;
  }

  public void setMaxValue(String maxValue)
  {
    _maxValue = maxValue;
  }
}
